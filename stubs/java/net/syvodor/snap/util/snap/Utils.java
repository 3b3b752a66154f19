package net.syvodor.snap.util.snap;

import android.hardware.Camera;

import java.util.List;

/** Camera parameter helpers of the SDK (missing SDK class). */
public final class Utils {

    private Utils() {
    }

    /** The supported picture size with the most pixels. */
    public static Camera.Size getLargestPictureSize(Camera.Parameters parameters) {
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /** The size with the most pixels whose width/height is within 0.05 of aspectRatio, or null. */
    public static Camera.Size getLargestSizeWithAspectRatioMatch(List<Camera.Size> sizes,
            double aspectRatio) {
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - aspectRatio) < 0.05
                    && (largest == null || size.width * size.height > largest.width * largest.height)) {
                largest = size;
            }
        }
        return largest;
    }

    /** True when the camera offers the torch mode; false without parameters. */
    public static boolean isFlashSupported(Camera.Parameters parameters) {
        List<String> modes = parameters != null ? parameters.getSupportedFlashModes() : null;
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }
}
