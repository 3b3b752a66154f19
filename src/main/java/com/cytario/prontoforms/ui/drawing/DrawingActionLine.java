/*
 * Draws the shape action as a straight segment from the touch-down point to the latest touch
 * point.
 */
package com.cytario.prontoforms.ui.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawingActionLine extends DrawingActionShape {
    @Override
    protected void drawShape(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
