package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows why an inter-app request failed; on close the host sends the error callback.
 */
public class InterAppErrorDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "arg.message";
    private static final String ARG_ERROR = "arg.inter_app_error";
    private static final String ARG_PARAMS = "arg.params";

    public interface OnCloseListener {
        void onInterAppErrorDialogClosed(XCallbackUrl.InterAppError error, List<Tuple<String, String>> params);
    }

    public static InterAppErrorDialog newInstance(Activity activity, Exception exception,
            XCallbackUrl.InterAppError error, List<Tuple<String, String>> params) {
        PresentableError presentableError = ErrorPresenter.getError(activity, exception);
        InterAppErrorDialog dialog = new InterAppErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, presentableError != null ? presentableError.message : null);
        args.putParcelable(ARG_ERROR, error);
        if (params != null) {
            ArrayList<String> pairs = new ArrayList<>();
            for (Tuple<String, String> param : params) {
                pairs.add(param.first);
                pairs.add(param.second);
            }
            args.putStringArrayList(ARG_PARAMS, pairs);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        if (getActivity() instanceof OnCloseListener) {
            ArrayList<String> pairs = requireArguments().getStringArrayList(ARG_PARAMS);
            List<Tuple<String, String>> params = null;
            if (pairs != null) {
                params = new ArrayList<>();
                for (int i = 0; i + 1 < pairs.size(); i += 2) {
                    params.add(Tuple.create(pairs.get(i), pairs.get(i + 1)));
                }
            }
            ((OnCloseListener) getActivity()).onInterAppErrorDialogClosed(
                    requireArguments().getParcelable(ARG_ERROR), params);
        }
    }
}
