/*
 * Turns the option codes from the arguments into labelled list items and reports the tapped code
 * with RESULT_OK to the parent fragment, or to the activity when there is no parent fragment.
 * Keeping everything in the arguments lets the dialog rebuild itself after recreation.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

import java.util.ArrayList;

/**
 * Lets the user pick how a sketch starts, from the given option codes (0 blank canvas, 1 camera,
 * 2 existing picture, 3 form image, 4 map); the choice goes back under OPTION_SELECTED_KEY.
 */
public class LaunchSketchPadDialog extends QuestionRequestDialog {

    public static final String OPTION_SELECTED_KEY = "OPTION_SELECTED_KEY";
    private static final String OPTIONS_KEY = "OPTIONS_KEY";
    /**
     * Indexed by option code, so the order of entries must match the codes.
     */
    private static final int[] OPTION_LABELS = {
            R.string.sketchpad_option_blank,
            R.string.sketchpad_option_camera,
            R.string.sketchpad_option_existing,
            R.string.sketchpad_option_resource,
            R.string.sketchpad_option_map
    };

    public static LaunchSketchPadDialog newInstance(FormPath questionPath, int requestCode, ArrayList<Integer> options) {
        LaunchSketchPadDialog dialog = new LaunchSketchPadDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, questionPath);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        args.putIntegerArrayList(OPTIONS_KEY, options);
        dialog.setArguments(args);
        return dialog;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Integer> options = getArguments().getIntegerArrayList(OPTIONS_KEY);
        // A list position is not an option code. For example, with options [0, 3] the list shows
        // the blank canvas and the form image, and tapping the second item (which = 1) reports 3.
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            // A code outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            items[i] = getString(OPTION_LABELS[options.get(i)]);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.sketchpad_option_title)
                .setItems(items, (dialog, which) -> {
                    Intent data = new Intent();
                    // Unboxed, so it can be read back as an int extra.
                    data.putExtra(OPTION_SELECTED_KEY, (int) options.get(which));
                    mListener.onDialogResult(getArguments().getParcelable(EXTRA_QUESTION_PATH),
                            getArguments().getInt(EXTRA_REQUEST_CODE), Activity.RESULT_OK, data);
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
