/*
 * Decodes the image's bitmap with ZXing on the calling thread and returns an already finished
 * Task, whereas the Firebase detector runs its own model and completes its Task later.
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase ML Vision's barcode detector (firebase-ml-vision is not served): decodes
 * the image's bitmap for real with ZXing, finishing the task at once.
 */
public class FirebaseVisionBarcodeDetector implements Closeable {

    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);

    /** formats: a mask of FirebaseVisionBarcode.FORMAT_* bits; 0 means every format. */
    public FirebaseVisionBarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FirebaseVisionBarcode.FORMATS.length; i++) {
            if (formats == 0 || (formats & FirebaseVisionBarcode.FORMATS[i]) != 0) {
                possible.add(FirebaseVisionBarcode.ZXING_FORMATS[i]);
            }
        }
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            Bitmap bitmap = image.getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(binary, mHints)) {
                barcodes.add(new FirebaseVisionBarcode(result));
            }
        } catch (NotFoundException e) {
            // No barcode in the image: an empty list.
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(barcodes);
    }

    /**
     * Releases nothing, unlike the Firebase detector, whose close frees the resources it holds.
     */
    @Override
    public void close() throws IOException {
    }
}
