package net.syvodor.snap.camera;

/** Told when a GalleroCameraView is resumed or paused (missing SDK class). */
interface CameraStateCallback {
    void onResume();

    void onPause();
}
