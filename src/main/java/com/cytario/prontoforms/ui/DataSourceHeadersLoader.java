/*
 * Loads the column headers of one data source in the background. It queries that source's database
 * helper and turns each cursor row into a DataSourceHeader, whose metadata is parsed from the
 * header's name. The result is a list in cursor order, or null when the query gives no cursor.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;

import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.DataSourceMetadataUtils;

import java.util.ArrayList;
import java.util.List;

public class DataSourceHeadersLoader extends AbstractAsyncTaskLoader<List<DataSourceHeader>> {

    private String mDataSourceId;

    public DataSourceHeadersLoader(Context context, String dataSourceId) {
        super(context);
        mDataSourceId = dataSourceId;
    }

    @Override
    public List<DataSourceHeader> loadInBackground() {
        Cursor headers = ApplicationStore.getInstance().getDataSourceOpenHelper(mDataSourceId).queryHeaders();
        if (headers != null) {
            try {
                // Sized from the row count so the list needs no growing while rows are added.
                List<DataSourceHeader> headersList = new ArrayList<>(headers.getCount());
                while (headers.moveToNext()) {
                    DataSourceHeader header = new DataSourceHeader();
                    header.setIdentifier(CursorUtils.getString(headers, "identifier"));
                    header.setName(CursorUtils.getString(headers, "name"));
                    header.setDescription(CursorUtils.getString(headers, "description"));
                    // Must come after setName, because the metadata is parsed from the name just
                    // stored.
                    header.setMetadata(DataSourceMetadataUtils.parseMetadata(header.getName()));
                    headersList.add(header);
                }
                return headersList;
            } finally {
                // Runs on both the normal return and an exception thrown while reading rows, so
                // the cursor is released either way.
                IOUtils.closeQuietly(headers);
            }
        }
        return null;
    }
}
