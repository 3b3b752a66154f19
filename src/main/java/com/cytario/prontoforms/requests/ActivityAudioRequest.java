/*
 * Shared base for audio recording and editing. Both hand audio to their activity through one fixed
 * temporary file. On a successful result, onResult asks the subclass for the target attachment and
 * encrypts the temporary file into it. It then deletes the temporary file and puts the attachment
 * on the question's answer provider. Every instance declares the record-audio permission, through
 * the three-argument base constructor.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.io.File;

import org.slf4j.event.Level;

public abstract class ActivityAudioRequest extends AbstractRequest {
    static final String RECORDING_FILE_PREFIX = "recording";
    static final String RECORDING_FILE_EXTENSION = ".3gpp";
    /**
     * This is the only permission declared, and every audio request reports it through
     * getPermissions.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.RECORD_AUDIO };

    /**
     * The path is always the store's temporary files directory plus "recording.3gpp". Launch and
     * result must agree on it, because no path travels back in the result intent.
     */
    static File getTempAudioFile() {
        return new File(AttachmentStore.getInstance().getTempFilesDir(), RECORDING_FILE_PREFIX + RECORDING_FILE_EXTENSION);
    }

    ActivityAudioRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordMetadata) {
        super(activity, dataRecordMetadata, PERMISSIONS);
    }

    abstract Attachment getAttachment(QuestionWrapper question);

    @Override
    public void onResult(QuestionWrapper question, final int resultCode, Intent data) {
        // Any errors?
        if (resultCode != Activity.RESULT_OK) {
            // On a cancel or failure the temporary file is neither encrypted nor deleted, and the
            // answer does not change.
            return;
        }

        // get the attachment object
        final Attachment attachment = getAttachment(question);
        // A null target ends the flow before any copy, leaving the temporary file in place.
        if (attachment == null) {
            return;
        }

        // give up on any exception and ensure the temporary file is deleted
        File tempFile = getTempAudioFile();
        try {
            // encrypt the recorded file and place it in the attachment file
            EncryptionManager.getInstance().encryptAndCopyFile(tempFile.getPath(), attachment.getPath());
        }
        catch (Exception e) {
            LogUtils.log(ActivityAudioRecordingRequest.class, Level.WARN, "Cannot copy recorded audio file", e);
            // The finally block still runs after this return. The temporary file is deleted, but
            // the answer provider is not updated.
            return;
        }
        finally {
            // The boolean result of delete is ignored.
            tempFile.delete();
        }

        // add the attachment to the question provider
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) question.getAnswerProvider();
        // This point is reached only after the encrypted copy succeeded.
        provider.addOrUpdateAttachment(attachment);
    }
}
