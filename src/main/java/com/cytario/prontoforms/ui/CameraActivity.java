/*
 * Hosts one capture fragment and wires it to a shared CameraViewModel that holds the captured file
 * paths, the capture configuration and the flash mode. onCreate seeds the view model from the
 * intent or the saved state, attaches the fragment, and observes preview, error and done events,
 * using the fragment as lifecycle owner. A preview request opens ImagePreviewPagerActivity, and
 * its delete result writes the remaining paths back into the view model. Flash mode is kept in
 * shared preferences private to this activity, and in-memory forms start a timeout on pause and
 * stop it on resume.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.barcode.fragments.BarcodeScanningFragment;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.CameraFragment;
import com.cytario.prontoforms.camera.CameraViewModel;
import com.cytario.prontoforms.camera.CaptureConfigs;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.keyboard.view.OCRCameraFragment;
import com.cytario.prontoforms.requests.AbstractRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Camera screen that hosts a fragment chosen by the configured capture mode:
 * the plain camera, OCR or barcode scanning.
 */
public class CameraActivity extends BaseActivity {

    /**
     * Intent extra key for the Parcelable CaptureConfigs. onCreate reads it without a null check,
     * so every launch must supply it, as each makeIntent overload does.
     */
    public static final String CAPTURE_CONFIGURATIONS = "CAPTURE_CONFIGURATIONS";
    private static final String EXTRA_ATTACHMENTS = "prontoforms.intent.extra.attachments";
    private static final String PREF_FLASH_MODE = "pref.flash_mode";
    /**
     * Bundle key under which onSaveInstanceState stores the captured paths, read back in onCreate.
     */
    private static final String STATE_FILE_PATHS = "STATE_FILE_PATHS";

    private CameraViewModel mCameraViewModel;
    private SharedPreferences mPreferences;

    public static Intent makeIntent(final Context context, final CaptureConfigs configs) {
        // Starts with no prior attachments. The empty list is still put in the intent, so onCreate
        // finds an empty list rather than null.
        return makeIntent(context, new ArrayList<>(), configs);
    }

    public static Intent makeIntent(final Context context,
                                    final ArrayList<PathHolder> attachments,
                                    final CaptureConfigs configs) {
        final Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CAPTURE_CONFIGURATIONS, configs);
        intent.putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments);
        return intent;
    }

    public static Intent makeIntent(final Context context,
                                    final CaptureConfigs configs,
                                    final boolean inMemory,
                                    final int inMemoryTimeout) {
        // Same as the in-memory overload below, with an empty attachment list.
        return makeIntent(context, new ArrayList<>(), configs, inMemory, inMemoryTimeout);
    }

    public static Intent makeIntent(final Context context,
                                    final ArrayList<PathHolder> attachments,
                                    final CaptureConfigs configs,
                                    final boolean inMemory,
                                    final int inMemoryTimeout) {
        final Intent intent = makeIntent(context, attachments, configs);
        intent.putExtra("prontoforms.intent.extra.FORM_IN_MEMORY", inMemory);
        intent.putExtra("prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT", inMemoryTimeout);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        final Class<CameraActivity> cameraActivityClass = CameraActivity.class;
        final String name = cameraActivityClass.getName();
        // The preferences file is named after the class name, so the flash mode saved here belongs
        // to this activity alone.
        mPreferences = getSharedPreferences(name, Context.MODE_PRIVATE);

        DataBindingUtil.setContentView(this, R.layout.activity_custom_camera);

        final CaptureConfigs configs =
                getIntent().getParcelableExtra(CAPTURE_CONFIGURATIONS);

        final CameraActivity me = this;
        mCameraViewModel = ViewModelProviders.of(me).get(CameraViewModel.class);

        // A view model that survived a configuration change keeps its paths. The saved bundle is
        // used only when the view model came back with no paths, as happens after the process was
        // recreated.
        if (savedInstanceState != null) {
            final List<PathHolder> paths = mCameraViewModel.getFilePaths().getValue();
            if (paths == null || paths.isEmpty()) {
                final ArrayList<PathHolder> pathsList = savedInstanceState.getParcelableArrayList(STATE_FILE_PATHS);
                if (pathsList != null) {
                    mCameraViewModel.setFilePaths(pathsList);
                }
            }
        } else {
            // First launch: paths handed in by the caller are added to the view model, and a null
            // or empty list adds nothing.
            final ArrayList<PathHolder> attachments =
                    getIntent().getParcelableArrayListExtra(EXTRA_ATTACHMENTS);

            final boolean attachmentsExist = attachments != null && !attachments.isEmpty();
            if (attachmentsExist) {
                mCameraViewModel.addAttachments(attachments);
            }
        }

        // Configs are set on every create, restores included, because they always come from the
        // intent.
        mCameraViewModel.setCaptureConfigs(configs);

        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.container);

        // On restore the fragment manager already holds the previous fragment, so a new one is
        // built only when the container is empty.
        if (null == fragment) {
            // capture mode OCR opens the OCR camera, BARCODE_SCANNER the barcode scanner, anything else
            // uses the plain camera
            switch (configs.getCaptureMode()) {
                case CaptureConfigs.CaptureMode.OCR:
                    final OCRCameraFragment ocrFragment =
                            OCRCameraFragment.newInstance();
                    fragment = ocrFragment;
                    break;

                case CaptureConfigs.CaptureMode.BARCODE_SCANNER:
                    fragment = BarcodeScanningFragment.Companion.newInstance();
                    break;

                default:
                    fragment = CameraFragment.newInstance();
                    break;
            }
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        final boolean inMemory = ActivityExtensionsKt.isInMemory(me);
        final int inMemoryTimeout = ActivityExtensionsKt.getInMemoryTimeout(me);

        // The fragment, not the activity, owns the observers below. They stop receiving events
        // while it is stopped and are removed when it is destroyed.
        final LifecycleOwner fragmentViewLifecycle = fragment;

        // Preview events carry the index of the image to show. Null means no preview is pending,
        // and it is the value onDestroy sets.
        mCameraViewModel.getPreview().observe(
                fragmentViewLifecycle,
                (Observer<Integer>)(position) -> {
                    if (null == position) {
                        return;
                    }

                    final List<PathHolder> filePaths = mCameraViewModel.getFilePaths().getValue();
                    if (null == filePaths) {
                        return;
                    }

                    final Intent intent = ImagePreviewPagerActivity.makeIntent(
                            CameraActivity.this,
                            filePaths,
                            position,
                            inMemory,
                            inMemoryTimeout
                            );
                    // Request code REQUEST_ACTIVITY_IMAGE_PREVIEW must match the case in
                    // onActivityResult that takes back the remaining paths.
                    startActivityForResult(intent, AbstractRequest.REQUEST_ACTIVITY_IMAGE_PREVIEW);
                });

        // Any camera error shows a short toast and passes RESULT_CANCELED to setCameraResult.
        mCameraViewModel.getException().observe(
                fragmentViewLifecycle,
                (Observer<Throwable>)(exception) -> {
                    Toast.makeText(CameraActivity.this, R.string.error_camera_stop, Toast.LENGTH_SHORT).show();
                    mCameraViewModel.setCameraResult(CameraActivity.this, Activity.RESULT_CANCELED);
                });

        mCameraViewModel.onDone().observe(
                fragmentViewLifecycle,
                (Observer<Unit>)(v) -> {

                    // Only capture mode MULTIPLE finishes with RESULT_OK; every other mode finishes
                    // with RESULT_CANCELED.
                    if (configs.getCaptureMode() == CaptureConfigs.CaptureMode.MULTIPLE) {
                        mCameraViewModel.setCameraResult(CameraActivity.this, Activity.RESULT_OK);
                        return;
                    }

                    mCameraViewModel.setCameraResult(CameraActivity.this, Activity.RESULT_CANCELED);
                });

        // A stored value below zero, including the -1 default when nothing was saved yet, makes
        // the view model pick its next flash mode instead of a fixed one.
        final int flashMode = getFlashModePreference();
        if (flashMode < 0) {
            mCameraViewModel.setNextFlashMode();
        } else {
            mCameraViewModel.setFlashMode(flashMode);
        }

        // Every flash mode change is written back, so the next launch starts with the last mode
        // used.
        mCameraViewModel.getFlashMode().observe(
                fragmentViewLifecycle,
                (Observer<Integer>)(fm) -> setFlashModePreference(fm));

        // URIs for saved image files come from a FileProvider under a fixed authority string,
        // which must match a provider the app declares, or getUriForFile fails.
        mCameraViewModel.setImageDecrypter((context, file) -> {
            return FileProvider.getUriForFile(context,
                    "com.icf.icfsightline.data.encrypted_fileprovider",
                    new File(file));
        });
    }

    private int getFlashModePreference() {
        // -1 marks an unset preference, and onCreate treats any negative value that way.
        final int defaultValue = -1;
        return mPreferences.getInt(PREF_FLASH_MODE, defaultValue);
    }

    private void setFlashModePreference(final int flashMode) {
        // apply writes asynchronously, so this observer does not block the main thread on disk.
        mPreferences.edit().putInt(PREF_FLASH_MODE, flashMode).apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves a copy of the current paths. A null list leaves the key out of the bundle, and
        // onCreate then skips the restore.
        final List<PathHolder> paths = mCameraViewModel.getFilePaths().getValue();
        if (paths != null) {
            final ArrayList<PathHolder> pathsList = new ArrayList<>(paths);
            savedInstanceState.putParcelableArrayList(STATE_FILE_PATHS, pathsList);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        final boolean inMemory = ActivityExtensionsKt.isInMemory(this);
        // Returning to this screen cancels the in-memory form timeout before the base class
        // resumes.
        if (inMemory) {
            FormTimeoutHelper.getInstance().stop();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        final boolean inMemory = ActivityExtensionsKt.isInMemory(this);
        final int inMemoryTimeout = ActivityExtensionsKt.getInMemoryTimeout(this);
        // Leaving the screen starts the timeout with the configured length for in-memory forms. It
        // is paired with the stop in onResume.
        if (inMemory) {
            FormTimeoutHelper.getInstance().start(this, inMemoryTimeout);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mCameraViewModel != null) {
            // done signals the onDone observer, which sets the camera result according to the
            // capture mode before the base class handles the back press.
            mCameraViewModel.done();
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AbstractRequest.REQUEST_ACTIVITY_IMAGE_PREVIEW:
                // result code RESULT_DELETE: the preview returns the paths that are left
                if (resultCode == ImagePreviewPagerActivity.RESULT_DELETE && data != null) {

                    final ArrayList<PathHolder> paths = ImagePreviewPagerActivity.getRemainingPaths(data);
                    mCameraViewModel.setFilePaths(paths);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the pending preview index. A view model that outlives this activity would
        // otherwise hand the last index to the next activity's observer and reopen the preview,
        // because the preview observer acts on any index that is not null.
        mCameraViewModel.setPreview(null);
        super.onDestroy();
    }
}
