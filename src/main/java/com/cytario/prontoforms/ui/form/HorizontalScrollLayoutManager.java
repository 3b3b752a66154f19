/*
 * Lays out every item from the top-left padding corner in a single column at its measured size,
 * records the content width and height, and keeps one scroll offset per axis. The offsets always
 * stay between zero and the content size minus the visible size. Layout places the children
 * unscrolled and then shifts them by the current offsets. The scroll methods shift all children by
 * the clamped change and return it, so RecyclerView knows how much of the gesture was used.
 */
package com.cytario.prontoforms.ui.form;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stacks the items vertically at their own (possibly wider than the screen) width and scrolls the
 * whole table both ways, so a header list and a body list can be scrolled sideways together.
 * All items are laid out; it is meant for the short lists of a repeat summary.
 */
public class HorizontalScrollLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Current scroll offsets in pixels, from 0 to the matching maxOffset.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Content extents from the last layout pass; the scroll methods clamp against them.
     */
    private int mContentWidth;
    private int mContentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout pass rebuilds all rows from position 0.
        detachAndScrapAttachedViews(recycler);
        int y = 0;
        int width = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            layoutDecorated(view, getPaddingLeft(), getPaddingTop() + y, getPaddingLeft() + w, getPaddingTop() + y + h);
            y += h;
            width = Math.max(width, w);
        }
        mContentWidth = width;
        mContentHeight = y;
        // Offsets are clamped again because the content or the view may have shrunk. For example,
        // with content 800 and visible 600 the maximum is 200, so an offset of 350 becomes 200.
        mOffsetX = clamp(mOffsetX, maxOffset(mContentWidth, getWidth() - getPaddingLeft() - getPaddingRight()));
        mOffsetY = clamp(mOffsetY, maxOffset(mContentHeight, getHeight() - getPaddingTop() - getPaddingBottom()));
        offsetChildrenHorizontal(-mOffsetX);
        offsetChildrenVertical(-mOffsetY);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = clamp(mOffsetX + dx, maxOffset(mContentWidth, getWidth() - getPaddingLeft() - getPaddingRight()));
        // At an edge the change is smaller than dx. For example, with offset 180, maximum 200 and
        // dx 50, the offset becomes 200 and 20 is returned.
        int delta = offset - mOffsetX;
        mOffsetX = offset;
        offsetChildrenHorizontal(-delta);
        return delta;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = clamp(mOffsetY + dy, maxOffset(mContentHeight, getHeight() - getPaddingTop() - getPaddingBottom()));
        int delta = offset - mOffsetY;
        mOffsetY = offset;
        offsetChildrenVertical(-delta);
        return delta;
    }

    private static int maxOffset(int content, int visible) {
        // Zero when the content fits, so nothing scrolls on that axis.
        return Math.max(0, content - visible);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
