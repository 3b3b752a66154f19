/*
 * Callable that cuts a rectangle out of a bitmap, or returns null when the rectangle is empty.
 */
package com.cytario.prontoforms.camera.tasks;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.concurrent.Callable;

public class CropBitmapTask implements Callable<Bitmap> {

    private final Rect mBoundingRect;
    private final Bitmap mBitmap;

    public CropBitmapTask(Rect boundingRect, Bitmap bitmap) {
        mBoundingRect = boundingRect;
        mBitmap = bitmap;
    }

    @Override
    public Bitmap call() {
        // A zero or negative width or height returns null. A rectangle that reaches outside the
        // bitmap makes createBitmap throw IllegalArgumentException.
        if (mBoundingRect.width() > 0 && mBoundingRect.height() > 0) {
            return Bitmap.createBitmap(mBitmap,
                    mBoundingRect.left,
                    mBoundingRect.top,
                    mBoundingRect.width(),
                    mBoundingRect.height());
        }

        return null;
    }

}
