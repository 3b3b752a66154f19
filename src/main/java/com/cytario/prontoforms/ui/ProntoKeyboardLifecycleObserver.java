/*
 * Forwards activity or dialog-fragment lifecycle callbacks to a ProntoKeyboardHandler made by the
 * injected factory. The handler is built in onPostCreate for activities or onActivityCreated for
 * fragments, from the saved state, so its active flag is restored. Every other callback
 * dereferences it and must therefore come after creation. Camera results, permission results and
 * saved state are passed on, and finishing or detaching deletes the captured image.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.viewmodels.ProntoKeyboardViewModel;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ProntoKeyboardLifecycleObserver implements LifecycleObservableActivity.ActivityLifecycleObserver,
                                                              LifecycleObservableDialogFragment.FragmentLifecycleObserver
{
    private final ProntoKeyboardViewModel.ProntoKeyboardHandlerFactory mProntoKeyboardHandlerFactory;

    /**
     * Null until a creation callback runs; replaced on each one.
     */
    private ProntoKeyboardHandler mProntoKeyboardHandler;

    public ProntoKeyboardLifecycleObserver(ProntoKeyboardViewModel.ProntoKeyboardHandlerFactory prontoKeyboardHandlerFactory)
    {
        mProntoKeyboardHandlerFactory = prontoKeyboardHandlerFactory;
    }

    public ProntoKeyboardHandler getProntoKeyboardHandler()
    {
        return mProntoKeyboardHandler;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState)
    {
        mProntoKeyboardHandler = mProntoKeyboardHandlerFactory.create(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        mProntoKeyboardHandler = mProntoKeyboardHandlerFactory.create(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        mProntoKeyboardHandler.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A successful result with paths passes the first path to captureFinished; a successful
        // result with a missing or empty list does nothing; any other result code dismisses the
        // camera.
        if (requestCode == ProntoKeyboardHandler.PRONTO_CAMERA_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PathHolder> paths =
                        data.getParcelableArrayListExtra("prontoforms.intent.extra.CAPTURED_FILE_PATHS");
                if (paths != null && !paths.isEmpty()) {
                    final String path = paths.get(0).getPath();
                    mProntoKeyboardHandler.captureFinished(path);
                }
            }
            else {
                mProntoKeyboardHandler.dismissCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final int[] grantResults)
    {
        // The grant array is not passed on; the handler checks the permissions itself.
        mProntoKeyboardHandler.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void finish()
    {
        // Finishing and detaching clean up the same way, through onExit.
        mProntoKeyboardHandler.onExit();
    }

    @Override
    public void onDetach()
    {
        mProntoKeyboardHandler.onExit();
    }
}
