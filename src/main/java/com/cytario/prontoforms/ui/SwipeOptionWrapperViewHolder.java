package com.cytario.prontoforms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Row that wraps one view holder in a horizontal list laid out as left options, the item view,
 * then right options, so swiping reveals the options.
 */
public final class SwipeOptionWrapperViewHolder<VH extends RecyclerView.ViewHolder & Bindable<DT>, DT> extends RecyclerView.ViewHolder {

  /**
   * Shared by every row so a touch on one row can scroll all other swiped rows back; entries leave
   * on that scroll-back or when their list detaches from the window.
   */
  private static final Set<SwipeToOptionRecyclerView> SCROLLED_OPTION_VIEWS = new HashSet<>();

  public VH mViewHolder;

  private SwipeToOptionAdapter<VH, DT> mAdapter;
  private SpeedyLinearLayoutManager mLayoutManager;
  private SwipeToOptionRecyclerView mRecyclerView;

  private static final float SMOOTH_SCROLL_SPEED = 150f;

  /**
   * Horizontal delta of the most recent scroll event, used to pick which way to snap when the
   * finger lifts.
   */
  private int myDx = 0;

  /**
   * Creates a new instance.
   *
   * @param context    the {@link Context} used for layout inflation and resource access
   * @param viewHolder the view holder to wrap and bind content to
   * @param <VH>       the view holder type
   * @param <DT>       the data type that the adapter will be applied against
   * @return a new view holder
   */
  public static <VH extends RecyclerView.ViewHolder & Bindable<DT>, DT>
  SwipeOptionWrapperViewHolder<VH, DT> newInstance(Context context, VH viewHolder) {
    return new SwipeOptionWrapperViewHolder<>(viewHolder, new SwipeToOptionRecyclerView(context));
  }

  @SuppressLint("ClickableViewAccessibility")
  private SwipeOptionWrapperViewHolder(VH viewHolder, SwipeToOptionRecyclerView recyclerView) {
    super(recyclerView);

    mViewHolder = viewHolder;
    mRecyclerView = recyclerView;

    // give the wrapped item view the minimum height of a two-line list item
    Context context = viewHolder.itemView.getContext();
    int minHeight = context.getResources().getDimensionPixelSize(R.dimen.two_line_list_item_min_height);
    // Options take the row height from the wrapped view, so this keeps them at least two-line list
    // height.
    viewHolder.itemView.setMinimumHeight(minHeight);

    mRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.MATCH_PARENT,
        RecyclerView.LayoutParams.WRAP_CONTENT
    ));

    mAdapter = new SwipeToOptionAdapter<>(viewHolder);
    mLayoutManager = new SpeedyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    setupRecyclerView();

    // Every row gets the details option on the left, so the item view starts at position 1 unless
    // more left options are added.
    addLeftOption(SwipingOptionFactory.OPTION_ID_DETAILS);

    // touching an item scrolls every other swiped row back to its item view
    viewHolder.itemView.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        Iterator<SwipeToOptionRecyclerView> iterator = SCROLLED_OPTION_VIEWS.iterator();
        while (iterator.hasNext()) {
          SwipeToOptionRecyclerView view = iterator.next();
          if (view != mRecyclerView) {
            // Scrolls back to the item view position of this row's adapter, which matches the
            // other row only when both have the same number of left options.
            view.smoothScrollToPosition(mAdapter.getStartPosition());
            iterator.remove();
          }
        }
      }
      // Returning false leaves the event for the item view's own click and long-click handling.
      return false;
    });
  }

  private static void removeDetachedView(SwipeToOptionRecyclerView detachedView) {
    if (SCROLLED_OPTION_VIEWS.contains(detachedView)) {
      // Jump without animation because the view is off screen; a reused view must show its item
      // view again.
      detachedView.scrollToPosition(((SwipeToOptionAdapter) detachedView.getAdapter())
          .getStartPosition());
      SCROLLED_OPTION_VIEWS.remove(detachedView);
    }
  }

  /**
   * Binds data to the view holder using the view holder's bind method.
   *
   * @param data the data to bind
   */
  public void bind(DT data) {
    // A recycled row may still be swiped, so each bind returns it to the item view before new data
    // arrives.
    mRecyclerView.scrollToPosition(mAdapter.getStartPosition());
    mAdapter.setData(data);
  }

  /**
   * Adds the specific type of option to the list of options that appear on the right side
   * of the viewHolder.
   *
   * @param type the type of option
   */
  public void addRightOption(int type) {
    mAdapter.addRightOption(type);
  }

  /**
   * Remove all right options
   */
  public void clearRightOptions(){
    mAdapter.clearRightOptions();
  }

  /**
   * Adds the specific type of option to the list of options that appear on the left side
   * of the viewHolder.
   *
   * @param type the type of option
   */
  public void addLeftOption(int type) {
    mAdapter.addLeftOption(type);
    // Adding a left option shifts the item view right, so the layout manager's start position is
    // kept in step.
    mLayoutManager.setStartPosition(mAdapter.getStartPosition());
  }

  /**
   * Adds a listener that is notified each time an option is tapped.
   *
   * @param listener the listener to notify
   */
  public void setOnOptionItemClickListener(
      SwipeToOptionAdapter.OnOptionItemClickListener<DT> listener) {
    mAdapter.setOnOptionItemClickListener(listener);
  }

  public void setOnClickListener(View.OnClickListener listener) {
    mAdapter.setOnWrappedViewClickListener(listener);
  }

  public void setOnLongClickListener(View.OnLongClickListener listener) {
    mAdapter.setOnWrappedViewLongClickListener(listener);
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupRecyclerView() {
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager.setSmoothScrollSpeed(SMOOTH_SCROLL_SPEED);

    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        myDx = dx;
      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

      }
    });

    // when the finger is lifted, snap to the next item in the direction of the last scroll
    mRecyclerView.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
        // A rightward or zero delta snaps to the last visible item, a leftward one to the first,
        // so a partial swipe completes in the direction it moved.
        int pos = myDx >= 0 ? mLayoutManager.findLastVisibleItemPosition() : mLayoutManager.findFirstVisibleItemPosition();
        SCROLLED_OPTION_VIEWS.add(mRecyclerView);
        // Posted with a short delay so the snap starts after the touch event and any fling it
        // triggered.
        SwipeToOptionRecyclerView.smoothScrollToPosition(mRecyclerView, pos, 10);
      }
      return false;
    });

    // The adapter is set last so the layout manager and listeners are in place before the first
    // layout.
    mRecyclerView.setAdapter(mAdapter);
  }

  private static final class SwipeToOptionRecyclerView extends RecyclerView {

    public SwipeToOptionRecyclerView(Context context) {
      super(context);
    }

    public SwipeToOptionRecyclerView(Context context,
                                     AttributeSet attrs) {
      super(context, attrs);
    }

    public SwipeToOptionRecyclerView(Context context,
                                     AttributeSet attrs,
                                     int defStyle) {
      super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      SwipeOptionWrapperViewHolder.removeDetachedView(this);
    }

    public static void smoothScrollToPosition(final RecyclerView view, final int position, int delaySendingMessageInMilliseconds){
      Handler h = new Handler(Looper.getMainLooper());
      h.postDelayed(() -> view.smoothScrollToPosition(position), delaySendingMessageInMilliseconds);
    }
  }
}
