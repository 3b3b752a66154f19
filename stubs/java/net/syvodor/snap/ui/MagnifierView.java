package net.syvodor.snap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the image of an EditPolygonImageView twice enlarged around the corner being dragged, in a
 * circle filling this view (missing SDK class); empty while no corner is dragged.
 */
public class MagnifierView extends View {

    private static final float ZOOM = 2f;

    private final Path mClip = new Path();
    private EditPolygonImageView mImageView;

    public MagnifierView(Context context) {
        super(context);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupMagnifier(EditPolygonImageView imageView) {
        mImageView = imageView;
        imageView.setMagnifier(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PointF point = mImageView != null ? mImageView.getDraggedPoint() : null;
        if (point == null || mImageView.getDrawable() == null) {
            return;
        }
        RectF bounds = mImageView.getImageBounds();
        mClip.rewind();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(ZOOM, ZOOM);
        canvas.translate(-(bounds.left + point.x * bounds.width()),
                -(bounds.top + point.y * bounds.height()));
        canvas.translate(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        canvas.concat(mImageView.getImageMatrix());
        mImageView.getDrawable().draw(canvas);
        canvas.restore();
    }
}
