/*
 * Wraps a bitmap as a vision image inside a Callable, so the conversion can run wherever the task
 * is submitted; the bitmap reference is kept until call runs.
 */
package com.cytario.prontoforms.keyboard.textrecognition.tasks;

import android.graphics.Bitmap;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.concurrent.Callable;

public class FireBaseVisionImageConversionTask implements Callable<FirebaseVisionImage> {

    private final Bitmap bitmap;

    public FireBaseVisionImageConversionTask(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    @Override
    public FirebaseVisionImage call() {
        return FirebaseVisionImage.fromBitmap(bitmap);
    }
}
