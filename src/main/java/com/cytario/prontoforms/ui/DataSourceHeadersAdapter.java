/*
 * Binds a list of DataSourceHeader objects to RecyclerView cells, each with a name, a sort arrow
 * and a filter text box. The adapter keeps the sort state (a column plus "ASC" or "DESC") and a
 * map of filters. Tapping a cell changes the order and reports it to OnOrderChangeListener. Typing
 * in a box updates the map and reports to OnFilterChangeListener. Cell width comes from
 * DataSourceViewerFragment.calculateColumnWidth, using a scale factor looked up by identifier.
 * When hideTitle is true, the name, the arrow and tap-to-sort are all turned off.
 */
package com.cytario.prontoforms.ui;

import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceHeadersAdapter extends RecyclerView.Adapter<DataSourceHeadersAdapter.DataSourceHeaderViewHolder> {

    private List<DataSourceHeader> mHeaders;

    /**
     * Compared with equals, so any header with the same identifier counts as the sorted column.
     */
    private DataSourceHeader mSortedColumn;
    private String mSortedOrder;
    /**
     * The adapter puts and removes entries in place. A map handed to setFilters is therefore
     * shared with the caller and has to accept put and remove.
     */
    private Map<DataSourceHeader, String> mFilters;

    /**
     * Keyed by identifier string; a missing entry passes a null scale factor to the width
     * calculation.
     */
    private Map<String, Float> mScaleFactors;

    private OnOrderChangeListener mOrderChangeListener;
    private OnFilterChangeListener mFilterChangeListener;

    private boolean mHideTitle;

    public DataSourceHeadersAdapter(OnOrderChangeListener orderChangeListener,
                                    OnFilterChangeListener filterChangeListener,
                                    boolean hideTitle) {
        mFilters = new HashMap<>();
        mScaleFactors = new HashMap<>();
        mOrderChangeListener = orderChangeListener;
        mFilterChangeListener = filterChangeListener;
        mHideTitle = hideTitle;
    }

    public void setHeaders(List<DataSourceHeader> headers) {
        mHeaders = headers;
        notifyDataSetChanged();
    }

    /**
     * Unlike setHeaders, this triggers no rebind, so the arrow and colour change only when cells
     * are next bound.
     */
    public void setOrdering(DataSourceHeader sortedColumn, String sortedOrder) {
        mSortedColumn = sortedColumn;
        mSortedOrder = sortedOrder;
    }

    /**
     * Replaces the map without a rebind; visible filter boxes keep their text until they are bound
     * again.
     */
    public void setFilters(Map<DataSourceHeader, String> filters) {
        mFilters = filters;
    }

    public void setScaleFactors(Map<String, Float> scaleFactors) {
        mScaleFactors = scaleFactors;
        notifyDataSetChanged();
    }

    @Override
    public DataSourceHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataSourceHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_data_source_header, parent, false));
    }

    @Override
    public void onBindViewHolder(DataSourceHeaderViewHolder holder, int position) {
        DataSourceHeader header = mHeaders.get(position);
        if (!mHideTitle) {
            holder.name.setText(header.getMetadata() != null ? header.getMetadata().getDisplayText() : null);
            // "ASC" rotates the arrow to 90 degrees; "DESC", null or any other value gives -90.
            holder.sortOrder.setRotation("ASC".equals(mSortedOrder) ? 90 : -90);
            holder.sortOrder.setVisibility(header.equals(mSortedColumn) ? View.VISIBLE : View.GONE);
            // The sorted column's name takes the value colour, and every other column's name takes
            // the header colour.
            int colorRes = header.equals(mSortedColumn) ? R.color.data_source_viewer_value : R.color.data_source_viewer_header;
            holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(), colorRes));
        }
        // The "distance" column gets no filter box. This call assumes the identifier is not null.
        boolean isDistanceHeader = header.getIdentifier().equals("distance");
        String filterText = mFilters.get(header);
        // A header with no entry in the map gets null text, which clears text left over from a
        // recycled cell.
        holder.filter.setText(filterText);
        holder.filterContainer.setVisibility(isDistanceHeader ? View.GONE : View.VISIBLE);

        Float scaleFactor = mScaleFactors.get(header.getIdentifier());
        // Whether the list has exactly one header is passed to the width calculation.
        boolean singleHeader = mHeaders.size() == 1;
        int width = DataSourceViewerFragment.calculateColumnWidth(holder.itemView.getContext(), scaleFactor, singleHeader, mHideTitle, isDistanceHeader);

        ViewUtils.setWidth(holder.itemView, width);
    }

    @Override
    public int getItemCount() {
        // Reports zero items until setHeaders has supplied a list.
        return mHeaders == null ? 0 : mHeaders.size();
    }

    /**
     * An inner class, so its listeners read and change the adapter's fields (headers, sort state,
     * filters) directly.
     */
    class DataSourceHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView sortOrder;
        private final ViewGroup filterContainer;
        private final BaseTextBox filter;

        DataSourceHeaderViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            // Hidden once at creation, because onBindViewHolder skips all title work when
            // mHideTitle is set.
            if (mHideTitle) {
                name.setVisibility(View.GONE);
            }
            sortOrder = itemView.findViewById(R.id.sort_order);
            filterContainer = itemView.findViewById(R.id.filter_container);
            filter = new BaseTextBox(itemView.getContext(), true);
            if (itemView.getContext() instanceof ProntoKeyboardHandlerProvider) {
                filter.setProntoKeyboardListener(((ProntoKeyboardHandlerProvider) itemView.getContext()).getProntoKeyboardListener());
            }
            filter.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // A width of 0 with weight 1 makes the box take the space left in the container's row.
            // This assumes filterContainer lays out its children as a LinearLayout.
            LinearLayout.LayoutParams filterLayoutParams = new LinearLayout.LayoutParams(0, 0);
            filterLayoutParams.weight = 1;
            filterLayoutParams.width = 0;
            filterLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            filter.setLayoutParams(filterLayoutParams);

            itemView.setOnClickListener((View v) -> {
                if (mOrderChangeListener != null) {
                    // A holder can be pending layout or removed, and then it has no adapter
                    // position; indexing mHeaders with NO_POSITION would throw.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (!mHideTitle) {
                            DataSourceHeader header = mHeaders.get(getAdapterPosition());
                            // Tapping a different column gives "ASC". Tapping the sorted column
                            // while it is "ASC" gives "DESC", and tapping it while it is "DESC"
                            // goes back to "ASC".
                            mSortedOrder = ("DESC".equals(mSortedOrder) || !header.equals(mSortedColumn))
                                    ? "ASC" : "DESC";
                            mSortedColumn = header;
                            mOrderChangeListener.onOrderChanged(mSortedColumn, mSortedOrder);
                            // Rebinds everything, not just this cell, because the arrow and colour
                            // must also leave the previously sorted column.
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            filter.setHint(R.string.filter_text);
            filter.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
            filter.setOnTextChangedListener(new BaseTextBox.OnTextChangedListener() {
                @Override
                public void onTextChanged(Editable text) {
                    if (mFilterChangeListener != null) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            DataSourceHeader header = mHeaders.get(getAdapterPosition());
                            String newFilter = text.toString();
                            String oldFilter = mFilters.get(header);
                            // Returns early when the new text equals the stored filter per
                            // LangUtils.equalsEmpty. Text matching what onBindViewHolder just set
                            // is therefore not reported again.
                            if (LangUtils.equalsEmpty(oldFilter, newFilter)) {
                                return;
                            }
                            // Empty text removes the entry, so the map only ever holds non-empty
                            // filters. The listener is still told, with the empty string.
                            if (LangUtils.isEmpty(newFilter)) {
                                mFilters.remove(header);
                            } else {
                                mFilters.put(header, newFilter);
                            }
                            mFilterChangeListener.onFilterChanged(header, newFilter);
                        }
                    }
                }

                // Nothing here; changes are reported on every keystroke through onTextChanged
                // instead.
                @Override
                public void onFinalValue(String value) {
                }
            });

            filterContainer.addView(filter, 0);
        }
    }

    /**
     * Receives the newly sorted column and "ASC" or "DESC" after a tap.
     */
    public interface OnOrderChangeListener {
        void onOrderChanged(DataSourceHeader column, String order);
    }

    /**
     * Receives the column and its new filter text, which is empty when the filter was cleared.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(DataSourceHeader column, String filter);
    }
}
