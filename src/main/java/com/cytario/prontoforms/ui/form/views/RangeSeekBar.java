/*
 * Draws a horizontal slider and turns drags into a selected range. setRangeValues fixes the bounds
 * and number type and resets the selection to the full range. After that, the selected-value
 * setters and drags clamp against those bounds and against each other, so the min thumb never
 * passes the max thumb. A drag is one sequence of touch events that share mDraggingMin, which is
 * chosen on the down event. moveThumb snaps each position through the formatter and redraws, and
 * the listener is told only when the finger lifts.
 */
package com.cytario.prontoforms.ui.form.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.cytario.prontoforms.ui.PixelUtil;

/**
 * A slider over [min, max] with one thumb (single-thumb mode: the max thumb) or two. Values are
 * snapped through the SliderFormatter while dragging; the listener hears the values when a drag
 * ends.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Records the boxed type of the range so callers can convert the double values back. Any other
     * Number subclass, such as Short, maps to DOUBLE.
     */
    public enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT;

        static NumberType fromNumber(Number value) {
            if (value instanceof Long) return LONG;
            if (value instanceof Integer) return INTEGER;
            if (value instanceof Float) return FLOAT;
            return DOUBLE;
        }

        /**
         * The casts truncate toward zero: 2.9 becomes 2 as INTEGER, and -2.9 becomes -2.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG: return (long) value;
                case INTEGER: return (int) value;
                case FLOAT: return (float) value;
                default: return value;
            }
        }
    }

    /**
     * A null adjusted value makes moveThumb use the raw touch value. getSecondAdjustedValue is
     * used only for the max thumb in two-thumb mode.
     */
    public interface SliderFormatter {
        Double getAdjustedValue(double value, NumberType type);

        Double getSecondAdjustedValue(double value, NumberType type);

        String getDisplayValue(Double value);
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * The values are always Doubles, even for integer ranges; getNumberType tells how to
         * convert them.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Double minValue, Double maxValue);
    }

    private final boolean mSingleThumb;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mThumbRadius = PixelUtil.dpToPx(12);
    private final int mTextSize = PixelUtil.dpToPx(14);
    private NumberType mNumberType = NumberType.DOUBLE;
    private double mMin;
    private double mMax;
    private double mSelectedMin;
    private double mSelectedMax;
    private boolean mDraggingMin;
    private SliderFormatter mFormatter;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context, boolean singleThumb) {
        super(context);
        mSingleThumb = singleThumb;
        setFocusable(true);
    }

    public void setRangeValues(T min, T max) {
        // The type is taken from min alone.
        mNumberType = NumberType.fromNumber(min);
        mMin = min.doubleValue();
        mMax = max.doubleValue();
        // The selection resets to the full range, so any selected-value setter must be called
        // after this one.
        mSelectedMin = mMin;
        mSelectedMax = mMax;
        invalidate();
    }

    public NumberType getNumberType() {
        return mNumberType;
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped between the range minimum and the current selected maximum. For a
        // range of 0 to 100 with a maximum of 40, setting 70 gives 40.
        mSelectedMin = clamp(value.doubleValue(), mMin, mSelectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // With one thumb the hidden min thumb is ignored, and the range minimum is the lower
        // bound.
        mSelectedMax = clamp(value.doubleValue(), mSingleThumb ? mMin : mSelectedMin, mMax);
        invalidate();
    }

    public void setSliderFormatter(SliderFormatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds the value text, a 8dp gap and the thumb diameter, plus padding; the
        // width is whatever the parent offers.
        int height = getPaddingTop() + getPaddingBottom() + mTextSize + PixelUtil.dpToPx(8) + 2 * mThumbRadius;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is inset by one thumb radius on each side, so a thumb at either end is not
        // clipped.
        float lineY = getHeight() - getPaddingBottom() - mThumbRadius;
        float left = getPaddingLeft() + mThumbRadius;
        float right = getWidth() - getPaddingRight() - mThumbRadius;
        mPaint.setStrokeWidth(PixelUtil.dpToPx(4));
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, lineY, right, lineY, mPaint);

        // With one thumb, the coloured segment runs from the left end of the track to the thumb.
        float minX = mSingleThumb ? left : valueToX(mSelectedMin);
        float maxX = valueToX(mSelectedMax);
        mPaint.setColor(isEnabled() ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
        canvas.drawLine(minX, lineY, maxX, lineY, mPaint);

        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (!mSingleThumb) {
            drawThumb(canvas, minX, lineY, mSelectedMin);
        }
        drawThumb(canvas, maxX, lineY, mSelectedMax);
    }

    private void drawThumb(Canvas canvas, float x, float y, double value) {
        // The segment colour is saved and restored around the dark grey text, so the next thumb is
        // filled in the same colour.
        int color = mPaint.getColor();
        canvas.drawCircle(x, y, mThumbRadius, mPaint);
        mPaint.setColor(Color.DKGRAY);
        // Without a formatter the raw double is shown, for example "5.0".
        String text = mFormatter != null ? mFormatter.getDisplayValue(value) : String.valueOf(value);
        canvas.drawText(text, x, y - mThumbRadius - PixelUtil.dpToPx(4), mPaint);
        mPaint.setColor(color);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty or inverted range ignores touches and returns false, so they can go to other
        // views.
        if (!isEnabled() || mMax <= mMin) {
            return false;
        }
        double value = xToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is dragged. For a selection of 20 to 80, a touch at
                // 45 is 25 from min and 35 from max, so min moves. Ties and single-thumb mode move
                // the max thumb.
                mDraggingMin = !mSingleThumb
                        && Math.abs(value - mSelectedMin) < Math.abs(value - mSelectedMax);
                // Stops a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
                // The thumb is moved to the final position before the single notification; moves
                // during the drag notify nobody.
                moveThumb(value);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mSelectedMin, mSelectedMax);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag leaves the thumbs where the last move put them and reports
                // nothing.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(double value) {
        if (mDraggingMin) {
            Double adjusted = mFormatter != null ? mFormatter.getAdjustedValue(value, mNumberType) : null;
            mSelectedMin = clamp(adjusted != null ? adjusted : value, mMin, mSelectedMax);
        } else {
            Double adjusted = mFormatter == null ? null : mSingleThumb
                    ? mFormatter.getAdjustedValue(value, mNumberType)
                    : mFormatter.getSecondAdjustedValue(value, mNumberType);
            // Clamping after snapping keeps a snapped value inside the range and stops the thumbs
            // from crossing.
            mSelectedMax = clamp(adjusted != null ? adjusted : value, mSingleThumb ? mMin : mSelectedMin, mMax);
        }
        invalidate();
    }

    private float valueToX(double value) {
        float left = getPaddingLeft() + mThumbRadius;
        float width = getWidth() - getPaddingRight() - mThumbRadius - left;
        // A zero or inverted range puts every value at the left end, which avoids dividing by
        // zero.
        return mMax <= mMin ? left : (float) (left + (value - mMin) / (mMax - mMin) * width);
    }

    private double xToValue(float x) {
        float left = getPaddingLeft() + mThumbRadius;
        float width = getWidth() - getPaddingRight() - mThumbRadius - left;
        // Touches beyond either end are clamped to the track, and a zero width before layout gives
        // mMin. For a left edge of 40 and a width of 200, x = 90 gives a ratio of 0.25, which is
        // 25 in a range of 0 to 100.
        double ratio = width <= 0 ? 0 : clamp((x - left) / width, 0, 1);
        return mMin + ratio * (mMax - mMin);
    }

    private static double clamp(double value, double min, double max) {
        // When min exceeds max, min is returned.
        return Math.max(min, Math.min(max, value));
    }
}
