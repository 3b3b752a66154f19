/*
 * Callable that scales a bitmap to a fixed width and height with filtering and without keeping the
 * aspect ratio, so that an executor can run it.
 */
package com.cytario.prontoforms.camera.tasks;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

public class BitmapResizeTask implements Callable<Bitmap> {

    private final Bitmap mBitmap;
    private final int mNewWidth;
    private final int mNewHeight;

    public BitmapResizeTask(Bitmap bitmap, int newWidth, int newHeight) {
        mBitmap = bitmap;
        mNewWidth = newWidth;
        mNewHeight = newHeight;
    }

    @Override
    public Bitmap call() {
        return Bitmap.createScaledBitmap(mBitmap, mNewWidth, mNewHeight, true);
    }

}
