package net.syvodor.snap.camera;

import android.content.Context;

/**
 * Contour detector frame handler that reports an invalid licence to its result handlers as a
 * DetectedFrame with ERROR_LICENSE_INVALID instead of throwing (missing SDK class).
 */
public class SilentContourDetectorFrameHandler extends ContourDetectorFrameHandler {

    public static SilentContourDetectorFrameHandler attach(GalleroCameraView cameraView) {
        SilentContourDetectorFrameHandler handler =
                new SilentContourDetectorFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    public SilentContourDetectorFrameHandler(Context context) {
        super(context);
    }

    @Override
    public synchronized boolean handleFrame(PreviewBuffer.FrameHandler.Frame previewFrame) {
        if (!enabled) {
            return false;
        }
        if (!sapManager.isLicenseActive()) {
            return notifyHandlers(new DetectedFrame(DetectedFrame.ERROR_LICENSE_INVALID));
        }
        try {
            return super.handleFrame(previewFrame);
        } catch (RuntimeException e) {
            return notifyHandlers(new DetectedFrame(DetectedFrame.ERROR_LICENSE_INVALID));
        }
    }
}
