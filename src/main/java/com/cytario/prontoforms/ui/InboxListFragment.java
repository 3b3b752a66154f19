/*
 * Plain inbox list of records, filtered by a substring of the name and by selected tags, with
 * swipe options and a multi-select action mode for email, revert and decline. Two loaders run: one
 * queries inbox records with a selection built from the current filter and tags and feeds the
 * adapter, and the other loads inbox tags for updateTags. A filter or tag change restarts the
 * records loader so the query is rebuilt. Revert and decline go through a confirmation dialog
 * whose listener holds the fragment weakly, builds a request from the swiped or selected records
 * and hands it to ApplicationManager.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InboxListFragment extends DataRecordListFragment implements FilteredAdapter.OnItemClickListener {

    /**
     * Loader ids, told apart in onCreateLoader and onLoadFinished.
     */
    protected static final int LOADER_ID_INBOX = 0;
    protected static final int LOADER_ID_TAGS = 1;

    public static InboxListFragment newInstance(String filter, ArrayList<String> tags) {
        InboxListFragment fragment = new InboxListFragment();
        // Arguments are attached only when there is a non-empty filter or at least one tag. tags
        // must not be null, since isEmpty is called on it.
        if (!LangUtils.isEmpty(filter) || !tags.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("arg.filter", filter);
            args.putStringArrayList("arg.tags", tags);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected FilteredAdapter createAdapter() {
        // The fragment is passed to the adapter's constructor and also serves as its click and
        // long-click listener.
        DataRecordMetadataAdapter adapter = new DataRecordMetadataAdapter(this);
        // The option ids are handled by OnOptionItemClickListener: OPTION_ID_DECLINE is decline
        // and OPTION_ID_REVERT is revert.
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_DECLINE);
        adapter.addRightOption(SwipingOptionFactory.OPTION_ID_REVERT);
        // The option listener holds the fragment only through a weak reference.
        adapter.setOnOptionItemClickListener(new OnOptionItemClickListener(this));
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        return adapter;
    }

    @Override
    protected DataRecordMetadataAdapter getAdapter() {
        return (DataRecordMetadataAdapter) super.getAdapter();
    }

    @Override
    public void onItemClick(int position) {
        // Outside action mode, a tap opens the record in FormActivity and drops any choices;
        // inside action mode, a tap toggles that row's selection.
        if (mActionMode == null) {
            DataRecordMetadata item = getAdapter().getMetadataItem(position);
            startActivity(FormActivity.makeDataRecordIntent(getActivity(), item.getId(), item.isInMemory()));
            clearChoices();
        } else {
            toggleItemSelection(position);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Starts as true, so with no selection the reset item stays hidden; a single selected
        // record that is not in memory makes it visible.
        boolean allInMemoryRecords = true;
        for (DataRecordMetadata item : getSelectedItems()) {
            if (!item.isInMemory()) {
                allInMemoryRecords = false;
                break;
            }
        }

        menu.findItem(R.id.reset).setVisible(!allInMemoryRecords);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Only the first selected record is emailed, and the cast holds only if the host
            // activity is MainActivity.
            case R.id.email:
                ((MainActivity) getActivity()).startEmailRequest(getSelectedItems().get(0), false);
                clearContextualOptions();
                break;
            case R.id.reset:
                // The reset itself happens only after confirmation, in
                // OnActionRevertConfirmedListener.
                DialogUtils.show(getChildFragmentManager(), DataRecordRevertConfirmDialog.newInstance(new OnActionRevertConfirmedListener(this)), "revertDialog");
                break;
            case R.id.decline:
                // If any checked record cannot be deleted, the whole decline is refused, and an
                // explanatory dialog is shown instead of a confirmation.
                if (isSelectedItemsDeletable()) {
                    DialogUtils.show(getChildFragmentManager(), DataRecordDeclineConfirmDialog.newInstance(new OnActionDeclineConfirmedListener(this)), "declineDialog");
                } else {
                    DialogUtils.show(getChildFragmentManager(), DataRecordNonDeclinableDialog.newInstance(), "nonDeclineDialog");
                }
                break;
        }
        return true;
    }

    private boolean isSelectedItemsDeletable() {
        // Entries whose value is false are skipped, so only checked rows count; an empty selection
        // counts as deletable.
        SparseBooleanArray checkedItems = getCheckedItems();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i) && !getAdapter().isDeletable(checkedItems.keyAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(LOADER_ID_INBOX, null, this);
        // Both loaders report back through this fragment's callbacks.
        loaderManager.initLoader(LOADER_ID_TAGS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        switch (id) {
            case LOADER_ID_INBOX:
                StringBuilder selection = new StringBuilder();
                List<String> wheres = new ArrayList<>();

                // The tag clause is built for as many tags as there are, and the tag values are
                // bound, in the same order, as the first selection arguments.
                if (!mFilterTags.isEmpty()) {
                    selection.append(DataRecordsTable.getInboxTagsWhereClause(mFilterTags.size()));
                    wheres.addAll(mFilterTags);
                }

                // The filter matches any name that contains it; an empty but non-null filter
                // becomes %% and matches every name.
                if (getFilter() != null) {
                    // Joins onto a preceding tag clause with AND. Example: tags [a, b] and filter
                    // x give the tag clause followed by AND _name LIKE ?, with arguments a, b and
                    // %x%.
                    selection.append(selection.length() > 0 ? " AND " : "");
                    selection.append("_name LIKE ? ");
                    wheres.add("%" + getFilter() + "%");
                }

                // With neither tags nor a filter, the selection is null and the argument array is
                // empty. Rows are sorted by name, ignoring case.
                loader = new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_URI, null,
                        selection.length() > 0 ? selection.toString() : null,
                        wheres.toArray(new String[wheres.size()]),
                        "_name COLLATE NOCASE ASC");
                break;
            case LOADER_ID_TAGS:
                loader = new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_TAGS_URI, null, null, null, null);
                break;
            default:
                // An unknown id yields no loader.
                loader = null;
                break;
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_INBOX:
                // The new inbox cursor replaces the adapter's cursor; tag rows go to updateTags
                // instead.
                getAdapter().swapCursor(data);
                break;
            case LOADER_ID_TAGS:
                updateTags(data);
        }
        // The base class is notified after the data is in place.
        super.onLoadFinished(loader, data);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.InboxEmptyListText);
    }

    @Override
    protected void onTagChanged() {
        super.onTagChanged();

        // onCreateLoader reads mFilterTags and the filter, so the loader is restarted rather than
        // reused, which rebuilds the query.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_INBOX, null, this);
    }

    @Override
    public void onFilterChanged() {
        super.onFilterChanged();

        // Restarted for the same reason as in onTagChanged, since the filter is part of the query.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_INBOX, null, this);
    }

    @Override
    protected int getActionModeMenu() {
        return R.menu.context_inbox;
    }

    /**
     * Handles swipe options on a single record, and does nothing once the weakly held fragment is
     * gone or no longer added.
     */
    protected static final class OnOptionItemClickListener implements SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> {

        private WeakReference<InboxListFragment> mInboxListFragmentWeakReference;

        public OnOptionItemClickListener(InboxListFragment inboxListFragment) {
            mInboxListFragmentWeakReference = new WeakReference<>(inboxListFragment);
        }

        @Override
        public void onOptionItemClicked(DataRecordMetadata item, int option) {
            InboxListFragment fragment = mInboxListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                switch (option) {
                    case SwipingOptionFactory.OPTION_ID_DETAILS:
                        // OPTION_ID_DETAILS opens the details screen for the swiped record.
                        fragment.startActivity(FormDetailsActivity.makeIntent(fragment.getActivity(), item));
                        break;
                    case SwipingOptionFactory.OPTION_ID_REVERT:
                        DialogUtils.show(fragment.getChildFragmentManager(), DataRecordRevertConfirmDialog.newInstance(new OnOptionRevertConfirmedListener(fragment, item)), "revertDialog");
                        break;
                    case SwipingOptionFactory.OPTION_ID_DECLINE:
                        // A record that cannot be deleted gets the explanatory dialog instead of a
                        // confirmation.
                        if (item.isDeletable()) {
                            DialogUtils.show(fragment.getChildFragmentManager(), DataRecordDeclineConfirmDialog.newInstance(new OnOptionDeclineConfirmedListener(fragment, item)), "declineDialog");
                        } else {
                            DialogUtils.show(fragment.getChildFragmentManager(), DataRecordNonDeclinableDialog.newInstance(), "nonDeclineDialog");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Confirmation callback for reverting one swiped record.
     */
    private static final class OnOptionRevertConfirmedListener implements DataRecordRevertConfirmDialog.OnDataRecordRevertConfirmedListener {

        private WeakReference<InboxListFragment> mInboxListFragmentWeakReference;
        private DataRecordMetadata mMetadata;

        OnOptionRevertConfirmedListener(InboxListFragment inboxListFragment, DataRecordMetadata itemMetadata) {
            mInboxListFragmentWeakReference = new WeakReference<>(inboxListFragment);
            mMetadata = itemMetadata;
        }

        @Override
        public void onRevertConfirmed() {
            InboxListFragment fragment = mInboxListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                Request request = new Request.ResetRecord();
                // A record held only in memory is not reset: the method returns without sending a
                // request or clearing contextual options.
                if (!mMetadata.isInMemory()) {
                    request.addDataRecordMetadata(mMetadata);
                } else {
                    return;
                }
                ApplicationManager.getInstance().processRequest(request);
                fragment.clearContextualOptions();
            }
        }
    }

    private static final class OnOptionDeclineConfirmedListener implements DataRecordDeclineConfirmDialog.OnDataRecordDeleteConfirmedListener {

        private WeakReference<InboxListFragment> mInboxListFragmentWeakReference;
        private DataRecordMetadata mMetadata;

        OnOptionDeclineConfirmedListener(InboxListFragment inboxListFragment, DataRecordMetadata itemMetadata) {
            mInboxListFragmentWeakReference = new WeakReference<>(inboxListFragment);
            mMetadata = itemMetadata;
        }

        @Override
        public void onDeleteConfirmed() {
            InboxListFragment fragment = mInboxListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // Only a deletable record is added, and the request is sent only if it holds that
                // record; contextual options are cleared either way.
                ReconcileRequest request = new ReconcileRequest.Decline();
                if (mMetadata.isDeletable()) {
                    request.addDataRecordMetadata(mMetadata);
                }

                if (!request.getDataRecordMetadataList().isEmpty()) {
                    ApplicationManager.getInstance().processRequest(request);
                }
                fragment.clearContextualOptions();
            }
        }
    }

    /**
     * Confirmation callback for reverting every selected record from the action mode.
     */
    private static final class OnActionRevertConfirmedListener implements DataRecordRevertConfirmDialog.OnDataRecordRevertConfirmedListener {

        private WeakReference<InboxListFragment> mInboxListFragmentWeakReference;

        OnActionRevertConfirmedListener(InboxListFragment inboxListFragment) {
            mInboxListFragmentWeakReference = new WeakReference<>(inboxListFragment);
        }

        @Override
        public void onRevertConfirmed() {
            InboxListFragment fragment = mInboxListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // The selection is read at the moment the user confirms, not when the dialog
                // opened.
                List<DataRecordMetadata> selectedItems = fragment.getSelectedItems();

                Request request = new Request.ResetRecord();
                for (DataRecordMetadata item : selectedItems) {
                    // Records held only in memory are left out of the reset request.
                    if (!item.isInMemory()) {
                        request.addDataRecordMetadata(item);
                    } else {
                        continue;
                    }
                }

                ApplicationManager.getInstance().processRequest(request);
                fragment.clearContextualOptions();
            }
        }
    }

    /**
     * Confirmation callback for declining every selected record from the action mode.
     */
    private static final class OnActionDeclineConfirmedListener implements DataRecordDeclineConfirmDialog.OnDataRecordDeleteConfirmedListener {

        private WeakReference<InboxListFragment> mInboxListFragmentWeakReference;

        OnActionDeclineConfirmedListener(InboxListFragment inboxListFragment) {
            mInboxListFragmentWeakReference = new WeakReference<>(inboxListFragment);
        }

        @Override
        public void onDeleteConfirmed() {
            InboxListFragment fragment = mInboxListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                List<DataRecordMetadata> selectedItems = fragment.getSelectedItems();

                ReconcileRequest request = new ReconcileRequest.Decline();
                for (DataRecordMetadata item : selectedItems) {
                    // Records that cannot be deleted are left out. The request is sent only if at
                    // least one record remains, and clearContextualOptions runs either way.
                    if (item.isDeletable()) {
                        request.addDataRecordMetadata(item);
                    } else {
                        continue;
                    }
                }

                if (!request.getDataRecordMetadataList().isEmpty()) {
                    ApplicationManager.getInstance().processRequest(request);
                }
                fragment.clearContextualOptions();
            }
        }
    }

}
