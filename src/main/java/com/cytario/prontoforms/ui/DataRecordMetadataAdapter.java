/*
 * Recycler adapter that shows data record rows from the filtered cursor, each wrapped in a swipe
 * holder that can reveal right-side options. Binding parses the cursor row into metadata, sets the
 * name with filter highlighting, shows a checkmark when the multi-select action reports the
 * position selected, adds the swipe options allowed for that record and lets the content holder
 * fill in notes, status, indicators and timestamp. Click and long click on a row go to the
 * listeners kept by the base adapter.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataRecordMetadataAdapter extends FilteredAdapter<RecyclerView.ViewHolder> {

    /**
     * Source of selection state; null when built with the no-argument constructor, in which case
     * no row ever shows a checkmark.
     */
    private final MultiSelectAction mAction;
    private SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> mOnOptionItemClickListener;
    /**
     * Option ids in the order added; each bind filters them per record, so one list serves every
     * row.
     */
    private List<Integer> mRightOptions = new ArrayList<>();

    DataRecordMetadataAdapter() {
        this(null);
    }

    DataRecordMetadataAdapter(MultiSelectAction action) {
        mAction = action;
    }

    /**
     * Notifies a full data change so visible rows rebind with the new option; a repeated id stays
     * in the list twice.
     */
    void addRightOption(int itemId) {
        mRightOptions.add(itemId);
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call receive the listener, since createFilteredViewHolder
     * copies it when a holder is made.
     */
    public void setOnOptionItemClickListener(SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> listener) {
        mOnOptionItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder unknownViewHolder, final int position) {
        // Every holder here comes from createFilteredViewHolder, so the cast to the swipe wrapper
        // holds.
        SwipeOptionWrapperViewHolder<DataRecordMetadataViewHolder, DataRecordMetadata> viewHolder = (SwipeOptionWrapperViewHolder<DataRecordMetadataViewHolder, DataRecordMetadata>) unknownViewHolder; //TODO: clean-up

        DataRecordMetadataViewHolder holder = viewHolder.mViewHolder;
        holder.textView.setText(getMetadataItem(position).getName());

        highlightFilter(holder.textView);

        boolean selected = mAction != null && mAction.isItemSelected(position);
        holder.checkmark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        DataRecordMetadata item = getMetadataItem(position);
        // Holders are recycled, so options from the row bound before are cleared before this
        // record's are added.
        viewHolder.clearRightOptions();
        for (int option : mRightOptions) {
            // OPTION_ID_DETAILS and OPTION_ID_DELETE are always shown, OPTION_ID_REVERT only for
            // inbox drafts, OPTION_ID_DECLINE only for deletable records; other values are ignored.
            if (option == SwipingOptionFactory.OPTION_ID_DETAILS) {
                viewHolder.addRightOption(option);
            }
            else if (option == SwipingOptionFactory.OPTION_ID_REVERT) {
                if (item.isInboxDraft()) {
                    viewHolder.addRightOption(option);
                }
            }
            else if (option == SwipingOptionFactory.OPTION_ID_DECLINE) {
                if (item.isDeletable()) {
                    viewHolder.addRightOption(option);
                }
            }
            else if (option == SwipingOptionFactory.OPTION_ID_DELETE) {
                viewHolder.addRightOption(option);
            }
        }

        viewHolder.bind(item);
    }

    /**
     * Parses the cursor returned for this position into a new metadata object on each call.
     */
    DataRecordMetadata getMetadataItem(int position) {
        return convert(getItem(position));
    }

    private DataRecordMetadata convert(Cursor cursor) {
        return DataRecordsTable.parse(cursor);
    }

    boolean isDeletable(int position) {
        return getMetadataItem(position).isDeletable();
    }

    @Override
    protected RecyclerView.ViewHolder createFilteredViewHolder(final ViewGroup parent, int viewType) {
        // Wraps the content holder in a swipe holder and hands it the option listener as set at
        // this moment.
        SwipeOptionWrapperViewHolder<DataRecordMetadataViewHolder, DataRecordMetadata> wrapperViewHolder = SwipeOptionWrapperViewHolder.newInstance(parent.getContext(), createContentViewHolder(parent));
        wrapperViewHolder.setOnOptionItemClickListener(mOnOptionItemClickListener);
        return wrapperViewHolder;
    }

    /**
     * Overridable so another row layout can be used; that layout must still contain every view id
     * DataRecordMetadataViewHolder looks up.
     */
    protected DataRecordMetadataViewHolder createContentViewHolder(final ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);

        return new DataRecordMetadataViewHolder(itemView);
    }

    @Override
    protected void setListeners(final RecyclerView.ViewHolder unknownViewHolder, final int position) {
        SwipeOptionWrapperViewHolder<DataRecordMetadataViewHolder, DataRecordMetadata> viewHolder = (SwipeOptionWrapperViewHolder<DataRecordMetadataViewHolder, DataRecordMetadata>) unknownViewHolder; //TODO: clean-up

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // getAdapterPosition is NO_POSITION while a row is being removed or not yet laid
                // out, and such clicks are dropped; unknownViewHolder and viewHolder are the same
                // object.
                if (mItemClickListener != null && unknownViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mItemLongClickListener != null) {
                    // Returns the listener's answer, so a true result consumes the long click.
                    return mItemLongClickListener.onItemLongClick(viewHolder.getAdapterPosition());
                }

                return false;
            }
        });
    }

    /**
     * Content part of a row; bind sets each of its views every time, so a recycled row keeps
     * nothing from the previous record.
     */
    static class DataRecordMetadataViewHolder extends RecyclerView.ViewHolder implements Bindable<DataRecordMetadata> {
        private final TextView textView;
        private final View checkmark;
        private final TextView notes;
        private final TextView editRequestedIndicator;
        final TextView timestamp;
        private final ImageView inMemoryIndicator;
        private final ImageView tagIcon;

        DataRecordMetadataViewHolder(final View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.nameTextView);
            checkmark = itemView.findViewById(R.id.checkmarkImageView);
            notes = (TextView)itemView.findViewById(R.id.notesTextView);
            editRequestedIndicator = (TextView)itemView.findViewById(R.id.editRequestedIndicatorTextView);
            timestamp = (TextView)itemView.findViewById(R.id.timestampTextView);
            inMemoryIndicator = (ImageView)itemView.findViewById(R.id.inMemoryIndicatorImageView);
            tagIcon = (ImageView)itemView.findViewById(R.id.iconTagImageView);
        }

        public void bind(DataRecordMetadata metadata) {
            // Notes come from dispatch metadata; null or empty notes hide the view.
            String notesContent = metadata.getDispatchMetadata() != null ? metadata.getDispatchMetadata().getNotes() : null;
            notes.setVisibility(LangUtils.isEmpty(notesContent) ? View.GONE : View.VISIBLE);
            notes.setText(notesContent);

            // Incomplete status wins over edit requested; when neither holds, the indicator is
            // hidden.
            if (metadata.isIncomplete() || metadata.hasDispatchedStatus(DispatchMetadata.Status.Incomplete)) {
                editRequestedIndicator.setVisibility(View.VISIBLE);
                editRequestedIndicator.setText(R.string.SentItemStatusIncomplete);
            }
            else if (metadata.isEditRequested()) {
                editRequestedIndicator.setVisibility(View.VISIBLE);
                editRequestedIndicator.setText(R.string.datarecord_edit_requested_indicator);
            }
            else {
                editRequestedIndicator.setVisibility(View.GONE);
            }

            inMemoryIndicator.setVisibility(metadata.isInMemory() ? View.VISIBLE : View.GONE);
            // show when attached a non-empty tags list
            tagIcon.setVisibility(metadata.getTags() != null && !metadata.getTags().isEmpty() ? View.VISIBLE : View.GONE);

            // Uses the record timestamp when positive, else the dispatched timestamp for
            // dispatched records, else 0. Example: timestamp 0 on a dispatched record shows the
            // dispatch time; timestamp 0 on any other record hides the view.
            long timestampValue = metadata.getTimestamp() > 0 ? metadata.getTimestamp() : (metadata.isDispatched() ? metadata.getDispatchedTimestamp() : 0);
            if (timestampValue == 0) {
                timestamp.setText("");
                timestamp.setVisibility(View.GONE);
            }
            else {
                timestamp.setText(DateTimeUtil.formatDateTimeToLocal(new Date(timestampValue)));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
    }

}
