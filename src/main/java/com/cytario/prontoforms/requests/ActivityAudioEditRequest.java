/*
 * Lets the user edit the first audio attachment of a question. onLaunch decrypts that attachment
 * into the fixed temporary recording file and opens the audio editor on it. The inherited onResult
 * then encrypts the edited temporary file back into the same attachment, which getAttachment
 * returns. Recording and editing both use that one temporary path.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.AudioEditActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.event.Level;

public class ActivityAudioEditRequest extends ActivityAudioRequest {

	public static RequestFactory createFactory() {
		// Outside this class, a request can only be built through this factory, because the
		// constructor is private.
		return (activity, dataRecordWrapper) -> new ActivityAudioEditRequest(activity, dataRecordWrapper);
	}

	public static void launch(AbstractFormActivity activity, QuestionWrapper question, Bundle extras) {
		activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_EDIT_AUDIO, extras);
	}

	// ------------------------------------------------------------------------
	//
	// ------------------------------------------------------------------------

	private ActivityAudioEditRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper) {
		super(activity, dataRecordWrapper);
	}

    // ------------------------------------------------------------------------
    // Implementing AbstractRequest
    // ------------------------------------------------------------------------

	@Override
	public void onLaunch(QuestionWrapper question, Bundle extras) {
		List<Attachment> attachments = ((AttachmentAnswerProvider) question.getAnswerProvider()).getAttachments();
		// Returning here starts no editor, so no result comes back for this launch.
		if (attachments.isEmpty()) {
			// Nothing to edit
			return;
		}

        // try and copy out the encrypted file from the permanent attachment store to a new temporary file
        File tempFile = getTempAudioFile();
        // Only the first attachment is decrypted and edited; any further attachments are left as
        // they are.
        final String path = attachments.get(0).getPath();

        try {
            // decrypt and copy the file
			EncryptionManager.getInstance().decryptAndCopyFile(path, tempFile.getPath());
        }
        catch (IOException ioe) {
            // log the error and give up
            LogUtils.log(ActivityAudioRecordingRequest.class, Level.ERROR, "Unable to decrypt audio file: " + path, ioe);
            // Returning before the editor starts means onResult never runs for this attempt, so
            // the stored attachment is not touched.
            return;
        }

        Intent i = new Intent(getActivity(), AudioEditActivity.class);
        // The editor receives the temporary file as a file Uri in the intent data, not as an
        // extra.
        i.setData(Uri.fromFile(tempFile));
        // The result arrives under the same code used to launch. That code maps back to this
        // request type, whose onResult handles it.
        getActivity().startActivityForResult(i, REQUEST_ACTIVITY_EDIT_AUDIO);
	}

	@Override
	Attachment getAttachment(QuestionWrapper question) {
		List<Attachment> attachments = ((AttachmentAnswerProvider) question.getAnswerProvider()).getAttachments();
		// The existing attachment is reused, so onResult overwrites its file in place instead of
		// adding a new attachment.
		Attachment attachment = attachments.get(0);
		// The stored duration is cleared because the edit may change the length, so the old value
		// would no longer match the file.
		attachment.setTotalTime(null);
		return attachment;
	}
}
