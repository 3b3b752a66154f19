package net.syvodor.snap.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.commonsware.cwac.camera.PictureTransaction;

import io.gallero.sap.SapManager;
import io.gallero.sdk.GalleroSDKInitializer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.init.SapManagerHolder;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.Utils;
import net.syvodor.snap.util.thread.ExecutionUtils;

/**
 * Simple "Easy-To-Use" Camera View, which comes with larger set of convenience camera
 * manipulation methods.
 * The previewed image is either in it's original aspect ratio
 * if {@link CameraPreviewMode} is set to {@link CameraPreviewMode#FIT_IN}.
 * Or filling the screen in full bleed mode.
 */
public class GalleroCameraView extends FrameLayout {

    /**
     * IDLE: ready to shoot. PENDING_SHOOT: waiting for autofocus before shooting. SHOOTING: a
     * capture has been started.
     */
    private enum CameraState {
        IDLE,
        PENDING_SHOOT,
        SHOOTING
    }

    /**
     * Delay between auto focus completion and taking the picture.
     */
    private static final int TAKE_PICTURE_DELAY_MS = 500;

    private boolean resumed = false;
    private CameraView cameraView;
    private GalleroCameraHost cameraHost;

    private CameraState state = CameraState.IDLE;
    private final Set<CameraStateCallback> stateCallbacks = new LinkedHashSet<>();
    private final Set<CameraTakePictureCallback> takePictureCallbacks = new LinkedHashSet<>();

    private final Logger logger = LoggerProvider.getLogger();

    /**
     * After focus completes, waits TAKE_PICTURE_DELAY_MS and then shoots only if the request is
     * still pending; otherwise it reports a cancellation.
     */
    private class AutoFocusCompletionListener implements CameraView.AutofocusCallback {

        @Override
        public void onAutoFocusCompleted() {
            logger.logMethod();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state can change during the delay (pause, preview restart, new
                    // takePicture); in that case the delayed shot is dropped.
                    if (state == CameraState.PENDING_SHOOT) {
                        performSnapping();
                    } else {
                        // State has already changed.
                        state = CameraState.IDLE;
                        notifyTakePictureCancelled();
                    }
                }
            }, TAKE_PICTURE_DELAY_MS);
        }
    }

    /*
     * Construction & Initialization
     */

    public GalleroCameraView(Context context) {
        super(context);
        initView(context);
    }

    public GalleroCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Either initializer class counts as initialized; if neither is, the view cannot be built.
        if (!GalleroSDKInitializer.isInitialized() && !net.syvodor.snap.GalleroSDKInitializer.isInitialized()) {
            throw new IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization.");
        }

        cameraView = new CameraView(context);
        cameraHost = new GalleroCameraHost(context);

        cameraView.setCameraHost(cameraHost);
        cameraView.setAutofocusCallback(new AutoFocusCompletionListener());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Inserted at index 0 so views added later (including from XML) sit above the preview and
        // get laid out in onLayout.
        addView(cameraView, 0, params);
    }

    /*
     * Overrides
     */

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        logger.logMethod();

        super.onLayout(changed, left, top, right, bottom);

        // The cameraView's child at index 0 is the preview.
        // Other children of this view are laid out over the preview.

        View view = cameraView.getChildAt(0);

        // No preview child yet, so overlays keep the FrameLayout's default layout.
        if (view == null) {
            return;
        }

        int count = getChildCount();
        final int previewWidth = view.getWidth();
        final int previewHeight = view.getHeight();
        // AT_MOST lets overlays be smaller than the preview but never larger.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.AT_MOST);

        // Iterate through the children, which just may be used as overlays or something alike
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof CameraView)) {
                // Align the child on the preview view:
                child.measure(widthSpec, heightSpec);
                // Overlays are forced to the preview's bounds, whatever their measured size.
                child.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
        }
    }

    /*
     * Getters / Setters:
     */

    public PreviewBuffer getPreviewBuffer() {
        return cameraView.getPreviewBuffer();
    }

    /*
     * Public API:
     */

    /**
     * Resume (starts preview)
     * <p/>
     * Has to be called from Activity.onResume()
     */
    public void onResume() {
        ExecutionUtils.ensureMainThread();
        logger.logMethod();

        // A second onResume without onPause is ignored.
        if (resumed) {
            // has to be idempotent to allow various lifecycle methods for resumption.
            return;
        }

        SapManager manager = SapManagerHolder.getInstance();
        // With an inactive license, resumed stays false, so the camera still starts but later
        // calls guarded by resumed do nothing and onPause will not stop it.
        resumed = manager.isLicenseActive();

        // Clears any pending or in-flight shot left over from before the pause.
        state = CameraState.IDLE;
        cameraView.onResume();
        notifyResumedState();
    }

    /**
     * Pause (releases camera object but keeps it's settings)
     * <p/>
     * Has to be called from Activity.onPause()
     */
    public void onPause() {
        ExecutionUtils.ensureMainThread();
        logger.logMethod();

        // Ensures onPause runs its teardown only once per resume.
        if (!resumed) {
            return;
        }

        resumed = false;

        state = CameraState.IDLE;
        cameraView.onPause();
        notifyPausedState();
    }

    private void notifyResumedState() {
        for (final CameraStateCallback callback : stateCallbacks) {
            callback.onResume();
        }
    }

    private void notifyPausedState() {
        for (final CameraStateCallback callback : stateCallbacks) {
            callback.onPause();
        }
    }

    private void notifyTakePictureCancelled() {
        for (final CameraTakePictureCallback callback : takePictureCallbacks) {
            callback.onTakePictureCancelled();
        }
    }

    /**
     * Starts preview of the camera.
     */
    public void startPreview() {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        state = CameraState.IDLE;
        cameraView.startPreview();
    }

    /**
     * Stops preview of the camera.
     */
    public void stopPreview() {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        state = CameraState.IDLE;
        cameraView.stopPreview();
    }

    /**
     * Take a picture.
     *
     * @param aquireFocus true to trigger auto focus before taking the picture.
     */
    public void takePicture(boolean aquireFocus) {
        logger.logMethod();

        // An ongoing request is cancelled and listeners notified. If the view is paused, it stops
        // here; when resumed, the new shot still goes ahead.
        if (state != CameraState.IDLE) {
            state = CameraState.IDLE;
            notifyTakePictureCancelled();
            if (!resumed) {
                return;
            }
        }

        if (aquireFocus) {
            state = CameraState.PENDING_SHOOT;
            // Without resume, autoFocus returns at once, so the state stays PENDING_SHOOT and
            // nothing shoots until the state is reset.
            autoFocus();
        } else {
            performSnapping();
        }
    }

    /**
     * Takes a picture immediately.
     */
    private void performSnapping() {
        // Set before the capture so a delayed autofocus callback that arrives later sees it is no
        // longer pending.
        state = CameraState.SHOOTING;

        try {
            Camera.Parameters parameters = cameraView.getCameraParameters();
            final PictureTransaction xAction = new PictureTransaction(cameraHost)
                    .needBitmap(false)
                    .needByteArray(true)
                    .useSingleShotMode(true);

            // Carries the current flash mode into the capture; without parameters the
            // transaction's own flash default is used.
            final PictureTransaction action =
                    (parameters != null) ? xAction.flashMode(parameters.getFlashMode()) : xAction;

            cameraView.takePicture(action);
        } catch (IllegalStateException e) {
            state = CameraState.IDLE;
            notifyTakePictureCancelled();
        }
    }

    /**
     * Use or don't use the phone's flash.
     *
     * @param shouldUseFlash Value to turn the flash on / off
     */
    public void useFlash(boolean shouldUseFlash) {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        if (Utils.isFlashSupported(cameraView.getCameraParameters())) {
            // Torch rather than flash-on keeps the light on during preview, not only at capture.
            cameraView.setFlashMode(shouldUseFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Sets auto-focus on touch enabled/disabled.
     *
     * @param enabled
     */
    public void setAutoFocusOnTouch(boolean enabled) {
        cameraView.setAutoFocusOnTouch(enabled);
    }

    /**
     * Triggers the auto focus.
     */
    public void autoFocus() {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        cameraView.autoFocus();
    }

    /**
     * Turns on the continuous camera focus.
     */
    public void continuousFocus() {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        cameraView.continuousFocus();
    }

    /**
     * Add a PictureCallback, which is the controller and manager for the taken picture.
     * The registered PictureCallback will be called for every taken picture.
     *
     * @param cb
     */
    public void addPictureCallback(PictureCallback cb) {
        logger.logMethod();
        cameraView.addPictureCallback(cb);
    }

    /**
     * Remove a PictureCallback from the registered ones.
     * The registered PictureCallback won't be called for every taken picture.
     *
     * @param cb
     */
    public void removePictureCallback(PictureCallback cb) {
        logger.logMethod();
        cameraView.removePictureCallback(cb);
    }

    /**
     * Add a CameraStateCallback that will be called when the camera view is resumed or paused.
     *
     * @param cb ...
     */
    void addCameraStateCallback(CameraStateCallback cb) {
        logger.logMethod();
        // Not synchronized, unlike the frame handler's lists: add and remove must run on the
        // thread that notifies, or iteration may fail.
        stateCallbacks.add(cb);
    }

    /**
     * Remove a CameraStateCallback which will be no longer called when the camera view is resumed or paused.
     *
     * @param cb ...
     */
    void removeCameraStateCallback(CameraStateCallback cb) {
        logger.logMethod();
        stateCallbacks.remove(cb);
    }

    /**
     * Add a CameraTakePictureCallback that will be called when taking a picture gets cancelled.
     *
     * @param cb ...
     */
    void addTakePictureCallback(CameraTakePictureCallback cb) {
        logger.logMethod();
        takePictureCallbacks.add(cb);
    }

    /**
     * Remove a CameraTakePictureCallback which will be no longer called when taking a picture gets cancelled.
     *
     * @param cb ...
     */
    void removeTakePictureCallback(CameraTakePictureCallback cb) {
        logger.logMethod();
        takePictureCallbacks.remove(cb);
    }

    /**
     * To be called every time a camera gets opened.
     *
     * @param cb
     */
    public void setCameraOpenCallback(CameraOpenCallback cb) {
        logger.logMethod();
        cameraView.setCameraOpenCallback(cb);
    }

    /**
     * Gets the list of supported picture sizes, which are currently supported by the framework.
     * <p/>
     * The list will be empty if the camera parameters are not yet available.
     * Also it may be not possible to set any of these picture sizes.
     *
     * @return a list of picture sizes
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        logger.logMethod();

        Camera.Parameters parms = cameraView.getCameraParameters();
        if (parms != null) {
            return parms.getSupportedPictureSizes();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Gets the list of supported preview sizes, which are currently supported by the framework.
     * <p/>
     * The list will be empty if the camera parameters are not yet available.
     * Also it may be not possible to set any of these preview sizes.
     *
     * @return a list of preview sizes
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        logger.logMethod();

        Camera.Parameters parms = cameraView.getCameraParameters();
        if (parms != null) {
            return parms.getSupportedPreviewSizes();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Set picture size to be taken from the camera with the next calls to takePicture.
     * The size needs to belong to the list of sizes from getSupportedPictureSizes;
     *
     * @param size
     */
    public void setPictureSize(Camera.Size size) {
        logger.logMethod();

        // Stored on the host as well, so the size survives the camera being reopened, when current
        // parameters are not available.
        cameraHost.setPictureSize(size);
        Camera.Parameters prms = cameraView.getCameraParameters();
        if (prms != null) {
            prms.setPictureSize(size.width, size.height);
            cameraView.setCameraParameters(prms);
        }
    }

    /**
     * Set preview size to be shown by the camera with the next calls to startPreview.
     * The size needs to belong to the list of sizes from getSupportedPreviewSizes;
     *
     * @param size
     */
    public void setPreviewSize(Camera.Size size) {
        logger.logMethod();

        cameraHost.setPreviewSize(size);
        Camera.Parameters prms = cameraView.getCameraParameters();
        if (prms != null) {
            prms.setPreviewSize(size.width, size.height);
            cameraView.setCameraParameters(prms);
        }
    }

    /**
     * Enables or disables the auto focus sound playback.
     *
     * @param enabled
     */
    public void setAutoFocusSound(boolean enabled) {
        logger.logMethod();
        cameraHost.setAutoFocusSoundEnabled(enabled);
    }

    /**
     * Enables or disables the shutter sound.
     *
     * @param enabled
     */
    public void setShutterSound(boolean enabled) {
        logger.logMethod();
        cameraHost.setShutterSoundEnabled(enabled);
        // Both need the flag: the host decides the shutter callback, and the camera view applies
        // its own setting.
        cameraView.setShutterSoundEnabled(enabled);
    }

    /**
     * Sets the preview display mode. Default preview display mode on init: {@link CameraPreviewMode#FILL_IN}.
     *
     * @param previewMode
     */
    public void setPreviewMode(CameraPreviewMode previewMode) {
        logger.logMethod();
        cameraHost.setPreviewMode(previewMode);
    }

    /**
     * Lock the screen orientation of the view to portrait. Does <b>not</b> lock the picture's orientation.
     *
     * @deprecated Use {@link GalleroCameraView#lockToPortrait(boolean)} instead
     */
    @Deprecated
    public void lockToPortrait() {
        logger.logMethod();
        cameraView.lockToPortrait();
    }

    /**
     * Lock the screen orientation of the view to landscape. Does <b>not</b> lock the picture's orientation.
     *
     * @deprecated Use {@link GalleroCameraView#lockToLandscape(boolean)} instead
     */
    @Deprecated
    public void lockToLandscape() {
        logger.logMethod();
        cameraView.lockToLandscape();
    }

    /**
     * Lock the screen orientation of the view to portrait. If lockPicture is set to true, the picture itself will get locked to portrait as well.
     *
     * @param lockPicture whether or not the picture orientation should be locked to portrait
     */
    public void lockToPortrait(boolean lockPicture) {
        logger.logMethod();
        cameraView.lockToPortrait(lockPicture);
    }

    /**
     * Lock the screen orientation of the view to landscape. If lockPicture is set to true, the picture itself will get locked to landscape as well.
     *
     * @param lockPicture whether or not the picture orientation should be locked to landscape
     */
    public void lockToLandscape(boolean lockPicture) {
        logger.logMethod();
        cameraView.lockToLandscape(lockPicture);
    }

    /**
     * Unlock the previously locked screen orientation of the view.
     */
    public void unlockOrientation() {
        logger.logMethod();
        cameraView.unlockOrientation();
    }
}
