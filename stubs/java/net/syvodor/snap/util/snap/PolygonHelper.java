package net.syvodor.snap.util.snap;

import android.graphics.PointF;

import java.util.List;

/**
 * Maps a detected polygon (corners relative to the camera frame, 0..1) onto a view's layout as the
 * line segments Canvas.drawLines takes (missing SDK class).
 */
public class PolygonHelper {

    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;
    private int mRotation;

    public void setLayout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mWidth = right - left;
        mHeight = bottom - top;
    }

    /** The frame orientation in degrees (0, 90, 180, 270) the polygon is turned by on screen. */
    public void setRotation(int rotation) {
        mRotation = ((rotation % 360) + 360) % 360;
    }

    /**
     * Writes the closed outline of the polygon into points: for each corner i, the segment from
     * corner i to corner i+1, as x0, y0, x1, y1. Does nothing for an empty polygon.
     */
    public void polygonToPoints(List<PointF> polygon, float[] points) {
        int count = polygon.size();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < points.length / 4; i++) {
            map(polygon.get(i % count), points, i * 4);
            map(polygon.get((i + 1) % count), points, i * 4 + 2);
        }
    }

    private void map(PointF point, float[] out, int index) {
        float x = point.x;
        float y = point.y;
        switch (mRotation) {
            case 90:
                x = 1f - point.y;
                y = point.x;
                break;
            case 180:
                x = 1f - point.x;
                y = 1f - point.y;
                break;
            case 270:
                x = point.y;
                y = 1f - point.x;
                break;
            default:
                break;
        }
        out[index] = mLeft + x * mWidth;
        out[index + 1] = mTop + y * mHeight;
    }
}
