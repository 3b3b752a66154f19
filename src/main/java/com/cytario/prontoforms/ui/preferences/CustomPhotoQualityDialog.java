/*
 * Asks for a custom maximum photo size. On valid input it stores the size and the custom quality
 * value in UserSettings and reports the new quality to the hosting activity through Listener. The
 * positive button's click handler is replaced once the dialog is shown, so invalid input keeps the
 * dialog open with an error on the field.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.ViewUtils;

public class CustomPhotoQualityDialog extends DialogFragment
{
    private Listener mListener;

    public static CustomPhotoQualityDialog newInstance()
    {
        return new CustomPhotoQualityDialog();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The hosting activity must implement Listener, or this cast throws ClassCastException on
        // attach.
        mListener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.PreferenceActivityPhotoCustomOptionTitle);
        // A positive button with a builder listener would dismiss before validation, so its click
        // handling is set in the show listener instead.
        builder.setPositiveButton(R.string.OK, null);
        builder.setNegativeButton(R.string.Cancel, null);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_photo_save_custom, null);
        final EditText text = (EditText) view.findViewById(R.id.text);
        builder.setView(view);

        final Dialog dialog = builder.create();

        dialog.setOnShowListener((DialogInterface dialogInterface) ->
        {
            Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener((View v) ->
            {
                try
                {
                    // Examples: "abc" or "99999999999" (beyond int range) throws
                    // NumberFormatException and shows the boundary message; a number below
                    // PHOTO_SAVE_CUSTOM_MIN shows the invalid message. In both cases the dialog
                    // stays open.
                    int maxSize = Integer.parseInt(text.getText().toString());
                    if (maxSize >= Constants.PHOTO_SAVE_CUSTOM_MIN)
                    {
                        UserSettings us = UserSettings.getInstance();
                        us.setPhotoMaxCustomSize(maxSize);
                        // The quality is stored before the listener call so getPhotoSaveQuality
                        // already returns the custom value.
                        us.setPhotoSaveQuality(getString(R.string.preferences_photo_quality_value_custom));
                        mListener.onPhotoQualityChanged(us.getPhotoSaveQuality());
                        dialogInterface.dismiss();
                    }
                    else
                    {
                        text.setError(getString(R.string.PreferenceActivityPhotoCustomOptionInvalid, Constants.PHOTO_SAVE_CUSTOM_MIN));
                    }
                }
                catch (NumberFormatException e)
                {
                    text.setError(getString(R.string.PreferenceActivityPhotoCustomOptionInvalidBoundary, Constants.PHOTO_SAVE_CUSTOM_MIN, Integer.MAX_VALUE));
                }
            });
            ViewUtils.showKeyboard(text);

            int maxSize = UserSettings.getInstance().getPhotoMaxCustomSize();
            // A stored size of 0 or less shows an empty field; the cursor is then moved to the end
            // of any prefilled text.
            text.setText(maxSize > 0 ? "" + maxSize : "");
            text.setSelection(text.getText().toString().length());
            text.requestFocus();
        });
        return dialog;
    }

    public interface Listener
    {
        void onPhotoQualityChanged(String quality);
    }
}
