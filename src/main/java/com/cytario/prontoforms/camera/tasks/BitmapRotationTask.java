/*
 * Callable that rotates a bitmap onto a new canvas 1.25 times its size, fills the canvas with a
 * background color and centers the rotated image on it.
 */
package com.cytario.prontoforms.camera.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.concurrent.Callable;

public class BitmapRotationTask implements Callable<Bitmap> {

    private final double mRadian;
    private final Bitmap mBitmap;
    private final int mBackgroundColor;

    public BitmapRotationTask(double radian, Bitmap bitmap, int backgroundColor) {
        mRadian = radian;
        mBitmap = bitmap;
        mBackgroundColor = backgroundColor;
    }

    @Override
    public Bitmap call() {

        // Integer division applies here, so a 400x300 source gives a 500x375 canvas.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                mBitmap.getWidth() + mBitmap.getWidth() / 4,
                mBitmap.getHeight() + mBitmap.getHeight() / 4,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawColor(mBackgroundColor);

        Matrix matrix = new Matrix();
        // Rotates about the source's center by the angle in degrees plus 90, so an angle of 0
        // radians still turns the image a quarter turn clockwise.
        matrix.postRotate((float) Math.toDegrees(mRadian) + 90,
                (float) mBitmap.getWidth() / 2,
                (float) mBitmap.getHeight() / 2);

        // Moves that center to the canvas center; for 400x300 on 500x375 the shift is (50, 37.5).
        matrix.postTranslate(canvas.getWidth() / 2f - mBitmap.getWidth() / 2f,
                canvas.getHeight() / 2f - mBitmap.getHeight() / 2f);

        canvas.drawBitmap(mBitmap, matrix, null);

        return resizedBitmap;
    }
}
