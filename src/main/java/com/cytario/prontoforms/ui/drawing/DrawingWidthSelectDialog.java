/*
 * Single-choice dialog for the sketch pad's stroke width. The saved width from UserSettings is cut
 * to an int and matched against four fixed widths to choose the checked row. A tap stores the
 * matching width, asks the hosting SketchPadActivity to reapply its paint settings and closes the
 * dialog.
 */
package com.cytario.prontoforms.ui.drawing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

public class DrawingWidthSelectDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The widths in list order, positions 0 to 3, must keep matching the rows of
     * R.array.SketchPadWidthValues.
     */
    public static final int WIDTH_THIN = 3;
    public static final int WIDTH_MEDIUM = 6;
    public static final int WIDTH_THICK = 9;
    public static final int WIDTH_EXTRA_THICK = 12;

    public static DrawingWidthSelectDialog newInstance() {
        DrawingWidthSelectDialog dialog = new DrawingWidthSelectDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int selectedIndex = getSelectedIndex();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.SketchPadWidthTitle)
                .setSingleChoiceItems(R.array.SketchPadWidthValues, selectedIndex, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setSelectedIndex(which);
        dialog.dismiss();
    }

    private int getSelectedIndex() {
        // The cast drops the fraction, so 6.8 maps to 6 and checks position 1, while 7.5 maps to 7
        // and checks no row.
        switch ((int)UserSettings.getInstance().getSketchPadStroke()) {
            case WIDTH_THIN:
                return 0;

            case WIDTH_MEDIUM:
                return 1;

            case WIDTH_THICK:
                return 2;

            case WIDTH_EXTRA_THICK:
                return 3;

            // Returning -1 leaves every row unchecked.
            default:
                return -1;
        }
    }

    private void setSelectedIndex(int selectedIndex) {
        switch (selectedIndex) {
            case 0: UserSettings.getInstance().setSketchPadStroke(WIDTH_THIN); break;
            case 1: UserSettings.getInstance().setSketchPadStroke(WIDTH_MEDIUM); break;
            case 2: UserSettings.getInstance().setSketchPadStroke(WIDTH_THICK); break;
            case 3: UserSettings.getInstance().setSketchPadStroke(WIDTH_EXTRA_THICK); break;
        }

        // This is called for any position, even one outside 0 to 3 that leaves the width
        // unchanged. The host must be a SketchPadActivity, or the cast fails.
        getSketchPadActivity().updatePaintPreferences();
    }

    private SketchPadActivity getSketchPadActivity() {
        return (SketchPadActivity)getActivity();
    }
}
