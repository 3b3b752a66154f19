/*
 * Decodes an image file into a bitmap on a background loader thread, bounded by the maximum width
 * and height given at construction. A missing or unreadable file yields null, a zero-length file
 * yields a blank bitmap of that size, and otherwise ImageUtil reads the image size and then
 * decodes the pixels with its flag set to true. When that decode fails, the code decodes again
 * with the flag set to false only to log both attempts and report a non-fatal error, and it still
 * returns null.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.requests.ActivityCameraRequest;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.File;
import java.util.List;

import org.slf4j.event.Level;

public class BitmapLoader extends AbstractAsyncTaskLoader<Bitmap> {

    private final String mBitmapPath;
    /**
     * Maximum bounds handed to ImageUtil as the target size, and also the exact size of the blank
     * bitmap returned for an empty file.
     */
    private int mWidth;
    private int mHeight;

    public BitmapLoader(final Context context, final String path, final int maxWidth, final int maxHeight) {
        super(context);
        mBitmapPath = path;
        mWidth = maxWidth;
        mHeight = maxHeight;
    }

    @Override
    public Bitmap loadInBackground() {
        final File file = new File(mBitmapPath);
        if (!file.exists() || !file.canRead()) {
            return null;
        }

        final long fileSize = file.length();
        if (fileSize == 0) {
            return ImageUtil.createBitmap(mWidth, mHeight);
        }

        final ImageUtil.Size maxSize = new ImageUtil.Size(mWidth, mHeight);
        final ImageUtil.Size size = ImageUtil.decodeImageSize(mBitmapPath, true);
        // Both decodes are given an orientation of 0.
        final int orientation = 0;

        final Bitmap rotatedBitmap = ImageUtil.decodeBitmap(mBitmapPath,
                true,
                size,
                maxSize,
                orientation);

        if (null == rotatedBitmap) {
            // Fallback diagnostics: the camera apps that handle ACTION_IMAGE_CAPTURE are logged,
            // then the file is decoded with the flag set to false, and both results go into one
            // log line labelled encrypted and non encrypted.
            final Intent genericCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final List<String> supportedApplications = FeatureUtils.getAllSupportedPackages(getContext(), genericCameraIntent);
            LogUtils.log(ActivityCameraRequest.class, Level.INFO, String.format("Camera supported applications: %s", supportedApplications));

            final ImageUtil.Size size2 = ImageUtil.decodeImageSize(mBitmapPath, false);
            final int orientation2 = 0;

            final Bitmap bitmap2 = ImageUtil.decodeBitmap(mBitmapPath,
                    false,
                    size2,
                    maxSize,
                    orientation2);

            final String errorInformation = String.format(" encrypted: { mBitmapPath: %s, size: %s, maxSize: %s }, " +
                            "non encrypted: { bitmap: %s, size: %s }",
                    mBitmapPath, size, maxSize, bitmap2, size2);
            LogUtils.log(BitmapLoader.class, Level.INFO, errorInformation);
            Crashes.trackError(new NonFatalException("Bitmap in BitmapLoader.loadInBackground() is null"));

            return null;
        }

        // Returns a mutable ARGB_8888 copy rather than the decoded bitmap itself.
        return rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
