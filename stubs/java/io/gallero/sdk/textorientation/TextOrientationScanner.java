package io.gallero.sdk.textorientation;

import android.graphics.Bitmap;

import io.gallero.textorientation.model.TextOrientation;

/**
 * SDK text orientation scanner interface (missing SDK class), implemented by the default and the
 * stub scanner.
 */
public interface TextOrientationScanner {

    TextOrientation recognizeBitmap(Bitmap bitmap, float requestedConfidence);

    TextOrientation recognizeJPEG(byte[] jpeg, int width, int height, float requestedConfidence);
}
