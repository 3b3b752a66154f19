/*
 * Shows data-source rows as a vertical list; each item has a selection button and a nested
 * horizontal list of that row's cells. Rows come from a cache manager that updateValues fills from
 * a cursor and headers. Selection is a list of row ids shared with the caller, changed in place as
 * buttons toggle. Taps on cells or the spacer toggle the button, or, in single-select mode, report
 * an already checked row again. Horizontal scrolling of any nested row is passed on to the scroll
 * listener.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataSourceRow;
import com.cytario.prontoforms.DataSourceRowsCacheManager;
import com.cytario.prontoforms.R;

import java.util.ArrayList;
import java.util.List;

public class DataSourceValuesAdapter extends RecyclerView.Adapter<DataSourceValuesAdapter.DataSourceValuesViewHolder> {
    /**
     * The caller's list is stored by reference, so toggles and deselectAllItems also change the
     * caller's list.
     */
    private List<String> mSelectedItemIds = new ArrayList<>();
    private OnRowScrollListener mOnRowScrollListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    private boolean mSingleSelect;
    /**
     * Holds the row data; the item count and the items are both read from it.
     */
    private DataSourceRowsCacheManager mCacheManager;
    /**
     * Given to each nested row adapter for its column widths.
     */
    private boolean mLookup;

    public DataSourceValuesAdapter(List<String> selectedItemIds, OnRowScrollListener onRowScrollListener, OnItemSelectedListener onItemSelectedListener, boolean singleSelect, boolean lookup) {
        mSelectedItemIds = selectedItemIds;
        mOnRowScrollListener = onRowScrollListener;
        mOnItemSelectedListener = onItemSelectedListener;
        mSingleSelect = singleSelect;
        mCacheManager = new DataSourceRowsCacheManager();
        mLookup = lookup;
    }

    /**
     * Replaces the id list and rebinds all rows so their buttons show the new selection.
     */
    public void setSelectedItemIds(List<String> selectedItemIds) {
        mSelectedItemIds = selectedItemIds;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row once the cache holds the new cursor and headers.
     */
    public void updateValues(Cursor data, List<DataSourceHeader> headers) {
        mCacheManager.updateData(data, headers);
        notifyDataSetChanged();
    }


    @Override
    public DataSourceValuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single-select and multi-select layouts must both contain the row list, button and
        // space views that the holder looks up.
        int layout = mSingleSelect ? R.layout.list_item_single_choice_data_source_value : R.layout.list_item_multi_choice_data_source_value;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new DataSourceValuesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DataSourceValuesViewHolder holder, int position) {
        DataSourceRow row = getItem(position);
        // Each holder keeps one nested adapter and only swaps in this row.
        holder.mAdapter.setRow(row);

        // The old listener is removed first; otherwise restoring the checked state of a recycled
        // holder would fire the previous row's listener and add or remove the wrong id.
        holder.mCompoundButton.setOnCheckedChangeListener(null);
        // A row with a null id always shows as unchecked.
        holder.mCompoundButton.setChecked(row.getId() != null && mSelectedItemIds.contains(row.getId()));
        // A user toggle updates the shared id list before it notifies the selection listener.
        holder.mCompoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mSelectedItemIds.add(row.getId());
            } else {
                mSelectedItemIds.remove(row.getId());
            }
            mOnItemSelectedListener.onItemSelected(row, isChecked);
        });

        // In single-select mode a checked button gets a click listener, so tapping it again still
        // reports the row as selected; other buttons rely on the change listener alone.
        if (mSingleSelect && holder.mCompoundButton.isChecked()) {
            holder.mCompoundButton.setOnClickListener(v -> mOnItemSelectedListener.onItemSelected(row, true));
        } else {
            holder.mCompoundButton.setOnClickListener(null);
        }
    }

    /**
     * Clears the list in place, so the caller's list is emptied too.
     */
    public void deselectAllItems() {
        mSelectedItemIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCacheManager.getItemCount();
    }

    public DataSourceRow getItem(int position) {
        return mCacheManager.getItem(position);
    }

    /**
     * Only passes the range to the cache; nothing is rebound here.
     */
    public void updateRange(int startPosition, int itemCount) {
        mCacheManager.updateRange(startPosition, itemCount);
    }

    class DataSourceValuesViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView mDataSourceRow;
        private final CompoundButton mCompoundButton;
        private final DataSourceRowAdapter mAdapter;

        DataSourceValuesViewHolder(View itemView) {
            super(itemView);
            mDataSourceRow = itemView.findViewById(R.id.data_source_row);
            mCompoundButton = itemView.findViewById(R.id.data_source_row_item);
            mDataSourceRow.setLayoutManager(new LinearLayoutManager(mDataSourceRow.getContext(), LinearLayoutManager.HORIZONTAL, false));

            // Shared by the spacer and by every cell of the nested row.
            View.OnClickListener onClickListener = v -> {
                if (mSingleSelect && mCompoundButton.isChecked()) {
                    // The position is read at tap time because the holder may have been rebound to
                    // a different row since it was created.
                    DataSourceRow row = getItem(getAdapterPosition());
                    mOnItemSelectedListener.onItemSelected(row, true);
                } else {
                    // Toggling fires the change listener set in onBindViewHolder, which updates
                    // the id list and notifies the selection listener.
                    mCompoundButton.setChecked(!mCompoundButton.isChecked());
                }
            };

            itemView.findViewById(R.id.space).setOnClickListener(onClickListener);
            mAdapter = new DataSourceRowAdapter(onClickListener, mLookup);

            mDataSourceRow.setAdapter(mAdapter);

            // Only the horizontal offset is passed on, since the nested list scrolls sideways.
            mDataSourceRow.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    mOnRowScrollListener.onScrolled(recyclerView, dx);
                }
            });
        }
    }

    public interface OnRowScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx);
    }
}
