/*
 * Rotates a camera frame by a multiple of 90 degrees, choosing one of three copy loops by angle.
 */
package net.syvodor.snap.util;

/**
 * Utility to rotate NV21 YUV images.
 */
public class YUVUtil {

    /**
     * Any angle other than 90, 180 or 270, including 0 and negative values, returns the input
     * array itself.
     */
    public static byte[] rotateYUV21Image(int rotation, byte[] yuv21, int imageWidth, int imageHeight) {
        switch (rotation) {
            case 0:
                return yuv21;
            case 90:
                return rotateCW(yuv21, imageWidth, imageHeight);
            case 180:
                return rotate180(yuv21, imageWidth, imageHeight);
            case 270:
                return rotateCCW(yuv21, imageWidth, imageHeight);
            default:
                return yuv21;
        }
    }

    private static byte[] rotateCW(byte[] src, int width, int height) {
        // The output holds width*height bytes, the size of the NV21 luminance plane; for 90 and
        // 270 the result has height pixels per row and width rows.
        byte[] dst = new byte[width * height];

        int k = 0;
        // Reads each source column bottom to top into an output row: a 2x2 image a b / c d becomes
        // c a / d b.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[k++] = src[y * width + x];
            }
        }

        return dst;
    }

    private static byte[] rotate180(byte[] src, int width, int height) {
        byte[] dst = new byte[width * height];

        // Writes the source bytes in reverse order, which mirrors both axes at once.
        int k = dst.length - 1;
        for (int i = 0; i < dst.length; i++) {
            dst[k--] = src[i];
        }

        return dst;
    }

    private static byte[] rotateCCW(byte[] src, int width, int height) {
        byte[] dst = new byte[width * height];

        // Same walk as rotateCW but filling from the end, i.e. clockwise then 180 degrees: a b / c
        // d becomes b d / a c.
        int k = dst.length - 1;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[k--] = src[y * width + x];
            }
        }

        return dst;
    }

}
