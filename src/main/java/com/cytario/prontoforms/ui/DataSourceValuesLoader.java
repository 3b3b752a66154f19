/*
 * Loads, in the background, a cursor over all rows matching the query parameters, and records any
 * column that the query reports as missing.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.cytario.forms.LookupMetadata;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.DataSourceQueryParams;

public class DataSourceValuesLoader extends CursorLoader {

    private LookupMetadata mLookupMetadata;
    private DataSourceQueryParams mParams;
    /**
     * Stays null until the query callback reports a column; it is written during the background
     * load, so read it after loading finishes.
     */
    private String mMissingColumn;

    public DataSourceValuesLoader(Context context, DataSourceQueryParams params, LookupMetadata lookupMetadata) {
        super(context);
        mParams = params;
        mLookupMetadata = lookupMetadata;
    }

    @Override
    protected Cursor onLoadInBackground() {
        // The helper is chosen by the data-source id in the params, not by the one in the lookup
        // metadata.
        return ApplicationStore.getInstance().getDataSourceOpenHelper(mParams.getDataSourceId()).queryAll(mParams, mLookupMetadata, column -> mMissingColumn = column);
    }

    public String getMissingColumn() {
        return mMissingColumn;
    }
}
