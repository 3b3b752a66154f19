/*
 * Opens the device email client addressed to the addresses found in the question's answer, or
 * shows an invalid-answer dialog when the answer is empty. onResult does nothing, because nothing
 * comes back from the email client.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.QuestionActionLauncher;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

public class EmailRequest extends AbstractRequest {

    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new EmailRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_EMAIL_LAUNCH, null);
    }

    private EmailRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        // Any non-null result from validate stops here without any message. The error dialog below
        // appears only for an empty answer.
        if (question.validate() != null) {
            return;
        }

        // When the answer has several values, they are joined with commas.
        String addysString = question.getAnswer(",");
        if (!TextUtils.isEmpty(addysString)) {
            addysString = addysString.replaceAll("[\\s,]", ";");
            QuestionActionLauncher.launchEmailClient(getActivity(), addysString);
        }
        else {
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), BasicDialog.newInstance(R.string.ErrorMessageInvalidAnswer), "invalidanswer");
        }
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {

    }
}
