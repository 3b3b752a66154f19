package net.syvodor.snap.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.PictureTransaction;
import com.obvonex.android.cameraviewex.CameraImageSource;
import com.obvonex.android.cameraviewex.Image;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the SDK's camera view over android.hardware.Camera and the CWAC-Camera host (the
 * camera is a device). The camera is opened for its parameters when there is one; what the view
 * "sees" comes from com.obvonex.android.cameraviewex.CameraImageSource (the image file named by
 * the system property camera.image, else grey): it is shown as the preview, its NV21 frame is
 * handed to the preview buffer's handlers about ten times a second on a background thread while
 * the preview runs, and its JPEG is the picture, delivered to the host's saveImage.
 */
public class CameraView extends FrameLayout {

    /** Told when an auto focus run has finished. */
    public interface AutofocusCallback {
        void onAutoFocusCompleted();
    }

    private static final long FRAME_INTERVAL_MS = 100;

    private final PreviewBuffer mPreviewBuffer = new PreviewBuffer();
    private final ImageView mPreview;
    private CameraHost mHost;
    private AutofocusCallback mAutofocusCallback;
    private CameraOpenCallback mCameraOpenCallback;
    private CameraImageSource mSource;
    private Camera mCamera;
    private ScheduledExecutorService mFrameExecutor;
    private ScheduledFuture<?> mFrameTask;
    private boolean mAutoFocusOnTouch;

    public CameraView(Context context) {
        super(context);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraHost(CameraHost host) {
        mHost = host;
    }

    public void setAutofocusCallback(AutofocusCallback callback) {
        mAutofocusCallback = callback;
    }

    public void setCameraOpenCallback(CameraOpenCallback callback) {
        mCameraOpenCallback = callback;
    }

    public PreviewBuffer getPreviewBuffer() {
        return mPreviewBuffer;
    }

    /** Opens the camera (when there is one), loads the picture source and starts the preview. */
    public void onResume() {
        try {
            mCamera = Camera.open();
            if (mCamera != null && mHost != null) {
                mCamera.setParameters(mHost.adjustPreviewParameters(mCamera.getParameters()));
            }
        } catch (RuntimeException e) {
            mCamera = null;
        }
        mSource = CameraImageSource.load();
        mPreview.setScaleType(mHost == null || mHost.useFullBleedPreview()
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        mPreview.setImageBitmap(mSource.getBitmap());
        startPreview();
        if (mCameraOpenCallback != null) {
            final CameraOpenCallback callback = mCameraOpenCallback;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onCameraOpened();
                }
            });
        }
    }

    /** Stops the preview and releases the camera. */
    public void onPause() {
        stopPreview();
        if (mFrameExecutor != null) {
            mFrameExecutor.shutdown();
            mFrameExecutor = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public synchronized void startPreview() {
        if (mFrameTask != null || mSource == null) {
            return;
        }
        if (mFrameExecutor == null) {
            mFrameExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        final CameraImageSource source = mSource;
        mFrameTask = mFrameExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Image frame = source.previewFrame();
                mPreviewBuffer.dispatch(new PreviewBuffer.FrameHandler.Frame(frame.getData(),
                        frame.getWidth(), frame.getHeight(), 0, null, null, 0, 0));
            }
        }, FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopPreview() {
        if (mFrameTask != null) {
            mFrameTask.cancel(false);
            mFrameTask = null;
        }
    }

    /** Delivers the source picture (JPEG, orientation 0) to the transaction's host. */
    public void takePicture(final PictureTransaction xact) {
        if (mSource == null) {
            throw new IllegalStateException("Camera is not resumed.");
        }
        final CameraImageSource source = mSource;
        post(new Runnable() {
            @Override
            public void run() {
                xact.getHost().saveImage(xact, source.picture(90).getData(), 0);
            }
        });
    }

    public Camera.Parameters getCameraParameters() {
        return mCamera != null ? mCamera.getParameters() : null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (mCamera != null) {
            mCamera.setParameters(parameters);
        }
    }

    public void setFlashMode(String flashMode) {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            parameters.setFlashMode(flashMode);
            setCameraParameters(parameters);
        }
    }

    public void setAutoFocusOnTouch(boolean enabled) {
        mAutoFocusOnTouch = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAutoFocusOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            autoFocus();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** With no lens to move, focusing completes at once (reported on the main thread). */
    public void autoFocus() {
        if (mHost != null) {
            mHost.onAutoFocus(true, mCamera);
        }
        if (mAutofocusCallback != null) {
            final AutofocusCallback callback = mAutofocusCallback;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoFocusCompleted();
                }
            });
        }
    }

    public void continuousFocus() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                setCameraParameters(parameters);
            }
        }
    }

    public void addPictureCallback(PictureCallback callback) {
        if (mHost instanceof GalleroCameraHost) {
            ((GalleroCameraHost) mHost).addPictureCallback(callback);
        }
    }

    public void removePictureCallback(PictureCallback callback) {
        if (mHost instanceof GalleroCameraHost) {
            ((GalleroCameraHost) mHost).removePictureCallback(callback);
        }
    }

    public void setShutterSoundEnabled(boolean enabled) {
        if (mCamera != null) {
            mCamera.enableShutterSound(enabled);
        }
    }

    /** The source picture is always upright, so there is no display orientation to lock. */
    public void lockToPortrait() {
    }

    public void lockToPortrait(boolean lockPicture) {
    }

    public void lockToLandscape() {
    }

    public void lockToLandscape(boolean lockPicture) {
    }

    public void unlockOrientation() {
    }
}
