/*
 * Single-choice dialog for picking the sketch pad's drawing tool. On creation it turns the tool ID
 * saved in UserSettings into a list position. A tap writes the matching ID back, asks the hosting
 * SketchPadActivity to refresh its buttons and closes the dialog. The host must be a
 * SketchPadActivity, or the cast in getSketchPadActivity fails.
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

public class DrawingActionSelectDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static DrawingActionSelectDialog newInstance() {
        return new DrawingActionSelectDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int selectedIndex = getSelectedIndex();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.SketchPadActionTitle)
                .setSingleChoiceItems(R.array.SketchPadActionValues, selectedIndex, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setSelectedIndex(which);
        dialog.dismiss();
    }

    /**
     * List positions 0 to 4 stand for free, line, rectangle, oval and arrow, in that order. They
     * must keep matching the entries of R.array.SketchPadActionValues, and setSelectedIndex uses
     * the same order.
     */
    private int getSelectedIndex() {
        switch (UserSettings.getInstance().getSketchPadAction()) {
            // A stored -1 is treated like the free tool, so position 0 is checked.
            case -1:
            case DrawingActionFactory.ACTION_ID_FREE:
                return 0;

            case DrawingActionFactory.ACTION_ID_LINE:
                return 1;

            case DrawingActionFactory.ACTION_ID_RECTANGLE:
                return 2;

            case DrawingActionFactory.ACTION_ID_OVAL:
                return 3;

            case DrawingActionFactory.ACTION_ID_ARROW:
                return 4;

            // Any other ID returns -1, which leaves no item checked.
            default:
                return -1;
        }
    }

    private void setSelectedIndex(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                UserSettings.getInstance().setSketchPadAction(DrawingActionFactory.ACTION_ID_FREE);
                break;

            case 1:
                UserSettings.getInstance().setSketchPadAction(DrawingActionFactory.ACTION_ID_LINE);
                break;

            case 2:
                UserSettings.getInstance().setSketchPadAction(DrawingActionFactory.ACTION_ID_RECTANGLE);
                break;

            case 3:
                UserSettings.getInstance().setSketchPadAction(DrawingActionFactory.ACTION_ID_OVAL);
                break;

            case 4:
                UserSettings.getInstance().setSketchPadAction(DrawingActionFactory.ACTION_ID_ARROW);
                break;

        }

        // This runs even for a position outside 0 to 4, in which case the stored setting is left
        // unchanged.
        getSketchPadActivity().updateActionPreferencesAndFontSizeButton();
    }

    private SketchPadActivity getSketchPadActivity() {
        return (SketchPadActivity)getActivity();
    }
}
