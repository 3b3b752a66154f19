/*
 * Asks the user to confirm overwriting an answer, then starts the follow-up request named by a
 * request code that is carried through the dialog. launch puts the message and the follow-up code
 * into the launch extras, and onLaunch passes both to ConfirmOverwriteDialog. onResult reads the
 * code back from the dialog's result and starts the matching request.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.ConfirmOverwriteDialog;

public class DialogOverwriteRequest extends AbstractRequest {
    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogOverwriteRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String msg, int requestCode) {
        Bundle extras = new Bundle();
        extras.putString("MESSAGE_KEY", msg);
        // The follow-up code travels with the request, so this one confirmation dialog can come
        // before several different actions.
        extras.putInt("REQUEST_KEY", requestCode);
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_OVERWRITE, extras);
    }

    private DialogOverwriteRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        String msg = args.getString("MESSAGE_KEY");
        // Bundle.getInt returns 0 when the key is absent.
        int requestCode = args.getInt("REQUEST_KEY");
        ConfirmOverwriteDialog dialog = ConfirmOverwriteDialog.newInstance(question.getPath(), REQUEST_DIALOG_OVERWRITE, msg, requestCode);
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        // A result without REQUEST_KEY starts nothing.
        if (data.hasExtra("REQUEST_KEY")) {
            // The requestCode parameter is overwritten with the follow-up code. The default -1
            // matches no case below.
            requestCode = data.getIntExtra("REQUEST_KEY", -1);
            // Only these four codes are handled; any other code is ignored without notice.
            switch (requestCode) {
                case REQUEST_GEO_UPDATE:
                    GeoUpdateRequest.launch(getActivity(), question);
                    break;

                case REQUEST_ACTIVITY_SIGNATURE:
                    ActivitySignatureRequest.launch(getActivity(), question);
                    break;

                case REQUEST_ACTIVITY_BARCODE:
                    ActivityBarcodeRequest.launch(getActivity(), question);
                    break;

                case REQUEST_ACTIVITY_INTERNAL_BARCODE:
                    ActivityInternalBarcodeRequest.launch(getActivity(), question);
                    break;
            }
        }
    }
}
