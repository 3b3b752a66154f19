/*
 * Records a freehand stroke as a smoothed path and draws it. A touch-down restarts the path at the
 * finger, and each move far enough from the last kept point adds a quadratic curve. Touch-up ends
 * the path with a straight segment to the lift point. draw renders a shifted copy with this
 * action's colour and width, then puts the shared paint back.
 */
package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.cytario.prontoforms.SerializablePath;

public class DrawingActionFree extends DrawingAction {
    private static final long serialVersionUID = 8966455220540142682L;
    public static final float TOUCH_TOLERANCE = 4;
    private final Path path = new SerializablePath();
    /**
     * Last point kept in the path; it also serves as the control point of the next curve.
     */
    private float mX, mY;

    @Override
    public void onTouchDown(Context context, float x, float y) {
        super.onTouchDown(context, x, y);
        path.reset();
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    @Override
    public void onTouchMove(Context context, float x, float y) {
        super.onTouchMove(context, x, y);
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves shorter than TOUCH_TOLERANCE on both axes are dropped. From (10,10), a move to
        // (13,12) is ignored, while a move to (16,10) adds a curve with control (10,10) ending at
        // the midpoint (13,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    @Override
    public void onTouchUp(Context context, float x, float y) {
        path.lineTo(x, y);
        super.onTouchUp(context, x, y);
    }

    @Override
    public void draw(Context context, Canvas canvas, int offsetX, int offsetY, Paint paint) {
        if (!path.isEmpty()) {
            int originalColor = paint.getColor();
            float originalWidth = paint.getStrokeWidth();
            paint.setColor(mColor);
            paint.setStrokeWidth(mStrokeWidth);
            // The copy is offset into a new path, so the stored path keeps its own coordinates
            // across draws.
            android.graphics.Path transientPath = new android.graphics.Path();
            transientPath.addPath(path, offsetX, offsetY);
            canvas.drawPath(transientPath, paint);
            paint.setColor(originalColor);
            paint.setStrokeWidth(originalWidth);
        }
    }

    @Override
    public void reset() {
        super.reset();
        path.reset();
    }
}
