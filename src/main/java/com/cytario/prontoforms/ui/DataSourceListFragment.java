/*
 * Lists data sources from the content provider, sorted by name and optionally narrowed by the
 * list's filter text. Tapping an item opens the viewer for it. Loader 0 runs the query, and each
 * filter change restarts it so the selection is rebuilt. When the viewer returns one of the two
 * result codes below, the main activity switches to its drafts tab. For RESULT_OPEN_DRAFT it also
 * opens a form for the returned data record id. A weakly held listener handles the swipe options
 * and reacts only to the details option.
 */
package com.cytario.prontoforms.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.ItemsTable;

import java.lang.ref.WeakReference;

public class DataSourceListFragment extends FilteredListFragment implements FilteredAdapter.OnItemClickListener {

    /**
     * Result codes the viewer may return; both switch to the drafts tab.
     */
    public static final int RESULT_SHOW_DRAFTS = 1;
    public static final int RESULT_OPEN_DRAFT = 2;

    /**
     * Intent extra holding the data record id, read when the result is RESULT_OPEN_DRAFT.
     */
    public static final String EXTRA_DATA_RECORD_ID = "extra_data_record_id";

    private static final int LOADER_ID_DATA_SOURCE = 0;

    /**
     * Sorts by _name ascending, ignoring case.
     */
    private static final String SORT_ORDER = "_name COLLATE NOCASE ASC";
    private static final int REQUEST_CODE_DATA_SOURCE_VIEWER = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader after recreation, so onCreateLoader runs only when
        // none exists yet.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_DATA_SOURCE, null, this);
    }

    @Override
    protected FilteredAdapter createAdapter() {
        DataSourceAdapter adapter = new DataSourceAdapter();
        adapter.setOnOptionItemClickListener(new OnOptionItemClickListener(this));
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.DataSourcesEmptyListText);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_DATA_SOURCE:
                String selection = null;
                String[] selectionArgs = null;
                // For filter "abc" the selection is "_name LIKE ? " with the argument "%abc%", a
                // substring match. Because the text is bound as an argument, a typed % or _ still
                // acts as a LIKE wildcard.
                if (getFilter() != null) {
                    selection = "_name LIKE ? ";
                    selectionArgs = new String[] { "%" + getFilter() + "%" };
                }
                return new CursorLoader(getActivity(),
                        ItemsTable.CONTENT_DATA_SOURCES_URI,
                        null,
                        selection,
                        selectionArgs,
                        SORT_ORDER);
        }
        // Any id other than loader 0 gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_DATA_SOURCE) {
            // Only loader 0's cursor is handed to the adapter, before the base class handles the
            // finished load.
            getAdapter().swapCursor(data);
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    protected void onFilterChanged() {
        super.onFilterChanged();
        // restartLoader drops the old loader, so onCreateLoader runs again and picks up the
        // current filter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_DATA_SOURCE, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DATA_SOURCE_VIEWER) {
            if (resultCode == RESULT_SHOW_DRAFTS || resultCode == RESULT_OPEN_DRAFT) {
                // The cast assumes this fragment is hosted by MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.setCurrentItem(R.id.navigation_drafts);
                if (resultCode == RESULT_OPEN_DRAFT) {
                    // For this result code the returned intent must not be null, since the record
                    // id is read from it.
                    activity.startActivity(FormActivity.makeDataRecordIntent(activity, data.getStringExtra(EXTRA_DATA_RECORD_ID)));
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Turns the cursor row at the position into an item and passes its id to the viewer. The
        // request code lets onActivityResult recognise the viewer's result.
        startActivityForResult(DataSourceViewerActivity.makeIntent(getActivity(),
                ItemsTable.parse(getAdapter().getItem(position)).getId()), REQUEST_CODE_DATA_SOURCE_VIEWER);
    }

    protected static final class OnOptionItemClickListener implements SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> {
        /**
         * Held weakly so that the listener does not keep the fragment from being collected.
         */
        private WeakReference<DataSourceListFragment> mListFragmentWeakReference;

        public OnOptionItemClickListener(DataSourceListFragment fragment) {
            mListFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onOptionItemClicked(FormDefinitionMetadata item, int optionId) {
            Fragment fragment = mListFragmentWeakReference.get();
            // only the first option (details) is handled here
            if (fragment != null && fragment.isAdded() && optionId == SwipingOptionFactory.OPTION_ID_DETAILS) {
                fragment.startActivity(FormDetailsActivity.makeIntent(fragment.getActivity(), item));
            }
        }
    }
}
