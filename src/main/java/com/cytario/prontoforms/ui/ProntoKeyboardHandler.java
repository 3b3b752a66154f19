/*
 * Runs a custom in-app keyboard panel that stands in for the Android soft keyboard on text boxes
 * and offers a camera capture in OCR mode whose image is shown inside the panel. Text-box events
 * enter through the BaseTextBox.ProntoKeyboardListener methods and handleShowingProntoKeyboard.
 * These either hide the system keyboard and then slide the panel up, open the camera, or close the
 * panel and bring the system keyboard back. The host reports camera results through
 * captureFinished or dismissCamera, and permission results through onRequestPermissionsResult. The
 * active flag and the focused text box are shared by every path, and the active flag survives
 * rotation via onSaveInstanceState and the constructor's bundle.
 */
package com.cytario.prontoforms.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.CaptureConfigs;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.keyboard.RepeatListener;
import com.cytario.prontoforms.keyboard.view.TextImageContainerViewHandler;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.PermissionUtils;

import java.io.File;

import org.slf4j.event.Level;

/**
 * Subclasses must supply startActivityForResult so the camera can be launched from whatever host
 * owns the keyboard.
 */
public abstract class ProntoKeyboardHandler implements
        View.OnClickListener,
        BaseTextBox.ProntoKeyboardListener
{

    private static final int PRONTO_KEYBOARD_CAMERA_PERMISSION_REQUEST_CODE = 9;
    /**
     * Public so the lifecycle observer can match activity results against it and route them to
     * captureFinished or dismissCamera.
     */
    public static final int PRONTO_CAMERA_ACTIVITY_REQUEST_CODE = 10;
    /**
     * Both must be granted before the panel opens or the camera starts; the same array is checked
     * again when the permission result comes back.
     */
    private static final String[] PRONTO_KEYBOARD_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * This key holds whether the keyboard was active or not during a screen rotation
     */
    private static final String PRONTO_KEYBOARD_ACTIVE_KEY = "PRONTO_KEYBOARD_ACTIVE_KEY";

    private final AppCompatActivity mActivity;
    /**
     * Passed to the hide-keyboard call so the panel opens only after the system keyboard reports
     * that it has hidden.
     */
    private final ResultReceiver softKeyboardFinishedHiding;
    private final ConstraintLayout mProntoKeyboard;
    private final FrameLayout mContainer;
    private final ImageButton mCameraButton;
    private final ImageButton mBackspaceButton;
    private final AlphaFeaturesHelper alphaFeaturesHelper;
    private final TextImageContainerViewHandler mTextImageContainerViewHandler;

    /**
     * Target of backspace, camera text and re-enabled soft input; stays null until a text box is
     * first handled.
     */
    private BaseTextBox mCurrentlyFocusedEditText;
    /**
     * Whether the user chose the custom keyboard; showAndroidKeyboard always resets it to false.
     */
    private boolean mProntoKeyboardActive;

    /**
     * Re-entrancy guard: set while an open is in progress so repeated show requests during the
     * delay and animation are ignored.
     */
    private boolean mProcessingShowProntoKeyboard;

    @SuppressLint("ClickableViewAccessibility")
    public ProntoKeyboardHandler(final ViewGroup viewGroup, final Bundle bundle)
    {
        // The view group's context must be an AppCompatActivity, otherwise this cast throws
        // ClassCastException.
        this.mActivity = (AppCompatActivity) viewGroup.getContext();
        alphaFeaturesHelper = new AlphaFeaturesHelper(mActivity);
        mProntoKeyboard = viewGroup.findViewById(R.id.pronto_keyboard);
        // The panel starts hidden with no tag; the tag is set only once an open animation reaches
        // full height.
        mProntoKeyboard.setVisibility(View.GONE);

        mCameraButton = viewGroup.findViewById(R.id.camera_button);
        mBackspaceButton = viewGroup.findViewById(R.id.backspace_button);
        mContainer = viewGroup.findViewById(R.id.keyboard_container);

        mCameraButton.setOnClickListener(this);

        mTextImageContainerViewHandler = new TextImageContainerViewHandler(mActivity);

        // Each repeat fired by the listener sends one DEL key-down to the focused edit text,
        // deleting one character; with no focused box nothing happens.
        mBackspaceButton.setOnTouchListener(new RepeatListener(500, 50, view -> {
            //TODO: implement fast delete toggle, if possible
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            if (mCurrentlyFocusedEditText != null) {
                mCurrentlyFocusedEditText.getEditText().dispatchKeyEvent(event);
            }
        }));

        // On first creation there is no bundle, so the active flag keeps its default of false.
        if (bundle != null) {
            mProntoKeyboardActive = bundle.getBoolean(PRONTO_KEYBOARD_ACTIVE_KEY);
        }

        // With a null handler the result is delivered off the main thread, which is why the panel
        // is opened through runOnUiThread; only "hidden" results reopen it.
        softKeyboardFinishedHiding = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData)
            {
                if (resultCode == InputMethodManager.RESULT_HIDDEN
                        || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                    // Uses the box stored by handleShowingProntoKeyboard before it asked for the
                    // hide.
                    mActivity.runOnUiThread(() -> showProntoKeyboard(mCurrentlyFocusedEditText));
                }
            }
        };
    }

    public void onSaveInstanceState(final Bundle outState)
    {
        outState.putBoolean(PRONTO_KEYBOARD_ACTIVE_KEY, mProntoKeyboardActive);
    }

    private void showProntoKeyboard(final BaseTextBox baseTextBox)
    {
        // Does nothing without permissions, without a box, or while an earlier open is still
        // running.
        if (ensureProntoKeyboardPermissions() && baseTextBox != null && !mProcessingShowProntoKeyboard) {
            mProcessingShowProntoKeyboard = true;
            final EditText editText = baseTextBox.getEditText();

            //Do not show the keyboard for this edit text
            editText.setShowSoftInputOnFocus(false);

            //If there was a previous edit text that had the keyboard disabled, allow it again
            if (mCurrentlyFocusedEditText != null && mCurrentlyFocusedEditText != baseTextBox) {
                // Only one edit text at a time has the system keyboard suppressed.
                mCurrentlyFocusedEditText.getEditText().setShowSoftInputOnFocus(true);
            }

            // A hidden panel is animated open; a visible one just switches its target box without
            // animating.
            if (mProntoKeyboard.getVisibility() == View.GONE) {
                // The 200 ms delay gives the system keyboard time to leave before the panel grows.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    mCurrentlyFocusedEditText = baseTextBox;

                    //update the camera view
                    mTextImageContainerViewHandler.setCurrentlyFocusedEditText(baseTextBox.getEditText());

                    editText.getLocationOnScreen(new int[]{0, 0});

                    final int keyboardHeight = mTextImageContainerViewHandler.getKeyboardHeight();
                    // Grows the panel's layout height from 0 to the keyboard height over 250 ms,
                    // e.g. 0 to 600 px in animation frames.
                    final ValueAnimator animator = ValueAnimator.ofInt(0, keyboardHeight);
                    animator.addUpdateListener(animation -> {
                        final int value = (Integer) animation.getAnimatedValue();
                        final ConstraintLayout.LayoutParams layoutParams =
                                (ConstraintLayout.LayoutParams) mProntoKeyboard.getLayoutParams();
                        layoutParams.height = value;
                        mProntoKeyboard.setLayoutParams(layoutParams);
                        // The panel stays GONE until the first non-zero frame, so it never shows
                        // at zero height.
                        if (value > 0) {
                            mProntoKeyboard.setVisibility(View.VISIBLE);
                        }
                        // ValueAnimator delivers the exact end value on its last frame, so this
                        // block runs once, at the end. The stored tag is the height later read by
                        // showTextImageContainerView and closeProntoKeyboard.
                        if (value == keyboardHeight) {
                            //use the view's tag to check if it's already visible
                            mProntoKeyboard.setTag(keyboardHeight);
                            showTextImageContainerView();
                            mProcessingShowProntoKeyboard = false;
                        }
                    });
                    animator.setDuration(250);
                    animator.start();
                }, 200);
            } else {
                // No animation is started here, so the guard is released at once.
                mProcessingShowProntoKeyboard = false;
                mCurrentlyFocusedEditText = baseTextBox;
                mTextImageContainerViewHandler.setCurrentlyFocusedEditText(baseTextBox.getEditText());
            }
        }
    }

    public void closeProntoKeyboard(boolean showAndroidAfter)
    {
        // With no tag the panel never finished opening, so it is hidden at once without the
        // slide-down animation; the Android keyboard is still shown below if requested.
        if (mProntoKeyboard.getTag() == null) {
            mProntoKeyboard.setVisibility(View.GONE);
        }

        //Reenable showing the keyboard for this edit text
        if (mCurrentlyFocusedEditText != null) {
            mCurrentlyFocusedEditText.getEditText()
                    .setShowSoftInputOnFocus(true);
        }

        // Only a visible panel slides down; a hidden one needs no animation.
        if (isProntoKeyboardShowing()) {
            slideDown(mProntoKeyboard);
        }

        if (showAndroidAfter) {
            // After 200 ms the system keyboard is shown, which also clears the active flag.
            new Handler(Looper.getMainLooper()).postDelayed(this::showAndroidKeyboard, 200);
        }
    }

    public void slideDown(final View view)
    {
        // Moves the drawing down by the view's own height; the layout height is untouched, and
        // GONE is applied when the animation ends.
        final TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(250);
        animate.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                mProntoKeyboard.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }
        });
        view.startAnimation(animate);
    }

    public boolean isProntoKeyboardShowing()
    {
        // Also true during an open animation once its first non-zero frame has made the panel
        // visible.
        return mProntoKeyboard.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(final View v)
    {
        // Only the camera button registers this listener, so any click here opens the camera.
        showCamera();
    }

    private void showTextImageContainerView()
    {
        final View textImageContainerView = mTextImageContainerViewHandler.getLayout();
        // The camera view fills the panel minus the camera button, e.g. a tag of 600 and a 120 px
        // button give 480.
        final int heightOurCameraShouldBe = (Integer) mProntoKeyboard.getTag() - mCameraButton.getHeight();
        final int width = mContainer.getWidth();
        textImageContainerView.setLayoutParams(new FrameLayout.LayoutParams(width, heightOurCameraShouldBe));
        // Replaces whatever the container held before, so repeated opens don't stack views.
        addView(textImageContainerView);
    }

    private void showCamera()
    {
        // When permissions are missing, the flow resumes later through onRequestPermissionsResult.
        if (!ensureProntoKeyboardPermissions()) {
            //bail if the permissions are not granted yet
            return;
        }


        // Each capture is saved in the attachments directory under the same fixed name and
        // extension, the same path deleteOCRImage removes.
        final CaptureConfigs configs = new CaptureConfigs.Builder(CaptureConfigs.CaptureMode.OCR,
                AttachmentStore.getInstance().getAttachmentsDirectory().getPath(),
                Constants.JPEG_EXT)
                .setPhotoName(Constants.OCR_FILE_NAME)
                .build();
        // The result comes back through the host's activity-result callback, which the lifecycle
        // observer forwards here.
        startActivityForResult(makeOCRCameraIntent(mActivity, configs), PRONTO_CAMERA_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Overridable so a subclass can supply a different camera intent.
     */
    protected Intent makeOCRCameraIntent(final Context activity,
                                         final CaptureConfigs configs)
    {
        return CameraActivity.makeIntent(activity, configs);
    }

    protected abstract void startActivityForResult(final Intent intent, int requestCode);

    public void captureFinished(final String filePath)
    {
        // Reopens the panel first; if it is already open, the guards in showProntoKeyboard only
        // retarget it.
        showProntoKeyboard(mCurrentlyFocusedEditText);
        try {
            // The IOHelper mode follows the activity's in-memory flag, and the file is opened only
            // when the handler calls the supplier.
            final IOHelper ioHelper = new IOHelper(ActivityExtensionsKt.isInMemory(mActivity));
            mTextImageContainerViewHandler.processCameraFrame(
                    () -> ioHelper.openInputStream(filePath),
                    ContextCompat.getColor(mActivity, R.color.image_background));
        }
        catch (final Exception e) {
            // Failures are only logged; the panel stays as it is and nothing is rethrown.
            LogUtils.log(ProntoKeyboardHandler.class, Level.ERROR, "Failed to process camera frame.", e);
        }
    }

    public void dismissCamera()
    {
        // A cancelled capture restores both buttons, then reopens whichever keyboard showKeyboard
        // picks.
        mCameraButton.setVisibility(View.VISIBLE);
        mBackspaceButton.setVisibility(View.VISIBLE);

        showKeyboard();
    }

    /**
     * Adds a view to the {@link #mContainer}, replacing any views it already holds.
     *
     * @param view the view to insert
     */
    private void addView(View view)
    {
        if (mContainer.getChildCount() > 0) {
            mContainer.removeAllViews();
        }

        mContainer.addView(view);
    }

    protected boolean ensureProntoKeyboardPermissions()
    {
        // Returns whether both permissions are granted, using request code 9 when they are not.
        return PermissionUtils.ensurePermissions(mActivity, PRONTO_KEYBOARD_PERMISSIONS, PRONTO_KEYBOARD_CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(final int requestCode)
    {
        // Once its own request is granted, the keyboard goes on to the camera that asked for it.
        if (requestCode == PRONTO_KEYBOARD_CAMERA_PERMISSION_REQUEST_CODE && mCurrentlyFocusedEditText != null
                && PermissionUtils.hasPermissions(mActivity, PRONTO_KEYBOARD_PERMISSIONS)) {
            handleShowingProntoKeyboard(mCurrentlyFocusedEditText);
        }
    }

    private boolean shouldShowProntoKeyboard()
    {
        return mTextImageContainerViewHandler.shouldShowProntoKeyboard();
    }

    public void onExit()
    {
        // Removes the captured image and releases the camera-view resources; the observer calls
        // this on finish or detach.
        deleteOCRImage();
        mTextImageContainerViewHandler.clean();
    }

    public void handleShowingProntoKeyboard(BaseTextBox baseTextBox)
    {
        // Active with camera content ready: hide the system keyboard and let the receiver open the
        // panel. Active without it: go to the camera. Inactive: close the panel and show the
        // system keyboard.
        if (mProntoKeyboardActive) {
            if (shouldShowProntoKeyboard()) {
                mCurrentlyFocusedEditText = baseTextBox;
                mCurrentlyFocusedEditText.getEditText().setShowSoftInputOnFocus(false);
                if (!isProntoKeyboardShowing()) {
                    // Hides the keyboard for whatever view holds focus in the window; the receiver
                    // then opens the panel.
                    ViewUtils.hideKeyboard(mContainer.getRootView().findFocus(), softKeyboardFinishedHiding);
                }
            } else {
                mCurrentlyFocusedEditText = baseTextBox;
                if (!isProntoKeyboardShowing()) {
                    ViewUtils.hideKeyboard(mCurrentlyFocusedEditText);
                }
                // With no camera content yet, the user is sent straight to capture.
                showCamera();
            }
        } else {
            closeProntoKeyboard(true);
        }
    }

    public void didTouchActionUpEditText(BaseTextBox baseTextBox)
    {
        // Otherwise a touch leaves the system keyboard's normal behaviour in place.
        if (mProntoKeyboardActive && shouldShowProntoKeyboard()) {
            showProntoKeyboard(baseTextBox);
        }
    }

    @Override
    public void onKeyboardSwitchClicked(BaseTextBox baseTextBox)
    {
        // The flag is flipped first so handleShowingProntoKeyboard acts on the new choice.
        setProntoKeyboardActive(!isProntoKeyboardActive());
        handleShowingProntoKeyboard(baseTextBox);
    }

    @Override
    public void onTextBoxTouched(BaseTextBox baseTextBox)
    {
        didTouchActionUpEditText(baseTextBox);
    }

    @Override
    public void showKeyboard()
    {
        if (mProntoKeyboardActive && shouldShowProntoKeyboard()) {
            showProntoKeyboard(mCurrentlyFocusedEditText);
        }
        else {
            // The 200 ms delay matches the one in closeProntoKeyboard before the system keyboard
            // appears.
            new Handler(Looper.getMainLooper()).postDelayed(this::showAndroidKeyboard, 200);
        }
    }

    @Override
    public boolean isProntoKeyboardActive()
    {
        return mProntoKeyboardActive;
    }

    @Override
    public boolean shouldShowKeyboardSwitcher()
    {
        // The switcher is offered only while the named alpha feature is enabled.
        return alphaFeaturesHelper.isEnabled("Device_OcrKeyboard");
    }

    public void setProntoKeyboardActive(boolean prontoKeyboardActive)
    {
        this.mProntoKeyboardActive = prontoKeyboardActive;
    }

    private void showAndroidKeyboard()
    {
        // Showing the system keyboard always clears the flag, so closing with showAndroidAfter
        // leaves the custom keyboard off.
        setProntoKeyboardActive(false);

        ViewUtils.showKeyboard(mContainer.getRootView().findFocus(), null);
        if (mCurrentlyFocusedEditText != null) {
            // Refreshes the box's switch button so it matches the cleared flag.
            mCurrentlyFocusedEditText.updateKeyboardSwitchButtonState();
        }
    }

    private void deleteOCRImage()
    {
        File photoDir = AttachmentStore.getInstance().getAttachmentsDirectory();
        // Builds the same directory, name and extension that showCamera gives the capture.
        if (photoDir.exists()) {
            FileUtils.deleteFile(String.format("%s/%s%s", photoDir.getPath(),
                    Constants.OCR_FILE_NAME,
                    Constants.JPEG_EXT));
        }
    }
}
