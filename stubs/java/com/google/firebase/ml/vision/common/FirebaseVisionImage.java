package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/**
 * Stands in for Firebase ML Vision's image (firebase-ml-vision is not served): a bitmap, or an
 * NV21/YV12 frame turned into one on first use. The rotation is not applied: the stand-in camera's
 * frames are upright already.
 */
public class FirebaseVisionImage {

    private final byte[] mData;
    private final FirebaseVisionImageMetadata mMetadata;
    private Bitmap mBitmap;

    private FirebaseVisionImage(Bitmap bitmap, byte[] data, FirebaseVisionImageMetadata metadata) {
        mBitmap = bitmap;
        mData = data;
        mMetadata = metadata;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap, null, null);
    }

    public static FirebaseVisionImage fromByteArray(byte[] data,
            FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(null, data, metadata);
    }

    public synchronized Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = yuvToBitmap();
        }
        return mBitmap;
    }

    private Bitmap yuvToBitmap() {
        int format = mMetadata.getFormat();
        boolean nv21 = format == FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21;
        if (!nv21 && format != FirebaseVisionImageMetadata.IMAGE_FORMAT_YV12) {
            throw new IllegalArgumentException("Unsupported image format " + format);
        }
        int width = mMetadata.getWidth();
        int height = mMetadata.getHeight();
        int size = width * height;
        int[] argb = new int[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int u;
                int v;
                if (nv21) {
                    // Interleaved V,U pairs, one per 2x2 block.
                    int i = size + (y >> 1) * width + (x & ~1);
                    v = mData[i] & 0xff;
                    u = mData[i + 1] & 0xff;
                } else {
                    // A V plane, then a U plane, each a quarter of the frame.
                    int i = (y >> 1) * (width >> 1) + (x >> 1);
                    v = mData[size + i] & 0xff;
                    u = mData[size + size / 4 + i] & 0xff;
                }
                int luma = mData[y * width + x] & 0xff;
                int r = clamp(luma + 1.402 * (v - 128));
                int g = clamp(luma - 0.344 * (u - 128) - 0.714 * (v - 128));
                int b = clamp(luma + 1.772 * (u - 128));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
