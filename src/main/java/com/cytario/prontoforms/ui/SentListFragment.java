/*
 * Shows outbox records and, when the arguments enable it, sent items in one list, fed by four
 * cursor loaders: outbox rows, sent rows, and the tag lists for each. The filter text and the
 * chosen tags become SQL selections when the row loaders are created, and any filter or tag change
 * restarts those two loaders. Toggling a row stores its position in a SparseBooleanArray and
 * updates a running count, and that count starts or ends a support action mode whose menu uploads,
 * deletes or emails the selected records. Taps, swipe options and dialog callbacks become requests
 * handed to ApplicationManager, and the helper listeners hold the fragment weakly and do nothing
 * once it is gone or detached.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.reflect.TypeToken;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.SentItemMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.SentItemResponse;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.SentItemTable;
import com.cytario.prontoforms.data.UploadDRsTable;
import com.cytario.prontoforms.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SentListFragment extends FilteredListFragment implements SentListAdapter.Listener,
        FilteredAdapter.OnItemLongClickListener, SentItemDialog.Listener, SentItemRefreshDialog.Listener, ActionMode.Callback, MultiSelectAction {

    private static final String ARGS_SENT_ITEMS_ENABLED = "args.sent_items_enabled";
    /**
     * Both keys are used for saved instance state; the "ids" entry actually holds the checked list
     * positions taken from mCheckedItems.
     */
    private static final String STATE_SELECTED_ITEM_IDS = "prontoforms.selected_item_ids";
    private static final String STATE_HAS_OUTBOX = "prontoforms.has_outbox";
    /**
     * Each id must have a case in both onCreateLoader and onLoadFinished, or those methods throw
     * IllegalArgumentException.
     */
    private static final int LOADER_ID_OUTBOX = 0;
    private static final int LOADER_ID_SENT = 1;
    private static final int LOADER_ID_OUTBOX_TAGS = 2;
    private static final int LOADER_ID_SENT_TAGS = 3;

    /**
     * Keys are positions in the adapter's outbox cursor. Unchecking writes false rather than
     * removing the key, so the number of entries is not the number of checked rows.
     */
    private SparseBooleanArray mCheckedItems = new SparseBooleanArray();
    private DataRecordListFragment.Listener mListener;
    /**
     * Counts the positions currently set to true, kept in step by toggleItemSelection; it drives
     * the action mode title and whether the mode is open at all.
     */
    private int mCheckedItemsCount;
    private ActionMode mActionMode;
    private AlphaFeaturesHelper mAlphaFeaturesHelper;
    /**
     * Both tag cursors are kept here until each loader has reported, because updateTags needs both
     * before it can merge them.
     */
    private Cursor mOutboxTagsCursor;
    private Cursor mSentTagsCursor;
    /**
     * True when the unfiltered outbox query returned rows. It is saved across recreation so that
     * createAdapter can set the sent title before the first load finishes.
     */
    private boolean mHasOutboxItem;

    /**
     * sentEnabled goes into the arguments, where isSentEnabled reads it; false means only the
     * outbox loaders ever run.
     */
    public static SentListFragment newInstance(boolean sentEnabled) {
        SentListFragment fragment = new SentListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_SENT_ITEMS_ENABLED, sentEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement DataRecordListFragment.Listener; otherwise this cast
        // throws ClassCastException on attach.
        mListener = (DataRecordListFragment.Listener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<Integer> selectedItemPositions = savedInstanceState.getIntegerArrayList(STATE_SELECTED_ITEM_IDS);
            mHasOutboxItem = savedInstanceState.getBoolean(STATE_HAS_OUTBOX);
            if (selectedItemPositions != null) {
                // Only true entries were saved, so the list size equals the number of checked
                // rows.
                mCheckedItemsCount = selectedItemPositions.size();
                for (int i = 0; i < mCheckedItemsCount; i++) {
                    mCheckedItems.put(selectedItemPositions.get(i), true);
                }
            }
        }
        mAlphaFeaturesHelper = new AlphaFeaturesHelper(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Integer> selectedItemIds = new ArrayList<>();
        // Only checked positions are written, so false entries left behind by unchecking do not
        // survive recreation.
        for (int i = 0; i < mCheckedItems.size(); i++) {
            if (mCheckedItems.valueAt(i)) {
                selectedItemIds.add(mCheckedItems.keyAt(i));
            }
        }
        outState.putIntegerArrayList(STATE_SELECTED_ITEM_IDS, selectedItemIds);
        outState.putBoolean(STATE_HAS_OUTBOX, mHasOutboxItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts or ends the action mode to match the restored count; for example, two restored
        // positions reopen the mode with a title starting "2 ".
        updateContextualOptions();
    }

    @Override
    public void onRemoveFromParent() {
        super.onRemoveFromParent();
        // Finishing the action mode also runs onDestroyActionMode, which clears the selection.
        clearContextualOptions();
    }

    @Override
    protected FilteredAdapter createAdapter() {
        SentListAdapter adapter = new SentListAdapter(this, isSentEnabled());
        adapter.setOnSentOptionItemClickListener(new OnSentOptionItemClickListener(this));
        adapter.setOnOutboxOptionItemClickListener(new OnOutboxOptionItemClickListener(this));
        adapter.setListener(this);
        adapter.setItemLongClickListener(this);
        // Uses the saved or last known value, because the outbox loader may not have finished yet.
        adapter.setShowSentTitle(mHasOutboxItem);
        return adapter;
    }

    /**
     * Starts the action mode on the first selection and invalidates it on every change, so
     * onPrepareActionMode refreshes the title and the menu. When the count drops to zero the mode
     * is finished. The host activity must be an AppCompatActivity.
     */
    private void updateContextualOptions() {
        if (mCheckedItemsCount > 0) {
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            mActionMode.invalidate();
        } else {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SentListAdapter getAdapter() {
        return (SentListAdapter) super.getAdapter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOutboxItemClicked(Cursor cursor) {
        // While the action mode is open, a tap adds or removes the row from the selection instead
        // of opening its summary.
        if (mActionMode != null) {
            toggleItemSelection(cursor.getPosition());
        } else {
            DataRecordMetadata metadata = UploadDRsTable.parse(cursor);
            startActivity(FormSummaryActivity.newInstance(getActivity(), metadata.getId(), true));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSentItemClicked(Cursor cursor) {
        // Sent rows cannot join a selection, so taps on them are ignored while the action mode is
        // open.
        if (mActionMode != null) return;

        SentItemMetadata sentItem = SentItemTable.parse(cursor);
        final String serverId = sentItem.getId();
        String sentBoxState = sentItem.getSentboxState();
        final boolean formEditable = sentItem.getEditable();
        // The documents list comes from a JSON column on the sent row and is passed unchanged to
        // the dialog.
        final ArrayList<SentItemResponse.Document> documents = (ArrayList<SentItemResponse.Document>) JsonUtils.fromJson(sentItem.getDocumentsJson(), new TypeToken<ArrayList<SentItemResponse.Document>>(){}.getType());

        // The state is compared without regard to case. "Success" opens the download dialog only
        // when restrictions allow it, "Error" adds the error text, and any other state, null
        // included, offers a refresh dialog.
        if ("Success".equalsIgnoreCase(sentBoxState)) {
            RestrictionSettings restrictionSettings = RestrictionSettings.getInstance(getActivity());
            if (restrictionSettings.isAllowSentItemsDownload()) {
                SentItemDialog sentItemDialog = SentItemDialog.newInstance(serverId, documents, formEditable);
                DialogUtils.showAllowingStateLoss(getChildFragmentManager(), sentItemDialog, "sentItemDialog");
            }
        } else if ("Error".equalsIgnoreCase(sentBoxState)) {
            String errorDetails = sentItem.getErrorMessage();
            SentItemDialog sentItemDialog = SentItemDialog.newInstance(serverId, errorDetails, documents, formEditable);
            DialogUtils.showAllowingStateLoss(getChildFragmentManager(), sentItemDialog, "sentItemDialog");
        } else {
            SentItemRefreshDialog dialog = SentItemRefreshDialog.newInstance();
            DialogUtils.showAllowingStateLoss(getChildFragmentManager(), dialog, "sentItemRefreshDialog");
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        toggleItemSelection(position);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getEmptyText() {
        return getString(isSentEnabled() ? R.string.SentboxEmptyListText : R.string.OutboxEmptyListText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager manager = LoaderManager.getInstance(this);
        // The outbox loaders always run; the sent loaders run only when sent items are enabled,
        // which matches the checks in restartLoaders and updateTags.
        manager.initLoader(LOADER_ID_OUTBOX, null, this);
        manager.initLoader(LOADER_ID_OUTBOX_TAGS, null, this);

        if (isSentEnabled()) {
            manager.initLoader(LOADER_ID_SENT, null, this);
            manager.initLoader(LOADER_ID_SENT_TAGS, null, this);
        }
    }

    public boolean isSentEnabled() {
        // Missing arguments count as disabled.
        return getArguments() != null && getArguments().getBoolean(ARGS_SENT_ITEMS_ENABLED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFilterChanged() {
        super.onFilterChanged();
        restartLoaders();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTagChanged() {
        super.onTagChanged();
        restartLoaders();
    }

    /**
     * Only the row loaders restart; the tag loaders take no selection, so filter and tag changes
     * do not affect them.
     */
    private void restartLoaders() {
        LoaderManager manager = LoaderManager.getInstance(this);
        manager.restartLoader(LOADER_ID_OUTBOX, null, this);
        if (isSentEnabled()) {
            manager.restartLoader(LOADER_ID_SENT, null, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_OUTBOX: {
                StringBuilder selection = new StringBuilder();
                List<String> selectionArgs = new ArrayList<>();
                // The tag clause takes one argument per tag, then the name filter is ANDed on. For
                // example, tags a and b with the filter "inv" give the tag clause + " AND _name
                // LIKE ? " with the arguments [a, b, %inv%].
                if (!mFilterTags.isEmpty()) {
                    selection.append(UploadDRsTable.getOutboxTagsWhereClause(mFilterTags.size()));
                    selectionArgs.addAll(mFilterTags);
                }
                if (getFilter() != null) {
                    selection.append(selection.length() > 0 ? " AND " : "").append("_name").append(" LIKE ").append("? ");
                    selectionArgs.add("%" + getFilter() + "%");
                }
                // An empty selection is passed as null so every row loads; outbox rows sort by
                // name without regard to case.
                return new CursorLoader(
                        getActivity(),
                        UploadDRsTable.CONTENT_URI,
                        null,
                        selection.length() > 0 ? selection.toString() : null,
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        "_name COLLATE NOCASE ASC");
            }

            case LOADER_ID_SENT: {
                StringBuilder selection = new StringBuilder();
                List<String> selectionArgs = new ArrayList<>();
                if (!mFilterTags.isEmpty()) {
                    selection.append(SentItemTable.getSentTagsWhereClause(mFilterTags.size()));
                    selectionArgs.addAll(mFilterTags);
                }
                // Sent rows filter on the column "name" rather than "_name", and the loader sorts
                // them newest lastUpdated first.
                if (getFilter() != null) {
                    selection.append(selection.length() > 0 ? " AND " : "").append("name").append(" LIKE ").append("? ");
                    selectionArgs.add("%" + getFilter() + "%");
                }
                return new CursorLoader(
                        getActivity(),
                        SentItemTable.CONTENT_URI,
                        null,
                        selection.length() > 0 ? selection.toString() : null,
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        "lastUpdated DESC");
            }

            case LOADER_ID_OUTBOX_TAGS: {
                return new CursorLoader(
                        getActivity(),
                        UploadDRsTable.CONTENT_TAGS_URI,
                        null,
                        null,
                        null,
                        null);
            }

            case LOADER_ID_SENT_TAGS: {
                return new CursorLoader(
                        getActivity(),
                        SentItemTable.CONTENT_TAGS_URI,
                        null,
                        null,
                        null,
                        null);
            }

            // Unknown ids fail fast rather than returning a null loader.
            default: throw new IllegalArgumentException("Unknown loader id: " + id);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_OUTBOX: {
                CursorLoader cursorLoader = (CursorLoader) loader;
                // Only an unfiltered result updates mHasOutboxItem, so a filter that matches no
                // outbox rows does not hide the sent title.
                if (LangUtils.isEmpty(cursorLoader.getSelection())) {
                    mHasOutboxItem = data != null && data.getCount() > 0;
                    getAdapter().setShowSentTitle(mHasOutboxItem);
                }
                getAdapter().swapOutboxCursor(data);
                break;
            }

            case LOADER_ID_SENT: getAdapter().swapSentCursor(data); break;
            // Each tag loader stores its cursor and then retries the merge; updateTags does
            // nothing until the cursors it needs are present.
            case LOADER_ID_OUTBOX_TAGS: mOutboxTagsCursor = data; updateTags(); break;
            case LOADER_ID_SENT_TAGS: mSentTagsCursor = data; updateTags(); break;
            default: throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
        // The base class is notified only after the adapter holds the new cursor.
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onViewErrorDetails(String errorDetails) {
        BasicDialog dialog = BasicDialog.newInstance(getString(R.string.Error), errorDetails);
        dialog.show(getChildFragmentManager(), "errorMessageDialog");
    }

    @Override
    public void onDownloadSentItem(String id, String documentId) {
        // Asks for one document of one sent item, both identified by the ids the dialog passes
        // back.
        Request request = new Request.Download();
        request.setIdentifier(id);
        request.setDocumentIdentifier(documentId);
        ApplicationManager.getInstance().processRequest(request);
    }

    @Override
    public void onEditDataRecord(String id) {
        ReconcileRequest.EditSentDataRecord request = new ReconcileRequest.EditSentDataRecord(id);
        ApplicationManager.getInstance().processRequest(request);
    }

    @Override
    public void onRefreshSentItem() {
        // Sends a Reconcile request with no data records attached, unlike the upload action, which
        // attaches the selection.
        ReconcileRequest.Reconcile reconcile = new ReconcileRequest.Reconcile();
        ApplicationManager.getInstance().processRequest(reconcile);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Tells the host activity that the contextual bar is now showing.
        actionMode.getMenuInflater().inflate(R.menu.context_outbox, menu);
        mListener.onActionModeCreated();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The title joins the count and a localized word, for example "3 " plus the selected
        // string. Email shows only when exactly one row is selected, and delete shows only when
        // the alpha feature flag is on.
        actionMode.setTitle(mCheckedItemsCount + " " + getString(R.string.ContextMenuSelected));
        menu.findItem(R.id.email).setVisible(mCheckedItemsCount == 1);
        menu.findItem(R.id.delete).setVisible(mAlphaFeaturesHelper.isEnabled("Device_DeleteOutboxItems"));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The selection is read before the switch; the email case reads it again and takes the
        // first record.
        List<DataRecordMetadata> selectedDataRecords = getSelectedItems();

        switch (menuItem.getItemId()) {
            case R.id.upload:
                ReconcileRequest request = new ReconcileRequest.Reconcile();
                for (DataRecordMetadata dataRecordMetadata : selectedDataRecords) {
                    request.addDataRecordMetadata(dataRecordMetadata);
                }
                ApplicationManager.getInstance().processRequest(request);
                // Upload clears the selection at once. Delete leaves the action mode open until
                // the dialog confirms, and the listener then reads the selection at that moment.
                clearContextualOptions();
                break;

            case R.id.delete:
                OnOptionDeleteConfirmedListener listener = new OnOptionDeleteConfirmedListener(this);
                DialogUtils.show(
                        getChildFragmentManager(),
                        DataRecordDeleteConfirmDialog.newInstance(listener),
                        "deleteDialog");
                break;

            case R.id.email:
                MainActivity activity = (MainActivity) getActivity();
                activity.startEmailRequest(getSelectedItems().get(0), false);
                clearContextualOptions();
                break;
        }

        return true;
    }

    /**
     * Walks positions 0 to count-1 of the outbox cursor and parses every checked one, so checked
     * positions beyond the cursor are ignored. The cursor is left moved, and the outbox cursor
     * must already be loaded.
     */
    private List<DataRecordMetadata> getSelectedItems() {
        List<DataRecordMetadata> dataRecords = new ArrayList<>();
        SentListAdapter adapter = getAdapter();
        Cursor cursor = adapter.getOutboxCursor();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (mCheckedItems.get(i)) {
                cursor.moveToPosition(i);
                DataRecordMetadata dataRecordMetadata = UploadDRsTable.parse(cursor);
                dataRecords.add(dataRecordMetadata);
            }
        }
        return dataRecords;
    }

    private void clearContextualOptions() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs whether the mode ends from code or from the user. It resets all selection state and
        // redraws the rows so their checked look clears.
        mCheckedItemsCount = 0;
        mCheckedItems.clear();
        getAdapter().notifyDataSetChanged();
        mActionMode = null;
        mListener.onActionModeDestroyed();
    }

    @Override
    public void toggleItemSelection(int position) {
        // Flips the stored state and adjusts the count. For example, if only position 4 is
        // checked, toggling 4 drops the count to 0 and updateContextualOptions finishes the mode.
        boolean selected = !isItemSelected(position);
        if (selected) {
            mCheckedItemsCount++;
        } else {
            mCheckedItemsCount--;
        }
        mCheckedItems.put(position, selected);
        getAdapter().notifyDataSetChanged();
        updateContextualOptions();
    }

    @Override
    public boolean isItemSelected(int position) {
        // Positions never toggled read as false.
        return mCheckedItems.get(position);
    }

    private void updateTags() {
        // Without sent items only the outbox tags are shown. Otherwise the method waits for both
        // cursors and concatenates them with MergeCursor, outbox rows first; duplicate tags are
        // not removed here.
        if (!isSentEnabled()) {
            if (mOutboxTagsCursor != null) {
                updateTags(mOutboxTagsCursor);
            }
        } else if (mOutboxTagsCursor != null && mSentTagsCursor != null) {
            Cursor mergedCursor = new MergeCursor(new Cursor[] {mOutboxTagsCursor, mSentTagsCursor});
            updateTags(mergedCursor);
        }
    }

    @Override
    protected String getTagPreferencesKey() {
        return "selected_tag_sent";
    }

    /**
     * Handles swipe options on outbox rows. The weak reference and the isAdded check make a tap
     * after the fragment leaves its host do nothing.
     */
    protected static final class OnOutboxOptionItemClickListener implements SwipeToOptionAdapter.OnOptionItemClickListener<DataRecordMetadata> {
        private WeakReference<SentListFragment> mSentListFragmentWeakReference;

        public OnOutboxOptionItemClickListener(SentListFragment sentListFragment) {
            mSentListFragmentWeakReference = new WeakReference<>(sentListFragment);
        }

        @Override
        public void onOptionItemClicked(DataRecordMetadata metadata, int optionId) {
            SentListFragment outboxListFragment = mSentListFragmentWeakReference.get();
            if (outboxListFragment == null || !outboxListFragment.isAdded()) return;

            // optionId is the id of the swipe option that was tapped: OPTION_ID_DETAILS shows details
            // and OPTION_ID_DELETE deletes after confirmation; other ids do nothing here.
            switch (optionId) {
                // view form details
                case SwipingOptionFactory.OPTION_ID_DETAILS:
                    Context context = outboxListFragment.getActivity();
                    outboxListFragment.startActivity(FormDetailsActivity.makeIntent(context, metadata));
                    break;

                // delete the outbox item after confirmation
                case SwipingOptionFactory.OPTION_ID_DELETE: {
                    FragmentManager manager = outboxListFragment.getChildFragmentManager();
                    // The swiped record is captured now, so the confirmation deletes exactly that
                    // one row whatever the selection holds.
                    DataRecordDeleteConfirmDialog.OnDataRecordDeleteConfirmedListener listener = new OnSwipeOptionDeleteConfirmedListener(outboxListFragment, metadata);
                    DialogUtils.show(manager, DataRecordDeleteConfirmDialog.newInstance(listener), "deleteDialog");
                    break;
                }
            }
        }

    }

    /**
     * Deletes only the record given at construction. It then ends any action mode and redraws the
     * list, and it does nothing if the fragment is gone or detached.
     */
    private static final class OnSwipeOptionDeleteConfirmedListener implements DataRecordDeleteConfirmDialog.OnDataRecordDeleteConfirmedListener {
        private WeakReference<SentListFragment> mSentListFragmentWeakReference;
        private DataRecordMetadata mMetadata;

        OnSwipeOptionDeleteConfirmedListener(SentListFragment sentListFragment, DataRecordMetadata metadata) {
            mSentListFragmentWeakReference = new WeakReference<>(sentListFragment);
            mMetadata = metadata;
        }

        @Override
        public void onDeleteConfirmed() {
            SentListFragment fragment = mSentListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                Request request = new Request.DeleteUploads();
                request.addDataRecordMetadata(mMetadata);
                ApplicationManager.getInstance().processRequest(request);
                fragment.clearContextualOptions();
                fragment.getAdapter().notifyDataSetChanged();
            }
        }

    }

    /**
     * Sent rows handle only the details option; every other option id is ignored.
     */
    protected static final class OnSentOptionItemClickListener implements SwipeToOptionAdapter.OnOptionItemClickListener<SentItemMetadata> {
        private WeakReference<SentListFragment> mSentListFragmentWeakReference;

        OnSentOptionItemClickListener(SentListFragment sentListFragment) {
            mSentListFragmentWeakReference = new WeakReference<>(sentListFragment);
        }

        @Override
        public void onOptionItemClicked(SentItemMetadata metadata, int optionId) {
            SentListFragment outboxListFragment = mSentListFragmentWeakReference.get();
            if (outboxListFragment == null || !outboxListFragment.isAdded()) return;

            switch (optionId) {
                // view form details
                case SwipingOptionFactory.OPTION_ID_DETAILS:
                    Context context = outboxListFragment.getActivity();
                    outboxListFragment.startActivity(FormDetailsActivity.makeIntent(context, metadata));
                    break;
            }
        }

    }

    /**
     * Deletes whatever is selected when the user confirms, not what was selected when the dialog
     * opened, and then ends the action mode.
     */
    private static final class OnOptionDeleteConfirmedListener implements DataRecordDeleteConfirmDialog.OnDataRecordDeleteConfirmedListener {
        private WeakReference<SentListFragment> mSentListFragmentWeakReference;

        OnOptionDeleteConfirmedListener(SentListFragment sentListFragment) {
            mSentListFragmentWeakReference = new WeakReference<>(sentListFragment);
        }

        @Override
        public void onDeleteConfirmed() {
            SentListFragment fragment = mSentListFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                List<DataRecordMetadata> selectedDataRecords = fragment.getSelectedItems();
                Request request = new Request.DeleteUploads();
                for (DataRecordMetadata dataRecordMetadata : selectedDataRecords) {
                    request.addDataRecordMetadata(dataRecordMetadata);
                }
                ApplicationManager.getInstance().processRequest(request);
                fragment.clearContextualOptions();
            }
        }
    }

}
