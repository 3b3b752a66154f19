package net.syvodor.snap.camera;

/** How the camera preview fills its view (missing SDK class, plain enum). */
public enum CameraPreviewMode {
    /** Fills the view, cropping the preview (full bleed). */
    FILL_IN,
    /** Shows the whole preview in its own aspect ratio. */
    FIT_IN
}
