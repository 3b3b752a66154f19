/*
 * Background loader that resizes raw image bytes to the given width and height through
 * InMemoryImageStore and returns the result as a bitmap.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytario.prontoforms.camera.InMemoryImageStore;

public class InMemoryBitmapLoader extends AbstractAsyncTaskLoader<Bitmap> {

    private final byte[] mBytes;
    private int mWidth;
    private int mHeight;

    public InMemoryBitmapLoader(Context context, byte[] bytes, int width, int height) {
        super(context);
        mBytes = bytes;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Bitmap loadInBackground() {
        Bitmap bitmap = InMemoryImageStore.resizeBitmap(mBytes, mWidth, mHeight)
                .copy(Bitmap.Config.ARGB_8888, true);
        return bitmap;
    }
}
