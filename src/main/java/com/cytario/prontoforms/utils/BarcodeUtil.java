/*
 * Translates barcode format identifiers between four vocabularies: lowercase encoding keys such as
 * "upc", uppercase format names such as "UPC_A", server names such as "UpcA", and the integer
 * constants of Firebase Vision barcodes. Two lookup maps, keyed by encoding and built once in the
 * static block, give either the comma-joined format names or the Firebase constants for an
 * encoding. The if-chains and the switch translate single names one to one. The names that
 * convertToString returns are all accepted by convertToServerFormat, and convertFromServerFormat
 * returns them again.
 */
package com.cytario.prontoforms.utils;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class BarcodeUtil {

    /**
     * Encoding keys are lowercase; each lookup lowercases its input with Locale.US first, so "UPC"
     * and "Upc" both find the "upc" entry.
     */
    private static final String ENCODING_UPC = "upc";
    private static final String ENCODING_EAN = "ean";
    private static final String ENCODING_CODE39 = "code39";
    private static final String ENCODING_CODE128 = "code128";
    private static final String ENCODING_QRCODE = "qrcode";
    private static final String ENCODING_ITF = "itf";
    private static final String ENCODING_DATA_MATRIX = "datamatrix";
    private static final String ENCODING_PDF417 = "pdf417";

    private static final String UPC_A = "UPC_A";
    private static final String UPC_E = "UPC_E";
    private static final String EAN_8 = "EAN_8";
    private static final String EAN_13 = "EAN_13";
    private static final String CODE_39 = "CODE_39";
    private static final String CODE_128 = "CODE_128";
    private static final String QR_CODE = "QR_CODE";
    private static final String ITF = "ITF";
    private static final String DATAMATRIX = "DATAMATRIX";
    /**
     * Two spellings exist for data matrix. BARCODE_FORMATS hands out DATA_MATRIX, while the server
     * and Firebase conversions produce and accept only DATAMATRIX, and ensureFormat folds the
     * first into the second.
     */
    private static final String DATA_MATRIX = "DATA_MATRIX";
    private static final String PDF417 = "PDF417";
    private static final String UNKNOWN = "Unknown";

    /**
     * Each server name pairs with exactly one format name, in both convertToServerFormat and
     * convertFromServerFormat.
     */
    private static final String SERVER_UPC_A = "UpcA";
    private static final String SERVER_UPC_E = "UpcE";
    private static final String SERVER_EAN_8 = "Ean8";
    private static final String SERVER_EAN_13 = "Ean13";
    private static final String SERVER_CODE_39 = "Code39";
    private static final String SERVER_CODE_128 = "Code128";
    private static final String SERVER_ITF = "Itf";
    private static final String SERVER_DATAMATRIX = "DataMatrix";
    private static final String SERVER_PDF417 = "Pdf417";
    private static final String SERVER_QR_CODE = "QrCode";

    /**
     * Values are format names joined by commas, for example "upc" maps to "UPC_A,UPC_E", so
     * callers needing single names must split on ",".
     */
    private static final HashMap<String, String> BARCODE_FORMATS;
    /**
     * Values are lists of Firebase Vision format constants; Arrays.asList and singletonList give
     * lists that cannot be resized.
     */
    private static final HashMap<String, List<Integer>> BARCODE_FIREBASE_VISION_FORMATS;

    static {
        BARCODE_FORMATS = new HashMap<>();
        BARCODE_FORMATS.put(ENCODING_UPC, UPC_A + "," + UPC_E);
        BARCODE_FORMATS.put(ENCODING_EAN, EAN_8 + "," + EAN_13);
        BARCODE_FORMATS.put(ENCODING_CODE39, CODE_39);
        BARCODE_FORMATS.put(ENCODING_CODE128, CODE_128);
        BARCODE_FORMATS.put(ENCODING_QRCODE, QR_CODE);
        BARCODE_FORMATS.put(ENCODING_ITF, ITF);
        BARCODE_FORMATS.put(ENCODING_DATA_MATRIX, DATA_MATRIX);
        BARCODE_FORMATS.put(ENCODING_PDF417, PDF417);

        BARCODE_FIREBASE_VISION_FORMATS = new HashMap<>();
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_UPC, Arrays.asList(FirebaseVisionBarcode.FORMAT_UPC_A, FirebaseVisionBarcode.FORMAT_UPC_E));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_EAN, Arrays.asList(FirebaseVisionBarcode.FORMAT_EAN_8, FirebaseVisionBarcode.FORMAT_EAN_13));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_CODE39, Collections.singletonList(FirebaseVisionBarcode.FORMAT_CODE_39));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_CODE128, Collections.singletonList(FirebaseVisionBarcode.FORMAT_CODE_128));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_QRCODE, Collections.singletonList(FirebaseVisionBarcode.FORMAT_QR_CODE));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_ITF, Collections.singletonList(FirebaseVisionBarcode.FORMAT_ITF));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_DATA_MATRIX, Collections.singletonList(FirebaseVisionBarcode.FORMAT_DATA_MATRIX));
        BARCODE_FIREBASE_VISION_FORMATS.put(ENCODING_PDF417, Collections.singletonList(FirebaseVisionBarcode.FORMAT_PDF417));
    }

    private BarcodeUtil() {
    }

    /**
     * Null-safe, and false for any key not in the map. getEncoding and getFirebaseVisionEncoding
     * call toLowerCase directly, so they need a non-null format.
     */
    public static boolean contains(String format) {
        return format != null && BARCODE_FORMATS.containsKey(format.toLowerCase(Locale.US));
    }

    /**
     * Returns null for an unknown encoding; for example "EAN" gives "EAN_8,EAN_13".
     */
    public static String getEncoding(String format) {
        return BARCODE_FORMATS.get(format.toLowerCase(Locale.US));
    }

    /**
     * For example "upc" gives [FORMAT_UPC_A, FORMAT_UPC_E]; an unknown encoding gives null.
     */
    public static List<Integer> getFirebaseVisionEncoding(String format) {
        return BARCODE_FIREBASE_VISION_FORMATS.get(format.toLowerCase(Locale.US));
    }

	/**
	 * Matching is exact and case-sensitive: "qr_code" or null fall through to "Unknown".
	 */
	public static String ensureFormat(String format) {
		if (UPC_A.equals(format)
				|| UPC_E.equals(format)
				|| EAN_8.equals(format)
				|| EAN_13.equals(format)
				|| CODE_39.equals(format)
				|| CODE_128.equals(format)
				|| QR_CODE.equals(format)
				|| ITF.equals(format)
				|| DATAMATRIX.equals(format)
				|| PDF417.equals(format)) {
			return format;
		} else if (DATA_MATRIX.equals(format)) {
			// "DATA_MATRIX" is normalized to "DATAMATRIX".
			return DATAMATRIX;
		} else {
			return UNKNOWN;
		}
	}

    /**
     * Case-sensitive; DATA_MATRIX, "Unknown" and null all give null, so passing a name through
     * ensureFormat first lets the DATA_MATRIX spelling convert as well.
     */
    public static String convertToServerFormat(String value) {
        if (UPC_A.equals(value)) {
            return SERVER_UPC_A;
        } else if (UPC_E.equals(value)) {
            return SERVER_UPC_E;
        } else if (EAN_8.equals(value)) {
            return SERVER_EAN_8;
        } else if (EAN_13.equals(value)) {
            return SERVER_EAN_13;
        } else if (CODE_39.equals(value)) {
            return SERVER_CODE_39;
        } else if (CODE_128.equals(value)) {
            return SERVER_CODE_128;
        } else if (ITF.equals(value)) {
            return SERVER_ITF;
        } else if (DATAMATRIX.equals(value)) {
			return SERVER_DATAMATRIX;
		} else if (PDF417.equals(value)) {
            return SERVER_PDF417;
        } else if (QR_CODE.equals(value)) {
            return SERVER_QR_CODE;
        }

        return null;
    }

    /**
     * Inverse of convertToServerFormat, for example "Ean13" gives "EAN_13"; any other text, case
     * differences included, gives null.
     */
    public static String convertFromServerFormat(String value) {
        if (SERVER_UPC_A.equals(value)) {
            return UPC_A;
        } else if (SERVER_UPC_E.equals(value)) {
            return UPC_E;
        } else if (SERVER_EAN_8.equals(value)) {
            return EAN_8;
        } else if (SERVER_EAN_13.equals(value)) {
            return EAN_13;
        } else if (SERVER_CODE_39.equals(value)) {
            return CODE_39;
        } else if (SERVER_CODE_128.equals(value)) {
            return CODE_128;
        } else if (SERVER_ITF.equals(value)) {
            return ITF;
        } else if (SERVER_DATAMATRIX.equals(value)) {
			return DATAMATRIX;
		} else if (SERVER_PDF417.equals(value)) {
            return PDF417;
        } else if (SERVER_QR_CODE.equals(value)) {
            return QR_CODE;
        }

        return null;
    }

    // Maps a Firebase Vision barcode format constant to its format name.
    public static String convertToString(int firebaseVisionFormat) {
        // Each case is the inverse of a list entry in BARCODE_FIREBASE_VISION_FORMATS, for example
        // FORMAT_UPC_A gives "UPC_A".
        switch (firebaseVisionFormat) {
            case FirebaseVisionBarcode.FORMAT_CODE_128:
                return CODE_128;
            case FirebaseVisionBarcode.FORMAT_CODE_39:
                return CODE_39;
            case FirebaseVisionBarcode.FORMAT_DATA_MATRIX:
                return DATAMATRIX;
            case FirebaseVisionBarcode.FORMAT_EAN_13:
                return EAN_13;
            case FirebaseVisionBarcode.FORMAT_EAN_8:
                return EAN_8;
            case FirebaseVisionBarcode.FORMAT_ITF:
                return ITF;
            case FirebaseVisionBarcode.FORMAT_QR_CODE:
                return QR_CODE;
            case FirebaseVisionBarcode.FORMAT_UPC_A:
                return UPC_A;
            case FirebaseVisionBarcode.FORMAT_UPC_E:
                return UPC_E;
            case FirebaseVisionBarcode.FORMAT_PDF417:
                return PDF417;
            default:
                // Firebase constants not handled by a case above give null.
                return null;
        }
    }

}
