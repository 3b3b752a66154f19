package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Stands in for CWAC-Camera's default host (not served; the camera is a device). The app's host
 * overrides every choice, so only the defaults it calls through super are here.
 */
public abstract class SimpleCameraHost implements CameraHost {

    /**
     * This drops the context, which CWAC-Camera's host keeps.
     */
    public SimpleCameraHost(Context context) {
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    /** No device: nothing to play or report. */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
