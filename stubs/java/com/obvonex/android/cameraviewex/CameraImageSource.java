package com.obvonex.android.cameraviewex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Part of the camera stand-ins (the camera is a device): what the stand-in cameras "see". That is
 * the JPEG or PNG file named by the system property camera.image, or a plain grey 640x480 picture
 * when it is unset or can't be read. Pictures are that file's JPEG bytes; preview frames are NV21.
 */
public final class CameraImageSource {

    public static final String PROPERTY = "camera.image";

    private static final int MAX_FRAME_SIDE = 1280;

    private final Bitmap mBitmap;
    private final byte[] mJpegFile;
    private Image mPreviewFrame;

    private CameraImageSource(Bitmap bitmap, byte[] jpegFile) {
        mBitmap = bitmap;
        mJpegFile = jpegFile;
    }

    /** Reads the file the property names now, so a test may change it between starts. */
    public static CameraImageSource load() {
        String path = System.getProperty(PROPERTY);
        if (path != null) {
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(path));
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    boolean jpeg = bytes.length > 1 && bytes[0] == (byte) 0xFF
                            && bytes[1] == (byte) 0xD8;
                    return new CameraImageSource(bitmap, jpeg ? bytes : null);
                }
            } catch (IOException e) {
                // Unreadable: the grey picture below.
            }
        }
        Bitmap grey = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return new CameraImageSource(grey, null);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The picture as JPEG: the file itself when it is one, else compressed at quality. */
    public Image picture(int quality) {
        byte[] jpeg = mJpegFile;
        if (jpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
        }
        return new Image(jpeg, mBitmap.getWidth(), mBitmap.getHeight(), ImageFormat.JPEG);
    }

    /** The picture as an NV21 frame, at most MAX_FRAME_SIDE on its longer side, even sizes. */
    public synchronized Image previewFrame() {
        if (mPreviewFrame == null) {
            Bitmap bitmap = mBitmap;
            float scale = Math.min(1f,
                    (float) MAX_FRAME_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            int width = bitmap.getWidth() & ~1;
            int height = bitmap.getHeight() & ~1;
            int size = width * height;
            int[] argb = new int[size];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] nv21 = new byte[size * 3 / 2];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = argb[y * width + x];
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    nv21[y * width + x] = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        // One V,U pair per 2x2 block, taken from its top-left pixel.
                        int i = size + (y >> 1) * width + x;
                        nv21[i] = clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                        nv21[i + 1] = clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                    }
                }
            }
            mPreviewFrame = new Image(nv21, width, height, ImageFormat.NV21);
        }
        return mPreviewFrame;
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
