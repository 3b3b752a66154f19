/*
 * Shows one data-source row as a horizontal strip of cells, one cell per value, each sized to a
 * width computed for its column. The row comes from setRow, and the click listener and lookup flag
 * come from the constructor. A distance column is shown in meters, a record column is shown as a
 * link that starts a document download, and every other cell passes taps to the shared listener.
 */
package com.cytario.prontoforms.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataSourceRow;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.DataSourceValue;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.utils.DistanceUtil;

import java.util.HashMap;
import java.util.Map;

public class DataSourceRowAdapter extends RecyclerView.Adapter<DataSourceRowAdapter.DataSourceRowViewHolder> {
    /**
     * Listener supplied by the owner; distance cells and plain cells pass taps to it, but record
     * cells do not.
     */
    private View.OnClickListener mListener;
    /**
     * Passed unchanged to the column-width calculation.
     */
    private boolean mLookup;
    /**
     * Scale factors keyed by header identifier; the map starts empty, so a column without an entry
     * gets a null factor.
     */
    private Map<String, Float> mScaleFactors = new HashMap<>();
    /**
     * Row whose values become the cells; while it is null, the adapter reports no items.
     */
    private DataSourceRow mRow;

    public DataSourceRowAdapter(View.OnClickListener listener, boolean lookup) {
        mListener = listener;
        mLookup = lookup;
    }

    /**
     * Only stores the row; this method does not trigger a rebind itself.
     */
    public void setRow(DataSourceRow row) {
        mRow = row;
    }

    public void setScaleFactors(Map<String, Float> scaleFactors) {
        mScaleFactors = scaleFactors;
    }

    @Override
    public DataSourceRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data_source_row, parent, false);
        return new DataSourceRowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DataSourceRowViewHolder holder, int position) {
        // The position indexes the row's value list directly, so each cell is one column of the
        // same row.
        DataSourceValue value = mRow.getValues().get(position);
        // The flag is also kept for the width calculation at the end of this method.
        boolean distanceColumn = value.getHeader().getIdentifier().equals("distance");
        if (distanceColumn) {
            holder.mValue.setTextColor(ContextCompat.getColor(holder.mValue.getContext(), R.color.data_source_viewer_value));
            holder.itemView.setOnClickListener(v -> mListener.onClick(v));

            String strRadius = value.getValue();
            // A missing or empty value shows a blank cell instead of being parsed.
            if (LangUtils.isEmpty(strRadius)) {
                holder.mValue.setText("");
            } else {
                // Stored value is the cosine of the central angle; convert it to meters on the Earth's surface
                double distance = Math.acos(Double.parseDouble(strRadius)) * 6.371E6;
                // Math.round returns a long, which is widened back to double for
                // DistanceUtil.format.
                distance = Math.round(distance);

                holder.mValue.setText(DistanceUtil.format(distance));
            }

        } else {
            // The type stays null when the header has no metadata, so the instanceof check below
            // is false and the cell is treated as a plain value.
            DataSourceHeader.Type type = null;
            if (value.getHeader().getMetadata() != null) {
                type = value.getHeader().getMetadata().getType();
            }
            String text = value.getValue();
            boolean record = type instanceof DataSourceHeader.DataRecord;
            holder.mValue.setTextColor(ContextCompat.getColor(holder.mValue.getContext(), record ? R.color.link : R.color.data_source_viewer_value));

            if (record) {
                DataSourceHeader.DataRecord recordType = (DataSourceHeader.DataRecord) type;
                // Display text from the record type takes priority; otherwise a value like
                // "abc/report.pdf" is shown as "abc", the part before the first slash.
                if (recordType.getValueDisplayText() != null) {
                    text = recordType.getValueDisplayText();
                } else if (text != null && text.contains("/")) {
                    text = text.split("/", -1)[0];
                }
                // The value is read again when tapped, and a value without a slash does nothing.
                holder.itemView.setOnClickListener(v -> {
                    if (value.getValue() != null && value.getValue().contains("/")) {
                        Request.Download download = new Request.Download();
                        // The limit of -1 keeps trailing empty strings, so any value containing a
                        // slash yields at least two parts: "abc/report.pdf" gives "abc" and
                        // "report.pdf", and "abc/" gives an empty document identifier. Parts after
                        // a second slash are ignored.
                        String[] idAndFileName = value.getValue().split("/", -1);
                        download.setIdentifier(idAndFileName[0]);
                        download.setDocumentIdentifier(idAndFileName[1]);
                        ApplicationManager.getInstance().processRequest(download);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(v -> mListener.onClick(v));
            }
            holder.mValue.setText(text);
        }

        // Width is set on every bind because a recycled cell may previously have shown a column of
        // a different width.
        Float scaleFactor = mScaleFactors.get(value.getHeader().getIdentifier());
        // A row with only one value counts as a single-column layout.
        boolean singleColumn = mRow.getValues().size() == 1;
        int width = DataSourceViewerFragment.calculateColumnWidth(holder.itemView.getContext(), scaleFactor, singleColumn, mLookup, distanceColumn);
        ViewUtils.setWidth(holder.itemView, width);
    }

    @Override
    public int getItemCount() {
        // Zero items until a row is set, which keeps onBindViewHolder from reading a null row.
        return mRow != null ? mRow.getValues().size() : 0;
    }

    class DataSourceRowViewHolder extends RecyclerView.ViewHolder {
        private final TextView mValue;

        DataSourceRowViewHolder(View itemView) {
            super(itemView);
            mValue = itemView.findViewById(R.id.value);
        }
    }
}
