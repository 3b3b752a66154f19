/*
 * A base class for loader callbacks tied to an activity and a URI. The base constructor only
 * stores both values. onCreateLoader hands back whatever a subclass put in mLoader. The finish and
 * reset callbacks do nothing unless overridden.
 */
package com.cytario.prontoforms.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Loader callbacks for an inter-app send request; subclasses build mLoader from mUri.
 */
public abstract class SendLoaderCallback<T> implements LoaderManager.LoaderCallbacks<T> {

    protected final FragmentActivity mActivity;
    protected final Uri mUri;
    /**
     * Must be assigned by the subclass before the loader is started, or onCreateLoader returns
     * null.
     */
    protected Loader<T> mLoader;

    public SendLoaderCallback(FragmentActivity activity, Uri uri) throws InvalidParameterException {
        mActivity = activity;
        mUri = uri;
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so each id gets this same loader.
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }
}
