/*
 * A GridView that, when its layout height is wrap_content, measures itself to a height fitting
 * every row instead of the height offered by its parent, so it can sit inside a scrolling
 * container.
 */
package com.cytario.prontoforms.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrappingGridView extends GridView {

    public WrappingGridView(Context context) {
        super(context);
    }

    public WrappingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With wrap_content height, measures against the largest possible height so that all rows are shown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits within the bits a MeasureSpec reserves for size, since its
        // top two bits hold the mode, and AT_MOST lets the grid take only the height its rows
        // need; fixed or match_parent heights pass through unchanged.
        int height = getLayoutParams().height == LayoutParams.WRAP_CONTENT ? MeasureSpec
                .makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, height);
    }
}
