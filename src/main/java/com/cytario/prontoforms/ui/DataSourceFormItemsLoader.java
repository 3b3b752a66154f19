/*
 * Loader that queries the items table for form items tied to one data source id and parses every
 * cursor row into form definition metadata, returning them as a list.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.data.ItemsTable;

import java.util.ArrayList;
import java.util.List;

public class DataSourceFormItemsLoader extends AbstractAsyncTaskLoader<List<FormDefinitionMetadata>> {
    private String mDataSourceId;

    public DataSourceFormItemsLoader(final Context context, final String dataSourceId) {
        super(context);

        mDataSourceId = dataSourceId;
    }

    @Override
    public List<FormDefinitionMetadata> loadInBackground() {
        Cursor cursor = ApplicationStore.getInstance().getItemDatabaseHelper().getItemsTable().queryFormItemsByDataSourceId(mDataSourceId);
        if (cursor == null) {
            // A null cursor yields a null result rather than an empty list.
            return null;
        }

        List<FormDefinitionMetadata> formItems;

        try {
            formItems = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                formItems.add(ItemsTable.parse(cursor));
            }
        }
        finally {
            // The cursor is closed even when parsing throws; the exception then propagates, since
            // nothing here catches it.
            IOUtils.closeQuietly(cursor);
        }

        return formItems;
    }

}
