/*
 * Draws a detected document outline and animates it as new detection frames arrive. Frames come in
 * through handleResult, which skips unchanged polygons and frames that arrive while an update is
 * still in progress, then posts updatePolygon to the UI thread. When nothing is currently shown,
 * the new polygon is converted straight into the shared points array. Otherwise points is tweened
 * toward the new shape, or the stroke fades out when the new polygon is empty. The polygonUpdating
 * flag stays set until the placement finishes or an animator ends or is cancelled, and
 * dispatchDraw picks the OK or default paints from the last detection result.
 */
package net.syvodor.snap.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syvodor.snap.R;
import net.syvodor.snap.camera.ContourDetectorFrameHandler;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.util.snap.PolygonHelper;

/**
 * View responsible for rendering a polygon with document boundaries.
 */
public class PolygonView extends View implements ContourDetectorFrameHandler.ResultHandler {

    /**
     * Reflects Paint's getAlpha/setAlpha so an ObjectAnimator can drive the stroke alpha directly.
     */
    private static final Property<Paint, Integer> PAINT_ALPHA_PROPERTY =
            Property.of(Paint.class, int.class, "alpha");

    private static final int POLYGON_FADE_OUT_DURATION_MS = 250;

    /**
     * Paints used for every detection result other than DetectionResult.OK.
     */
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Paints used only while the last result is DetectionResult.OK.
     */
    private Paint strokePaintOK;
    private Paint fillPaintOK;

    /**
     * Read by drawLines, which takes four floats per segment, so the 16 floats give four segments;
     * the tween also writes into this array on every frame.
     */
    private float[] points;
    /**
     * Destination coordinates of the current tween.
     */
    private float[] animationPoints;
    /**
     * Outline used for the fill, rebuilt only when either fill flag is on.
     */
    private Path path;
    /**
     * Fill flags are true whenever the matching fill color is not Color.TRANSPARENT.
     */
    private boolean useFill = false;

    private boolean useFillOK = false;

    /**
     * Chooses the paints in dispatchDraw; starting as nothing detected means the default paints
     * are used first.
     */
    private DetectionResult lastResult = DetectionResult.ERROR_NOTHING_DETECTED;

    /**
     * Starts as an empty list; an empty polygon is not drawn, and an empty current polygon means
     * the next one is placed without animation.
     */
    protected List<PointF> polygon;

    private PolygonHelper polygonHelper;
    private ValueAnimator polygonAnimator;

    private PointsEvaluator polygonEvaluator = new PointsEvaluator();
    private ObjectAnimator polygonAlphaAnimator;

    /**
     * Set inside the posted update and cleared when the placement finishes or an animator ends or
     * is cancelled; while it is true, handleResult drops frames.
     */
    protected AtomicBoolean polygonUpdating = new AtomicBoolean(false);

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PolygonView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.polygon_stroke_width));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaintOK = new Paint();
        strokePaintOK.setColor(Color.WHITE);
        strokePaintOK.setStyle(Paint.Style.STROKE);
        strokePaintOK.setStrokeWidth(getResources().getDimension(R.dimen.polygon_stroke_width));
        strokePaintOK.setAntiAlias(true);
        strokePaintOK.setStrokeCap(Paint.Cap.SQUARE);

        fillPaintOK = new Paint();
        fillPaintOK.setColor(Color.GREEN);
        fillPaintOK.setStyle(Paint.Style.FILL);

        // Room for eight x,y pairs, the fixed size that drawLines, updatePath and the evaluator
        // all iterate over.
        points = new float[8 * 2];
        animationPoints = new float[8 * 2];
        polygonHelper = new PolygonHelper();
        polygon = Collections.emptyList();
        path = new Path();

        // Without attributes the paint defaults above stay, but useFill and useFillOK remain
        // false, so no fill is drawn.
        if (attrs != null) {
            loadAttributes(context, attrs);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
        try {
            // A transparent default means no fill unless the layout sets a color.
            int fillColor = typedArray.getColor(R.styleable.PolygonView_polygonFillColor, Color.TRANSPARENT);
            useFill = fillColor != Color.TRANSPARENT;
            fillPaint.setColor(fillColor);

            int strokeColor = typedArray.getColor(R.styleable.PolygonView_polygonStrokeColor, Color.WHITE);
            strokePaint.setColor(strokeColor);

            // OK colors fall back to the normal ones: if only polygonFillColor is set to green,
            // both states fill green and both fill flags turn on.
            int fillColorOK = typedArray.getColor(R.styleable.PolygonView_polygonFillColorOK, fillColor);
            useFillOK = fillColorOK != Color.TRANSPARENT;
            fillPaintOK.setColor(fillColorOK);

            int strokeColorOK = typedArray.getColor(R.styleable.PolygonView_polygonStrokeColorOK, strokeColor);
            strokePaintOK.setColor(strokeColorOK);

            // One width applies to both stroke paints.
            float strokeWidth = typedArray.getDimension(R.styleable.PolygonView_polygonStrokeWidth, getResources().getDimension(R.dimen.polygon_stroke_width));
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaintOK.setStrokeWidth(strokeWidth);

        } finally {
            // The TypedArray is recycled after reading, even if a lookup throws.
            typedArray.recycle();
        }
    }

    /**
     * Passing Color.TRANSPARENT turns the fill off entirely rather than drawing an invisible path.
     */
    public void setFillColor(int fillColor) {
        useFill = fillColor != Color.TRANSPARENT;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setFillColorOK(int fillColor) {
        useFillOK = fillColor != Color.TRANSPARENT;
        fillPaintOK.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeColorOK(int strokeColor) {
        strokePaintOK.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidthPx) {
        strokePaint.setStrokeWidth(strokeWidthPx);
        strokePaintOK.setStrokeWidth(strokeWidthPx);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the view's current bounds to the helper, which it uses when converting polygons
        // into points.
        polygonHelper.setLayout(0, 0, w, h);
    }

    @Override
    public boolean handleResult(final ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        // skip this frame if the polygon did not change
        if (polygon == null && detectedFrame.polygon == null ||
                polygon != null && detectedFrame.polygon != null && polygon.equals(detectedFrame.polygon)) {
            return false;
        }

        // Frames that arrive while an update is posted or animating are skipped rather than
        // queued.
        if (polygonUpdating.get()) {
            return false;
        }

        // update detected polygon
        post(new Runnable() {
            @Override
            public void run() {
                polygonUpdating.set(true);
                updatePolygon(detectedFrame.detectionResult, detectedFrame.frameOrientation, detectedFrame.polygon);
            }
        });

        // Returns false on every path.
        return false;
    }

    protected void updatePolygon(DetectionResult newResult, int rotation, List<PointF> newPolygon) {
        // Stored first so the next dispatchDraw picks the matching paints.
        lastResult = newResult;
        polygonHelper.setRotation(rotation);
        // With nothing currently shown there is nothing to tween from, so the new points are
        // placed at once and the flag is released here.
        if (polygon.isEmpty()) {
            polygonHelper.polygonToPoints(newPolygon, points);
            // The path is only needed for filling.
            if (useFill || useFillOK) {
                updatePath();
            }
            polygonUpdating.set(false);
        } else {
            animateToPolygon(newPolygon);
        }
        // Assigned after any animation has started; dispatchDraw checks this list to decide
        // whether to draw at all.
        polygon = newPolygon;
        invalidate();
    }

    private void animateToPolygon(List<PointF> newPolygon) {
        // Any running tween or fade is stopped first, so two animators don't write points or alpha
        // at the same time.
        if (polygonAnimator != null) {
            polygonAnimator.cancel();
            polygonAnimator = null;
        }
        if (polygonAlphaAnimator != null) {
            polygonAlphaAnimator.cancel();
            polygonAlphaAnimator = null;
        }
        // An empty target fades the stroke out instead of tweening the points.
        if (newPolygon.isEmpty()) {
            animatePolygonFadeOut();
        } else {
            animateToNextPolygon(newPolygon);
        }
    }

    private void animateToNextPolygon(List<PointF> newPolygon) {
        // Restores full stroke opacity, which an earlier fade-out may have left at zero.
        strokePaint.setAlpha(255);
        polygonHelper.polygonToPoints(newPolygon, animationPoints);
        // Tweens from the current points to animationPoints, and the evaluator writes each frame
        // into points; no duration is set, so the animator's default applies.
        polygonAnimator = ValueAnimator.ofObject(polygonEvaluator, points, animationPoints);
        polygonAnimator.addListener(new AnimatorListenerAdapter() {

            // Both end and cancel release the flag, so a cancelled tween doesn't leave later
            // frames blocked.
            @Override
            public void onAnimationEnd(Animator animation) {
                polygonUpdating.set(false);
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                polygonUpdating.set(false);
                super.onAnimationCancel(animation);
            }
        });
        polygonAnimator.start();
    }

    private void animatePolygonFadeOut() {
        // Animates strokePaint's alpha from its current value down to 0 over 250 ms; strokePaintOK
        // is not changed.
        polygonAlphaAnimator = ObjectAnimator.ofInt(strokePaint, PAINT_ALPHA_PROPERTY, 0);
        polygonAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // A change to the Paint alone doesn't redraw the view, so each frame invalidates.
                invalidate();
            }
        });
        polygonAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                polygonUpdating.set(false);
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                polygonUpdating.set(false);
                super.onAnimationCancel(animation);
            }
        });
        polygonAlphaAnimator.setDuration(POLYGON_FADE_OUT_DURATION_MS);
        polygonAlphaAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The OK state uses the OK paints and the OK fill flag; any other result uses the
        // defaults.
        Paint localFillPaint = lastResult == DetectionResult.OK ? fillPaintOK : fillPaint;
        Paint localStrokePaint = lastResult == DetectionResult.OK ? strokePaintOK : strokePaint;

        boolean localUseFill = lastResult == DetectionResult.OK ? useFillOK : useFill;

        if (!polygon.isEmpty()) {
            if (localUseFill) {
                canvas.drawPath(path, localFillPaint);
            }
            // drawLines draws a separate segment from each group of four floats rather than
            // connecting consecutive points.
            canvas.drawLines(points, localStrokePaint);
        }
    }

    private void updatePath() {
        // rewind clears the contour but keeps its internal storage for reuse, since this runs on
        // every animation frame.
        path.rewind();
        // Connects all eight points in order as one contour; a FILL-style paint closes it
        // implicitly when filling.
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
    }

    /**
     * Evaluator that writes the interpolated coordinates into points in place; ValueAnimator calls
     * evaluate once per frame with the current fraction.
     */
    private class PointsEvaluator implements TypeEvaluator<float[]> {

        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            interpolate(fraction, startValue, endValue);
            return null;
        }

        private void interpolate(float fraction, float[] startValue, float[] endValue) {
            for (int i = 0; i < points.length; i++) {
                // Linear blend per coordinate: with start 10, end 30 and fraction 0.25 the value
                // becomes 15.
                points[i] = startValue[i] + (endValue[i] - startValue[i]) * fraction;
            }
            if (useFill || useFillOK) {
                updatePath();
            }
            invalidate();
        }
    }
}
