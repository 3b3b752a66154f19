package com.cytario.prontoforms.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that provides infinite paging to listeners when used with a datasource.
 * For any scroll it notifies the listener to update the datasource query limit
 */
public class LimitedRecyclerView extends RecyclerView {
    /**
     * Rows requested per limit change; with LIMIT_RANGE 20 the first trigger line is row 80, so a
     * page is asked for 20 rows before the current one is used up.
     */
    private static final int PAGE_SIZE = 100;
    private static final int LIMIT_RANGE = 20;

    private OnLimitChangeListener mLimitChangeListener;
    private int mTopLimit = 0;
    /**
     * Scrolling past this visible position asks for the next page.
     */
    private int mBottomLimit = PAGE_SIZE - LIMIT_RANGE;

    public LimitedRecyclerView(Context context) {
        super(context);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLimitChangeListener(OnLimitChangeListener listener) {
        mLimitChangeListener = listener;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Centres a page on the jump target, e.g. position 500 requests 450 to 550; near the start
        // the lower bound can be negative and is passed on unclamped.
        int topLimit = position - PAGE_SIZE / 2;
        int startLimit = position + PAGE_SIZE / 2;
        notifyListener(topLimit, startLimit);
        // Triggers are set inside the requested range by LIMIT_RANGE, so 500 gives triggers at 470
        // and 530, clamped to 0 and the adapter count.
        mTopLimit = Math.max(0, topLimit + LIMIT_RANGE);
        // getAdapter() must be set before this is called, or this line throws.
        mBottomLimit = Math.min(startLimit - LIMIT_RANGE, getAdapter().getItemCount());
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A zero dy, as sent after a layout pass, changes neither limit.
        if (dy < 0) {
            scrolledTop();
        } else if (dy > 0) {
            scrolledBottom();
        }
    }

    /**
     * Handles scrolling up the list. Will move the previous limits back by a page size if reached.
     */
    private void scrolledTop() {
        // Other layout managers give no visible positions, so paging only works with
        // LinearLayoutManager.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisiblePos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            if (firstVisiblePos < mTopLimit) {
                int toLimit = mTopLimit;
                toLimit -= LIMIT_RANGE;
                // With mTopLimit 470 this requests 350 to 450, both clamped to 0.
                int fromLimit = toLimit - PAGE_SIZE;
                notifyListener(Math.max(0, fromLimit), Math.max(0, toLimit));
                // The trigger moves up a full page, so the next request only fires once the
                // previous page is reached.
                mTopLimit = Math.max(0, mTopLimit - PAGE_SIZE);
            }
        }
    }

    /**
     * Handles scrolling down the list. Will increment the next limits with a page size limit if reached.
     */
    private void scrolledBottom() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            int lastVisiblePos = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisiblePos > mBottomLimit) {
                // datasource size limit
                int size = getAdapter().getItemCount();
                // Clamped to the adapter count so a short datasource never asks past its end; with
                // mBottomLimit 80 and 500 rows this requests 100 to 200.
                int fromLimit = Math.min(mBottomLimit + LIMIT_RANGE, size);
                int toLimit = Math.min(fromLimit + PAGE_SIZE, size);
                notifyListener(fromLimit, toLimit);
                // Once the trigger reaches the item count no visible position can exceed it, so
                // downward requests stop.
                mBottomLimit = Math.min(mBottomLimit + PAGE_SIZE, getAdapter().getItemCount());
            }
        }
    }

    private void notifyListener(int from, int to) {
        if (mLimitChangeListener != null) {
            mLimitChangeListener.onLimitChanged(from, to);
        }
    }

    /**
     * Receives the row range the datasource should load; from may be negative after
     * scrollToPosition near the top.
     */
    public interface OnLimitChangeListener {
        void onLimitChanged(int from, int to);
    }
}
