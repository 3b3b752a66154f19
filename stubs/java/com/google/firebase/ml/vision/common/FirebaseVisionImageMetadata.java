package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

/**
 * Stands in for Firebase ML Vision's image metadata (firebase-ml-vision is not served): size and
 * format of a frame given as bytes.
 */
public class FirebaseVisionImageMetadata {

    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;
    public static final int IMAGE_FORMAT_YV12 = ImageFormat.YV12;

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private int mWidth;
    private int mHeight;
    private int mFormat;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    public static class Builder {

        private final FirebaseVisionImageMetadata mMetadata = new FirebaseVisionImageMetadata();

        public Builder setWidth(int width) {
            mMetadata.mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mMetadata.mHeight = height;
            return this;
        }

        public Builder setFormat(int format) {
            mMetadata.mFormat = format;
            return this;
        }

        /** Not applied: the stand-in camera's frames are upright already. */
        public Builder setRotation(int rotation) {
            return this;
        }

        /**
         * This is always the same object, unlike Firebase's new one per build, so later setters
         * change it.
         */
        public FirebaseVisionImageMetadata build() {
            return mMetadata;
        }
    }
}
