/*
 * Shows an audio question with a button and an elapsed-time label, and both open the recorder when
 * there is no attachment and the editor when one is present. The display is refreshed from the
 * question's attachment answer provider whenever the answer changes, using the first attachment.
 * The button is disabled for read-only questions, and clearing removes the first attachment after
 * a toast.
 */
package com.cytario.prontoforms.ui.form.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.forms.Attachment;
import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.requests.ActivityAudioEditRequest;
import com.cytario.prontoforms.requests.ActivityAudioRecordingRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.List;
import java.util.Locale;

public class AudioContolView extends QuestionView implements View.OnClickListener {

    private Button mButton;

    /**
     * Formats a duration in milliseconds as minutes and seconds, dropping leftover milliseconds;
     * for example 125000 gives 125 seconds, printed as "02:05". Minutes are not capped at 59.
     */
    public static String parseTime(Long millsec) {
        long elapsedSeconds = millsec / 1000;
        long minutes = elapsedSeconds / 60;
        long seconds = elapsedSeconds % 60;
        return String.format(Locale.getDefault(), FORMAT, minutes, seconds);
    }

    private  static final String FORMAT = "%02d:%02d";

    final private TextView mTxtViewTime;

    public AudioContolView(ViewGroup owner) {
        super(owner);
        initializeAudioControlView();

        // The time label is a second click target that shares the button's handler.
        mTxtViewTime = findViewById(R.id.txtViewTime);
        mTxtViewTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Bundle extras = new Bundle();
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) getQuestion().getAnswerProvider();
        List<Attachment> attachmentList = answerProvider.getAttachments();
        // With no attachment yet, the recorder is launched with the question's maximum value as
        // the time limit, or 0.0 when none is set.
        if (attachmentList.isEmpty()) {
            double maxTime = getQuestion().getMaxValue() != null ? getQuestion().getMaxValue().doubleValue() : 0.0;
            extras.putDouble("arg.maxTime", maxTime);
            ActivityAudioRecordingRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question, extras);
        } else {
            Attachment attachment = attachmentList.get(0);
            // An attachment whose file does not exist opens nothing.
            if (attachment.exists())
                ActivityAudioEditRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question, extras);
        }
    }

    private void initializeAudioControlView() {
        addContentView(R.layout.question_audio);
        mButton = findViewById(R.id.question_recording_button);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) getQuestion().getAnswerProvider();

        // Without an audio attachment the label is hidden and the button offers recording. With
        // one, the button offers to open it, and the label shows its length or, if the file is
        // missing, a placeholder on an error background.
        if (answerProvider.getAttachments().isEmpty()) {
            mTxtViewTime.setVisibility(View.GONE);
            mTxtViewTime.setText("");;
            mButton.setText(R.string.record_audio_button_text);
        } else {
            Attachment attachment = answerProvider.getAttachments().get(0);
            if (attachment.isAudio()) {
                mTxtViewTime.setVisibility(View.VISIBLE);
                mButton.setText(R.string.open_recording_button_text);

                if (attachment.exists()) {
                    // Resource id 0 clears any error background left from an earlier state.
                    mTxtViewTime.setBackgroundResource(0);
                    mTxtViewTime.setText(parseTime(attachment.getTotalTime()));
                } else {
                    mTxtViewTime.setBackgroundResource(R.drawable.row_error_background);
                    mTxtViewTime.setText("--:--");
                }
            } else {
                mTxtViewTime.setVisibility(View.GONE);
                mTxtViewTime.setText("");
                mButton.setText(R.string.record_audio_button_text);
            }
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        mButton.setEnabled(!getQuestion().isReadonly());
    }

    @Override
    public void onClearClicked() {
        Toast.makeText(getContext(), R.string.audiRemoved, Toast.LENGTH_SHORT).show();
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) getQuestion().getAnswerProvider();
        provider.removeAttachment(provider.getAttachments().get(0));
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.AUDIOCONTROL);
        }

        @Override
        public QuestionView newInstance(ViewGroup owner) {
            return new AudioContolView(owner);
        }
    }
}
