/*
 * Feeds camera preview frames to an MRZ scanner and passes each recognition result to registered
 * listeners. For each frame the PreviewBuffer delivers, handleFrame stops if the handler is
 * disabled and requires an active license. It then scans either the whole frame or the finder
 * rectangle, depending on whether one is set, and hands the result to every ResultHandler. attach
 * builds a handler and registers it on a camera view's preview buffer in one step.
 */
package net.syvodor.snap.mrzscanner;

import android.content.Context;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;
import io.gallero.sap.SapManager;

import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.init.SapManagerHolder;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

public class MRZScannerFrameHandler implements PreviewBuffer.FrameHandler {

    public interface ResultHandler {
        boolean handleResult(MRZRecognitionResult result);
    }

    protected boolean enabled = true;

    /**
     * Insertion-ordered, so handlers are notified in the order they were added, and adding the
     * same handler twice keeps a single entry. It is guarded by its own lock, separate from the
     * lock handleFrame takes on this object.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<ResultHandler>();

    protected final SapManager sapManager;

    private final Logger logger = LoggerProvider.getLogger();

    private MRZScanner mrzScanner;

    public MRZScannerFrameHandler(final Context ctx, MRZScanner mrzScanner) {
        this.mrzScanner = mrzScanner;
        sapManager = SapManagerHolder.getInstance();
    }

    public static MRZScannerFrameHandler attach(final GalleroCameraView cameraView, MRZScanner mrzScanner) {
        final MRZScannerFrameHandler handler = new MRZScannerFrameHandler(cameraView.getContext(), mrzScanner);
        cameraView.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    @Override
    public synchronized boolean handleFrame(final PreviewBuffer.FrameHandler.Frame previewFrame) {
        logger.logMethod();

        if (!enabled) {
            return false;
        }

        // An inactive license throws instead of returning, so the frame callback fails rather than
        // skipping the frame.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        final Rect finderRect = previewFrame.finderRect;
        // Without a finder rectangle the whole frame is scanned; otherwise the overlay variant
        // receives the rectangle.
        if (finderRect == null) {
            return notifyHandlers(mrzScanner.recognizeMRZ(previewFrame.frame, previewFrame.width, previewFrame.height,
                    previewFrame.frameOrientation));
        } else {
            return notifyHandlers(mrzScanner.recognizeMRZWithFinderOverlay(previewFrame.frame, previewFrame.width, previewFrame.height,
                    previewFrame.frameOrientation, finderRect, false));
        }
    }

    public void addResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public void removeResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    protected boolean notifyHandlers(MRZRecognitionResult result) {
        boolean handled = false;
        synchronized (handlers) {
            for (ResultHandler handler : handlers) {
                // The |= operator does not short-circuit, so every handler sees the result even
                // after one has returned true. The method returns true if any handler returned
                // true.
                handled |= handler.handleResult(result);
            }
        }
        return handled;
    }
}
