/*
 * Presents a single data row as a horizontal list: left options first, then the wrapped item view,
 * then right options. The item view's adapter position always equals the number of left options.
 * The list is empty while the data is null. Option cells are inflated and filled from
 * SwipingOptionFactory, and a tap on one passes the current data and the option's id to the
 * listener. The wrapped item view is provided by one view holder that is supplied up front rather
 * than inflated.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;

import java.util.ArrayList;

public final class SwipeToOptionAdapter <VH extends RecyclerView.ViewHolder & Bindable<DT>, DT> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnOptionItemClickListener<DT> {
    void onOptionItemClicked(DT data, int optionId);
  }

  private enum ViewType {
    OPTION_LEFT, ITEM_VIEW, OPTION_RIGHT
  }
  /**
   * While this is null the adapter reports zero items.
   */
  private DT mData;
  private ArrayList<Integer> mLeftOptions = new ArrayList<>();
  private ArrayList<Integer> mRightOptions = new ArrayList<>();
  private VH mViewHolder;
  private OnOptionItemClickListener<DT> mOnOptionItemClickListener;

  /**
   * The given holder is returned as-is for the item view type, so it is the only holder that ever
   * shows the wrapped content.
   */
  public SwipeToOptionAdapter(VH viewHolder) {
    mViewHolder = viewHolder;
  }

  public void setData(DT data) {
    // The item count is 0 when the data is null and 1 plus the option counts otherwise, so only a
    // change between null and non-null alters the count. Any other change just rebinds the item
    // view; for example, with two left options, changing from A to B calls notifyItemChanged(2).
    boolean countChanged = (mData == null) != (data == null);
    mData = data;
    if (countChanged) {
      notifyDataSetChanged();
    } else {
      notifyItemChanged(getStartPosition());
    }
  }

  public void addLeftOption(int optionId) {
    mLeftOptions.add(optionId);
    // A full refresh is needed because inserting a left option shifts every later position,
    // including the item view's.
    notifyDataSetChanged();
  }

  public void addRightOption(int optionId) {
    mRightOptions.add(optionId);
    notifyDataSetChanged();
  }

  public void clearRightOptions() {
    mRightOptions.clear();
    notifyDataSetChanged();
  }

  public void setOnOptionItemClickListener(OnOptionItemClickListener<DT> listener) {
    mOnOptionItemClickListener = listener;
    notifyDataSetChanged();
  }

  /**
   * For example, with one left option the item view sits at position 1.
   */
  public int getStartPosition() {
    return mLeftOptions.size();
  }

  public void setOnWrappedViewClickListener(View.OnClickListener listener) {
    mViewHolder.itemView.setOnClickListener(listener);
  }

  public void setOnWrappedViewLongClickListener(View.OnLongClickListener listener) {
    mViewHolder.itemView.setOnLongClickListener(listener);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every option cell, left or right, uses the same inflated layout; only the item view type
    // reuses the supplied holder.
    if (viewType == ViewType.ITEM_VIEW.ordinal()) {
      return mViewHolder;
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_option_item,
          parent, false);
      return new OptionViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
    if (getItemViewType(position) == ViewType.OPTION_LEFT.ordinal()) {
      // Left options occupy the first positions, so the adapter position indexes mLeftOptions
      // directly.
      final OptionData optionData =
          SwipingOptionFactory.createOption(mLeftOptions.get(position));
      ((OptionViewHolder) vh).bind(optionData);
      vh.itemView.setOnClickListener(v -> {
        if (mOnOptionItemClickListener != null) {
          mOnOptionItemClickListener.onOptionItemClicked(mData, optionData.id());
        }
      });
    } else if (getItemViewType(position) == ViewType.ITEM_VIEW.ordinal()) {
      ((VH) vh).bind(mData);
    } else {
      // Skips the left options and the item view; for example, with two left options, position 4
      // maps to right option 4 - 1 - 2 = 1.
      final OptionData optionData = SwipingOptionFactory.createOption(mRightOptions.get(position -
          1 - mLeftOptions.size()));
      ((OptionViewHolder) vh).bind(optionData);
      vh.itemView.setOnClickListener(v -> {
        if (mOnOptionItemClickListener != null) {
          mOnOptionItemClickListener.onOptionItemClicked(mData, optionData.id());
        }
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With one left option and two right options, position 0 is a left option, 1 is the item view,
    // and 2 and 3 are right options.
    if (mLeftOptions.size() == position) {
      return ViewType.ITEM_VIEW.ordinal();
    } else if (mLeftOptions.size() > position) {
      return ViewType.OPTION_LEFT.ordinal();
    } else {
      return ViewType.OPTION_RIGHT.ordinal();
    }
  }

  @Override
  public int getItemCount() {
    // For example, data with one left option and two right options gives 1 + 1 + 2 = 4 items.
    return mData == null ? 0 : 1 + mLeftOptions.size() + mRightOptions.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private static final class OptionViewHolder extends RecyclerView.ViewHolder
      implements Bindable<OptionData> {

    private ImageView mImageView;
    private TextView mTextView;

    OptionViewHolder(View itemView) {
      super(itemView);

      mImageView = itemView.findViewById(R.id.image_view);
      mTextView = itemView.findViewById(R.id.text_view);
    }

    @Override
    public void bind(OptionData data) {
      Context context = itemView.getContext();
      // The color and text values are resource ids, resolved here against the cell's context.
      itemView.setBackgroundColor(ContextCompat.getColor(context,
          data.color()));
      mImageView.setImageResource(data.drawable());
      mTextView.setText(context.getString(data.text()));
    }
  }

  /**
   * Holds the resource ids for an option's icon, background color and label, along with the option
   * id that is reported on click.
   */
  public static final class OptionData {
    private int mDrawable;
    private int mColor;
    private int mText;
    private int mId;

    public OptionData(int drawable, int color, int text, int id) {
      mDrawable = drawable;
      mColor = color;
      mText = text;
      mId = id;
    }

    public int drawable() {
      return mDrawable;
    }

    public int color() {
      return mColor;
    }

    public int text() {
      return mText;
    }

    public int id() {
      return mId;
    }
  }
}
