/*
 * An HSV colour picker drawn entirely in onDraw, with state held in the mHsv array. onSizeChanged
 * places a saturation/value square on the left and a 30dp hue bar on the right. onTouchEvent
 * decides on ACTION_DOWN which area a gesture belongs to, maps the touch to hue or to saturation
 * and value, redraws, and reports the colour. setColor changes the colour without notifying the
 * listener.
 */
package com.cytario.prontoforms.ui.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square with a hue bar to its right. Every change is
 * reported to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();
    /**
     * Hue is 0–360, and saturation and value are 0–1. This is the only colour state; getColor
     * converts it on demand.
     */
    private final float[] mHsv = {0f, 0f, 0f};
    private OnColorChangedListener mListener;
    /** 1 while dragging in the square, 2 in the hue bar. */
    private int mTouchArea;

    public ColorPickerView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTrackerPaint.setStyle(Paint.Style.STROKE);
        // Tracker outlines are 2dp white strokes.
        mTrackerPaint.setStrokeWidth(2 * mDensity);
        mTrackerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    public void setColor(int color) {
        // Setting a colour does not call the listener, unlike touch changes.
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float pad = 8 * mDensity;
        float hueWidth = 30 * mDensity;
        // For example, a 400px-wide view at density 2 has 16px padding and a 60px bar. The hue bar
        // runs from x=324 to 384, and the square from x=16 to 308.
        mHueRect.set(w - pad - hueWidth, pad, w - pad, h - pad);
        mSatValRect.set(pad, pad, mHueRect.left - pad, h - pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        // Value runs from white at the top to black at the bottom. Saturation runs from white on
        // the left to the pure hue on the right. Multiplying the two shaders gives each point's
        // colour.
        Shader value = new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0,
                Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(mSatValRect, mPaint);

        // Seven stops from hue 360 down to 0 in 60° steps. The bar shows red at both ends, with
        // 360 at the top.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueRect, mPaint);
        mPaint.setShader(null);

        float x = mSatValRect.left + mHsv[1] * mSatValRect.width();
        // Full saturation is at the right edge and full value at the top, so value 1 sits at y =
        // top.
        float y = mSatValRect.top + (1f - mHsv[2]) * mSatValRect.height();
        canvas.drawCircle(x, y, 6 * mDensity, mTrackerPaint);
        // This matches the touch mapping: the top of the bar is hue 360 and the bottom is hue 0.
        float hueY = mHueRect.top + (1f - mHsv[0] / 360f) * mHueRect.height();
        canvas.drawRect(mHueRect.left, hueY - 2 * mDensity, mHueRect.right, hueY + 2 * mDensity, mTrackerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The hue bar is tested first. A drag keeps the area chosen on ACTION_DOWN even after
            // it leaves that rectangle, and fraction clamps the result to the edges.
            mTouchArea = mHueRect.contains(x, y) ? 2 : mSatValRect.contains(x, y) ? 1 : 0;
        }
        if (mTouchArea == 0) {
            // Returning false on ACTION_DOWN outside both areas means the view gets no further
            // events from that gesture.
            return false;
        }
        if (mTouchArea == 2) {
            // A touch halfway down the bar gives fraction 0.5, which is hue 180.
            mHsv[0] = 360f - 360f * fraction(y, mHueRect.top, mHueRect.bottom);
        } else {
            mHsv[1] = fraction(x, mSatValRect.left, mSatValRect.right);
            mHsv[2] = 1f - fraction(y, mSatValRect.top, mSatValRect.bottom);
        }
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(getColor());
        }
        return true;
    }

    /**
     * Maps value to its position between start and end, clamped to 0..1.
     */
    private static float fraction(float value, float start, float end) {
        return Math.max(0f, Math.min(1f, (value - start) / (end - start)));
    }
}
