package net.syvodor.snap.camera;

/** Told when the camera of a camera view has been opened (missing SDK class). */
public interface CameraOpenCallback {
    void onCameraOpened();
}
