package net.syvodor.snap.util.bitmap;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The SDK's memory cache of page previews by file path (missing SDK class): an eighth of the
 * app's memory class, counted in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(ActivityManager activityManager) {
        super(activityManager.getMemoryClass() * 1024 * 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
