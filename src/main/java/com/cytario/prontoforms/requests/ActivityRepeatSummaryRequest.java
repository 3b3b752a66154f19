/*
 * Opens the summary screen for a repeat section and reloads the data record when that screen
 * returns. launch stores the section path in the options bundle. onLaunch builds the summary
 * intent from the record id, snapshot version and section path. onResult reuses
 * ActivityRepeatSectionRequest's DataRecordLoaderCallback to replace the section's rows with those
 * from the reloaded record.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.RepeatSectionSummaryActivity;

import org.slf4j.event.Level;

/**
 * Launches summary screen for the repeat section.
 */
public class ActivityRepeatSummaryRequest extends AbstractRequest {
    /**
     * Bundle key that launch writes and onLaunch reads.
     */
    private static final String ARGUMENT_SECTION_PATH = "sectionPath";
    /**
     * Unique for each instance, so this request's reload doesn't replace another request's loader.
     */
    private final int mSectionLoaderId = LangUtils.getUniqueNumber();


    public static RequestFactory createFactory() {
        return ActivityRepeatSummaryRequest::new;
    }

    public static void launch(@NonNull AbstractFormActivity formActivity, @NonNull FormPath sectionPath) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_SECTION_PATH, sectionPath);
        formActivity.launchRequest(null, REQUEST_ACTIVITY_REPEAT_SUMMARY, bundle);
    }

    private ActivityRepeatSummaryRequest(@NonNull AbstractFormActivity formActivity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(formActivity, dataRecordWrapper);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper questionWrapper, @NonNull Bundle options) {
        String dataRecordId = getDataRecordWrapper().getDataRecordMetadata().getId();
        int snapshotVersion = getDataRecordWrapper().getDataRecordMetadata().getSnapshotVersion();
        // Unlike the row request, a null path isn't checked for and is passed on to the intent.
        FormPath sectionPath = options.getParcelable(ARGUMENT_SECTION_PATH);
        LogUtils.log(ActivityRepeatSummaryRequest.class, Level.INFO, "Launch repeat section summary - DR ID: " + dataRecordId + ", PathHolder: " + sectionPath);

        Intent launchIntent = RepeatSectionSummaryActivity.makeIntent(getActivity(), dataRecordId, snapshotVersion, sectionPath);
        addInMemoryExtras(launchIntent);

        getActivity().startActivityForResult(launchIntent, REQUEST_ACTIVITY_REPEAT_SUMMARY);
    }

    @Override
    public void onResult(@NonNull QuestionWrapper questionWrapper, int resultCode, @Nullable Intent data) {
        // The result code is never checked, so the section is reloaded even after a cancel; the
        // path comes from the returned intent.
        FormPath sectionPath = RepeatSectionSummaryActivity.getResultSectionPath(data);
        LoaderManager loaderManager = LoaderManager.getInstance(getActivity());
        loaderManager.restartLoader(mSectionLoaderId, null, new ActivityRepeatSectionRequest.DataRecordLoaderCallback(getActivity(), getDataRecordWrapper(), sectionPath));
    }
}
