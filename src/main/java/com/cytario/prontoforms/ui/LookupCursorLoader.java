/*
 * Background loader that queries a lookup's data source and returns the cursor, remembering any
 * missing column that the query reports.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.cytario.forms.LookupMetadata;
import com.cytario.forms.manage.ApplicationStore;

/**
 * A Simple CursorLoader which will query the database for the requested dataSource
 */
public class LookupCursorLoader extends CursorLoader {
    private LookupMetadata mMetadata;
    private String mMissingColumn;

    public LookupCursorLoader(Context context, LookupMetadata metadata) {
        super(context);
        mMetadata = metadata;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor;
        // The helper is chosen by the metadata's data source ID. The callback records a reported
        // missing column name; it stays null if nothing is reported.
        cursor = ApplicationStore.getInstance().getDataSourceOpenHelper(mMetadata.getDataSourceId())
                .queryDataSource(mMetadata, s -> mMissingColumn = s);
        if (cursor != null) {
            // Calling getCount runs the query on the loader's background thread instead of later
            // on the UI thread.
            cursor.getCount();
        }
        return cursor;
    }

    public String getMissingColumn() {
        return mMissingColumn;
    }

}
