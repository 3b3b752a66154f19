/*
 * Starts the drawing screen for an attachment question and records the drawing as one of the
 * question's attachments when it returns. launch packs an optional initial file path, optional map
 * coordinates and a resource flag into a Bundle and routes it through the form activity under the
 * sketch pad request code. onLaunch then either reopens a file already stored for this record and
 * question, or creates a new attachment (empty, or built from the initial image) and opens that.
 * onResult keeps the file when drawing succeeded or when the attachment is already part of the
 * answer, and deletes it otherwise.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentManager;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.drawing.SketchPadActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.File;

public class ActivitySketchPadRequest extends AbstractRequest {
    /**
     * Bundle keys shared only by launch and onLaunch.
     */
    private static final String COORDINATES_EXTRA = "prontoforms.intent.extra.COORDINATES";
    private static final String FILE_PATH_EXTRA = "prontoforms.intent.extra.FILEPATH";
    private static final String RESOURCE_EXTRA = "prontoforms.intent.extra.RESOURCE";

    /**
     * Package-private so ActivitySketchPadMapRequest names its files with the same prefix.
     */
    static final String SKETCHPAD_FILE_PREFIX = "sketchpad_";

    private ActivitySketchPadRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return ActivitySketchPadRequest::new;
    }

    /**
     * Overload for callers with no map position; coordinates are passed as null.
     */
    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String initialFilepath, boolean isResource) {
        launch(activity, question, initialFilepath, isResource, null);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String initialFilepath, boolean isResource, Coordinates coordinates) {
        Bundle args = new Bundle();

        // A null or empty path is left out, so onLaunch reads null and creates an empty
        // attachment.
        if (!TextUtils.isEmpty(initialFilepath)) {
            args.putString(FILE_PATH_EXTRA, initialFilepath);
        }

        if (coordinates != null) {
            args.putParcelable(COORDINATES_EXTRA, coordinates);
        }

        // The flag is always written, so onLaunch reads the caller's value and not a default.
        args.putBoolean(RESOURCE_EXTRA, isResource);

        activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_SKETCHPAD, args);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        Intent intent;
        // args is the Bundle built by launch; the path is null when launch left it out.
        String initialFilepath = args.getString(FILE_PATH_EXTRA);
        boolean isResource = args.getBoolean(RESOURCE_EXTRA);

        // When ensureFeature returns false, nothing is started and no result follows.
        if (FeatureUtils.ensureFeature(getActivity(), 0)) {
            // A path whose file name the store already holds for this record and question is
            // opened directly, with no new copy.
            if (isExistingSketchPad(question, initialFilepath)) {
                // Null when launch was called without coordinates.
                Coordinates coordinates = args.getParcelable(COORDINATES_EXTRA);

                // the user is viewing an existing sketch pad instead of creating a new one
                intent = SketchPadActivity.newInstance(getActivity(), initialFilepath, coordinates);

            } else {
                AttachmentStore attachmentStore = new AttachmentManager(getActivity()).getAttachmentStore();
                // The new file's extension comes from the initial file's extension, with
                // Constants.JPEG_EXT passed as the fallback.
                String fileExt = ImageUtil.ensureExtension(FileUtils.getExtension(initialFilepath), Constants.JPEG_EXT);

                String filename = attachmentStore.generateFilename(SKETCHPAD_FILE_PREFIX, fileExt);

                // With no initial path the drawing starts on an empty attachment. Otherwise the
                // store builds the attachment from initialFilepath, and isResource is passed
                // through unchanged.
                Attachment attachment = TextUtils.isEmpty(initialFilepath)
                        ? attachmentStore.createEmptyAttachment(getDataRecordWrapper().getDataRecordMetadata(), question.getQuestion(), filename)
                        : attachmentStore.createImageAttachment(getDataRecordWrapper().getDataRecordMetadata(), question.getQuestion(), filename, initialFilepath, isResource);

                // If the store cannot create the attachment, the screen is not opened.
                if (attachment == null) {
                    return;
                }

                // a newly created attachment is opened without coordinates
                intent = SketchPadActivity.newInstance(getActivity(), attachment.getPath(), null);
            }

            addInMemoryExtras(intent);
            // Request code REQUEST_ACTIVITY_SKETCHPAD must match the one used in launch.
            getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_SKETCHPAD);
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        String filepath = SketchPadActivity.getFilepathExtra(data);
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) question.getAnswerProvider();
        // The returned path is wrapped in a new Attachment with a fresh id, so an edited sketch is
        // checked against the existing attachments by this object.
        Attachment attachment = new Attachment(filepath, LangUtils.generateUniqueId());

        // an image that is already attached is kept even when the result is not RESULT_OK
        if (resultCode == Activity.RESULT_OK || answerProvider.getAttachments().contains(attachment)) {
            answerProvider.addOrUpdateAttachment(attachment);
        } else {
            // A cancelled new sketch has its file deleted. A cancelled edit of a sketch that is
            // already attached falls into the branch above instead, so the file is kept.
            attachment.delete();
        }
    }

    /**
     * Returns false for a null or empty path, so a missing path always leads to a new attachment.
     */
    private boolean isExistingSketchPad(QuestionWrapper wrapper, String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        // Only the file name is passed to the store, so the directory part of the path does not
        // affect the lookup.
        File file = new File(filepath);
        AttachmentManager attachmentManager = new AttachmentManager(getActivity());
        AttachmentStore attachmentStore = attachmentManager.getAttachmentStore();

        DataRecordWrapper dataRecordWrapper = getDataRecordWrapper();

        return attachmentStore.attachmentExists(dataRecordWrapper.getDataRecordMetadata(), wrapper, file.getName());
    }
}
