package com.obvonex.android.cameraviewex;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Stands in for CameraViewEx's image (the camera is a device): bytes the stand-in camera
 * delivers, a JPEG picture or an NV21 preview frame, with their size and ImageFormat.
 */
public class Image {

    private final byte[] mData;
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;

    Image(byte[] data, int width, int height, int format) {
        mData = data;
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public byte[] getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** An android.graphics.ImageFormat value: JPEG or NV21. */
    public int getFormat() {
        return mFormat;
    }

    /** The EXIF data of a JPEG picture; null for a preview frame or unreadable bytes. */
    public ExifInterface getExifInterface() {
        try {
            return new ExifInterface(new ByteArrayInputStream(mData));
        } catch (IOException e) {
            return null;
        }
    }
}
