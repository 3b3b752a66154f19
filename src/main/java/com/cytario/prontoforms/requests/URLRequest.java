/*
 * Opens the URL held in a question's answer in a browser, internal or external according to
 * question.linkExternal(). If validation fails it returns without any message. A multi-select
 * question with more than one answer shows MultiChoiceDialog instead of opening a link. Otherwise
 * the single or plain answer is opened, or an invalid-answer dialog is shown when it is empty. The
 * browser returns no result, so onResult is empty.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.QuestionActionLauncher;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.List;

public class URLRequest extends AbstractRequest {

    public static RequestFactory createFactory() {
        return (form, dataRecord) -> new URLRequest(form, dataRecord);
    }

    public static void launch(final AbstractFormActivity form, final QuestionWrapper question) {
        // Request code REQUEST_URL_LAUNCH; onResult is empty because the browser returns nothing.
        form.launchRequest(question.getPath(), REQUEST_URL_LAUNCH, null);
    }

    private URLRequest(final AbstractFormActivity form, final DataRecordWrapper dataRecord) {
        super(form, dataRecord);
    }

    @Override
    public void onLaunch(final QuestionWrapper question, final Bundle args) {
        // A non-null result from validate means the answer is invalid, and the request silently
        // stops.
        if (question.validate() != null) {
            return;
        }

        String url;
        if (QuestionType.isMultiSelectChoice(question.getType())) {
            MultipleChoiceAnswerProvider answerProvider = (MultipleChoiceAnswerProvider) question.getAnswerProvider();
            List<String> values = answerProvider.getAnswers();
            // With more than one selection the user picks one; MultiChoiceDialog receives
            // LAUNCH_BROWSER_EXTERNAL for an external link and LAUNCH_BROWSER otherwise.
            if (values.size() > 1) {
                int linkExternal = question.linkExternal() ? QuestionActionLauncher.LAUNCH_BROWSER_EXTERNAL : QuestionActionLauncher.LAUNCH_BROWSER;
                // Only the first answer is passed to the dialog; if it is null nothing is shown,
                // but the method still returns.
                String val = answerProvider.getFirstAnswer();
                if (val != null) {
                    DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
                        QuestionActionLauncher.MultiChoiceDialog.newInstance(linkExternal, val),
                        "multichoiceaction");
                }
                return;
            } else {
                // With zero answers the URL is null and ends in the invalid-answer dialog; with
                // exactly one, that value is opened.
                url = values.isEmpty() ? null : values.get(0);
            }
        } else {
            url = question.getAnswer();
        }

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(url)) {
            QuestionActionLauncher.launchBrowser(getActivity(), url, question.linkExternal());
        } else {
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
                BasicDialog.newInstance(R.string.ErrorMessageInvalidAnswer),
                "invalidanswer");
        }
    }

    @Override
    public void onResult(final QuestionWrapper question, final int resultCode, final Intent data) {
    }
}
