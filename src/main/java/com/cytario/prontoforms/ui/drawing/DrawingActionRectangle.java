package com.cytario.prontoforms.ui.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the dragged rectangle. The paint's style decides whether it is an outline or filled.
 */
public class DrawingActionRectangle extends DrawingActionShape {
    @Override
    protected void drawShape(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        // The rectangle spans the drag's bounding box, whatever direction the drag went.
        canvas.drawRect(Math.min(startX, stopX), Math.min(startY, stopY),
                Math.max(startX, stopX), Math.max(startY, stopY), paint);
    }
}
