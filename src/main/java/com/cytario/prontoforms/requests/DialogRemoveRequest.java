/*
 * Confirms the removal of one attachment from an attachment question and removes it once the
 * dialog returns. The file path goes from launch into the extras and from onLaunch into
 * RemoveDialog. It then comes back in the result intent, where it selects which attachment the
 * provider deletes.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.RemoveDialog;

import org.slf4j.event.Level;

public class DialogRemoveRequest extends AbstractRequest {
    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogRemoveRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String filePath) {
        Bundle extras = new Bundle();
        // The file path is the only value that identifies which attachment to remove.
        extras.putString("FILEPATH_KEY", filePath);
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_REMOVE, extras);
    }

    private DialogRemoveRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        String filePath = args.getString("FILEPATH_KEY");
        RemoveDialog removeDialog = RemoveDialog.newInstance(question.getPath(), REQUEST_DIALOG_REMOVE, filePath);
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), removeDialog, question.getId());
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        String filepath = data.getStringExtra("FILEPATH_KEY");
        // With no path in the result, nothing is removed.
        if (filepath == null) {
            return;
        }

        // The cast requires an AttachmentAnswerProvider. The log entry is written before the
        // provider removes the attachment that matches the path.
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) question.getAnswerProvider();
        LogUtils.log(DialogRemoveRequest.class, Level.INFO, "User Action: Removing attachment");
        provider.removeAttachmentByFilepath(filepath);
    }
}
