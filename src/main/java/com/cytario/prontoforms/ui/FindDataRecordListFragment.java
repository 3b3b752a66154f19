/*
 * Searches stored data records for a find-form request: subclasses give the content URI and the
 * SQL tag clause, and onCreateLoader joins that with a name substring match into a CursorLoader
 * sorted by name. Rows use DataRecordMetadataAdapter, whose clicks come back to this fragment, and
 * launchFormAtPosition opens the record at the tapped position.
 */
package com.cytario.prontoforms.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.prontoforms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up data records (inbox or drafts) by name and tags for an inter-app request.
 */
public abstract class FindDataRecordListFragment extends FindFormActivity.FindFragment {

    protected abstract Uri getContentUri();

    protected abstract String getTagsWhereClause();

    @Override
    protected FilteredAdapter createAdapter() {
        DataRecordMetadataAdapter adapter = new DataRecordMetadataAdapter();
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        if (!mFilterTags.isEmpty()) {
            // The tag clause takes one argument per selected tag, in the order of mFilterTags.
            selection.append(getTagsWhereClause());
            selectionArgs.addAll(mFilterTags);
        }
        if (getFilter() != null) {
            // Example: tags [a] and filter "pump" give "<tag clause> AND _name LIKE ? " with args
            // [a, "%pump%"]; with neither, the selection is null and the args empty, so every
            // record is listed.
            selection.append(selection.length() > 0 ? " AND " : "");
            selection.append("_name LIKE ? ");
            selectionArgs.add("%" + getFilter() + "%");
        }
        return new CursorLoader(getActivity(), getContentUri(), null,
                selection.length() > 0 ? selection.toString() : null,
                selectionArgs.toArray(new String[0]), "_name" + SQL_SORT);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.MainActivityEmptyListSearchFilterText);
    }

    @Override
    protected void launchFormAtPosition(int position) {
        super.launchFormAtPosition(position);
        // The base class runs first, then the record's metadata at that position is launched.
        launchForm(((DataRecordMetadataAdapter) getAdapter()).getMetadataItem(position));
    }
}
