package com.obvonex.android.cameraviewex;

/**
 * Stands in for CameraViewEx's size (the camera is a device): a width and height, ordered by
 * area, then width.
 */
public final class Size implements Comparable<Size> {

    public static final Size invalid = new Size(-1, -1);

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int compareTo(Size other) {
        int byArea = Long.compare((long) mWidth * mHeight, (long) other.mWidth * other.mHeight);
        return byArea != 0 ? byArea : Integer.compare(mWidth, other.mWidth);
    }
}
