/*
 * A ViewPager that ignores all touch input, neither intercepting touches from its children nor
 * consuming them itself, so swipes never change the page and paging happens only through code.
 */
package com.cytario.prontoforms.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NonSwipeableViewPager extends ViewPager {

    /**
     * Constructor for view
     */
    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Returning false passes every touch on to the child views instead of claiming it for
        // paging.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning false consumes nothing, so drags never reach the paging logic.
        return false;
    }
}
