/*
 * Shows two cursors, an outbox cursor and a sent cursor, as one RecyclerView list, with an
 * optional section title above each group. Rows are laid out in order as outbox title (0 or 1),
 * outbox rows, sent title (0 or 1), sent rows. Each title count depends on the cursor counts and
 * two flags, so every position-to-row conversion subtracts the counts that come before it. Binding
 * and click handling move the shared cursors to the row in question and then parse or hand them
 * on. The view holders reach back into the adapter through weak references to read selection and
 * filter state.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.SentItemMetadata;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.SentItemTable;
import com.cytario.prontoforms.data.UploadDRsTable;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Row types are told apart by position ranges, not by anything stored per row, so getItemViewType
 * and the index arithmetic in binding and clicks must stay consistent with one another.
 */
public class SentListAdapter extends FilteredAdapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_OUTBOX = 1;
    private static final int VIEW_TYPE_SENT = 2;

    /**
     * Both cursors are supplied from outside and repositioned by this adapter on every bind and
     * click, so their current position is shared, changing state.
     */
    private Cursor mOutboxCursor;
    private Cursor mSentCursor;

    private MultiSelectAction mAction;
    /**
     * Gates the outbox title only; with it false the outbox rows start at position 0.
     */
    private boolean mSentEnabled;

    /**
     * Lets the sent title appear even when no outbox title is shown; setting it does not refresh
     * the list.
     */
    private boolean mShowSentTitle;

    /**
     * Position of the holder most recently bound, read back by OutboxViewHolder.bind to look up
     * selection.
     */
    private int mAdapterPosition = RecyclerView.NO_POSITION;

    private Listener mListener;

    private SwipeToOptionAdapter.OnOptionItemClickListener<SentItemMetadata> mOnSentOptionItemClickListener;
    private SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> mOnOutboxOptionItemClickListener;

    public SentListAdapter(final MultiSelectAction action, boolean sentEnabled) {
        mAction = action;
        mSentEnabled = sentEnabled;
    }

    public void setOnSentOptionItemClickListener(SwipeToOptionAdapter.OnOptionItemClickListener<SentItemMetadata> listener) {
        mOnSentOptionItemClickListener = listener;
    }

    public void setOnOutboxOptionItemClickListener(SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> listener) {
        mOnOutboxOptionItemClickListener = listener;
    }

    /**
     * Compares by reference only, and leaves the old cursor open; a full refresh is needed because
     * a count change can also add or remove title rows.
     */
    public void swapOutboxCursor(Cursor c) {
        if (mOutboxCursor == c) {
            return;
        }

        mOutboxCursor = c;
        notifyDataSetChanged();
    }

    public void swapSentCursor(Cursor c) {
        if (mSentCursor == c) {
            return;
        }

        mSentCursor = c;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Takes effect only on the next refresh, since no notify call is made here.
     */
    public void setShowSentTitle(boolean value) {
        mShowSentTitle = value;
    }

    @Override
    public int getItemCount() {
        // Example: 3 outbox rows, 5 sent rows and mSentEnabled true give 1 + 3 + 1 + 5 = 10 rows.
        int count = 0;
        count += getOutboxTitleCount();
        count += getOutboxItemCount();
        count += getSentTitleCount();
        count += getSentItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int outboxTitleCount = getOutboxTitleCount();
        int outboxItemCount = getOutboxItemCount();
        // With that example, positions 1 to 3 are outbox, 5 to 9 are sent, and 0 and 4 fall
        // through to titles.
        if (outboxTitleCount <= position && position < outboxTitleCount + outboxItemCount) {
            return VIEW_TYPE_OUTBOX;
        } else if (outboxTitleCount + outboxItemCount + getSentTitleCount() <= position) {
            return VIEW_TYPE_SENT;
        } else {
            return VIEW_TYPE_TITLE;
        }
    }

    private int getOutboxItemCount() {
        return mOutboxCursor != null ? mOutboxCursor.getCount() : 0;
    }

    private int getSentItemCount() {
        return mSentCursor != null ? mSentCursor.getCount() : 0;
    }

    private int getOutboxTitleCount() {
        // An empty outbox gets no title, whatever mSentEnabled is.
        return getOutboxItemCount() > 0 && mSentEnabled ? 1 : 0;
    }

    private int getSentTitleCount() {
        // Example: outbox empty and mShowSentTitle false gives no sent title, so the list is just
        // the sent rows with no headers.
        return getSentItemCount() > 0 && (mShowSentTitle || getOutboxTitleCount() > 0) ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createFilteredViewHolder(ViewGroup parent, int viewType) {
        View view;
        final Context context = parent.getContext();
        switch (viewType) {
            case VIEW_TYPE_OUTBOX:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_selectable, parent, false);
                return SwipeOptionWrapperViewHolder.newInstance(context, new OutboxViewHolder(this, view));
            case VIEW_TYPE_SENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sentitem, parent, false);
                return SwipeOptionWrapperViewHolder.newInstance(context, new SentViewHolder(this, view));
            case VIEW_TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outbox_sent_title, parent, false);
                return new TitleViewHolder(view);
        }
        // Reached only for a view type outside the three constants.
        return null;
    }

    @Override
    protected void setListeners(final RecyclerView.ViewHolder holder, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SENT:
                ((SwipeOptionWrapperViewHolder) holder).setOnClickListener(v -> {
                    // Example: 1 outbox title, 3 outbox rows and 1 sent title turn position 7 into
                    // sent index 7 - 1 - 1 - 3 = 2.
                    int index = holder.getAdapterPosition() - getOutboxTitleCount() - getSentTitleCount() - getOutboxItemCount();
                    // The cursor is moved before it is passed on, so the listener reads the
                    // clicked row from its current position.
                    mSentCursor.moveToPosition(index);
                    mListener.onSentItemClicked(mSentCursor);
                });
                break;
            case VIEW_TYPE_OUTBOX:
                SwipeOptionWrapperViewHolder optionHolder = (SwipeOptionWrapperViewHolder) holder;
                optionHolder.setOnClickListener(v -> {
                    mOutboxCursor.moveToPosition(holder.getAdapterPosition() - getOutboxTitleCount());
                    mListener.onOutboxItemClicked(mOutboxCursor);
                });
                optionHolder.setOnLongClickListener(v -> {
                    // mItemLongClickListener is inherited and gets an outbox-relative index;
                    // returning false leaves the long click unconsumed.
                    mItemLongClickListener.onItemLongClick(holder.getAdapterPosition() - getOutboxTitleCount());
                    return false;
                });
                break;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Must be stored before binding, because OutboxViewHolder.bind reads it through
        // getAdapterPosition.
        mAdapterPosition = holder.getAdapterPosition();
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_TITLE:
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                // The first row is the outgoing title only when an outbox title exists; any other
                // title row is the sent title.
                if (position == 0 && getOutboxTitleCount() > 0) {
                    titleHolder.bind(R.string.outgoing);
                } else {
                    titleHolder.bind(R.string.sent);
                }
                break;
            case VIEW_TYPE_OUTBOX:
                SwipeOptionWrapperViewHolder outboxHolder = (SwipeOptionWrapperViewHolder) holder;
                outboxHolder.setOnOptionItemClickListener(mOnOutboxOptionItemClickListener);
                mOutboxCursor.moveToPosition(holder.getAdapterPosition() - getOutboxTitleCount());
                Context context = outboxHolder.itemView.getContext();
                AlphaFeaturesHelper alphaFeaturesHelper = new AlphaFeaturesHelper(context);
                // Holders are recycled, so options from an earlier bind are cleared first; delete
                // is added only while the named alpha feature is enabled.
                outboxHolder.clearRightOptions();
                if (alphaFeaturesHelper.isEnabled("Device_DeleteOutboxItems")) {
                    outboxHolder.addRightOption(SwipingOptionFactory.OPTION_ID_DELETE);
                }
                // Parses whichever row the cursor was just moved to, so the move above must come
                // first.
                outboxHolder.bind(UploadDRsTable.parse(mOutboxCursor));
                break;
            case VIEW_TYPE_SENT:
                SwipeOptionWrapperViewHolder sentHolder = (SwipeOptionWrapperViewHolder) holder;
                sentHolder.setOnOptionItemClickListener(mOnSentOptionItemClickListener);
                int index = holder.getAdapterPosition() - getOutboxTitleCount() - getSentTitleCount() - getOutboxItemCount();
                mSentCursor.moveToPosition(index);
                sentHolder.bind(SentItemTable.parse(mSentCursor));
                break;
        }
    }

    /**
     * Produces "filename - status", with the status turned into its localized text.
     */
    static String getSentDetails(Context context, String filename, String status) {
        return filename + " - " + getSentItemStatusString(context, status);
    }

    private static String getSentItemStatusString(Context context, String status) {
        // Only the four exact, case-sensitive status values map to their own strings; null, empty
        // or any other value gets the empty-status string.
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("Uploaded")) {
                return context.getString(R.string.SentItemStatusUploaded);
            } else if (status.equals("Processing")) {
                return context.getString(R.string.SentItemStatusProcessing);
            } else if (status.equals("Error")) {
                return context.getString(R.string.SentItemStatusError);
            } else if (status.equals("Success")) {
                return context.getString(R.string.SentItemStatusSuccess);
            }
        }
        return context.getString(R.string.SentItemStatusEmpty);
    }

    /**
     * Takes an index into the outbox cursor, not an adapter position, and moves the shared outbox
     * cursor as a side effect.
     */
    public boolean isDeletable(int position) {
        mOutboxCursor.moveToPosition(position);
        return UploadDRsTable.parse(mOutboxCursor).isDeletable();
    }

    public Cursor getOutboxCursor() {
        return mOutboxCursor;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder implements Bindable<Integer> {

        private final TextView title;

        private TitleViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }

        @Override
        public void bind(Integer resId) {
            title.setText(resId);
        }
    }

    private static class OutboxViewHolder extends RecyclerView.ViewHolder implements Bindable<DataRecordMetadata> {

        private final TextView textView;
        private final View checkMark;
        private final TextView timestamp;
        /**
         * Held weakly, so bind does nothing once the adapter has been collected.
         */
        private WeakReference<SentListAdapter> mAdapter;

        private OutboxViewHolder(final SentListAdapter adapter, final View itemView) {
            super(itemView);
            mAdapter = new WeakReference<>(adapter);
            textView = (TextView) itemView.findViewById(R.id.nameTextView);
            checkMark = itemView.findViewById(R.id.checkmarkImageView);
            timestamp = (TextView) itemView.findViewById(R.id.timestampTextView);
        }

        @Override
        public void bind(DataRecordMetadata drm) {
            SentListAdapter adapter = mAdapter.get();
            if (adapter == null) {
                return;
            }
            textView.setText(drm.getName());
            adapter.highlightFilter(textView);
            // Selection is keyed by outbox index, worked out from the position of the last bound
            // holder minus the outbox title count.
            checkMark.setVisibility(adapter.mAction.isItemSelected(adapter.getAdapterPosition() - adapter.getOutboxTitleCount()) ? View.VISIBLE : View.INVISIBLE);
            // A zero timestamp hides the timestamp view entirely instead of formatting the epoch.
            if (drm.getTimestamp() == 0) {
                timestamp.setText("");
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateTimeUtil.formatDateTimeToLocal(new Date(drm.getTimestamp())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class SentViewHolder extends RecyclerView.ViewHolder implements Bindable<SentItemMetadata> {

        private WeakReference<SentListAdapter> mAdapter;
        private final TextView textView;
        private final TextView stateView;
        private final TextView referenceNumberView;
        private final TextView lastUpdatedView;

        private SentViewHolder(final SentListAdapter adapter, final View itemView) {
            super(itemView);
            mAdapter = new WeakReference<>(adapter);
            textView = (TextView) itemView.findViewById(R.id.nameTextView);
            stateView = (TextView) itemView.findViewById(R.id.stateTextView);
            referenceNumberView = (TextView) itemView.findViewById(R.id.referenceNumberTextView);
            lastUpdatedView = (TextView) itemView.findViewById(R.id.lastUpdatedTextView);
        }

        @Override
        public void bind(SentItemMetadata itemMetadata) {
            SentListAdapter adapter = mAdapter.get();
            if (adapter == null) {
                return;
            }
            String name = itemMetadata.getName();
            // An empty name collapses the view, and filter highlighting is applied only when there
            // is text to highlight.
            textView.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
            textView.setText(name);
            if (!TextUtils.isEmpty(name)) {
                adapter.highlightFilter(textView);
            }

            String referenceNumber = itemMetadata.getReferenceNumber();
            referenceNumberView.setText(referenceNumber);

            String status = itemMetadata.getSentboxState();
            stateView.setText(getSentItemStatusString(itemView.getContext(), status));

            // The last-updated value is treated as epoch milliseconds and always shown, even when
            // it is zero.
            Date lastUpdated = new Date(itemMetadata.getLastUpdated());
            lastUpdatedView.setText(DateTimeUtil.formatDateTimeToLocal(lastUpdated));
        }
    }

    private int getAdapterPosition() {
        return mAdapterPosition;
    }

    /**
     * Each callback receives the cursor itself, already moved to the clicked row, not a copied
     * record.
     */
    interface Listener {
        void onOutboxItemClicked(Cursor drmCursor);
        void onSentItemClicked(Cursor sentItemCursor);
    }
}
