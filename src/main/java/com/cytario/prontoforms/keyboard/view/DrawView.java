/*
 * Lets the user drag out a rectangle over the overlay. Touch events record a start point and a
 * current point. onDraw darkens the whole view and outlines the rectangle spanned by those two
 * points, and lifting the finger hands that rectangle to the listener. showSelector and
 * hideSelector switch selection mode. While the mode is off, nothing extra is drawn and nothing is
 * reported, although touches still update the points. A rectangle exists only after at least one
 * move event, so a tap without movement produces no selection.
 */
package com.cytario.prontoforms.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cytario.prontoforms.camera.GraphicOverlay;

// Overlay that draws a selection rectangle and reports the finished selection to its delegate.
public class DrawView extends GraphicOverlay {

    private static final int TEXT_COLOR = Color.YELLOW;
    private static final float STROKE_WIDTH = 8.0f;

    /**
     * Stroke-only paint, so the content inside the selection stays visible under the outline.
     */
    private final Paint mRectPaint;
    /**
     * Semi-transparent fill drawn over the whole canvas while selecting, so the content under it
     * can still be seen.
     */
    private final Paint mTintPaint;

    /**
     * Checked by onDraw and by ACTION_UP; when false, a drag draws nothing and reports nothing.
     */
    private boolean mShowSelector;
    /**
     * Drag endpoints in view pixels; both must be non-null for calculateRect to return a
     * rectangle.
     */
    private Point mStartMovePoint;
    private Point mCurrentMovePoint;

    /**
     * May be null, in which case a finished selection is simply dropped.
     */
    private Listener mDelegate;

    /**
     * Called when a valid selection is released: onComplete first with the rectangle, then
     * hideMultiSelect.
     */
    public interface Listener {
        void onComplete(Rect selectRect);
        void hideMultiSelect();
    }

    /**
     * Each constructor must assign the final paints itself, so all three repeat the same setup.
     */
    public DrawView(Context context) {
        super(context);
        mRectPaint = new Paint();
        mRectPaint.setColor(TEXT_COLOR);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(STROKE_WIDTH);
        mTintPaint = new Paint();
        mTintPaint.setAntiAlias(true);
        mTintPaint.setDither(true);
        int color = Color.parseColor("#55000000");
        mTintPaint.setColor(color);
        mTintPaint.setStyle(Paint.Style.FILL);
        mTintPaint.setStrokeJoin(Paint.Join.ROUND);
        mTintPaint.setStrokeWidth(42);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectPaint = new Paint();
        mRectPaint.setColor(TEXT_COLOR);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(STROKE_WIDTH);
        mTintPaint = new Paint();
        mTintPaint.setAntiAlias(true);
        mTintPaint.setDither(true);
        int color = Color.parseColor("#55000000");
        mTintPaint.setColor(color);
        mTintPaint.setStyle(Paint.Style.FILL);
        mTintPaint.setStrokeJoin(Paint.Join.ROUND);
        mTintPaint.setStrokeWidth(42);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRectPaint = new Paint();
        mRectPaint.setColor(TEXT_COLOR);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(STROKE_WIDTH);
        mTintPaint = new Paint();
        mTintPaint.setAntiAlias(true);
        mTintPaint.setDither(true);
        int color = Color.parseColor("#55000000");
        mTintPaint.setColor(color);
        mTintPaint.setStyle(Paint.Style.FILL);
        mTintPaint.setStrokeJoin(Paint.Join.ROUND);
        mTintPaint.setStrokeWidth(42);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The parent draws first, so the tint and outline are painted on top of its graphics.
        super.onDraw(canvas);

        if (!mShowSelector) {
            return;
        }

        // Draw that background tint
        canvas.drawPaint(mTintPaint);

        //get the selection rectangle
        Rect rect = calculateRect();
        // Before the first move event, only the tint is shown.
        if (rect == null) {
            return;
        }

        //draw the selection rectangle
        canvas.drawRect(rect, mRectPaint);
    }

    /**
     * Always consumes the event and redraws, so this view keeps receiving the down, move and up
     * events of one gesture. Coordinates are truncated to whole pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new press starts a new selection, and the previous move point is cleared until
                // the first move event sets it.
                mStartMovePoint = new Point(x, y);
                mCurrentMovePoint = null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mCurrentMovePoint = new Point(x, y);
                break;
            }
            // The rectangle ends at the last move point; the up position itself is never stored.
            case MotionEvent.ACTION_UP: {
                final Rect selectRect = calculateRect();
                // A drag made while selection mode is off has still moved the points, but it is
                // ignored here.
                if (!mShowSelector || selectRect == null) {
                    break;
                }
                if (mDelegate != null) {
                    // onComplete runs before hideMultiSelect; the rectangle was already computed
                    // into a local, so clearing the points afterwards does not affect it.
                    mDelegate.onComplete(selectRect);
                    mDelegate.hideMultiSelect();
                }
                break;
            }
            default:
                break;
        }
        // Redrawing after every event makes the outline follow the finger.
        invalidate();
        return true;
    }

    public void setDelegate(Listener delegate) {
        mDelegate = delegate;
    }

    /**
     * Normalizes the points so a drag in any direction gives left<=right and top<=bottom: start
     * (100,50) and current (40,80) give Rect(40,50,100,80). Returns null until both points exist.
     */
    private Rect calculateRect() {
        if (mStartMovePoint == null || mCurrentMovePoint == null)
            return null;
        int left = Math.min(mStartMovePoint.x, mCurrentMovePoint.x);
        int top = Math.min(mStartMovePoint.y, mCurrentMovePoint.y);
        int right = Math.max(mStartMovePoint.x, mCurrentMovePoint.x);
        int bottom = Math.max(mStartMovePoint.y, mCurrentMovePoint.y);
        return new Rect(left, top, right, bottom);
    }

    public void showSelector() {
        mShowSelector = true;
        invalidate();
    }

    public void hideSelector() {
        mShowSelector = false;
        // Clearing the points stops the old rectangle from showing or being reported when
        // selection mode is entered again.
        resetSelectRectPoints();
        invalidate();
    }

    public boolean isShowSelector() {
        return mShowSelector;
    }

    private void resetSelectRectPoints() {
        mStartMovePoint = null;
        mCurrentMovePoint = null;
    }
}
