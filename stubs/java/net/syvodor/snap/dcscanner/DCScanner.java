package net.syvodor.snap.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

/** Reads disability certificates from NV21 frames or bitmaps (missing SDK class). */
public interface DCScanner {

    DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] data, int width, int height,
            int orientation);

    DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap, int orientation);
}
