/*
 * Loads data-source rows off the main thread, using the lookup metadata and row list given at
 * construction.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;

import com.cytario.forms.DataSourceRow;
import com.cytario.forms.LookupMetadata;
import com.cytario.forms.manage.ApplicationStore;

import java.util.List;

public class DataSourceRowsLoader extends AbstractAsyncTaskLoader<List<DataSourceRow>> {
    private LookupMetadata mMetadata;
    private List<DataSourceRow> mDataSourceRows;

    public DataSourceRowsLoader(Context context, LookupMetadata metadata, List<DataSourceRow> dataSourceRows) {
        super(context);
        mMetadata = metadata;
        mDataSourceRows = dataSourceRows;
    }

    @Override
    public final List<DataSourceRow> loadInBackground() {
        // The metadata's data-source id selects the database helper, which then receives both the
        // metadata and the row list for its query.
        return ApplicationStore.getInstance().getDataSourceOpenHelper(mMetadata.getDataSourceId()).queryDataSourceRows(mMetadata, mDataSourceRows);
    }
}
