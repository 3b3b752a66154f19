/*
 * Draws the shape action as an oval inside the box spanned by its two touch points.
 */
package com.cytario.prontoforms.ui.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawingActionOval extends DrawingActionShape {
    @Override
    protected void drawShape(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
		// The corners are sorted so the box is never inverted: start (50,80) and end (20,30) give
		// the box (20,30,50,80).
		if(startX > stopX){
			float tempX = startX;
			startX = stopX;
			stopX = tempX;
		}
		
		if(startY > stopY){
			float tempY = startY;
			startY = stopY;
			stopY = tempY;
		}
		RectF rect = new RectF();
		rect.set(startX, startY, stopX, stopY);

	    canvas.drawOval(rect, paint);
    }
}
