package net.syvodor.snap.camera;

/** Receives every picture a camera view takes, as JPEG bytes (missing SDK class). */
public interface PictureCallback {
    void onPictureTaken(byte[] image, int imageOrientation);
}
