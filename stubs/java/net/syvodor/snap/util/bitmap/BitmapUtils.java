package net.syvodor.snap.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap scaling helpers of the SDK (missing SDK class). */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The image scaled down (never up) to fit in width x height, keeping its aspect ratio. */
    public static Bitmap createPreview(Bitmap image, int width, int height) {
        return scaleIfNeeded(image, width, height);
    }

    public static Bitmap createPreview(byte[] image, int width, int height) {
        return createPreview(BitmapFactory.decodeByteArray(image, 0, image.length), width, height);
    }

    /** The bitmap itself when it fits in maxWidth x maxHeight, else a scaled-down copy. */
    public static Bitmap scaleIfNeeded(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
