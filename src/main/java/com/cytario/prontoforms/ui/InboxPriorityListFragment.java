package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;
import com.cytario.prontoforms.form.DispatchedMetadataPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox grouped under a header per priority; records without a priority go last.
 */
public class InboxPriorityListFragment extends InboxListFragment {

    private static final String SORT_ORDER =
            "_dispatch_metadata_priority IS NULL, _dispatch_metadata_priority COLLATE NOCASE, _name COLLATE NOCASE ASC";

    public static InboxPriorityListFragment newInstance(String filter, ArrayList<String> filterTags) {
        InboxPriorityListFragment fragment = new InboxPriorityListFragment();
        if (!LangUtils.isEmpty(filter) || !filterTags.isEmpty()) {
            Bundle args = new Bundle();
            args.putString(ARG_FILTER, filter);
            args.putStringArrayList(ARG_TAGS, filterTags);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected FilteredAdapter createAdapter() {
        InboxGroupedListAdapter adapter = new InboxGroupedListAdapter(this) {
            @Override
            public String parseHeader(DataRecordMetadata dataRecordMetadata) {
                String priority = dataRecordMetadata.getDispatchMetadata() == null ? null
                        : dataRecordMetadata.getDispatchMetadata().getPriority();
                // Known priorities group under one spelling, as the list sorts them without case.
                DispatchedMetadataPriority known = DispatchedMetadataPriority.fromValue(priority);
                return LangUtils.isEmpty(priority) ? getString(R.string.priority_empty) : known != null ? known.getValue() : priority;
            }
        };
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_DECLINE);
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_REVERT);
        adapter.setOnOptionItemClickListener(new OnOptionItemClickListener(this));
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_ID_INBOX) {
            return super.onCreateLoader(id, args);
        }
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        if (!mFilterTags.isEmpty()) {
            where.append(DataRecordsTable.getInboxTagsWhereClause(mFilterTags.size()));
            params.addAll(mFilterTags);
        }
        if (getFilter() != null) {
            where.append(where.length() > 0 ? " AND " : "");
            where.append("_name LIKE ? ");
            params.add("%" + getFilter() + "%");
        }
        return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_URI, null,
                where.length() > 0 ? where.toString() : null,
                params.toArray(new String[0]), SORT_ORDER);
    }
}
