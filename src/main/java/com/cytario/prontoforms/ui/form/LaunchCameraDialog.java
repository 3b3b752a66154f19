/*
 * Reports the user's pick through DialogResultListener, together with the question path and
 * request code kept in the arguments. The listener is the parent fragment when there is one and
 * the activity otherwise. The result data is always an empty Intent.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.R;

/**
 * Asks whether to take a new photo or use an existing image. The choice is the result code:
 * 2 camera, 3 existing image; cancelling reports nothing.
 */
public class LaunchCameraDialog extends QuestionRequestDialog {

    public static final int RESULT_CAMERA = 2;
    public static final int RESULT_EXISTING_IMAGE = 3;

    public static LaunchCameraDialog newInstance(FormPath questionPath, int requestCode) {
        LaunchCameraDialog dialog = new LaunchCameraDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, questionPath);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    private DialogResultListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement DialogResultListener, or this cast throws ClassCastException.
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = {getString(R.string.launch_camera_option), getString(R.string.launch_existing_image_option)};
        // Item position 0 is the camera; any other position maps to the existing-image code, so
        // the order of items must match.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.launch_camera_title)
                .setItems(items, (dialog, which) -> mListener.onDialogResult(
                        getArguments().getParcelable(EXTRA_QUESTION_PATH),
                        getArguments().getInt(EXTRA_REQUEST_CODE),
                        which == 0 ? RESULT_CAMERA : RESULT_EXISTING_IMAGE,
                        new Intent()))
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
