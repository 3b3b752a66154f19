package com.google.firebase.ml.vision.barcode;

/**
 * Stands in for Firebase ML Vision's detector options (firebase-ml-vision is not served): the
 * formats to look for, as a mask of FirebaseVisionBarcode.FORMAT_* bits.
 */
public class FirebaseVisionBarcodeDetectorOptions {

    private final int mBarcodeFormats;

    private FirebaseVisionBarcodeDetectorOptions(int barcodeFormats) {
        mBarcodeFormats = barcodeFormats;
    }

    /** The mask of formats; 0 means every format. */
    public int getBarcodeFormats() {
        return mBarcodeFormats;
    }

    public static class Builder {

        private int mBarcodeFormats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            mBarcodeFormats = format;
            for (int more : moreFormats) {
                mBarcodeFormats |= more;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(mBarcodeFormats);
        }
    }
}
