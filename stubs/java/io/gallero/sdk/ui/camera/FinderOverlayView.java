// Stand-in for the scanner SDK UI's missing finder overlay of the barcode and MRZ cameras: shades
// the preview outside a centred finder frame and outlines the frame.
package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FinderOverlayView extends View {
    private final Paint mOverlayPaint = new Paint();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mFinder = new RectF();
    private int mFixedFinderWidth;
    private int mFixedFinderHeight;
    /** Finder height / width; 0 for the default half-width height. */
    private double mAspectRatio;

    public FinderOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverlayPaint.setColor(0x88000000);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStrokeWidth(4);
    }

    public int getOverlayColor() {
        return mOverlayPaint.getColor();
    }

    public void setOverlayColor(int color) {
        mOverlayPaint.setColor(color);
        invalidate();
    }

    public int getStrokeColor() {
        return mStrokePaint.getColor();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public int getStrokeWidth() {
        return (int) mStrokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(int width) {
        mStrokePaint.setStrokeWidth(width);
        invalidate();
    }

    public int getFixedFinderWidth() {
        return mFixedFinderWidth;
    }

    public void setFixedFinderWidth(int width) {
        mFixedFinderWidth = width;
        invalidate();
    }

    public int getFixedFinderHeight() {
        return mFixedFinderHeight;
    }

    public void setFixedFinderHeight(int height) {
        mFixedFinderHeight = height;
        invalidate();
    }

    protected void setFinderAspectRatio(double heightToWidth) {
        mAspectRatio = heightToWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float fw = mFixedFinderWidth > 0 ? Math.min(mFixedFinderWidth, w) : w * 0.8f;
        float fh = mFixedFinderHeight > 0 ? mFixedFinderHeight : (float) (fw * (mAspectRatio > 0 ? mAspectRatio : 0.5));
        fh = Math.min(fh, h);
        mFinder.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, w, h, Path.Direction.CW);
        mPath.addRect(mFinder, Path.Direction.CW);
        canvas.drawPath(mPath, mOverlayPaint);
        canvas.drawRect(mFinder, mStrokePaint);
    }
}
