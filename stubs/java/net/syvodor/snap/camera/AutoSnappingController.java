package net.syvodor.snap.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Takes a picture on its own when the detector keeps finding a good page (missing SDK class): a
 * good frame more than the capture interval after an earlier good frame triggers
 * GalleroCameraView.takePicture on the main thread. The sensitivity (0..1) shortens the interval.
 * Starts disabled.
 */
public class AutoSnappingController implements ContourDetectorFrameHandler.ResultHandler {

    private static final long MAX_CAPTURE_INTERVAL_MS = 3000;

    protected final Logger logger = LoggerProvider.getLogger();
    protected final AtomicBoolean capturing = new AtomicBoolean(false);
    protected final AtomicLong captureInterval = new AtomicLong(MAX_CAPTURE_INTERVAL_MS / 2);
    protected final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    protected volatile long lastCapture;
    protected volatile boolean ignoreBadAspectRatio;

    private final GalleroCameraView mCameraView;

    public static AutoSnappingController attach(GalleroCameraView cameraView,
            ContourDetectorFrameHandler frameHandler) {
        AutoSnappingController controller = new AutoSnappingController(cameraView);
        frameHandler.addResultHandler(controller);
        return controller;
    }

    private AutoSnappingController(GalleroCameraView cameraView) {
        mCameraView = cameraView;
    }

    /** For subclasses that listen to the workflow frame handler themselves. */
    protected AutoSnappingController(GalleroCameraView cameraView,
            WorkflowFrameHandler workflowFrameHandler) {
        this(cameraView);
    }

    public boolean isEnabled() {
        return capturing.get();
    }

    public void setEnabled(boolean enabled) {
        lastCapture = 0;
        capturing.set(enabled);
    }

    public void setIgnoreBadAspectRatio(boolean ignoreBadAspectRatio) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio;
    }

    public void setSensitivity(float sensitivity) {
        float clamped = Math.max(0f, Math.min(1f, sensitivity));
        captureInterval.set(Math.round(MAX_CAPTURE_INTERVAL_MS * (1f - clamped)));
    }

    @Override
    public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        DetectionResult result = detectedFrame.detectionResult;
        if (capturing.get() && (result == DetectionResult.OK
                || ignoreBadAspectRatio && result == DetectionResult.OK_BUT_BAD_ASPECT_RATIO)) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastCapture > captureInterval.get()) {
                if (lastCapture != 0L) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDetectionOK();
                        }
                    });
                }
                lastCapture = now;
            }
        }
        return false;
    }

    /** Takes the picture, if snapping is still enabled. */
    protected void onDetectionOK() {
        if (capturing.get()) {
            logger.logMethod();
            lastCapture = 0;
            mCameraView.takePicture(false);
        }
    }
}
