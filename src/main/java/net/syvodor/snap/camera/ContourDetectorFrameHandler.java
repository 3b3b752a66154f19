package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.gallero.sap.SapManager;
import io.gallero.sdk.persistence.PolygonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.R;
import net.syvodor.snap.init.SapManagerHolder;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.lib.detector.PageAspectRatio;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Receives preview frames from a PreviewBuffer, runs contour detection on each and passes the
 * result to every registered ResultHandler; handleFrame is synchronized, so frames are processed
 * one at a time per instance.
 */
public class ContourDetectorFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Returns true if the handler consumed the frame; the frame handler reports true if any
     * handler did.
     */
    public interface ResultHandler {
        boolean handleResult(DetectedFrame detectedFrame);
    }

    /**
     * Immutable snapshot of one detection; the polygon list is wrapped unmodifiable, while
     * finderRect and requiredPageAspectRatios are held as passed.
     */
    public static class DetectedFrame {
        /**
         * No error.
         */
        public static final int NO_ERROR = -1;

        /**
         * Gallero SDK license is not valid or expired.
         */
        public static final int ERROR_LICENSE_INVALID = 1;

        /**
         * Will be one of the DetectionResult values.
         * DetectionResult.ERROR_NOTHING_DETECTED here in case of some error.
         */
        public final DetectionResult detectionResult;

        /**
         * Relative position of the detected polygon in the underlying frame.
         * E.g. for a detected polygon with coordinates:
         * (100.0, 120.0, 400.0, 420.0)
         * and a frame size of
         * (800.0, 840.0)
         * the polygon will have relative coordinates:
         * (0.125, 0.142857, 0.5, 0.5)
         */
        public final List<PointF> polygon;

        /**
         * Frame orientation.
         * Values can be: 0, 90, 180, 270 degrees.
         */
        public final int frameOrientation;

        /**
         * Frame width (depending on orientation)
         */
        public final int frameWidth;

        /**
         * Frame height (depending on orientation)
         */
        public final int frameHeight;

        /**
         * Detection score of the detected polygon in a range from 0 (minimum) and 100.0 (maximum).
         * The higher the score, the higher the confidence.
         */
        public final double detectionScore;

        /**
         * Error code. If no error then it will be NO_ERROR value.
         */
        public final int errorCode;

        /**
         * Rectangle of the chosen "finder" - the area in which the polygon has to be detected.
         */
        public final Rect finderRect;

        /**
         * Required aspect ratios for detection;
         */
        public final List<PageAspectRatio> requiredPageAspectRatios;

        /**
         * Leaves score at 0, finder and aspect ratios null, so readers must null-check finderRect
         * and requiredPageAspectRatios.
         */
        @Deprecated
        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon, int frameOrientation, int frameWidth, int frameHeight) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = 0;
            this.errorCode = NO_ERROR;
            this.finderRect = null;
            this.requiredPageAspectRatios = null;
        }

        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon, int frameOrientation, int frameWidth, int frameHeight,
                             double detectionScore, Rect finderRect, List<PageAspectRatio> requiredPageAspectRatios) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = detectionScore;
            this.errorCode = NO_ERROR;
            this.finderRect = finderRect;
            this.requiredPageAspectRatios = requiredPageAspectRatios;
        }

        /**
         * Error-only frame: nothing detected, zero size and orientation, empty polygon rather than
         * null.
         */
        public DetectedFrame(int errorCode) {
            this.detectionResult = DetectionResult.ERROR_NOTHING_DETECTED;
            this.frameOrientation = 0;
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.polygon = Collections.emptyList();
            this.detectionScore = 0;
            this.errorCode = errorCode;
            this.finderRect = null;
            this.requiredPageAspectRatios = null;
        }
    }

    /*
     * Instance variables:
     */

    private final Set<ResultHandler> handlers = new LinkedHashSet<>();

    private final Logger logger = LoggerProvider.getLogger();

    /**
     * Read and written without the instance lock, so setEnabled from another thread may not take
     * effect until a later frame.
     */
    protected boolean enabled = true;

    private List<PageAspectRatio> requiredPageAspectRatios = null;

    private final ContourDetector contourDetector = new ContourDetector();

    protected final SapManager sapManager = SapManagerHolder.getInstance();

    /**
     * Pixel tolerances read once from dimension resources; they compare against rects in preview
     * pixels, not relative coordinates.
     */
    private final int finderInnerThresholdPx;
    private final int finderOuterThresholdPx;

    /**
     * Creates a handler and registers it with the view's preview buffer; the caller still has to
     * add ResultHandlers.
     */
    public static ContourDetectorFrameHandler attach(final GalleroCameraView cameraView) {
        final ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    public ContourDetectorFrameHandler(Context context) {
        finderInnerThresholdPx = context.getResources().getDimensionPixelSize(R.dimen.default_finder_inner_threshold);
        finderOuterThresholdPx = context.getResources().getDimensionPixelSize(R.dimen.default_finder_outer_threshold);
    }

    @Override
    public synchronized boolean handleFrame(final PreviewBuffer.FrameHandler.Frame previewFrame) {
        logger.logMethod();

        if (!enabled) {
            return false;
        }

        // An expired license aborts frame handling with an exception instead of delivering an
        // ERROR_LICENSE_INVALID frame.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        DetectionResult result;

        // Both detector settings must be applied before detect, because detect uses whatever
        // ratios and ROI are currently set.
        fixRequiredAspectRatios(previewFrame.frameOrientation);
        setRectOfInterest(previewFrame.frameOrientation, previewFrame.visibleRect);
        result = contourDetector.detect(previewFrame.frame, previewFrame.width, previewFrame.height);
        // Read right after detect so polygon and score belong to the same frame; both come from
        // detector state that the next detect overwrites.
        List<PointF> polygon = contourDetector.getPolygonF();
        result = detectOffCenter(previewFrame, result, polygon);

        DetectedFrame detectedFrame = new DetectedFrame(result, polygon, previewFrame.frameOrientation, previewFrame.width, previewFrame.height,
                contourDetector.getDetectionScore(), previewFrame.finderRect, requiredPageAspectRatios);

        return notifyHandlers(detectedFrame);
    }

    /**
     * Reclassifies an OK-like result against the finder rect: too far outside gives OK_OFF_CENTER,
     * too far inside gives OK_BUT_TOO_SMALL, and the inside check runs only when aspect ratios are
     * required. Other results pass through unchanged.
     */
    private DetectionResult detectOffCenter(final Frame previewFrame, DetectionResult detectionResult, List<PointF> polygon) {
        if (previewFrame.finderRect != null && !previewFrame.finderRect.isEmpty() && (
                detectionResult == DetectionResult.OK ||
                        detectionResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO ||
                        detectionResult == DetectionResult.OK_BUT_TOO_SMALL ||
                        detectionResult == DetectionResult.OK_BUT_BAD_ANGLES)) {

            // Rotating polygon from sensor coordinates to screen coordinates:
            List<PointF> rotatedPolygon = PolygonHelper.rotatePolygon(polygon, previewFrame.frameOrientation);

            // True for 90 and 270 degrees.
            boolean oddAngle = previewFrame.frameOrientation % 180 != 0;

            // For 90 and 270 degree orientations width and height are swapped:
            int previewWidth = oddAngle ? previewFrame.height : previewFrame.width;
            // Example: a 1280x720 frame at 90 degrees is compared as 720 wide and 1280 tall.
            int previewHeight = oddAngle ? previewFrame.width : previewFrame.height;

            // Create the bounding rect of the detected polygon:
            Rect detectedRect = new Rect(
                    (int) (rotatedPolygon.get(0).x * previewWidth),
                    (int) (rotatedPolygon.get(0).y * previewHeight),
                    (int) (rotatedPolygon.get(2).x * previewWidth),
                    (int) (rotatedPolygon.get(2).y * previewHeight)
            );

            // The outer check comes first, so a polygon that is both too large on one side and too
            // small on another is reported as off centre.
            if (checkOuterThreshold(previewFrame.finderRect, detectedRect)) {
                // Polygon extends too far beyond the finder:
                return DetectionResult.OK_OFF_CENTER;
            }

            if (requiredPageAspectRatios == null || requiredPageAspectRatios.isEmpty()) {
                // If the page aspect ratio is not specified, then a polygon smaller than the finder is okay:
                return detectionResult;
            }

            if (checkInnerThreshold(previewFrame.finderRect, detectedRect)) {
                // Polygon lies too far inside the finder:
                return DetectionResult.OK_BUT_TOO_SMALL;
            }
        }

        return detectionResult;
    }

    /**
     * Return true if the polygon lies inside the finder by more than the inner threshold on any side.
     */
    private boolean checkInnerThreshold(Rect finder, Rect polygon) {
        // Compares each side separately. With a threshold of 20 px, a finder left of 100 and a
        // polygon left of 130 gives 30 > 20, so the result is true.
        return (polygon.left - finder.left > finderInnerThresholdPx) || (polygon.top - finder.top > finderInnerThresholdPx) ||
                (finder.bottom - polygon.bottom > finderInnerThresholdPx) || (finder.right - polygon.right > finderInnerThresholdPx);

    }

    /**
     * Return true if the polygon exceeds the finder by more than the outer threshold on any side.
     */
    private boolean checkOuterThreshold(Rect finder, Rect polygon) {
        // Mirror of the inner check. A finder top of 100 and a polygon top of 70 with a 20 px
        // threshold gives 30 > 20, so the result is true.
        return (finder.left - polygon.left > finderOuterThresholdPx) || (finder.top - polygon.top > finderOuterThresholdPx) ||
                (polygon.bottom - finder.bottom > finderOuterThresholdPx) || (polygon.right - finder.right > finderOuterThresholdPx);
    }

    /*
     * Private helpers:
     */

    /**
     * Help method to transform the rect in which contour
     * detection should happen according to the frame orientation.
     */
    private void setRectOfInterest(final int frameOrientationInDegrees,
                                   final RectF visibleRect) {

        // A null visibleRect leaves the previous ROI on the detector in place.
        if (visibleRect != null) {
            // Rotate the relative rect around its center by the frame orientation:
            Matrix matrix = new Matrix();
            // The pivot (0.5, 0.5) is the centre of the unit square, so a relative rect stays
            // within 0..1 after rotation by a multiple of 90 degrees.
            matrix.setRotate(frameOrientationInDegrees, 0.5f, 0.5f);
            // Map the current rect to the camera frames coordinate system:
            matrix.mapRect(visibleRect);
            // Set the ROI:
            contourDetector.setRectOfInterest(visibleRect);
        }
    }

    /**
     * Depending on the preview orientation that was passed as parameter,
     * we have to flip the requiredPageAspectRatios for the contour detection layer:
     */
    private void fixRequiredAspectRatios(int frameOrientation) {
        // Once the list is cleared or set to null, the detector is given an empty list so that
        // all page aspect ratios are permitted again.
        if (requiredPageAspectRatios == null || requiredPageAspectRatios.isEmpty()) {
            this.contourDetector.setRequiredAspectRatios(new ArrayList<PageAspectRatio>());
        } else {
            // Orientations 0 and 180 keep width and height; 90 and 270 swap them, e.g. 3:4 becomes
            // 4:3.
            boolean isLandscape = frameOrientation % 180 == 0;
            List<PageAspectRatio> newAspectRatios = new ArrayList<>();
            for (PageAspectRatio pr : requiredPageAspectRatios) {
                newAspectRatios.add(isLandscape ? new PageAspectRatio(pr.width, pr.height) : new PageAspectRatio(pr.height, pr.width));
            }
            this.contourDetector.setRequiredAspectRatios(newAspectRatios);
        }
    }

    /*
     * Getters / Setters:
     */

    public void addResultHandler(final ResultHandler handler) {
        // Guarded with the same lock as notifyHandlers, so adds and removes cannot happen while
        // the set is being iterated.
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public void removeResultHandler(final ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Accepted recall of the edges of the page.
     * The higher the score, the higher the confidence.
     * <p>
     * Ranged value from 0 to 100 is permitted.
     *
     * @param acceptedAngleScore the angle score.
     */
    public final void setAcceptedAngleScore(final double acceptedAngleScore) {
        // Both bounds are inclusive: 0 and 100 are accepted.
        if ((acceptedAngleScore < 0) || (acceptedAngleScore > 100)) {
            throw new IllegalArgumentException("Invalid acceptedAngleScore value.");
        }
        this.contourDetector.setAcceptedAngleScore(acceptedAngleScore);
    }

    /**
     * Accepted size of the detected quadrilateral in regard to the size of the preview.
     * <p>
     * Ranged value from 0 to 100 is permitted.
     *
     * @param acceptedSizeScore the size score.
     */
    public final void setAcceptedSizeScore(final double acceptedSizeScore) {
        if ((acceptedSizeScore < 0) || (acceptedSizeScore > 100)) {
            throw new IllegalArgumentException("Invalid acceptedSizeScore value.");
        }
        this.contourDetector.setAcceptedSizeScore(acceptedSizeScore);
    }

    /**
     * Set the required aspect ratios to be used by the recognition.
     * If set only pages with the set aspect ratios will be detected/recognized.
     * If not set all page aspect ratios are permitted.
     *
     * @param requiredAspectRatios List of required aspect ratios.
     */
    public final void setRequiredAspectRatios(final List<PageAspectRatio> requiredAspectRatios) {
        // Stored only; it is applied to the detector, oriented, on the next handled frame.
        this.requiredPageAspectRatios = requiredAspectRatios;
    }

    /*
     * Protected helpers:
     */

    protected boolean notifyHandlers(final DetectedFrame result) {
        synchronized (handlers) {
            boolean handled = false;
            // Uses |= rather than || so every handler is called even after one returns true; calls
            // run in registration order.
            for (ResultHandler handler : handlers) {
                handled |= handler.handleResult(result);
            }
            return handled;
        }
    }
}
