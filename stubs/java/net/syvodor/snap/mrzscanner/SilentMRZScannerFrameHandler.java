package net.syvodor.snap.mrzscanner;

import android.content.Context;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.camera.PreviewBuffer;

/**
 * MRZ frame handler that reports an invalid licence to its result handlers as a result with
 * ERROR_LICENSE_INVALID instead of throwing (missing SDK class).
 */
public class SilentMRZScannerFrameHandler extends MRZScannerFrameHandler {

    public static SilentMRZScannerFrameHandler attach(GalleroCameraView cameraView,
            MRZScanner mrzScanner) {
        SilentMRZScannerFrameHandler handler =
                new SilentMRZScannerFrameHandler(cameraView.getContext(), mrzScanner);
        cameraView.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    public SilentMRZScannerFrameHandler(Context context, MRZScanner mrzScanner) {
        super(context, mrzScanner);
    }

    @Override
    public synchronized boolean handleFrame(PreviewBuffer.FrameHandler.Frame previewFrame) {
        if (!enabled) {
            return false;
        }
        if (!sapManager.isLicenseActive()) {
            return notifyHandlers(
                    new MRZRecognitionResult(MRZRecognitionResult.ERROR_LICENSE_INVALID));
        }
        try {
            return super.handleFrame(previewFrame);
        } catch (RuntimeException e) {
            return notifyHandlers(
                    new MRZRecognitionResult(MRZRecognitionResult.ERROR_LICENSE_INVALID));
        }
    }
}
