/*
 * Lists draft records from a content provider and lets the user reopen, inspect, delete or e-mail
 * them. Two loaders feed it: one for the drafts, filtered by the selected tags and the name
 * filter, and one for the tag list. onLoadFinished routes each cursor by loader id. Tag or filter
 * changes restart only the drafts loader, and a tap either opens a draft or, while the action mode
 * is on, toggles its selection.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.DataRecordsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drafts tab: saved, unsent records. A tap reopens the draft; swipe shows details or deletes;
 * the multi-select mode deletes or e-mails.
 */
public class DraftsListFragment extends DataRecordListFragment implements FilteredAdapter.OnItemClickListener {

    private static final int LOADER_ID_DRAFTS = 0;
    private static final int LOADER_ID_TAGS = 1;

    @Override
    protected FilteredAdapter createAdapter() {
        DataRecordMetadataAdapter adapter = new DataRecordMetadataAdapter(this);
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_DETAILS);
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_DELETE);
        // Swipe option callbacks can arrive after the fragment is detached, so they are ignored
        // then; delete goes through the same confirmation as the action mode.
        adapter.setOnOptionItemClickListener((metadata, option) -> {
            if (!isAdded()) {
                return;
            }
            if (option == SwipingOptionFactory.OPTION_ID_DETAILS) {
                startActivity(FormDetailsActivity.makeIntent(getActivity(), metadata));
            } else if (option == SwipingOptionFactory.OPTION_ID_DELETE) {
                confirmDelete(Collections.singletonList(metadata));
            }
        });
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        return adapter;
    }

    @Override
    protected DataRecordMetadataAdapter getAdapter() {
        return (DataRecordMetadataAdapter) super.getAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Both loaders use this fragment as their callback; onCreateLoader and onLoadFinished tell
        // them apart by id.
        loaderManager.initLoader(LOADER_ID_DRAFTS, null, this);
        loaderManager.initLoader(LOADER_ID_TAGS, null, this);
    }

    @Override
    public void onItemClick(int position) {
        if (mActionMode == null) {
            DataRecordMetadata item = getAdapter().getMetadataItem(position);
            startActivity(FormActivity.makeDataRecordIntent(getActivity(), item.getId(), item.isInMemory()));
        } else {
            toggleItemSelection(position);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID_TAGS) {
            return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_DRAFTS_TAGS_URI, null, null, null, null);
        }
        // Builds the WHERE clause from up to two parts joined with AND. Example: tags [a, b] and
        // filter "x" give the tag clause for two tags followed by " AND _name LIKE ? ", with
        // arguments a, b and %x%; with neither, the selection is null and the argument array is
        // empty.
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        if (!mFilterTags.isEmpty()) {
            selection.append(DataRecordsTable.getDraftTagsWhereClause(mFilterTags.size()));
            selectionArgs.addAll(mFilterTags);
        }
        if (getFilter() != null) {
            selection.append(selection.length() > 0 ? " AND " : "");
            selection.append("_name LIKE ? ");
            // The filter is a bound argument wrapped in % so it matches anywhere in the name.
            selectionArgs.add("%" + getFilter() + "%");
        }
        return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_DRAFTS_URI, null,
                selection.length() > 0 ? selection.toString() : null,
                selectionArgs.toArray(new String[0]), "_name" + SQL_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_DRAFTS) {
            // The drafts cursor replaces the adapter's cursor; any other loader id is the tags
            // query.
            getAdapter().swapCursor(data);
        } else {
            updateTags(data);
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.DraftsEmptyListText);
    }

    @Override
    protected String getTagPreferencesKey() {
        return "selected_tag_drafts";
    }

    @Override
    protected void onTagChanged() {
        super.onTagChanged();
        // Only the drafts query depends on the tags and the filter, so the tag loader is left
        // alone.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_DRAFTS, null, this);
    }

    @Override
    public void onFilterChanged() {
        super.onFilterChanged();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_DRAFTS, null, this);
    }

    @Override
    protected int getActionModeMenu() {
        return R.menu.context_drafts;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.email) {
            ((MainActivity) getActivity()).startEmailRequest(getSelectedItems().get(0), false);
            clearContextualOptions();
        } else if (item.getItemId() == R.id.delete) {
            confirmDelete(getSelectedItems());
        }
        return true;
    }

    private void confirmDelete(List<DataRecordMetadata> items) {
        // The delete request is sent from the confirmation callback whether or not the fragment is
        // still attached; only the UI cleanup needs it attached.
        DialogUtils.show(getChildFragmentManager(), DataRecordDeleteConfirmDialog.newInstance(() -> {
            Request request = new Request.Delete();
            for (DataRecordMetadata item : items) {
                request.addDataRecordMetadata(item);
            }
            ApplicationManager.getInstance().processRequest(request);
            if (isAdded()) {
                clearContextualOptions();
            }
        }), "deleteDialog");
    }
}
