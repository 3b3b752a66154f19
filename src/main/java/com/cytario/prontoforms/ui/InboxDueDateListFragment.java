/*
 * Inbox list grouped and ordered by dispatch due date. The adapter labels each group with the
 * long-form date, or an empty-due-date string, and shows a due timestamp on each row that has one.
 * Rows get decline and revert swipe options. onCreateLoader builds the inbox query from the
 * selected tags and the name filter, joined with AND, and sorts undated records last.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InboxDueDateListFragment extends InboxListFragment {
    /**
     * "IS NULL" evaluates to 0 for dated rows and 1 for undated ones, so dated records come first,
     * earliest date first, then by name ignoring case. Records with the same date end up next to
     * each other.
     */
    private static final String SORT_ORDER =
            "_dispatch_metadata_due_date IS NULL, _dispatch_metadata_due_date, _name COLLATE NOCASE ASC";
    /**
     * Built once with the default locale when the class is initialised.
     */
    private static final DateFormat DUE_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);

    public static InboxDueDateListFragment newInstance(String filter,
                                                       ArrayList<String> filterTags) {
        InboxDueDateListFragment fragment = new InboxDueDateListFragment();
        // Arguments are attached only when there is a filter string or at least one tag, so an
        // unfiltered list is created with no arguments. filterTags must not be null.
        if (!LangUtils.isEmpty(filter) || !filterTags.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("arg.filter", filter);
            args.putStringArrayList("arg.tags", filterTags);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected FilteredAdapter createAdapter() {
        InboxGroupedListAdapter adapter = new InboxGroupedListAdapter(this) {
            @Override
            public String parseHeader(DataRecordMetadata dataRecordMetadata) {
                // Records with no dispatch metadata, or with no due date, share the empty-due-date
                // header.
                final Long dueDate = dataRecordMetadata.getDispatchMetadata() == null ? null :
                        dataRecordMetadata.getDispatchMetadata().getDueDate();
                if (dueDate == null) {
                    return getResources().getString(R.string.due_date_empty);
                }
                // The value is passed to Date, which takes milliseconds since the epoch.
                return DUE_DATE_FORMAT.format(new Date(dueDate));
            }

            @Override
            protected DataRecordMetadataAdapter.DataRecordMetadataViewHolder createContentViewHolder(ViewGroup parent) {
                return new DataRecordMetadataAdapter.DataRecordMetadataViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox,
                                parent, false)) {

                    @Override
                    public void bind(DataRecordMetadata dataRecordMetadata) {
                        super.bind(dataRecordMetadata);

                        final Long dueDate = dataRecordMetadata.getDispatchMetadata() == null ? null :
                                dataRecordMetadata.getDispatchMetadata().getDueDate();
                        if (dueDate != null) {
                            // The else branch clears and hides the text when there is no due date.
                            // View holders are reused, so without it a row would keep the previous
                            // record's due date.
                            timestamp.setText(getString(R.string.inbox_due,
                                    DateTimeUtil.formatDateTimeToLocal(new Date(dueDate))));
                            timestamp.setVisibility(View.VISIBLE);
                        } else {
                            timestamp.setText("");
                            timestamp.setVisibility(View.GONE);
                        }
                    }
                };
            }
        };

        // Both options appear on the right-hand side of a swiped row.
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_DECLINE);
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_REVERT);
        adapter.setOnOptionItemClickListener(new OnOptionItemClickListener(this));
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_INBOX:
                // The selection uses ? placeholders with a parallel params list, so tag and filter
                // values are bound rather than spliced into SQL. For example, tags a and b with
                // filter "x" give the tags clause, then " AND _name LIKE ? ", with params a, b,
                // %x%.
                StringBuilder where = new StringBuilder();
                List<String> params = new ArrayList<>();
                if (!mFilterTags.isEmpty()) {
                    where.append(DataRecordsTable.getInboxTagsWhereClause(mFilterTags.size()));
                    params.addAll(mFilterTags);
                }

                if (getFilter() != null) {
                    where.append(where.length() > 0 ? " AND " : "");
                    where.append("_name LIKE ? ");
                    // The % on both sides makes the filter match anywhere in the name.
                    params.add("%" + getFilter() + "%");
                }
                // An empty selection is passed as null, so the query returns the whole inbox.
                return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_URI, null,
                        where.length() > 0 ? where.toString() : null,
                        params.toArray(new String[params.size()]), SORT_ORDER);
            // The tags loader comes from the parent class, and any other ID gets no loader.
            case LOADER_ID_TAGS:
                return super.onCreateLoader(id, args);
            default:
                return null;
        }
    }
}
