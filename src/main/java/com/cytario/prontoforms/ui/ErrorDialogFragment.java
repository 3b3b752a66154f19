/*
 * Builds an alert from a PresentableError kept in the fragment arguments, so the dialog survives
 * recreation, and tells the activity when it is closed for good. An Exception is first turned into
 * a PresentableError by ErrorPresenter.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;

/**
 * Shows a PresentableError (title, message and details); the host is told when it closes.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String ARG_ERROR = "arg.error";

    public interface OnCloseListener {
        void onErrorDialogClosed();
    }

    public static ErrorDialogFragment newInstance(PresentableError error) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorDialogFragment newInstance(Context context, Exception exception) {
        return newInstance(ErrorPresenter.getError(context, exception));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PresentableError error = requireArguments().getParcelable(ARG_ERROR);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setPositiveButton(R.string.OK, null);
        // With no error in the arguments, the dialog has only the OK button.
        if (error != null) {
            builder.setTitle(error.title != null ? error.title : getString(R.string.Error));
            String message = error.message;
            // Details are added after a blank line only when they differ from the message.
            // Example: message "Upload failed" and details "Timeout" give "Upload
            // failed\n\nTimeout", and a null message shows the details alone.
            if (error.details != null && !error.details.equals(message)) {
                message = message == null ? error.details : message + "\n\n" + error.details;
            }
            builder.setMessage(message);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal caused by a configuration change such as rotation is not reported, because
        // the dialog is restored afterwards.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        if (getActivity() instanceof OnCloseListener) {
            ((OnCloseListener) getActivity()).onErrorDialogClosed();
        }
    }
}
