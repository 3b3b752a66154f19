/*
 * A RecyclerView adapter for sent-item search results. Through data binding, each row shows the
 * item's name, reference number, translated state and local last-updated time. Each holder keeps
 * its currently bound item, so the click listener set once when the holder is created reports
 * whichever item is shown at click time. updateItems swaps in a new list and redraws every row.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.manage.SentItemResponse;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.databinding.ListSentitemBinding;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchItemHolder> {

    /**
     * Stores the list that was passed in, not a copy; it must be non-null, because getItemCount
     * reads its size.
     */
    private List<SentItemResponse> mItems;

    public interface OnItemClickListener {
        void onItemClick(SentItemResponse item);
    }

    private final OnItemClickListener mItemClickListener;

    public SearchAdapter(List<SentItemResponse> items, OnItemClickListener listener) {
        mItems = items;
        mItemClickListener = listener;
    }

    static class SearchItemHolder extends RecyclerView.ViewHolder {

        private ListSentitemBinding binding;
        /**
         * Replaced on each bind; the click lambda reads this field when clicked, so a recycled
         * holder reports its new item.
         */
        private SentItemResponse item;

        SearchItemHolder(ListSentitemBinding binding, OnItemClickListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(v -> listener.onItemClick(item));
        }

        public void setItem(SentItemResponse item) {
            this.item = item;

            binding.setName(item.getName());
            binding.setReferenceNumber(item.getReferenceNumber());

            // Claimable items show as Incomplete, with the draft style, whatever their sentbox
            // state; for example, a claimable item in state "Success" still reads Incomplete.
            String state = item.isClaimable() ? "Incomplete" : item.getSentboxState();

            binding.setState(getStateString(itemView.getContext(), state));
            int stateStyle = item.isClaimable()? R.style.TextAppearance_ListItemDraftIndicator : R.style.TextAppearance_ListItemDescription;
            // Android's setTextAppearance(int) requires API level 23 or later.
            binding.stateTextView.setTextAppearance(stateStyle);
            try {
                Date d = DateTimeUtil.parseDateTimeFromUTC(item.getLastUpdated());
                binding.setLastUpdated(DateTimeUtil.formatDateTimeToLocal(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Matching is exact and case-sensitive, so "uploaded" in lower case, null, empty or any
         * other value all map to the empty-status string.
         */
        private String getStateString(Context context, String sentboxState) {
            if (!TextUtils.isEmpty(sentboxState)) {
                if(sentboxState.equals("Uploaded")) {
                    return context.getString(R.string.SentItemStatusUploaded);
                }
                if(sentboxState.equals("Processing")) {
                    return context.getString(R.string.SentItemStatusProcessing);
                }
                if(sentboxState.equals("Error")) {
                    return context.getString(R.string.SentItemStatusError);
                }
                if(sentboxState.equals("Success")) {
                    return context.getString(R.string.SentItemStatusSuccess);
                }
                if(sentboxState.equals("Editing")) {
                    return context.getString(R.string.SentItemStatusEditing);
                }
                if (sentboxState.equals("Incomplete")) {
                    return context.getString(R.string.SentItemStatusIncomplete);
                }
            }
            return context.getString(R.string.SentItemStatusEmpty);
        }
    }

    @Override
    public SearchItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent but not attached, because RecyclerView adds the row view
        // itself.
        ListSentitemBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.list_sentitem, parent, false);

        return new SearchItemHolder(itemBinding, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(SearchItemHolder holder, int i) {
        holder.setItem(mItems.get(i));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void updateItems(List<SentItemResponse> items) {
        // The whole list is treated as changed, so every visible row is rebound without per-item
        // animations.
        mItems = items;
        notifyDataSetChanged();
    }
}
