/*
 * Loader that fetches a single data record by id from the application store; any exception is
 * logged, stored in the inherited mException field and turned into a null result.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;

import com.cytario.forms.DataRecord;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class DataRecordLoader extends AbstractAsyncTaskLoader<DataRecord> {

    private final String mDataRecordId;

    public DataRecordLoader(final Context context, final String dataRecordId) {
        super(context);

        mDataRecordId = dataRecordId;
    }

    @Override
    public DataRecord loadInBackground() {
        try {
            // The store's result is returned unchanged, with no check made here.
            return ApplicationStore.getInstance().getDataRecord(mDataRecordId);
        } catch (final Exception e) {
            LogUtils.log(DataRecordLoader.class, Level.ERROR, "Failed to load data record", e);
            mException = e;
            return null;
        }
    }

}
