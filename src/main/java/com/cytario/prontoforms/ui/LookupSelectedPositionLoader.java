package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.cytario.forms.LookupMetadata;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.DataSourceQueryParams;

/**
 * A Simple Loader which will query the database for a lookupRow.
 * This is used in a paged lookup to return the cursor position of a row.
 */
public class LookupSelectedPositionLoader extends CursorLoader {
    private LookupMetadata mMetadata;
    private String mSelectedId;
    private DataSourceQueryParams mParams;

    public LookupSelectedPositionLoader(Context context, LookupMetadata metadata, String selectedId, DataSourceQueryParams params) {
        super(context);
        mMetadata = metadata;
        mParams = params;
        mSelectedId = selectedId;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        // The helper is chosen from the params' data source id, not from the metadata.
        cursor = ApplicationStore.getInstance().getDataSourceOpenHelper(mParams.getDataSourceId())
                .queryLookupRowPosition(mMetadata, mParams, mSelectedId);
        // Counting forces the position query to run here, off the UI thread.
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

}
