/*
 * Lists records from a cursor with a header row before each run of records that share the same
 * header text, which the subclass computes in parseHeader. swapCursor builds a map from adapter
 * position to cursor row, with -1 marking a header. The item count, view type, binding and getItem
 * all translate positions through that map.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.DataRecordsTable;

import java.util.Objects;

public abstract class InboxGroupedListAdapter extends DataRecordMetadataAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Maps each adapter position to a cursor row, or to -1 for a header row; it is rebuilt on
     * every swapCursor.
     */
    private SparseIntArray mItemCursorPositionMapping = new SparseIntArray();

    public InboxGroupedListAdapter(MultiSelectAction multiSelectAction) {
        super(multiSelectAction);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox_group_header, parent, false);
                return new DataRecordMetadataHeaderViewHolder(headerView);
            case VIEW_TYPE_ITEM:
                return super.onCreateViewHolder(parent, viewType);
            default:
                throw new IllegalArgumentException("Invalid view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header row is bound from the record just below it. That record always exists, because
        // swapCursor writes each header directly before its first record.
        if (getItemCursorPosition(position) != -1) {
            super.onBindViewHolder(holder, position);
        } else {
            DataRecordMetadataHeaderViewHolder headerViewHolder = (DataRecordMetadataHeaderViewHolder) holder;
            DataRecordMetadata item = getMetadataItem(position + 1);
            headerViewHolder.mText.setText(parseHeader(item));
        }
    }

    public abstract String parseHeader(DataRecordMetadata item);

    @Override
    public void swapCursor(Cursor cursor) {
        mItemCursorPositionMapping.clear();
        if (cursor != null) {
            // The cursor's position is saved and restored, so the scan leaves it where the caller
            // had it.
            int cursorPosition = cursor.getPosition();
            cursor.moveToPosition(-1);

            String currentHeader = null;
            int itemPosition = 0;
            while (cursor.moveToNext()) {
                String newHeader = parseHeader(DataRecordsTable.parse(cursor));
                // The second test adds a header when the first record's header is null, since null
                // equals the starting value. Example: headers A, A, B give 0:-1, 1:row 0, 2:row 1,
                // 3:-1, 4:row 2, for five adapter rows.
                if (!Objects.equals(currentHeader, newHeader) || (newHeader == null && itemPosition == 0)) {
                    mItemCursorPositionMapping.append(itemPosition, -1);
                    itemPosition++;
                }
                mItemCursorPositionMapping.append(itemPosition, cursor.getPosition());

                currentHeader = newHeader;
                itemPosition++;
            }
            cursor.moveToPosition(cursorPosition);
        }
        // The map is built before the base adapter takes the cursor. A null cursor leaves the map
        // empty, so the item count is zero.
        super.swapCursor(cursor);
    }

    @Override
    public int getItemCount() {
        return mItemCursorPositionMapping != null ? mItemCursorPositionMapping.size() : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative mapped value marks a header.
        return mItemCursorPositionMapping != null && mItemCursorPositionMapping.get(position) < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    protected int getItemCursorPosition(int position) {
        return mItemCursorPositionMapping != null ? mItemCursorPositionMapping.get(position) : position;
    }

    @Override
    public Cursor getItem(int position) {
        // The adapter position is converted to a cursor row before the base lookup; for a header
        // row this passes -1.
        return super.getItem(getItemCursorPosition(position));
    }

    private static class DataRecordMetadataHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView mText;

        public DataRecordMetadataHeaderViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
