/*
 * A LinearLayoutManager whose smooth scrolls run at a configurable speed, and whose every layout
 * pass first jumps to a stored start position. Callers set the speed with setSmoothScrollSpeed and
 * the position with setStartPosition before layout happens.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class SpeedyLinearLayoutManager extends LinearLayoutManager {

  /**
   * Milliseconds needed to scroll one inch of screen, so a larger value gives a slower scroll; the
   * default is 25.
   */
  private float mMillisecondsPerInch = 25f;
  private int mStartPosition = 0;

  public SpeedyLinearLayoutManager(Context context) {
    super(context);
  }

  public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);

  }

  public SpeedyLinearLayoutManager(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setSmoothScrollSpeed(float f) {
    mMillisecondsPerInch = f;
  }

  public void setStartPosition(int start) {
    mStartPosition = start;
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                     int position) {
    LinearSmoothScroller smoothScroller =
        new LinearSmoothScroller(recyclerView.getContext()) {

          @Override
          public PointF computeScrollVectorForPosition(int targetPosition) {
            return super.computeScrollVectorForPosition(targetPosition);
          }

          @Override
          protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Converts milliseconds per inch into milliseconds per pixel; for example, 150 ms at
            // 480 dpi gives 0.3125 ms per pixel.
            return mMillisecondsPerInch / displayMetrics.densityDpi;
          }
        };

    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    // This runs on every layout pass, so any relayout resets the scroll to mStartPosition; with
    // zero items there is no position to scroll to, so the jump is skipped.
    if (state.getItemCount() > 0) {
      scrollToPosition(mStartPosition);
    }
    super.onLayoutChildren(recycler, state);
  }
}
