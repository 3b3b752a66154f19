package net.syvodor.snap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syvodor.snap.lib.detector.Line2D;

/**
 * Image view with an editable crop polygon over its image (missing SDK class): the polygon's
 * corners (relative to the image, 0..1) are drawn as a closed outline and can be dragged; the
 * detected guide lines are drawn in the on-line colour. A MagnifierView set up with it shows the
 * image around the corner being dragged.
 */
public class EditPolygonImageView extends ImageView {

    /** Told when a rotation animation has finished. */
    public interface EditPolygonAnimationEndListener {
        void onAnimationEnded();
    }

    private static final float TOUCH_RADIUS_DP = 32f;

    private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PointF> mPolygon = getDefaultPolygon();
    private List<Line2D> mVerticalLines = new ArrayList<>();
    private List<Line2D> mHorizontalLines = new ArrayList<>();
    private EditPolygonAnimationEndListener mAnimationEndListener;
    private MagnifierView mMagnifier;
    private PointF mDragged;

    public EditPolygonImageView(Context context) {
        this(context, null);
    }

    public EditPolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setColor(Color.WHITE);
        mEdgePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStrokeWidth(mEdgePaint.getStrokeWidth() / 2);
    }

    /** The whole image: (0,0), (1,0), (1,1), (0,1). */
    public static List<PointF> getDefaultPolygon() {
        return Arrays.asList(new PointF(0f, 0f), new PointF(1f, 0f), new PointF(1f, 1f),
                new PointF(0f, 1f));
    }

    public List<PointF> getPolygon() {
        List<PointF> copy = new ArrayList<>();
        for (PointF point : mPolygon) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    public void setPolygon(List<PointF> polygon) {
        mPolygon = new ArrayList<>();
        for (PointF point : polygon) {
            mPolygon.add(new PointF(point.x, point.y));
        }
        invalidate();
    }

    public void setLines(List<Line2D> vertical, List<Line2D> horizontal, Bitmap image) {
        mVerticalLines = vertical != null ? vertical : new ArrayList<Line2D>();
        mHorizontalLines = horizontal != null ? horizontal : new ArrayList<Line2D>();
        invalidate();
    }

    public void setEdgeColor(int color) {
        mEdgePaint.setColor(color);
        invalidate();
    }

    public void setEdgeColorOnLine(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    public void setEdgeWidth(int width) {
        mEdgePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setEditPolygonAnimationEndListener(EditPolygonAnimationEndListener listener) {
        mAnimationEndListener = listener;
    }

    /** Turns the view a quarter clockwise, animated; the listener is told at the end. */
    public void rotateClockwise() {
        animate().rotationBy(90f).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mAnimationEndListener != null) {
                    mAnimationEndListener.onAnimationEnded();
                }
            }
        }).start();
    }

    void setMagnifier(MagnifierView magnifier) {
        mMagnifier = magnifier;
    }

    /** The corner being dragged, in image coordinates (0..1), or null. */
    PointF getDraggedPoint() {
        return mDragged;
    }

    /** Where the image is drawn in this view. */
    RectF getImageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = drawable == null ? new RectF(0, 0, getWidth(), getHeight())
                : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = getImageBounds();
        for (List<Line2D> lines : Arrays.asList(mVerticalLines, mHorizontalLines)) {
            for (Line2D line : lines) {
                canvas.drawLine(x(bounds, line.start), y(bounds, line.start), x(bounds, line.end),
                        y(bounds, line.end), mLinePaint);
            }
        }
        int count = mPolygon.size();
        for (int i = 0; i < count; i++) {
            PointF from = mPolygon.get(i);
            PointF to = mPolygon.get((i + 1) % count);
            canvas.drawLine(x(bounds, from), y(bounds, from), x(bounds, to), y(bounds, to),
                    mEdgePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF bounds = getImageBounds();
        if (bounds.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
                mDragged = null;
                for (PointF point : mPolygon) {
                    if (Math.hypot(x(bounds, point) - event.getX(),
                            y(bounds, point) - event.getY()) < radius) {
                        mDragged = point;
                        radius = (float) Math.hypot(x(bounds, point) - event.getX(),
                                y(bounds, point) - event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragged != null) {
                    mDragged.set(clamp((event.getX() - bounds.left) / bounds.width()),
                            clamp((event.getY() - bounds.top) / bounds.height()));
                }
                break;
            default:
                mDragged = null;
                break;
        }
        invalidate();
        if (mMagnifier != null) {
            mMagnifier.invalidate();
        }
        return mDragged != null || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static float x(RectF bounds, PointF point) {
        return bounds.left + point.x * bounds.width();
    }

    private static float y(RectF bounds, PointF point) {
        return bounds.top + point.y * bounds.height();
    }
}
