/*
 * Camera screen that can run text recognition on preview frames as they arrive. A toggle button
 * flips a flag, and the frame listener passes frames to the processor only while that flag is set.
 * The flag survives recreation through the saved-instance bundle. updateLivePreview keeps the
 * overlay's enabled state and the button's selected state in step with the flag. The processor is
 * started on resume and stopped on pause.
 */
package com.cytario.prontoforms.keyboard.view;

import android.os.Bundle;

import com.cytario.prontoforms.camera.CameraFragment;
import com.cytario.prontoforms.keyboard.textrecognition.TextRecognitionProcessor;

public class OCRCameraFragment extends CameraFragment {

    private final String LIVE_PREVIEW_ENABLED_KEY = "LIVE_PREVIEW_ENABLED_KEY";

    /**
     * Created with the fragment and reused across pause and resume cycles.
     */
    private final TextRecognitionProcessor mTextRecognitionProcessor = new TextRecognitionProcessor();
    /**
     * False by default, so live recognition starts off unless a saved state turns it on.
     */
    private boolean mLivePreviewEnabled;

    public static OCRCameraFragment newInstance() {
        final OCRCameraFragment photoFragment = new OCRCameraFragment();
        photoFragment.setArguments(new Bundle());
        return photoFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mLivePreviewEnabled = savedInstanceState.getBoolean(LIVE_PREVIEW_ENABLED_KEY);
        }
        //init assets
        mGraphicOverlay.mEnabled = mLivePreviewEnabled;
        mCameraView.setJpegQuality(60);
        // The flag is read on every frame, so a toggle takes effect on the next frame without
        // registering the listener again.
        mCameraView.setPreviewFrameListener(10.0F, image -> {
            //we receive a frame and if live preview is enabled we process it.
            if (mLivePreviewEnabled) {
                mTextRecognitionProcessor.process(image, mGraphicOverlay, mCameraView.getFacing());
            }
            return null;
        });
        mLiveOCR.setOnClickListener(v -> {
            mLivePreviewEnabled = !mLivePreviewEnabled;
            updateLivePreview();
        });
        // Applies the restored flag once at startup, so the overlay and the button match it.
        updateLivePreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the button state on resume, in case the view was rebuilt.
        mLiveOCR.setSelected(mLivePreviewEnabled);
        mTextRecognitionProcessor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTextRecognitionProcessor.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(LIVE_PREVIEW_ENABLED_KEY, mLivePreviewEnabled);
        super.onSaveInstanceState(outState);
    }

    private void updateLivePreview() {
        mGraphicOverlay.mEnabled = mLivePreviewEnabled;
        // Clearing removes boxes drawn during live mode, so they do not stay on screen after the
        // mode is switched off.
        mGraphicOverlay.clear();
        mLiveOCR.setSelected(mLivePreviewEnabled);
    }


}
