/*
 * Base for a box drawn around a piece of text: subclasses supply the box and its text, and draw
 * outlines the box with a yellow 4-pixel stroke.
 */
package com.cytario.prontoforms.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class TextGraphic {
    private final Paint mRectPaint;

    protected TextGraphic() {
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.YELLOW);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public abstract Rect getBoundingBox();

    public abstract String getText();

    public void draw(Canvas canvas) {
        Rect rect = getBoundingBox();
        // A null box throws instead of silently drawing nothing.
        if (rect == null) {
            throw new IllegalStateException("Attempting to draw a null text.");
        }
        canvas.drawRect(rect, mRectPaint);
    }
}
