/*
 * Captures a signature into a private PNG attachment for a question. onLaunch creates the
 * attachment first and passes its path to the signature activity, which writes the drawing there.
 * onResult builds an Attachment from the path that comes back and either makes it the question's
 * attachment or deletes its file.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentManager;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.drawing.SignatureActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;

/**
 * Launches signature activity.
 */
public class ActivitySignatureRequest extends AbstractRequest {
    /**
     * Prefix for generated signature file names, which end in the PNG extension.
     */
    private static final String SIGNATURE_FILE_PREFIX = "signature_";


    public static RequestFactory createFactory() {
        return ActivitySignatureRequest::new;
    }

    public static void launch(@NonNull AbstractFormActivity formActivity, @NonNull QuestionWrapper question) {
        formActivity.launchRequest(question.getPath(), REQUEST_ACTIVITY_SIGNATURE, null);
    }

    private ActivitySignatureRequest(@NonNull AbstractFormActivity formActivity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(formActivity, dataRecordWrapper);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper questionWrapper, @NonNull Bundle options) {
        AttachmentManager attachmentManager = new AttachmentManager(getActivity());
        final AttachmentStore attachmentStore = attachmentManager.getAttachmentStore();
        DataRecordMetadata dataRecordMetadata = getDataRecordWrapper().getDataRecordMetadata();

        // When this check fails, no attachment is created and no activity starts.
        if (FeatureUtils.ensureFeature(getActivity(), 0)) {
            Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
            String filename = attachmentStore.generateFilename(SIGNATURE_FILE_PREFIX, Constants.PNG_EXT);
            // If the store can't create the attachment, the signature screen is not opened.
            Attachment attachment = attachmentStore.createNewPrivateAttachment(dataRecordMetadata, questionWrapper.getQuestion(), filename);
            if (attachment != null) {
                // onResult reads this same extra key back to find the file.
                signatureIntent.putExtra("prontoforms.intent.extra.FILEPATH", attachment.getPath());

                addInMemoryExtras(signatureIntent);

                getActivity().startActivityForResult(signatureIntent, REQUEST_ACTIVITY_SIGNATURE);
            }
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper questionWrapper, int resultCode, @Nullable Intent data) {
        // A result with no intent carries no file path, so nothing is kept.
        if (data == null) {
            return;
        }
        String filePath = data.getStringExtra("prontoforms.intent.extra.FILEPATH");
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) questionWrapper.getAnswerProvider();
        // Each result makes an Attachment with a new unique id, so the contains check below
        // depends on how Attachment equality treats path and id.
        Attachment attachment = new Attachment(filePath, LangUtils.generateUniqueId());
        // && binds tighter than ||, so the file is kept when the result is OK and the file exists,
        // or when it is already attached. For example, a cancel on a new signature deletes the
        // file, while a cancel on an existing one keeps it.
        if (resultCode == Activity.RESULT_OK && attachment.exists() || answerProvider.getAttachments().contains(attachment)) {
            answerProvider.replaceAttachment(attachment);
        } else {
            attachment.delete();
        }
    }
}
