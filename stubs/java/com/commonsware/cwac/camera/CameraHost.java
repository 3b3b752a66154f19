package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * Stands in for CWAC-Camera's host (not served; the camera is a device): what a camera view asks
 * its host. With no device, the app's camera view hands pictures to saveImage itself (see
 * com.obvonex.android.cameraviewex.CameraImageSource for the picture and frames).
 */
public interface CameraHost extends Camera.AutoFocusCallback {

    enum RecordingHint {
        STILL_ONLY
    }

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayOrientation, int width, int height,
            Camera.Parameters parameters);

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    Camera.ShutterCallback getShutterCallback();

    boolean useFullBleedPreview();

    RecordingHint getRecordingHint();

    void saveImage(PictureTransaction xact, byte[] image, int imageOrientation);
}
