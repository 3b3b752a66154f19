/*
 * Recycler adapter listing data source items from the filtered cursor; each row is parsed into
 * form definition metadata and bound inside a swipe option wrapper holder. The content holder
 * shows the name with a marker suffix removed, the size as a short file size and the timestamp,
 * then asks the adapter to highlight the filter match. Clicks and long clicks go to the listeners
 * held by the base adapter.
 */
package com.cytario.prontoforms.ui;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.ItemsTable;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class DataSourceAdapter extends FilteredAdapter<SwipeOptionWrapperViewHolder<DataSourceAdapter.DataSourceViewHolder, FormDefinitionMetadata>> {

    /**
     * Copied into each wrapper holder when it is created, so it must be set before rows are made.
     */
    private SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> mOnOptionItemClickListener;

    @Override
    public void onBindViewHolder(final SwipeOptionWrapperViewHolder<DataSourceViewHolder, FormDefinitionMetadata> wrapperViewHolder, final int position) {
        // The row is parsed into a fresh metadata object on every bind.
        FormDefinitionMetadata metadata = ItemsTable.parse(getItem(position));
        wrapperViewHolder.bind(metadata);
    }

    public void setOnOptionItemClickListener(SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> listener) {
        mOnOptionItemClickListener = listener;
    }

    @Override
    protected SwipeOptionWrapperViewHolder<DataSourceViewHolder, FormDefinitionMetadata> createFilteredViewHolder(final ViewGroup parent, int viewType) {
        // The content holder gets the adapter itself, kept weakly, so it can call highlightFilter
        // during bind.
        DataSourceViewHolder dataSourceViewHolder = new DataSourceViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data_source, parent, false));
        SwipeOptionWrapperViewHolder<DataSourceViewHolder, FormDefinitionMetadata> wrapperViewHolder = SwipeOptionWrapperViewHolder.newInstance(parent.getContext(), dataSourceViewHolder);
        wrapperViewHolder.setOnOptionItemClickListener(mOnOptionItemClickListener);
        return wrapperViewHolder;
    }

    @Override
    protected void setListeners(final SwipeOptionWrapperViewHolder<DataSourceViewHolder, FormDefinitionMetadata> wrapperViewHolder, final int position) {
        wrapperViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks on a row at NO_POSITION, such as one being removed, are ignored.
                if (mItemClickListener != null && wrapperViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(wrapperViewHolder.getAdapterPosition());
                }
            }
        });

        wrapperViewHolder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mItemLongClickListener != null) {
                    return mItemLongClickListener.onItemLongClick(wrapperViewHolder.getAdapterPosition());
                }

                return false;
            }
        });
    }

    /**
     * Content part of a data source row, bound through the wrapper holder.
     */
    static class DataSourceViewHolder extends RecyclerView.ViewHolder implements Bindable<FormDefinitionMetadata> {

        private final TextView name;
        private final TextView size;
        private final TextView timestamp;
        /**
         * Weak so a holder does not keep the adapter reachable; bind does nothing once the adapter
         * is gone.
         */
        private WeakReference<DataSourceAdapter> mAdapter;

        DataSourceViewHolder(DataSourceAdapter adapter, final View itemView) {
            super(itemView);

            mAdapter = new WeakReference<>(adapter);
            name = (TextView)itemView.findViewById(R.id.nameTextView);
            size = (TextView)itemView.findViewById(R.id.sizeTextView);
            timestamp = (TextView)itemView.findViewById(R.id.timestampTextView);
        }

        public void bind(final FormDefinitionMetadata metadata) {
            DataSourceAdapter strongAdapterRef = mAdapter.get();
            if (strongAdapterRef == null) {
                return;
            }
            final String ITEM_NAME_SUFFIX = "{MDS}";
            // Removes every occurrence of the suffix, e.g. "Prices{MDS}" becomes "Prices".
            String nameValue = metadata.getName().replace(ITEM_NAME_SUFFIX, "");
            name.setText(nameValue);
            // Converts the byte count into a short, locale-aware size string.
            size.setText(Formatter.formatShortFileSize(itemView.getContext(), metadata.getSize()));

            // A timestamp of 0 means none: the text is cleared and the view hidden.
            if (metadata.getTimestamp() == 0) {
                timestamp.setText("");
                timestamp.setVisibility(View.GONE);
            }
            else {
                timestamp.setText(DateTimeUtil.formatDateTimeToLocal(new Date(metadata.getTimestamp())));
                timestamp.setVisibility(View.VISIBLE);
            }

            // Runs last so highlighting applies to the name text just set.
            strongAdapterRef.highlightFilter(name);
        }
    }

}
