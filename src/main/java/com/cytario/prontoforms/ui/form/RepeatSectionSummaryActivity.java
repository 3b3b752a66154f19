/*
 * Shows one repeat section of a data record as a horizontally scrollable table. A header list
 * holds the column titles, and a summary list holds one line per row, followed by an add item,
 * footer questions and an optional error. The record is loaded asynchronously by id. Once it
 * arrives, the section is found by path, the header height is measured after layout, and only then
 * do both adapters receive the section. Rows can be dragged to reorder them when not selecting, or
 * picked through an action mode and deleted after confirmation. Section events keep the adapter in
 * step, and Back saves the form before returning the section path.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormEventListener;
import com.cytario.forms.FormListener;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.AbstractAsyncTaskLoader;
import com.cytario.prontoforms.ui.DataRecordFormLoader;
import com.cytario.prontoforms.ui.ErrorDialogFragment;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.views.RepeatHeaderViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatRowViewHolder;
import com.cytario.prontoforms.ui.form.views.RowDeleteWarningDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.event.Level;

public class RepeatSectionSummaryActivity extends AbstractFormActivity implements
        LoaderManager.LoaderCallbacks<DataRecordWrapper>,
        ActionMode.Callback,
        RepeatSectionSummaryAdapter.OnItemClickListener,
        FormEventListener,
        FormListener,
        RowDeleteWarningDialog.Listener,
        ErrorDialogFragment.OnCloseListener {

    /**
     * Extra keys read back in onCreate; the snapshot version is packed by makeIntent but not read
     * in this class.
     */
    private static final String EXTRA_DATARECORD_ID = "prontoforms.intent.extra.DATARECORD_ID";
    private static final String EXTRA_DR_SNAPSHOT_VERSION = "prontoforms.intent.extra.DR_SNAPSHOT_VERSION";
    private static final String EXTRA_SECTION_PATH = "prontoforms.intent.extra.SECTION_PATH";

    /**
     * Same key text as EXTRA_SECTION_PATH, used on the separate result intent built in
     * onBackPressed.
     */
    private static final String RESULT_SECTION_PATH = "prontoforms.intent.extra.SECTION_PATH";

    /**
     * Written only while an action mode is open, so finding it on restore means selection mode
     * must resume.
     */
    private static final String STATE_SELECTED_ITEM_IDS = "prontoforms.selected_item_ids";

    public static Intent makeIntent(Context packageContext, String datarecordId, int snapshotVersion, FormPath sectionPath) {
        Intent intent = new Intent(packageContext, RepeatSectionSummaryActivity.class);
        intent.putExtra(EXTRA_DATARECORD_ID, datarecordId);
        intent.putExtra(EXTRA_DR_SNAPSHOT_VERSION, snapshotVersion);
        intent.putExtra(EXTRA_SECTION_PATH, sectionPath);

        return intent;
    }

    /**
     * Reads the path that onBackPressed put on the result; the result is null if the extra is
     * absent.
     */
    public static FormPath getResultSectionPath(Intent resultIntent) {
        return resultIntent.getParcelableExtra(RESULT_SECTION_PATH);
    }

    /**
     * Loader id, obtained once when the class is initialised.
     */
    private static final int LOADER_FORM = LangUtils.getUniqueNumber();

    private String mDataRecordId;

    private FormPath mSectionPath;

    private View mProgressView;
    private View mSummaryWrapper;
    private RecyclerView mHeaderView;
    private RecyclerView mSummaryView;

    private ActionMode mActionMode;

    private RepeatSectionWrapper mSection;
    private RepeatSectionSummaryAdapter mSummaryAdapter;
    private RepeatSectionHeaderAdapter mHeaderAdapter;

    /**
     * Guard flags that stop the two scroll listeners from bouncing each other's scrollBy back and
     * forth.
     */
    private boolean mHeaderScrolling;
    private boolean mSummaryScrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataRecordId = getIntent().getStringExtra(EXTRA_DATARECORD_ID);
        mSectionPath = getIntent().getParcelableExtra(EXTRA_SECTION_PATH);

        setContentView(R.layout.activity_repeat_section_summary);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        mProgressView = findViewById(R.id.progress);
        mSummaryWrapper = findViewById(R.id.summary_wrapper);
        mHeaderView = (RecyclerView) findViewById(R.id.header_view);
        mHeaderView.setLayoutManager(new HorizontalScrollLayoutManager());
        mSummaryView = (RecyclerView) findViewById(R.id.summary_view);
        mSummaryView.setLayoutManager(new HorizontalScrollLayoutManager());

        // Mirrors horizontal header scrolling onto the summary. Setting mSummaryScrolling first
        // makes the summary listener skip its own echo back to the header; dy is ignored.
        mHeaderView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!mHeaderScrolling) {
                    mSummaryScrolling = true;
                    mSummaryView.scrollBy(dx, 0);
                    mSummaryScrolling = false;
                }
            }
        });

        mSummaryView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!mSummaryScrolling) {
                    mHeaderScrolling = true;
                    mHeaderView.scrollBy(dx, 0);
                    mHeaderScrolling = false;
                }
            }
        });

        mHeaderAdapter = new RepeatSectionHeaderAdapter();
        mHeaderView.setAdapter(mHeaderAdapter);

        mSummaryAdapter = new RepeatSectionSummaryAdapter(this, this);
        mSummaryView.setAdapter(mSummaryAdapter);

        // Restores a selection saved in onSaveInstanceState: the ids go back into the adapter,
        // selection mode is turned on and the action mode is restarted. This runs before the
        // section is loaded.
        if (savedInstanceState != null) {
            ArrayList<String> itemIds = savedInstanceState.getStringArrayList(STATE_SELECTED_ITEM_IDS);
            if (itemIds != null) {
                for (String itemId : itemIds) {
                    mSummaryAdapter.addSelectedItem(itemId);
                }
                mSummaryAdapter.setInSelectionMode(true);
                mActionMode = startSupportActionMode(this);
            }
        }

        // Allows up/down drags only; swipe directions are 0, so onSwiped is never expected to act.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // No drag while selecting, and none for add, footer or error items, so only data
                // rows can be moved.
                if (mSummaryAdapter.isInSelectionMode() || !(viewHolder instanceof RepeatRowViewHolder)) {
                    return 0;
                }
                return super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetViewHolder) {
                // The adapter asks the section to swap; only a successful swap stamps the record
                // as modified. Returning false tells ItemTouchHelper that nothing moved.
                boolean moved = mSummaryAdapter.onItemMoved(viewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
                if (moved) {
                    mDataRecordWrapper.setLastModified(new Date());
                }

                return moved;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Do nothing
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mSummaryView);

        // Starts or reconnects to the form loader; results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(LOADER_FORM, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selection survives recreation only while the action mode is open; otherwise nothing is
        // stored.
        if (mActionMode != null) {
            outState.putStringArrayList(STATE_SELECTED_ITEM_IDS, mSummaryAdapter.getSelectedItems());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repeat_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_enter_select_mode) {
            return super.onOptionsItemSelected(item);
        }

        // The action mode is started before selection mode is turned on; onPrepareActionMode reads
        // only the selected count and the section, not the mode flag.
        mActionMode = startSupportActionMode(this);
        mSummaryAdapter.setInSelectionMode(true);
        return true;
    }

    @Nullable
    @Override
    public ActionMode startSupportActionMode(@NonNull ActionMode.Callback callback) {
        // Invalidating at once makes onPrepareActionMode run, so the title and the delete item
        // match the current selection.
        ActionMode actionMode = super.startSupportActionMode(callback);
        if (actionMode != null) {
            actionMode.invalidate();
        }

        return actionMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getMenuInflater().inflate(R.menu.context_repeat_summary, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int count = mSummaryAdapter.getSelectedItemCount();
        // For example, 3 selected rows give a title of "3 " followed by the localized selected
        // text.
        mode.setTitle(count + " " + getString(R.string.ContextMenuSelected));
        MenuItem deleteMenuItem = menu.findItem(R.id.delete);
        // Delete appears only with at least one selection, a loaded section and a section that
        // allows deletion.
        deleteMenuItem.setVisible(count != 0 && mSection != null && mSection.canDelete());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                // Only opens a confirmation dialog; the rows are removed in onDeleteConfirmed.
                promptDeleteRows();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends. Clearing the selection also turns selection mode off, and
        // the full refresh removes the checked state from every row.
        mActionMode = null;

        mSummaryAdapter.clearSelections();
        mSummaryAdapter.notifyDataSetChanged();
    }

    @Override
    public String getDataRecordId() {
        return mDataRecordId;
    }

    @NonNull
    @Override
    public Loader<DataRecordWrapper> onCreateLoader(int id, Bundle args) {
        // Loads by the record id taken from the launch intent.
        return new DataRecordFormLoader(this, mDataRecordId);
    }

    @Override
    public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper wrapper) {
        super.onLoadFinished(loader, wrapper);

        // A null result means the load failed; the loader's exception is shown in a dialog.
        // Posting to the main looper shows the dialog outside the loader callback, and closing it
        // finishes the activity through onErrorDialogClosed.
        if (wrapper == null) {
            Exception exception = ((AbstractAsyncTaskLoader<DataRecordWrapper>) loader).getException();
            new Handler(Looper.getMainLooper()).post(() -> {
                ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(this, exception);
                errorDialog.show(getSupportFragmentManager(), "formLoadErrorDialog");
            });
            return;
        }

        // Uses mDataRecordWrapper after the superclass handled the load; the cast assumes the path
        // names a repeat section.
        mSection = (RepeatSectionWrapper) mDataRecordWrapper.findSectionWrapper(mSectionPath);

        // Rebuilds the menus now that mSection exists, so the delete visibility can consult
        // canDelete.
        supportInvalidateOptionsMenu();

        // Deferred until layout so mHeaderView has a measured width. The listener removes itself,
        // so the sizing runs once per load.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int leftMargin = getResources().getDimensionPixelSize(R.dimen.question_separator_margin);
                int rightMargin = getResources().getDimensionPixelSize(R.dimen.question_separator_margin);
                // Takes the wider of the section's full width plus both margins and the header's
                // own width. For example, 900 plus 16 plus 16 gives 932, but a 1080 wide view
                // gives 1080.
                int availableWidth = Math.max(mSection.getFullWidth() + leftMargin + rightMargin, mHeaderView.getMeasuredWidth());

                // A throwaway header holder is bound to the section layout and measured without
                // limits, to learn its natural height. The header list is then fixed to that
                // height.
                RepeatHeaderViewHolder dummyHolder = RepeatHeaderViewHolder.newInstance(mHeaderView, mSection, availableWidth);

                dummyHolder.bind(mSection.getSection().getLayout());

                dummyHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
                params.height = dummyHolder.itemView.getMeasuredHeight();
                mHeaderView.setLayoutParams(params);

                // Adapters get the section only after the header is sized, so rows appear under a
                // correctly sized header.
                mHeaderAdapter.updateSection(mSection);
                mSummaryAdapter.updateSection(mSection);
            }
        });

        ViewUtils.crossFade(mSummaryWrapper, mProgressView);
    }

    @Override
    public void onLoaderReset(Loader<DataRecordWrapper> loader) {
        super.onLoaderReset(loader);
        ViewUtils.crossFade(mSummaryWrapper, mProgressView);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish right away. The result carrying the section path is set and the
        // activity closes only in the save callback, after the form is saved.
        LogUtils.log(RepeatSectionSummaryActivity.class, Level.INFO, "Save form before finishing repeat summary");
        mAutoSaveManager.saveForm(this, () -> {
            Intent intent = new Intent();
            intent.putExtra(RESULT_SECTION_PATH, mSectionPath);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onItemClicked() {
        // Called by the adapter after each selection toggle.
        updateActionMode();
    }

    private void updateActionMode() {
        // Outside selection mode, any open action mode is closed. Inside it, a mode is started if
        // none exists, otherwise refreshed so the count and delete item update.
        if (!mSummaryAdapter.isInSelectionMode()) {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        } else if (mActionMode == null) {
            mActionMode = startSupportActionMode(this);
        } else {
            mActionMode.invalidate();
        }
    }

    private void promptDeleteRows() {
        RowDeleteWarningDialog.newInstance(R.string.repeat_row_delete_selected_warning_message)
                .show(getSupportFragmentManager(), RowDeleteWarningDialog.class.getSimpleName());
    }

    @Override
    public void onDeleteConfirmed() {
        // deleteSelectedRows also leaves selection mode, so the following updateActionMode closes
        // the action mode.
        LogUtils.log(RepeatSectionSummaryActivity.class, Level.INFO, "User Action: Delete selected rows");
        deleteSelectedRows();
        updateActionMode();
    }

    private void deleteSelectedRows() {
        // One entry is added per selected id, whatever removeRow returns. The list size therefore
        // equals the selection count, and it is empty only when nothing was selected.
        List<Object> deletedRows = new ArrayList<>();
        List<String> selectedRowIds = mSummaryAdapter.getSelectedItems();
        for (String selectedRowId : selectedRowIds) {
            deletedRows.add(mSection.removeRow(selectedRowId));
        }

        Level level = Level.INFO;
        String logMessage;

        if (!deletedRows.isEmpty()) {
            logMessage = "Successfully deleted repeat rows count: " + deletedRows.size();
        } else {
            logMessage = "Something went wrong when deleting repeat row";
        }

        LogUtils.log(RepeatSectionSummaryActivity.class, level, logMessage);

        // Clears the ids and turns selection mode off, which updateActionMode relies on.
        mSummaryAdapter.clearSelections();
    }

    @Override
    protected void registerFormListeners() {
        super.registerFormListeners();
        // Registration happens only once a record exists; this activity becomes the form listener
        // and an event listener.
        if (mDataRecordWrapper != null) {
            mDataRecordWrapper.setFormListener(this);
            mDataRecordWrapper.registerEventListener(this);
        }
    }

    @Override
    protected void unregisterFormListeners() {
        // Unregisters in reverse order, before the superclass teardown.
        if (mDataRecordWrapper != null) {
            mDataRecordWrapper.setFormListener(null);
            mDataRecordWrapper.unregisterEventListener(this);
        }
        super.unregisterFormListeners();
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {

    }

    @Override
    public void onPageEvent(PageEvent event) {

    }

    @Override
    public void onSectionEvent(SectionEvent event) {
        // Events for other sections are ignored; the match is on the id of the last entry of this
        // screen's path.
        if (!TextUtils.equals(event.getSection().getSectionId(), mSectionPath.getLastEntry().getSectionId())) {
            return;
        }

        // Row changes are forwarded by index so that only the affected items and the shifted
        // footer and error items rebind. A change to whether the section is ignored rebinds
        // everything.
        switch (event.getAction()) {
            case ROW_ADDED:
                mSummaryAdapter.notifyRowAdded(event.getIndex());
                break;
            case ROW_REMOVED:
                mSummaryAdapter.notifyRowRemoved(event.getIndex());
                break;
            case ROWS_REMOVED:
                mSummaryAdapter.notifyRowsRemoved(event.getIndex(), event.getItemsCount());
                break;
            case SECTION_IGNORED_CHANGED:
                mSummaryAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFormError(PresentableError error) {

    }

    @Override
    public void onRouterRepeatMessage(String selectedRowId) {

    }

    @Override
    public void onFormValidationError(PageWrapper pageWithError) {

    }

    @Override
    public void onPageListChanged() {

    }

    @Override
    public void onErrorDialogClosed() {
        // Reached after the load-error dialog closes; there is nothing to show without a record.
        finish();
    }

    @Override
    public void onErrorChanged() {

    }
}
