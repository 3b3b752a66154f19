/*
 * Loads a data record wrapper by client id on a background loader thread and fills it with data
 * from a URI.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.net.Uri;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class DataRecordClientIdFormLoader extends AbstractAsyncTaskLoader<DataRecordWrapper> {

    private final String mClientDataRecordId;
    private final Uri mData;

    public DataRecordClientIdFormLoader(Context context, String clientDataRecordId, Uri data) {
        super(context);
        mClientDataRecordId = clientDataRecordId;
        mData = data;
    }

    @Override
    public DataRecordWrapper loadInBackground() {

        // Any exception while creating the record or loading its URI data is logged and kept in
        // mException. The loader then returns null, so a null result always comes with the
        // exception in mException.
        try {
            final ApplicationStore store = ApplicationStore.getInstance();
            final DataRecordWrapper dataRecord = store.createDataRecordWrapperByClientId(mClientDataRecordId);

            dataRecord.loadUriData(mData);
            return dataRecord;
        }
        catch (Exception ex) {
            LogUtils.log(DataRecordClientIdFormLoader.class, Level.ERROR,"Failed to load form", ex);
            mException = ex;
        }

        return null;
    }
}
