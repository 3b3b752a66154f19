/*
 * Records audio to the file named in the launching intent as 3GPP with AAC. Quality comes from the
 * intent, falling back to UserSettings, and an optional maximum duration also comes from the
 * intent. One button starts recording and, on the next press, saves it. Saving sets RESULT_OK with
 * the launching intent and finishes. Pressing back while recording asks through
 * AudioConfirmSaveDialog, and pausing always discards the recording and finishes. mRecorder and
 * mRecording hold the state that every start, stop and save path checks and resets.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

/**
 * Audio recording activity: just record (no editing), if max time is specified then record until
 * that time or "Stop" is pressed. Also, optional audio quality can be set (lower is less clear but
 * also less space)
 */
public class AudioRecordingActivity extends BaseActivity implements
        View.OnClickListener,
        AudioConfirmSaveDialog.OnConfirmListener {

    /**
     * The path is passed straight to MediaRecorder.setOutputFile.
     */
    public static final String EXTRA_FILE_NAME = "prontoforms.intent.extra.FILE_NAME";
    /**
     * This value is read as a double defaulting to 0, which means no limit, and is given to
     * setMaxDuration, which takes milliseconds.
     */
    public static final String EXTRA_MAX_TIME = "prontoforms.intent.extra.MAX_TIME";
    /**
     * Matched case-insensitively against "low", "medium" and "high" or the localized preference
     * labels.
     */
    public static final String EXTRA_AUDIO_QUALITY = "prontoforms.intent.extra.AUDIO_QUALITY";

    private static final String QUALITY_LOW = "low";
    private static final String QUALITY_MEDIUM = "medium";
    private static final String QUALITY_HIGH = "high";

    private static final String TAG_AUDIO_DIALOG = "audio_dialog";

    private Chronometer mChrono;
    private Button mActionButton;

    /**
     * Non-null only between a successful startRecording and the next stopRecording.
     */
    private MediaRecorder mRecorder = null;

    private boolean mRecording = false;

    private String mFileName;
    private Double mMaxTime;

    private AudioQuality mQuality;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        setContentView(R.layout.audio_recording);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mChrono = findViewById(R.id.chronometer);
        mFileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        mMaxTime = getIntent().getDoubleExtra(EXTRA_MAX_TIME, 0);
        mQuality = getAudioQuality();
        mActionButton = findViewById(R.id.start_stop_recording_button);
        mActionButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground ends the recording and finishes without setting RESULT_OK, so the
        // caller does not receive the file as saved.
        discardRecording();
    }

    @Override
    public void onConfirmSave() {
        saveRecording();
    }

    @Override
    public void onConfirmDiscard() {
        discardRecording();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.start_stop_recording_button) {
            if (mRecording) {
                saveRecording();
            } else {
                startRecording();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only an active recording needs confirmation; otherwise back behaves normally.
        if (mRecording) {
            DialogUtils.show(getSupportFragmentManager(),
                    AudioConfirmSaveDialog.newInstance(),
                    TAG_AUDIO_DIALOG);
        } else {
            super.onBackPressed();
        }
    }

    private void startRecording() {
        try {
            // A new recorder is built for each start, and its setters follow the order
            // MediaRecorder requires: source, rates, format, encoder, file, then prepare and
            // start. A different order throws IllegalStateException.
            mRecorder = new MediaRecorder();
            mRecorder.reset();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setAudioSamplingRate(mQuality.samplingRate);
            mRecorder.setAudioEncodingBitRate(mQuality.bitRate);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFileName);
            // For example, a value of 30000 caps the recording at 30 seconds; 0 or less sets no
            // cap.
            if (mMaxTime > 0) {
                mRecorder.setMaxDuration(mMaxTime.intValue());
            }
            mRecorder.prepare();
            mRecorder.start();

            mChrono.setBase(SystemClock.elapsedRealtime());
            mChrono.start();

            mActionButton.setText(getString(R.string.stop_recording));

            mRecording = true;
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            stopRecording();
        }
    }

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                // stop throws RuntimeException when no valid audio was captured, for example when
                // stopped right after starting; it is swallowed so release still runs.
                mRecorder.stop();
            } catch (RuntimeException e) {
                // ignore
            }
            mRecorder.release();
        }

        mRecorder = null;

        mRecording = false;

        mChrono.stop();

        mActionButton.setText(getString(R.string.start_recording));
    }

    private void saveRecording() {
        stopRecording();
        // The launching intent is returned unchanged, so the caller finds the file through its own
        // EXTRA_FILE_NAME.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void discardRecording() {
        stopRecording();
        finish();
    }

    private AudioQuality getAudioQuality() {
        String audioQuality = getIntent().getStringExtra(EXTRA_AUDIO_QUALITY);
        // Values shorter than two characters, such as an empty string, are treated as unset and
        // replaced by the quality from UserSettings.
        if (audioQuality.length() < 2) {
            // When we got into the audioquality empty state, use the audio save quality from the UserSettings
            audioQuality = UserSettings.getInstance().getAudioSaveQuality();
        }
        if (audioQuality.equalsIgnoreCase(QUALITY_MEDIUM) ||
                audioQuality.equalsIgnoreCase(getString(R.string.PreferencesActivityAudioQualityMedium))) {
            return AudioQuality.MEDIUM;
        } else if (audioQuality.equalsIgnoreCase(QUALITY_LOW) ||
                audioQuality.equalsIgnoreCase(getString(R.string.PreferencesActivityAudioQualityLow))) {
            return AudioQuality.LOW;
        } else if (audioQuality.equalsIgnoreCase(QUALITY_HIGH) ||
                audioQuality.equalsIgnoreCase(getString(R.string.PreferencesActivityAudioQualityHigh))) {
            return AudioQuality.HIGH;
        }
        // Unrecognized quality strings fall back to HIGH.
        return AudioQuality.HIGH;
    }

    /**
     * Pairs an encoder bit rate in bits per second with a sampling rate in Hz; LOW records at
     * 12200 bps and 8000 Hz.
     */
    private static class AudioQuality {
        private static final AudioQuality LOW = new AudioQuality(12200, 8000);
        private static final AudioQuality MEDIUM = new AudioQuality(48000, 16000);
        private static final AudioQuality HIGH = new AudioQuality(96000, 48000);

        int bitRate;
        int samplingRate;

        private AudioQuality(final int bitRate, final int samplingRate) {
            this.bitRate = bitRate;
            this.samplingRate = samplingRate;
        }
    }
}
