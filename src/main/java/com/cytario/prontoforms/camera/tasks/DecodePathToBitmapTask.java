/*
 * Callable that decodes an image from a stream and turns it upright according to its EXIF
 * orientation. The supplied function is called twice, once for each pass, and must return a fresh
 * stream that starts at the beginning each time. Both streams are closed when the method returns
 * or throws.
 */
package com.cytario.prontoforms.camera.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public class DecodePathToBitmapTask implements Callable<Bitmap> {
    private Function0<InputStream> mImageInputStreamFunction;

    public DecodePathToBitmapTask(Function0<InputStream> imageInputStreamFunction){
        mImageInputStreamFunction = imageInputStreamFunction;
    }
    @Override
    public Bitmap call() throws IOException {
        return getAdjustedBitmap(mImageInputStreamFunction);
    }

    private Bitmap getAdjustedBitmap(Function0<InputStream> imageInputStreamFunction) throws IOException {
        // One stream is read for the EXIF data, a second one for the pixels
        try(InputStream exifStream = imageInputStreamFunction.invoke()){
            try (InputStream inputStream = imageInputStreamFunction.invoke()) {
                ExifInterface exif = new ExifInterface(exifStream);

                // A missing orientation tag is read as normal orientation, which maps to 0
                // degrees.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int angle = exifToDegrees(orientation);

                Matrix matrix = new Matrix();

                if (orientation != 0f) {
                    // With an angle of 0 the matrix stays the identity, and the copy keeps the
                    // decoded orientation.
                    matrix.preRotate(angle);
                }

                Bitmap source = BitmapFactory.decodeStream(inputStream);

                // The rotation is applied while the pixels are copied, and filtering smooths them;
                // for 90 or 270 degrees the result swaps width and height.
                return Bitmap.createBitmap(
                        source,
                        0, 0,
                        source.getWidth(), source.getHeight(),
                        matrix,
                        true);

            }
        }
    }

    /**
     * Only the three plain rotations map to degrees. Mirrored orientations and any other value
     * give 0, so those images keep their decoded orientation.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
