/*
 * A LinearLayout that takes over a touch gesture once a second finger goes down and feeds it to a
 * pinch-scale detector, while single-finger touches still reach its children.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout {
    private ScaleGestureDetector mScaleGestureDetector;

    private boolean mScaling;

    public ScaleLinearLayout(Context context) {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before any touch reaches onTouchEvent, which uses the detector without a null
     * check.
     */
    public void setOnScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When a second pointer goes down, interception returns true, so the children stop getting
        // the gesture and this layout's onTouchEvent receives it.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            mScaling = true;
        }
        return mScaling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The flag is cleared as soon as a non-primary pointer lifts, so the next gesture
            // reaches the children again.
            mScaling = false;
        }

        mScaleGestureDetector.onTouchEvent(event);
        // Every event is consumed, so touches never pass on to views behind the layout.
        return true;
    }
}
