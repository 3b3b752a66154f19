package com.obvonex.android.cameraviewex;

/**
 * Stands in for CameraViewEx's error levels (the camera is a device): the stand-in camera never
 * fails, so none is ever reported; the app only tests for the critical one.
 */
public abstract class ErrorLevel {

    private ErrorLevel() {
    }

    public static final class ErrorCritical extends ErrorLevel {
    }
}
