package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Stands in for Firebase ML Vision's barcode (firebase-ml-vision is not served): one ZXing result,
 * with its format mapped to the FORMAT_* values the app stores.
 */
public class FirebaseVisionBarcode {

    /**
     * Unlike Firebase, there is no CODE_93, CODABAR or AZTEC here, so those codes are never found.
     */
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;

    // The same formats, index for index, as ZXing names them.
    static final int[] FORMATS = {FORMAT_CODE_128, FORMAT_CODE_39, FORMAT_DATA_MATRIX,
            FORMAT_EAN_13, FORMAT_EAN_8, FORMAT_ITF, FORMAT_QR_CODE, FORMAT_UPC_A, FORMAT_UPC_E,
            FORMAT_PDF417};
    static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417};

    private final String mDisplayValue;
    private final int mFormat;
    private final Rect mBoundingBox;

    FirebaseVisionBarcode(Result result) {
        mDisplayValue = result.getText();
        int format = -1;
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                format = FORMATS[i];
            }
        }
        mFormat = format;
        mBoundingBox = boundingBox(result.getResultPoints());
    }

    private static Rect boundingBox(ResultPoint[] points) {
        Rect box = null;
        for (ResultPoint point : points == null ? new ResultPoint[0] : points) {
            if (point == null) {
                continue;
            }
            int x = (int) point.getX();
            int y = (int) point.getY();
            if (box == null) {
                box = new Rect(x, y, x + 1, y + 1);
            } else {
                box.union(x, y);
            }
        }
        // 1D readers report only the ends of the scan line: give such a box some height.
        if (box != null && box.height() < box.width() / 4) {
            int half = box.width() / 8;
            box.set(box.left, box.centerY() - half, box.right, box.centerY() + half + 1);
        }
        return box;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    /** One of the FORMAT_* values. */
    public int getFormat() {
        return mFormat;
    }

    public Rect getBoundingBox() {
        return mBoundingBox;
    }
}
