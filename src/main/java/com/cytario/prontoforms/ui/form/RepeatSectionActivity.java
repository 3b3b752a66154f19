/*
 * Reads the record id, row path and new-row flag from the intent, adds or reuses the RowFragment,
 * and loads the record with DataRecordFormLoader. On load it finds the section and row, adding the
 * row when it is missing, and passes it to the fragment. A non-null mRow means a row is ready, and
 * Done, back and page navigation check it first. Saving and discarding go through mAutoSaveManager
 * and end in finishWithResult, which always returns the row path. As FormListener it forwards
 * page-list changes and validation errors to the fragment.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormListener;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.AbstractAsyncTaskLoader;
import com.cytario.prontoforms.ui.DataRecordFormLoader;
import com.cytario.prontoforms.ui.ErrorDialogFragment;
import com.cytario.prontoforms.ui.RowFragment;
import com.cytario.prontoforms.ui.form.views.RowExitWarningDialog;

import java.util.Date;

import org.slf4j.event.Level;

/**
 * Adds or edits one row of a repeat section. The row's pages are shown by a RowFragment; Done
 * validates the row and saves the record, and the caller then reloads the section's rows from the
 * saved record. Back asks whether to save or discard the row.
 */
public class RepeatSectionActivity extends AbstractFormActivity implements
        OnChangePageListener,
        FormListener,
        RowExitWarningDialog.Listener,
        ErrorDialogFragment.OnCloseListener {

    private static final String EXTRA_DATARECORD_ID = "prontoforms.intent.extra.DATARECORD_ID";
    private static final String EXTRA_DR_SNAPSHOT_VERSION = "prontoforms.intent.extra.DR_SNAPSHOT_VERSION";
    private static final String EXTRA_ROW_PATH = "prontoforms.intent.extra.ROW_PATH";
    /**
     * Decides what discarding does: a new row is removed, while an existing row only loses its
     * unsaved edits.
     */
    private static final String EXTRA_NEW_ROW = "prontoforms.intent.extra.NEW_ROW";

    /**
     * Every result carries the row path, so the caller knows which row was handled.
     */
    private static final String RESULT_ROW_PATH = "prontoforms.intent.extra.ROW_PATH";

    private static final String TAG_ROW_FRAGMENT = "rowFragment";

    private static final int LOADER_FORM = LangUtils.getUniqueNumber();

    public static Intent makeAddIntent(Context context, String dataRecordId, int snapshotVersion, FormPath rowPath) {
        return makeIntent(context, dataRecordId, snapshotVersion, rowPath, true);
    }

    public static Intent makeEditIntent(Context context, String dataRecordId, int snapshotVersion, FormPath rowPath) {
        return makeIntent(context, dataRecordId, snapshotVersion, rowPath, false);
    }

    private static Intent makeIntent(Context context, String dataRecordId, int snapshotVersion, FormPath rowPath, boolean newRow) {
        Intent intent = new Intent(context, RepeatSectionActivity.class);
        intent.putExtra(EXTRA_DATARECORD_ID, dataRecordId);
        intent.putExtra(EXTRA_DR_SNAPSHOT_VERSION, snapshotVersion);
        intent.putExtra(EXTRA_ROW_PATH, rowPath);
        intent.putExtra(EXTRA_NEW_ROW, newRow);
        return intent;
    }

    /**
     * Returns null when the result has no data.
     */
    public static FormPath getResultRowPath(Intent resultIntent) {
        return resultIntent != null ? resultIntent.getParcelableExtra(RESULT_ROW_PATH) : null;
    }

    private String mDataRecordId;
    private FormPath mRowPath;
    private boolean mNewRow;
    private RepeatSectionWrapper mSection;
    private RowWrapper mRow;
    private RowFragment mRowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataRecordId = getIntent().getStringExtra(EXTRA_DATARECORD_ID);
        mRowPath = getIntent().getParcelableExtra(EXTRA_ROW_PATH);
        mNewRow = getIntent().getBooleanExtra(EXTRA_NEW_ROW, false);

        setContentView(R.layout.activity_repeat_section);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager restores the fragment under this tag, so it is
        // reused rather than added again.
        mRowFragment = (RowFragment) getSupportFragmentManager().findFragmentByTag(TAG_ROW_FRAGMENT);
        if (mRowFragment == null) {
            mRowFragment = RowFragment.newInstance();
            // commitNow attaches the fragment before the loader starts, so onRowLoaded always has
            // a fragment to call.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.row_container, mRowFragment, TAG_ROW_FRAGMENT)
                    .commitNow();
        }

        LoaderManager.getInstance(this).initLoader(LOADER_FORM, null, this);
    }

    @Override
    public String getDataRecordId() {
        return mDataRecordId;
    }

    @NonNull
    @Override
    public Loader<DataRecordWrapper> onCreateLoader(int id, Bundle args) {
        return new DataRecordFormLoader(this, mDataRecordId);
    }

    @Override
    public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper wrapper) {
        super.onLoadFinished(loader, wrapper);

        // A null record means the load failed. The dialog is posted rather than shown inside
        // onLoadFinished, and closing it finishes the activity.
        if (wrapper == null) {
            Exception exception = ((AbstractAsyncTaskLoader<DataRecordWrapper>) loader).getException();
            new Handler(Looper.getMainLooper()).post(() ->
                    ErrorDialogFragment.newInstance(this, exception)
                            .show(getSupportFragmentManager(), "formLoadErrorDialog"));
            return;
        }

        mSection = (RepeatSectionWrapper) wrapper.findSectionWrapper(mRowPath);
        // The last path entry's row id is used both to look up the row and to create it, so a new
        // row gets the id the caller put in the path.
        String rowId = mRowPath.getLastEntry().getRowId();
        mRow = mSection.getRow(rowId);
        // The loader keeps its record across recreation, so the new row is added only once.
        if (mRow == null) {
            try {
                mRow = mSection.addNewRow(true, true, rowId, null);
            } catch (Exception e) {
                LogUtils.log(RepeatSectionActivity.class, Level.ERROR, "Failed adding repeat row", e);
                // After a failed add, mRow stays null, so Done stays disabled and back only
                // cancels.
                ErrorDialogFragment.newInstance(this, e).show(getSupportFragmentManager(), "rowLoadErrorDialog");
                return;
            }
        }

        setTitle(mSection.getSection().getLabel());
        // Shows the row and enables Done through onPrepareOptionsMenu.
        mRowFragment.onRowLoaded(mRow);
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<DataRecordWrapper> loader) {
        super.onLoaderReset(loader);
        // Clearing these makes every mRow check treat the row as not loaded.
        mRow = null;
        mSection = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repeat_section, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_done_row).setEnabled(mRow != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done_row) {
            saveRow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before the row loads, or in a section that can't be edited, back cancels without asking.
        if (mRow == null || !mSection.canEdit()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            return;
        }
        RowExitWarningDialog.newInstance().show(getSupportFragmentManager(), RowExitWarningDialog.class.getSimpleName());
    }

    @Override
    public void onExitSaveRow() {
        saveRow();
    }

    /**
     * A new row is removed and the record saved without it; edits of an existing row are dropped
     * with the loaded record, so they are not saved when the screen stops.
     */
    @Override
    public void onExitDiscardRow() {
        LogUtils.log(RepeatSectionActivity.class, Level.INFO, "User Action: Discard repeat row");
        // The new row is removed and the record saved without it. RESULT_OK lets the caller reload
        // the section's rows.
        if (mNewRow && mRow != null) {
            mSection.removeRow(mRow.getRowId());
            mDataRecordWrapper.setLastModified(new Date());
            mAutoSaveManager.saveForm(this, () -> finishWithResult(RESULT_OK));
        } else {
            // Destroying the loader drops the in-memory record that holds the edits.
            LoaderManager.getInstance(this).destroyLoader(LOADER_FORM);
            finishWithResult(RESULT_CANCELED);
        }
    }

    private void saveRow() {
        if (mRow == null) {
            return;
        }
        // On failure, the first visible page that fails validation is shown; break stops the
        // search at that page.
        if (!mRow.validateAndNotify()) {
            for (PageWrapper page : mRow.getVisiblePages()) {
                if (!page.validate()) {
                    mRowFragment.setCurrentPage(page, false);
                    break;
                }
            }
            return;
        }
        LogUtils.log(RepeatSectionActivity.class, Level.INFO, "Save form before finishing repeat row");
        // Finishing waits for the save callback, so the caller reloads rows only after the record
        // is written.
        mAutoSaveManager.saveForm(this, () -> finishWithResult(RESULT_OK));
    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_ROW_PATH, mRowPath);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Called by the RowFragment when a page is selected: stamps the row's geo stamp questions and
     * saves the record.
     */
    public void saveForm(PageWrapper page) {
        // Geo stamps are updated only once the row is loaded, but the record is saved either way.
        if (mRow != null) {
            updateGeoStamps(mRow.getGeoStampQuestions());
        }
        mAutoSaveManager.saveForm(this);
    }

    @Override
    public void onNextPage() {
        // The fragment moves forward only when the current page passes validation.
        if (mRow != null && mRow.validateCurrentPageAndNotify()) {
            mRowFragment.onNextPage();
        }
    }

    @Override
    public void onPreviousPage() {
        mRowFragment.onPreviousPage();
    }

    @Override
    protected void registerFormListeners() {
        super.registerFormListeners();
        if (mDataRecordWrapper != null) {
            // Registered only when a record exists; unregistering clears it before the base class
            // does its own cleanup.
            mDataRecordWrapper.setFormListener(this);
        }
    }

    @Override
    protected void unregisterFormListeners() {
        if (mDataRecordWrapper != null) {
            mDataRecordWrapper.setFormListener(null);
        }
        super.unregisterFormListeners();
    }

    @Override
    public void onPageListChanged() {
        // Before the row loads the fragment has no pages to refresh.
        if (mRow != null) {
            mRowFragment.onPageListChanged();
        }
    }

    @Override
    public void onErrorChanged() {
    }

    @Override
    public void onFormValidationError(PageWrapper page) {
        mRowFragment.setCurrentPage(page, false);
    }

    @Override
    public void onFormError(PresentableError error) {
    }

    @Override
    public void onErrorDialogClosed() {
        // Finishing here without setting a result returns RESULT_CANCELED, the activity default.
        finish();
    }
}
