/*
 * Builds the form wrapper for a data record found by its dispatched id and loads the given Uri
 * data into it, as the loader's result. A failure at either step is logged, kept in the inherited
 * mException field and returned as null, so a null result means the load failed.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.net.Uri;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class DataRecordDispatchedIdFormLoader extends AbstractAsyncTaskLoader<DataRecordWrapper> {

    private final String mDispatchedDataRecordId;
    private final Uri mData;

    public DataRecordDispatchedIdFormLoader(final Context context, final String dispatchedDataRecordId, final Uri data) {
        super(context);

        this.mDispatchedDataRecordId = dispatchedDataRecordId;
        this.mData = data;
    }

    @Override
    public DataRecordWrapper loadInBackground() {
        try {
            DataRecordWrapper dataRecordWrapper = ApplicationStore.getInstance().createDataRecordWrapperByDispatchedId(mDispatchedDataRecordId);
            // Runs only after the wrapper was created; if this throws, the wrapper is dropped and
            // null is returned.
            dataRecordWrapper.loadUriData(mData);
            return dataRecordWrapper;
        } catch (Exception e) {
            LogUtils.log(DataRecordDispatchedIdFormLoader.class, Level.ERROR, "Failed to load form", e);
            mException = e;
            return null;
        }
    }

}
