/*
 * Records a new audio answer. onLaunch starts the recording screen on the fixed temporary
 * recording file, with a time limit from the launch extras and a quality from the question.
 * getAttachment creates a fresh private attachment for the data record. The inherited onResult
 * then encrypts the recording into that attachment and adds it to the question.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.ui.AudioRecordingActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

public class ActivityAudioRecordingRequest extends ActivityAudioRequest {

    /**
     * The value under this key is read with Bundle.getDouble. Callers must store the limit as a
     * double, and a missing key gives 0.0.
     */
    public static final String ARG_MAX_TIME = "arg.maxTime";

    public static RequestFactory createFactory() {
        return (activity, dataRecordWrapper) -> new ActivityAudioRecordingRequest(activity, dataRecordWrapper);
    }

	public static void launch(AbstractFormActivity activity, QuestionWrapper question, Bundle extras) {
		activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_RECORD_AUDIO, extras);
	}

	// ------------------------------------------------------------------------
	//
	// ------------------------------------------------------------------------

	private ActivityAudioRecordingRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper) {
		super(activity, dataRecordWrapper);
	}

    // ------------------------------------------------------------------------
    // Implementing AbstractRequest
    // ------------------------------------------------------------------------	

	@Override
	public void onLaunch(QuestionWrapper question, Bundle extras) {
		Intent intent = new Intent(getActivity(), AudioRecordingActivity.class);
		// The recorder gets a plain file path as a string extra. It writes to the same temporary
		// file that onResult later encrypts.
		intent.putExtra("prontoforms.intent.extra.FILE_NAME", ActivityAudioRequest.getTempAudioFile().getPath());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The limit is forwarded as a double, so the recorder receives 0.0 when the launch extras
		// had no limit.
		intent.putExtra("prontoforms.intent.extra.MAX_TIME", extras.getDouble(ARG_MAX_TIME));
		intent.putExtra("prontoforms.intent.extra.AUDIO_QUALITY", question.getAudioQuality());
		getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_RECORD_AUDIO);
	}

    /**
     * A new attachment is created on every successful result, rather than reusing one already on
     * the question.
     */
    @Override
	Attachment getAttachment(QuestionWrapper question) {
        // Get the required attachment store and generate the attachment file name
            AttachmentStore tempAttachmentStore = AttachmentStore.getInstance();
            // The prefix passed here is "recording_" and the extension is ".3gpp". The store's
            // generateFilename supplies the part between them.
            String fileName = tempAttachmentStore.generateFilename(RECORDING_FILE_PREFIX + "_", RECORDING_FILE_EXTENSION);

            // create the attachment
            return tempAttachmentStore.createNewPrivateAttachment(getDataRecordWrapper().getDataRecordMetadata(),
                    question.getQuestion(), fileName);
    }
}
