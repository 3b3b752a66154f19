/*
 * Loader that builds the form wrapper for a data record found by its own id and loads an optional
 * Uri into it. Errors are logged, stored in the inherited mException field and reported as a null
 * result.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.net.Uri;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class DataRecordFormLoader extends AbstractAsyncTaskLoader<DataRecordWrapper> {

    private final String mDataRecordId;
    private final Uri mData;

    public DataRecordFormLoader(final Context context, final String dataRecordId) {
        // Passes a null Uri, which loadInBackground still hands to loadUriData.
        this(context, dataRecordId, null);
    }

    public DataRecordFormLoader(final Context context, final String dataRecordId, final Uri data) {
        super(context);

        this.mDataRecordId = dataRecordId;
        this.mData = data;
    }

    @Override
    public DataRecordWrapper loadInBackground() {
        try {
            final DataRecordWrapper dataRecordWrapper = ApplicationStore.getInstance().createDataRecordWrapperById(mDataRecordId);
            dataRecordWrapper.loadUriData(mData);
            return dataRecordWrapper;
        } catch (final Exception e) {
            LogUtils.log(DataRecordFormLoader.class, Level.ERROR, "Failed to load form", e);
            mException = e;
            return null;
        }
    }

}
