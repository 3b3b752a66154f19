/*
 * Adapts the camera library's host callbacks for scanning: the preview format is forced to NV21,
 * preview and picture sizes come from values stored through the setters or, when those are null,
 * from the camera's largest supported picture size, and two sound flags decide whether the shutter
 * and autofocus callbacks take effect. Image bytes handed to saveImage go to every registered
 * PictureCallback in registration order. The setters only store values, so they take effect the
 * next time the library asks this host for sizes, callbacks or preview mode.
 */
package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.Utils;

/**
 * Camera host used by GalleroCameraView: forces NV21 preview, chooses preview and picture sizes,
 * and passes captured JPEG bytes to the registered PictureCallbacks.
 */
class GalleroCameraHost extends SimpleCameraHost {

    private boolean autoFocusSoundEnabled = true;
    private boolean shutterSoundEnabled = true;

    /**
     * Null means the size is chosen automatically; a non-null size is returned as is, without
     * checking that the camera supports it.
     */
    private Size customPictureSize;
    private Size customPreviewSize;

    private CameraPreviewMode previewMode = CameraPreviewMode.FILL_IN;

    private Context context;

    /**
     * A LinkedHashSet keeps callbacks in registration order and ignores a second add of the same
     * callback; every access locks the set so that saveImage never iterates while another thread
     * adds or removes a callback.
     */
    private final Set<PictureCallback> pictureCallbacks = new LinkedHashSet<PictureCallback>();
    private final Logger logger = LoggerProvider.getLogger();

    public GalleroCameraHost(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * Overrides:
     */

    @Override
    public Parameters adjustPreviewParameters(Parameters parameters) {
        logger.logMethod();

        // Super runs first so that its adjustments are kept, and the NV21 format set afterwards
        // overrides any format it chose.
        super.adjustPreviewParameters(parameters);
        parameters.setPreviewFormat(ImageFormat.NV21);
        return parameters;
    }

    @Override
    public final Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        logger.logMethod();

        return customPreviewSize == null ?
                getAspectMatchedPreviewSize(displayOrientation, width, height, parameters) : customPreviewSize;
    }

    @Override
    public ShutterCallback getShutterCallback() {
        // A non-null callback makes the camera play the shutter sound.
        final ShutterCallback cb = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        // The callback is built on every call but discarded when the sound is off, so no shutter
        // callback is supplied at all.
        return !shutterSoundEnabled ? null : cb;
    }

    protected Size getAspectMatchedPreviewSize(
            int displayOrientation,
            int width,
            int height,
            Camera.Parameters parameters) {
        logger.logMethod();

        Size bestPreviewSize = null;
        final Size bestPictureSize = Utils.getLargestPictureSize(parameters);
        // The preview is matched to the picture's proportions so that both frame the same scene;
        // for example, a largest picture size of 4000x3000 gives a target ratio of 1.333.
        final double aspectRatio = (double) bestPictureSize.width / (double) bestPictureSize.height;

        // Find the largest preview size with the same aspect ratio as the largest picture size:
        final List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        bestPreviewSize = Utils.getLargestSizeWithAspectRatioMatch(previewSizes, aspectRatio);

        return bestPreviewSize;
    }

    @Override
    public Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        logger.logMethod();

        return customPictureSize == null ? Utils.getLargestPictureSize(parameters) : customPictureSize;
    }

    @Override
    public boolean useFullBleedPreview() {
        // Any mode other than FIT_IN falls through to full bleed, so FILL_IN is also the behaviour
        // for values not listed here.
        switch (previewMode) {
            case FIT_IN:
                // Show the preview in it's original aspect ratio
                return false;
            case FILL_IN:
            default:
                // Show the preview in full bleed mode
                return true;
        }
    }

    @Override
    public CameraHost.RecordingHint getRecordingHint() {
        return CameraHost.RecordingHint.STILL_ONLY;
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image, int imageOrientation) {
        logger.logMethod();

        // Callbacks run while the lock is held, so onPictureTaken must not add or remove callbacks
        // on this host, because the set is being iterated at that moment.
        synchronized (pictureCallbacks) {
            for (PictureCallback callback : pictureCallbacks) {
                callback.onPictureTaken(image, imageOrientation);
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // We call super only if auto-focus sound is enabled here:
        if (autoFocusSoundEnabled) {
            super.onAutoFocus(success, camera);
        }
    }

    /*
     * Add/remove picture callbacks:
     */

    public void addPictureCallback(PictureCallback pictureCallback) {
        logger.logMethod();

        // A null callback is rejected here with a NullPointerException, which keeps saveImage from
        // ever invoking a null entry.
        Objects.requireNonNull(pictureCallback);
        synchronized (pictureCallbacks) {
            pictureCallbacks.add(pictureCallback);
        }
    }

    public void removePictureCallback(PictureCallback pictureCallback) {
        logger.logMethod();

        synchronized (pictureCallbacks) {
            pictureCallbacks.remove(pictureCallback);
        }
    }

    /*
     * Getters / Setters:
     */

    public void setPictureSize(final Size defaultPictureSize) {
        // Passing null restores automatic selection of the largest supported picture size.
        this.customPictureSize = defaultPictureSize;
    }

    public void setPreviewSize(final Size customPreviewSize) {
        // Passing null restores the aspect-matched automatic preview size.
        this.customPreviewSize = customPreviewSize;
    }

    public void setAutoFocusSoundEnabled(boolean autoFocusSoundEnabled) {
        this.autoFocusSoundEnabled = autoFocusSoundEnabled;
    }

    public void setShutterSoundEnabled(boolean shutterSoundEnabled) {
        this.shutterSoundEnabled = shutterSoundEnabled;
    }

    public void setPreviewMode(CameraPreviewMode previewMode) {
        this.previewMode = previewMode;
    }

    public CameraPreviewMode getPreviewMode() {
        return previewMode;
    }
}
