package com.google.firebase.ml.common;

/**
 * Stands in for Firebase ML's error (firebase-ml-common is not served): an exception with a
 * status code. The stand-in detectors never raise it.
 */
public class FirebaseMLException extends Exception {

    private final int mCode;

    public FirebaseMLException(String message, int code) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
