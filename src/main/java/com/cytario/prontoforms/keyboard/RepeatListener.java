/*
 * Repeats a click for as long as a view is held down. On ACTION_DOWN it clicks at once and
 * schedules mRepeatRunnable on the main-thread handler after the initial interval. The runnable
 * re-posts itself every normal interval and clicks again until ACTION_UP, ACTION_CANCEL or a
 * disabled view calls stop, which removes pending callbacks and clears the pressed state.
 * mTouchedView is the state that touch handling and the runnable share.
 */
package com.cytario.prontoforms.keyboard;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once on press and then keeps clicking while the view is held: the
 * first repeat after initialInterval ms, then every normalInterval ms.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mInitialInterval;
    private final int mNormalInterval;
    private final View.OnClickListener mClickListener;
    private View mTouchedView;

    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTouchedView != null && mTouchedView.isEnabled()) {
                // Re-posting before the click keeps the period steady even when the click handler
                // takes time.
                mHandler.postDelayed(this, mNormalInterval);
                mClickListener.onClick(mTouchedView);
            } else {
                stop();
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mNormalInterval = normalInterval;
        mClickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any repeat left from an earlier press so that a second press does not
                // start a second repeat chain.
                mHandler.removeCallbacks(mRepeatRunnable);
                mHandler.postDelayed(mRepeatRunnable, mInitialInterval);
                mTouchedView = view;
                view.setPressed(true);
                mClickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                return true;
            default:
                return false;
        }
    }

    private void stop() {
        mHandler.removeCallbacks(mRepeatRunnable);
        if (mTouchedView != null) {
            mTouchedView.setPressed(false);
            mTouchedView = null;
        }
    }
}
