/*
 * Base for tools that draw a figure between two points. Touch-down sets both ends to the finger,
 * and moves and touch-up shift only the end. draw passes both ends, shifted by the offset, to
 * drawShape using this action's colour and width, then restores the paint. The touch and draw
 * methods are final, so subclasses supply only drawShape.
 */
package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class DrawingActionShape extends DrawingAction {
    private float startX, startY, endX, endY;

    protected abstract void drawShape(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint);

    @Override
    public final void onTouchDown(Context context, float x, float y) {
        super.onTouchDown(context, x, y);
        // Both ends start equal, so a tap with no move yields a zero-size figure.
        startX = endX = x;
        startY = endY = y;
    }

    @Override
    public final void onTouchMove(Context context, float x, float y) {
        super.onTouchMove(context, x, y);
        endX = x;
        endY = y;
    }

    @Override
    public final void onTouchUp(Context context, float x, float y) {
        endX = x;
        endY = y;
        super.onTouchUp(context, x, y);
    }

    @Override
    public final void draw(Context context, Canvas canvas, int offsetX, int offsetY, Paint paint) {
        int originalColor = paint.getColor();
        float originalWidth = paint.getStrokeWidth();
        paint.setColor(mColor);
        paint.setStrokeWidth(mStrokeWidth);

        drawShape(canvas, startX + offsetX, startY + offsetY, endX + offsetX, endY + offsetY, paint);

        paint.setColor(originalColor);
        paint.setStrokeWidth(originalWidth);
    }

    @Override
    public void reset() {
        super.reset();

        // Clears both points back to the origin after the base reset.
        endX = startX = endY = startY = 0;
    }
}
