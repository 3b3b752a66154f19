/*
 * Runs the in-app camera for camera and sketchpad questions and reconciles the images it returns
 * with the question's attachments. onLaunch starts the camera only when the attachment store can
 * write to its SD directory, and passes it the existing attachments as path holders. onResult
 * reads back the full returned path list and drops unencrypted images whose size doesn't decode to
 * positive dimensions. On RESULT_OK it routes to the photo or sketchpad handler. Both handlers
 * first remove attachments missing from the list, then create image attachments for the remaining
 * paths, and addAttachment then deletes or publishes each source file.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentManager;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.CaptureConfigs;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.ui.CameraActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.event.Level;

/**
 * Launches internal camera.
 */
public class ActivityInternalCameraRequest extends AbstractRequest {
    /**
     * Prefix the camera gives to the photo file names it creates.
     */
    private static final String CAMERA_FILE_PREFIX = "photo_";
    /**
     * Used for forms stored on disk; the constructor switches to IN_MEMORY_PERMISSIONS, which omit
     * storage writing, when the form is held in memory.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] IN_MEMORY_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public static RequestFactory createFactory() {
        return ActivityInternalCameraRequest::new;
    }

    public static void launch(AbstractFormActivity formActivity, QuestionWrapper question) {
        formActivity.launchRequest(question.getPath(), REQUEST_ACTIVITY_INTERNAL_CAMERA, null);
    }

    private ActivityInternalCameraRequest(@NonNull AbstractFormActivity formActivity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(formActivity, dataRecordWrapper, formActivity.isFormInMemory() ? IN_MEMORY_PERMISSIONS : PERMISSIONS);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper questionWrapper, @NonNull Bundle options) {
        AttachmentManager attachmentManager = new AttachmentManager(getActivity());
        final AttachmentStore attachmentStore = attachmentManager.getAttachmentStore();
        // When the store can't write, no activity is started, so onResult never runs for this
        // launch.
        if (attachmentStore.canWriteSDFile()) {
            // Mode MULTIPLE lets the camera take several photos when the question allows more than
            // one attachment; otherwise mode SINGLE is used.
            int mode = questionWrapper.getMaxAttachmentLimit() > 1 ? CaptureConfigs.CaptureMode.MULTIPLE : CaptureConfigs.CaptureMode.SINGLE;
            CaptureConfigs captureConfigs = new CaptureConfigs
                    .Builder(mode, attachmentStore.getProntoformsSdDirPath(), Constants.JPEG_EXT)
                    .setPhotoPrefix(CAMERA_FILE_PREFIX)
                    .build();

            // Existing attachments are wrapped with the same flags that
            // removeNonExistingAttachments uses, so the holders returned by the camera can later
            // be matched against them.
            ArrayList<PathHolder> pathHolders = new ArrayList<>();
            AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) questionWrapper.getAnswerProvider();
            for (Attachment attachment : answerProvider.getAttachments()) {
                pathHolders.add(new PathHolder(attachment.getPath(), true, getActivity().isFormInMemory()));
            }

            Intent cameraActivity = CameraActivity.makeIntent(getActivity(), pathHolders, captureConfigs);
            // Lets the camera activity know whether the form is held in memory.
            addInMemoryExtras(cameraActivity);
            LogUtils.log(ActivityInternalCameraRequest.class, Level.INFO, String.format("Leaving PF starting Internal Camera Activity %s isRequireNewPicture: %s", getActivity(), questionWrapper.isRequireNewPicture()));
            getActivity().startActivityForResult(cameraActivity, REQUEST_ACTIVITY_INTERNAL_CAMERA);
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper questionWrapper, int resultCode, @Nullable Intent data) {
        LogUtils.log(ActivityInternalCameraRequest.class, Level.INFO, "Leaving Camera Activity returned to PF " + getActivity());

        // The camera returns the whole set of kept images, not just new ones; a null intent or a
        // missing extra means nothing is changed, even on RESULT_OK.
        List<PathHolder> filePaths = data == null
                ? null
                : data.<PathHolder>getParcelableArrayListExtra("prontoforms.intent.extra.CAPTURED_FILE_PATHS");

        if (filePaths == null) {
            return;
        }
        // Drop captured photos whose image size can't be decoded
        for (PathHolder pathHolder : new ArrayList<>(filePaths)) {
            // Encrypted captures are not size-checked. The loop walks a copy, so removing from
            // filePaths inside it doesn't throw ConcurrentModificationException.
            if (!pathHolder.getEncrypted()) {
                IOHelper ioHelper = new IOHelper(ActivityExtensionsKt.isInMemory(getActivity()));
                ImageUtil.Size size = ImageUtil.decodeImageSize(ioHelper.openInputStream(pathHolder.getPath()), false);
                LogUtils.log(ActivityInternalCameraRequest.class, Level.TRACE, String.format("Photographed file path: %s, size: %s", pathHolder, size));
                // A zero or negative dimension means the image couldn't be decoded; one toast is
                // shown for each dropped file.
                if (size.height <= 0 || size.width <= 0) {
                    Toast.makeText(getActivity(), R.string.ErrorMessageCorruptedCameraImage, Toast.LENGTH_SHORT).show();
                    filePaths.remove(pathHolder);
                }
            }
        }

        // The corrupt-image check above runs before this test, so its toasts can appear even when
        // the camera was cancelled.
        if (resultCode == Activity.RESULT_OK) {
            // For question types other than camera and sketchpad, the result is ignored.
            if (QuestionType.CAMERA.isType(questionWrapper.getType())) {
                onPhotoCaptureResult(questionWrapper, filePaths);
            } else if (QuestionType.SKETCHPAD.isType(questionWrapper.getType())) {
                onSketchPadResult(questionWrapper, filePaths);
            }
        }
    }

    /**
     * Existing attachments that are no longer in the returned list are removed first. Then each
     * remaining usable path is turned into a photo attachment.
     */
    private void onPhotoCaptureResult(QuestionWrapper questionWrapper, List<PathHolder> filePaths) {
        removeNonExistingAttachments(questionWrapper, filePaths);
        for (PathHolder pathHolder : filePaths) {
            // Empty or encrypted paths get no new attachment, but as list entries they still
            // protect matching existing attachments from removal.
            if (!LangUtils.isEmpty(pathHolder.getPath()) && !pathHolder.getEncrypted()) {
                addPhotoAttachment(questionWrapper, pathHolder.getPath());
            }
        }
    }

    /**
     * Photo attachments keep the captured file's own name, while sketchpad attachments get a newly
     * generated one.
     */
    private void addPhotoAttachment(QuestionWrapper questionWrapper, String filePath) {
        AttachmentManager attachmentManager = new AttachmentManager(getActivity());
        final AttachmentStore attachmentStore = attachmentManager.getAttachmentStore();
        DataRecordMetadata dataRecordMetadata = getDataRecordWrapper().getDataRecordMetadata();

        String filename = FileUtils.getFilename(filePath);
        Attachment attachment = attachmentStore.createImageAttachment(dataRecordMetadata, questionWrapper.getQuestion(), filename, filePath, false);
        // If the store can't create the attachment, the captured file is neither attached nor
        // deleted.
        if (attachment != null) {
            addAttachment(questionWrapper, filePath, attachment);
        }
    }

    /**
     * Only the first path that yields an attachment opens the sketch pad. For example, with paths
     * A, B and C where A's attachment can't be created, B launches the sketch pad and C is
     * attached without one.
     */
    private void onSketchPadResult(QuestionWrapper questionWrapper, List<PathHolder> filePaths) {
        removeNonExistingAttachments(questionWrapper, filePaths);

        boolean startSketchpad = true;
        for (PathHolder pathHolder : filePaths) {
            if (!LangUtils.isEmpty(pathHolder.getPath()) && !pathHolder.getEncrypted()) {
                String filepath = addSketchPadAttachment(questionWrapper, pathHolder.getPath());
                if (filepath != null && startSketchpad) {
                    ActivitySketchPadRequest.launch(getActivity(), questionWrapper, filepath, false);
                    startSketchpad = false;
                }
            }
        }
    }

    /**
     * The attachment list is copied so that removals don't change the list being iterated. An
     * empty returned list removes every attachment; otherwise an attachment stays only if an equal
     * PathHolder is in the list.
     */
    private void removeNonExistingAttachments(QuestionWrapper questionWrapper, List<PathHolder> filePaths) {
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) questionWrapper.getAnswerProvider();
        List<Attachment> attachmentList = new ArrayList<>(answerProvider.getAttachments());
        if (!attachmentList.isEmpty()) {
            if (filePaths.isEmpty()) {
                for (Attachment attachment : attachmentList) {
                    answerProvider.removeAttachment(attachment);
                }
            } else {
                for (Attachment attachment : attachmentList) {
                    // The holder is rebuilt with the same flags as in onLaunch, so the match
                    // depends on PathHolder equality over path and flags.
                    if (!filePaths.contains(new PathHolder(attachment.getPath(), true, getActivity().isFormInMemory()))) {
                        answerProvider.removeAttachment(attachment);
                    }
                }
            }
        }
    }

    /**
     * Returns the new attachment's path, which the sketch pad edits, or null when no attachment
     * could be made.
     */
    private String addSketchPadAttachment(QuestionWrapper questionWrapper, String filePath) {
        AttachmentManager attachmentManager = new AttachmentManager(getActivity());
        final AttachmentStore attachmentStore = attachmentManager.getAttachmentStore();
        DataRecordMetadata dataRecordMetadata = getDataRecordWrapper().getDataRecordMetadata();

        String ext = FileUtils.getExtension(filePath);
        // The source file's extension is normalised through ensureExtension, with JPEG as the
        // fallback.
        ext = ImageUtil.ensureExtension(ext, Constants.JPEG_EXT);
        String filename = attachmentStore.generateFilename("sketchpad_", ext);

        Attachment attachment = attachmentStore.createImageAttachment(dataRecordMetadata, questionWrapper.getQuestion(), filename, filePath, false);
        if (attachment != null) {
            addAttachment(questionWrapper, filePath, attachment);
            return attachment.getPath();
        } else {
            return null;
        }
    }

    /**
     * After the answer provider takes the attachment, the source file is deleted when the data
     * record asks for attachments to be deleted. Otherwise it is added to the media store, but
     * only for forms not held in memory.
     */
    private void addAttachment(QuestionWrapper questionWrapper, String filePath, Attachment attachment) {
        ((AttachmentAnswerProvider) questionWrapper.getAnswerProvider()).addOrUpdateAttachment(attachment);
        DataRecordWrapper dataRecordWrapper = getDataRecordWrapper();
        if (dataRecordWrapper.deleteAttachments()) {
            FileUtils.deleteFile(filePath);
        } else if (!getActivity().isFormInMemory()) {
            FeatureUtils.addImageToMediaStore(getActivity(), filePath);
        }
    }
}
