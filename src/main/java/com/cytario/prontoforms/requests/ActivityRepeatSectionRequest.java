/*
 * Opens the repeat-section row screen to add or edit one row. When that screen returns, the data
 * record is reloaded and the section's rows are copied into the wrapper held here. launch stores
 * the row path in the options bundle and passes no question path. onLaunch chooses the edit intent
 * when the section already holds the row's id, and the add intent otherwise. onResult restarts a
 * loader with DataRecordLoaderCallback, which ActivityRepeatSummaryRequest also uses; the callback
 * shows an error dialog on failure and replaces the section's rows on success.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.Row;
import com.cytario.prontoforms.api.models.datarecords.Section;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.AbstractAsyncTaskLoader;
import com.cytario.prontoforms.ui.DataRecordLoader;
import com.cytario.prontoforms.ui.ErrorDialogFragment;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.RepeatSectionActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.event.Level;

/**
 * Launches the screen to add or edit a row in a repeat section.
 */
public class ActivityRepeatSectionRequest extends AbstractRequest {
    /**
     * Bundle key that launch writes and onLaunch reads.
     */
    private static final String ARGUMENT_ROW_PATH = "rowPath";

    /**
     * Unique for each request instance, so restartLoader here doesn't replace a loader that
     * another request started.
     */
    private final int mSectionLoaderId = LangUtils.getUniqueNumber();


    private ActivityRepeatSectionRequest(@NonNull AbstractFormActivity formActivity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(formActivity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return ActivityRepeatSectionRequest::new;
    }

    public static void launch(@NonNull AbstractFormActivity formActivity, @NonNull FormPath sectionPath) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_ROW_PATH, sectionPath);
        // The question path is null because the request targets a section row, not a question.
        formActivity.launchRequest(null, REQUEST_ACTIVITY_REPEAT_SECTION, bundle);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper questionWrapper, @NonNull Bundle options) {
        String dataRecordId = getDataRecordWrapper().getDataRecordMetadata().getId();
        int snapshotVersion = getDataRecordWrapper().getDataRecordMetadata().getSnapshotVersion();
        FormPath rowPath = options.getParcelable(ARGUMENT_ROW_PATH);
        LogUtils.log(ActivityRepeatSectionRequest.class, Level.INFO, "Launch section - DR ID: " + dataRecordId + ", Path: " + rowPath);
        // Without a row path or a last entry there is no row to open, so nothing is launched.
        if(rowPath == null  || rowPath.getLastEntry() == null){
            return;
        }
        // The cast assumes the path leads to a repeat section. The row id of the path's last entry
        // decides between edit and add.
        boolean isEditRow = ((RepeatSectionWrapper) getDataRecordWrapper().findSectionWrapper(rowPath)).containsRow(rowPath.getLastEntry().getRowId());
        Intent launchIntent = isEditRow?
                RepeatSectionActivity.makeEditIntent(getActivity(), dataRecordId, snapshotVersion, rowPath) :
                RepeatSectionActivity.makeAddIntent(getActivity(), dataRecordId, snapshotVersion, rowPath);

        addInMemoryExtras(launchIntent);

        getActivity().startActivityForResult(launchIntent, REQUEST_ACTIVITY_REPEAT_SECTION);
    }

    @Override
    public void onResult(@NonNull QuestionWrapper questionWrapper, int resultCode, @Nullable Intent data) {
        // Every result other than RESULT_CANCELED triggers a reload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        FormPath rowPath = RepeatSectionActivity.getResultRowPath(data);
        LoaderManager loaderManager = LoaderManager.getInstance(getActivity());
        // restartLoader drops any earlier loader under this id, so each result starts a fresh load
        // with the row path that came back.
        loaderManager.restartLoader(mSectionLoaderId, null, new DataRecordLoaderCallback(getActivity(), getDataRecordWrapper(), rowPath));
    }

    /**
     * Shared loader callback: it reloads the data record and copies the section at mSectionPath
     * from it into mDataRecordWrapper.
     */
    static class DataRecordLoaderCallback implements LoaderManager.LoaderCallbacks<DataRecord> {
        private AbstractFormActivity mActivity;
        private DataRecordWrapper mDataRecordWrapper;
        private FormPath mSectionPath;

        DataRecordLoaderCallback(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper, @NonNull FormPath sectionPath) {
            mActivity = activity;
            mDataRecordWrapper = dataRecordWrapper;
            mSectionPath = sectionPath;
        }

        @NotNull
        @Override
        public Loader<DataRecord> onCreateLoader(int id, @Nullable Bundle args) {
            // The id and args are ignored; the record is always loaded by the activity's current
            // data record id.
            return new DataRecordLoader(mActivity, mActivity.getDataRecordId());
        }

        @Override
        public void onLoadFinished(@NotNull Loader<DataRecord> loader, DataRecord dataRecord) {
            // A null record means the load failed. The loader's exception is shown in a dialog
            // posted to the main thread, and the loader is left registered.
            if (dataRecord == null) {
                final Exception exception = ((AbstractAsyncTaskLoader) loader).getException();
                new Handler(Looper.getMainLooper()).post(() -> {
                    ErrorDialogFragment.newInstance(mActivity, exception)
                            .show(mActivity.getSupportFragmentManager(), "repeatSectionLoadErrorDialog");
                });
                return;
            }
            // The loader is destroyed only after a successful load, before the rows are applied.
            LoaderManager.getInstance(mActivity).destroyLoader(loader.getId());

            try {
                // On these exceptions only a log entry is made and the wrapper keeps its old rows;
                // the IllegalStateException from onNewSection isn't caught here.
                onNewSection(dataRecord);
            } catch (FormLoadException | QuestionNotFoundException e) {
                LogUtils.log(ActivityRepeatSectionRequest.class, Level.ERROR, "Failed loading row", e);
            }
        }

        @Override
        public void onLoaderReset(@NotNull Loader<DataRecord> loader) {
            // do nothing
        }

        /**
         * The wrapper section and the freshly loaded section are found by the same path, and the
         * wrapper's rows are replaced wholesale by the loaded ones.
         */
        private void onNewSection(DataRecord dataRecord) throws FormLoadException, QuestionNotFoundException {
            RepeatSectionWrapper sectionWrapper = (RepeatSectionWrapper) mDataRecordWrapper.findSectionWrapper(mSectionPath);
            Section section = dataRecord.findSection(mSectionPath);
            if (section == null) {
                throw new IllegalStateException("New section is not found based on path");
            }
            List<Row> newRows = section.getRows();
            // A null row list is logged as N/A and passed unchanged to replaceRows.
            LogUtils.log(ActivityRepeatSectionRequest.class, Level.INFO, String.format("Adding repeat section with %s rows", newRows != null ? newRows.size() : "N/A"));
            mDataRecordWrapper.replaceRows(sectionWrapper, newRows);
        }
    }

}
