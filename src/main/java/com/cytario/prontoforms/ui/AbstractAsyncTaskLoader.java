package com.cytario.prontoforms.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that caches its last result, redelivers it on restart and releases replaced or discarded
 * data through onReleaseResources.
 */
public abstract class AbstractAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
    /**
     * Set by subclasses when loading fails, so callers can read it through getException after
     * delivery.
     */
    protected Exception mException;

    public AbstractAsyncTaskLoader(final Context context) {
        super(context);
    }

    public Exception getException() {
        return mException;
    }

    // We hold a reference to the Loader's data here
    private D mData;

    /**
     * Delivers the results of the loaded data to the registered listener.
     *
     * @param data the results of the loaded data.
     */
    @Override
    public void deliverResult(final D data) {
        // A result that arrives after reset is released at once instead of being cached.
        if (isReset()) {
            // Ensures no resources are leaked to a loader that isn't in a valid state
            onReleaseResources(data);
            return;
        }

        D oldData = mData;

        // Save a reference to the loaded data and deliver the results.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }

        // Release resources from the old data once the new set has been delivered
        if (oldData != null && oldData != mData) {
            onReleaseResources(oldData);
        }
    }

    /**
     * Starts an asynchronous load of the data.
     *
     * If the data has already been loaded and is being held here, delivers results right away.
     * Otherwise, or if the content has changed, this method starts loading the data asynchronously
     * in a background thread.
     */
    @Override
    protected void onStartLoading() {
        D data = mData;
        if (data != null) {
            deliverResult(data);
        }

        // A reload runs when nothing is cached or the content changed; in that case cached data is
        // shown first and then replaced.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    /**
     * Stops any asynchronous load in progress.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Called if a load is canceled; releases the resources held by the unused data.
     *
     * @see AsyncTaskLoader#onCanceled(Object)
     */
    @Override
    public void onCanceled(final D data) {
        super.onCanceled(data);
        // Release resources associated that may be associated with passed-in data.
        onReleaseResources(data);
    }

    /**
     * Called when the Loader is reset. Stops the loading and releases the resources held by the
     * current data.
     *
     * @see AsyncTaskLoader#onReset()
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped.
        super.onReset();
        // The current data is released and cleared, so the next start always reloads.
        onStopLoading();

        // Release resources associated that may be associated with the current data.
        D oldData = mData;
        if (oldData != null) {
            onReleaseResources(oldData);
        }
        mData = null;
    }

    /**
     * Helper function for cleaning up any resources.
     *
     * @param data the data that should have its resources released
     */
    protected void onReleaseResources(final D data) {
        // Nothing to do in this case.
    }
}
