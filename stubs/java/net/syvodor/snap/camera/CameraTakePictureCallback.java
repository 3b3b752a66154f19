package net.syvodor.snap.camera;

/** Told when a requested picture is not taken after all (missing SDK class). */
interface CameraTakePictureCallback {
    void onTakePictureCancelled();
}
