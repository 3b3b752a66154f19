/*
 * Process-wide singleton that keeps captured images in memory under string keys in three forms:
 * camera Image objects, raw byte arrays and output streams handed out for writing. getBytes looks
 * in all three maps, and delete removes a key from all three. The maps are plain HashMaps with no
 * locking. The class also decodes byte arrays into bitmaps scaled down by a power of two.
 */
package com.cytario.prontoforms.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvonex.android.cameraviewex.Image;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public enum InMemoryImageStore {
    INSTANCE;
    private final Map<String, Image> mInMemoryImages = new HashMap<>();
    private final Map<String, byte[]> mInMemoryByteArray = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> mByteArrayOutputStreamMap = new HashMap<>();

    public void putImage(Image image, String key) {
        mInMemoryImages.put(key, image);
    }

    public void putBytes(String fileName, byte[] data) {
        mInMemoryByteArray.put(fileName, data);
    }

    /**
     * A later call with the same key replaces the stored stream. The caller writes into the
     * returned stream, and getBytes copies whatever it holds at the moment of the call.
     */
    public ByteArrayOutputStream openOutputStream(String key) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        mByteArrayOutputStreamMap.put(key, outputStream);
        return outputStream;
    }

    public Image getImage(String filename) {
        return mInMemoryImages.get(filename);
    }

    public byte[] getBytes(String filename) {
        // Lookup order is the byte array, then the Image data, then a copy of the stream's
        // contents. The result is null when no map holds the key.
        byte[] image = mInMemoryByteArray.get(filename);
        if (image == null) {
            Image i = mInMemoryImages.get(filename);
            if (i != null) image = i.getData();
            else if (mByteArrayOutputStreamMap.get(filename) != null)
                image = mByteArrayOutputStreamMap.get(filename).toByteArray();
        }
        return image;
    }

    public boolean delete(String filename) {
        // The non-short-circuit & runs all three removals, so the key is removed from every map.
        return ((mInMemoryImages.remove(filename)) == null) &
                ((mInMemoryByteArray.remove(filename)) == null) &
                ((mByteArrayOutputStreamMap.remove(filename)) == null);
    }

    public void clear() {
        mInMemoryImages.clear();
    }

    public static Bitmap resizeBitmap(byte[] image, int width, int height) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions; the second pass decodes the pixels at
        // the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: a 4000x3000 image with a 1000x750 request gives halves of 2000x1500. The
            // size grows from 1 to 2 to 4, then 500 is less than 1000 and the loop stops. A size
            // of 4 decodes to 1000x750, so no side falls below the request.
            while ((halfHeight / inSampleSize) >= reqHeight &&
                    (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
