/*
 * Loader callbacks that create a LookupCursorLoader for the given metadata. Subclasses supply only
 * onLoadFinished to consume the result.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.LookupMetadata;

/**
 * A Simple LookupLoader which will query the database for the requested LookupMetadata
 */
public abstract class LookupLoader implements LoaderManager.LoaderCallbacks {
    private LookupMetadata mMetadata;
    private Context mContext;

    public LookupLoader(Context context, LookupMetadata metadata) {
        mMetadata = metadata;
        mContext = context;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader id and args are ignored; every call builds a new loader for the same
        // metadata.
        return new LookupCursorLoader(mContext, mMetadata);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public abstract void onLoadFinished(Loader loader, Object data);

}
