/*
 * Hosts a camera preview with capture, flash, facing-flip and check-mark controls, plus a strip of
 * captured photo thumbnails. onCreateView inflates and wires the views. onActivityCreated gets the
 * activity-scoped CameraViewModel, observes its capture configs, file paths and flash mode, and
 * pushes each value into the views. Captured images, thumbnail taps, the check mark and critical
 * camera errors flow back into the view model. The camera is started in onResume, stopped in
 * onPause and destroyed in onDestroyView, and most failures are reported to the view model.
 */
package com.cytario.prontoforms.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvonex.android.cameraviewex.CameraView;
import com.obvonex.android.cameraviewex.ErrorLevel;
import com.cytario.prontoforms.camera.ui.custom.FlashLightImageButton;
import com.cytario.prontoforms.common.utils.LogUtils;

import kotlin.Unit;

import org.slf4j.event.Level;

public class CameraFragment extends Fragment {

    public CameraView mCameraView;

    public GraphicOverlay mGraphicOverlay;

    protected View mLiveOCR;

    private FlashLightImageButton mFlashButton;

    private CameraViewModel mCameraViewModel;

    private View mCheckMarkButton;

    private View mPaddingCheckMarkToFlash;

    private View mPaddingFlashToFacing;

    private View mPaddingFacingToLiveOCR;

    private RecyclerView mPhotosRecyclerView;

    public static CameraFragment newInstance() {
        final CameraFragment fragment = new CameraFragment();
        // An empty Bundle is attached, so getArguments returns non-null for this fragment.
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    @SuppressLint({"MissingPermission", "ClickableViewAccessibility"})
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_camera, container, false);

        mCameraView = view.findViewById(R.id.camera);
        mGraphicOverlay = view.findViewById(R.id.camera_overlay);

        mPhotosRecyclerView = view.findViewById(R.id.pictures_recycler_view);

        View captureButton = view.findViewById(R.id.capture);
        // The result of capture() arrives through the picture-taken listener registered in
        // onActivityCreated, not here.
        captureButton.setOnClickListener(view1 -> mCameraView.capture());

        mCheckMarkButton = view.findViewById(R.id.check_mark);
        mCheckMarkButton.setOnClickListener(view1 -> done());

        mLiveOCR = view.findViewById(R.id.live_ocr);

        mFlashButton = view.findViewById(R.id.flash);
        mFlashButton.setOnClickListener(view1 -> {
            // Clicks that come before onActivityCreated has set the view model are ignored.
            if (mCameraViewModel != null) {
                mCameraViewModel.setNextFlashMode();
            }
        });

        // A single listener is shared by several views. It returns false, so each view's own click
        // handling still runs after the status bar is hidden.
        OnHideStatusBarTouchListener listener = new OnHideStatusBarTouchListener();
        mGraphicOverlay.setOnTouchListener(listener);
        view.setOnTouchListener(listener);
        mFlashButton.setOnTouchListener(listener);
        captureButton.setOnTouchListener(listener);
        mCameraView.setOnTouchListener(listener);


        View flipBackOfCardButton = view.findViewById(R.id.flip_camera);
        flipBackOfCardButton.setOnClickListener(view1 -> {
            // XOR with 1 swaps the facing value between 0 and 1, so 0 becomes 1 and 1 becomes 0.
            // Autofocus is checked again because the other camera may support different focus
            // modes.
            mCameraView.setFacing(mCameraView.getFacing() ^ 1);
            setupAutoFocusMode(mCameraView);
        });

        // Each spacer is shown and hidden together with the button beside it, so the gap collapses
        // when that button is gone.
        mPaddingCheckMarkToFlash = view.findViewById(R.id.dummy_padding_view_0);
        mPaddingFlashToFacing = view.findViewById(R.id.dummy_padding_view_1);
        mPaddingFacingToLiveOCR = view.findViewById(R.id.dummy_padding_view_2);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Autofocus is first set here, once the view exists. setupAutoFocusMode does nothing while
        // the fragment has no activity.
        setupAutoFocusMode(mCameraView);
    }

    private void done() {
        if (mCameraViewModel != null) {
            mCameraViewModel.done();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The view model is scoped to the activity, so it outlives this fragment's view. It must
        // be fetched before the observers and callbacks below are registered, because they all use
        // it.
        super.onActivityCreated(savedInstanceState);
        // Initialize view model
        mCameraViewModel = ViewModelProviders.of(getActivity()).get(CameraViewModel.class);

        // Set configs
        mCameraViewModel.getCaptureConfigs().observe(this, captureConfigs -> {
            mCameraView.setOutputFormat(captureConfigs.getOutputFormat());
            // Visibility depends on the capture mode: the check mark shows only in MULTIPLE, live
            // OCR only in OCR, and flash in SINGLE and MULTIPLE. BARCODE_SCANNER, for example,
            // hides all three.
            setCheckMarkVisibility(captureConfigs.getCaptureMode()
                    == CaptureConfigs.CaptureMode.MULTIPLE ? View.VISIBLE : View.GONE);
            setLiveOCRVisibility(captureConfigs.getCaptureMode()
                    == CaptureConfigs.CaptureMode.OCR ? View.VISIBLE : View.GONE);
            mCameraView.enableCameraMode(captureConfigs.getCameraMode());
            setFlashVisibility(captureConfigs.getCaptureMode()
                    == CaptureConfigs.CaptureMode.SINGLE ||
                    captureConfigs.getCaptureMode()
                            == CaptureConfigs.CaptureMode.MULTIPLE ?
                    View.VISIBLE :
                    View.GONE);
        });

        // Errors
        mCameraView.addCameraErrorListener((exception, errorLevel) -> {
            // Only critical errors reach the view model; errors at other levels are dropped.
            if (errorLevel instanceof ErrorLevel.ErrorCritical) {
                mCameraViewModel.setException(exception);
            }

            return null;
        });

        // Update graphic overlay dimensions to match camera view
        mCameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The measured size is read after the first layout pass. The listener then removes
                // itself, so later layouts don't reset the overlay's layout params.
                int width = mCameraView.getMeasuredWidth();
                int height = mCameraView.getMeasuredHeight();
                mGraphicOverlay.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
                mCameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Set picture taken listener
        mCameraView.addPictureTakenListener(image -> {
            // Each captured image goes to the view model together with the current activity.
            mCameraViewModel.setImage(getActivity(), image);
            return null;
        });

        // Configure recycler view
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPhotosRecyclerView.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mPhotosRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        } else {
            mPhotosRecyclerView.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mPhotosRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        CameraAdapter adapter =
                new CameraAdapter(position -> {
                    // Tapping a thumbnail makes that position the preview. The adapter also
                    // receives the view model's image decrypter.
                    mCameraViewModel.setPreview(position);
                    return Unit.INSTANCE;
                }, mCameraViewModel.getImageDecrypter());

        mPhotosRecyclerView.setAdapter(adapter);
        mCameraViewModel.getFilePaths().observe(this, filePaths -> {
            // A null list is ignored, and the adapter keeps its previous paths. An empty list is
            // passed to the adapter, but nothing is scrolled.
            if (filePaths == null) {
                return;
            }

            adapter.setFilePaths(filePaths);

            if (filePaths.isEmpty()) {
                return;
            }

            // Scrolls to the newest item; for example, three paths scroll to position 2.
            mPhotosRecyclerView.smoothScrollToPosition(filePaths.size() - 1);
        });

        // Set flash mode; negative values fall back to mode 3
        mCameraViewModel.getFlashMode().observe(this, mode -> {
            if (mode < 0) {
                mode = 3;
            }

            // The same mode value goes to the button and to the camera, so the two stay in step.
            mFlashButton.setFlash(mode);
            mCameraView.setFlash(mode);
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        hideStatusBar();
        // A failure to start is logged and handed to the view model instead of propagating out of
        // onResume.
        try {
            mCameraView.start();
        } catch (Exception e) {
            LogUtils.log(
                    CameraFragment.class,
                    Level.WARN,
                    "Error occurred while resuming camera view",
                    e
            );

            mCameraViewModel.setException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // An IllegalStateException is only logged, while any other exception is also reported
            // to the view model. super.onPause runs last in every case.
            mCameraView.stop();
        } catch (IllegalStateException e) {
            LogUtils.log(
                    CameraFragment.class,
                    Level.WARN,
                    "Error occurred while stopping camera view",
                    e
            );
        } catch (Exception e) {
            LogUtils.log(
                    CameraFragment.class,
                    Level.WARN,
                    "Error occurred while stopping camera view", e
            );

            mCameraViewModel.setException(e);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        try {
            // Follows the same pattern as onPause: an IllegalStateException is only logged, and
            // other exceptions also go to the view model before super runs.
            mCameraView.destroy();
        } catch (IllegalStateException e) {
            LogUtils.log(
                    CameraFragment.class,
                    Level.WARN,
                    "Error occurred while destroying camera view",
                    e
            );
        } catch (Exception e) {
            LogUtils.log(
                    CameraFragment.class,
                    Level.WARN,
                    "Error occurred while destroying camera view",
                    e
            );

            mCameraViewModel.setException(e);
        }
        super.onDestroyView();
    }

    private void hideStatusBar() {
        // Needs an attached activity with a window; without one it does nothing.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void setCheckMarkVisibility(final int visibility) {
        // Each of these setters changes a button and its spacer together.
        mCheckMarkButton.setVisibility(visibility);
        mPaddingCheckMarkToFlash.setVisibility(visibility);
    }

    private void setLiveOCRVisibility(final int visibility) {
        mLiveOCR.setVisibility(visibility);
        mPaddingFacingToLiveOCR.setVisibility(visibility);
    }

    private void setFlashVisibility(final int visibility) {
        mFlashButton.setVisibility(visibility);
        mPaddingFlashToFacing.setVisibility(visibility);
    }

    private void setupAutoFocusMode(CameraView cameraView) {
        if (getActivity() != null) {
            CameraManager manager =
                    (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(String.valueOf(cameraView.getFacing()));

                int availableModes[] = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                boolean isContinuousPictureModeAvailable = false;
                if (availableModes != null) {
                    for (int mode : availableModes) {
                        if (mode == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                            isContinuousPictureModeAvailable = true;
                            break;
                        }
                    }
                }

                // Continuous-picture autofocus is used when it is listed; otherwise autofocus is
                // turned off, including when the list is null.
                if (!isContinuousPictureModeAvailable) {
                    cameraView.setAutoFocus(CameraCharacteristics.CONTROL_AF_MODE_OFF);
                } else {
                    cameraView.setAutoFocus(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
            } catch (CameraAccessException e) {
                // A failed query is only logged, and the autofocus mode is left as it was.
                LogUtils.log(
                        CameraFragment.class,
                        Level.WARN,
                        "Camera device could not be queried or opened by the CameraManager," +
                                " or connection to an opened CameraDevice is no longer valid",
                        e
                );
            }
        }
    }

    private class OnHideStatusBarTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideStatusBar();
            // Returning false leaves the event unconsumed, so normal touch handling continues.
            return false;
        }
    }
}
