/*
 * Opens the map sketch screen for an attachment question, then stores the returned image as one of
 * the question's attachments and hands it on to the plain sketch pad for drawing. launch only
 * sends the question path and request code through the form activity. onLaunch creates an empty
 * JPEG attachment named with the sketch pad prefix and starts the map screen with that path.
 * onResult keeps or deletes the file and, when it is kept, chains into ActivitySketchPadRequest
 * with the map coordinates.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentManager;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.SketchPadMapActivity;
import com.cytario.prontoforms.utils.QuestionUtils;

public class ActivitySketchPadMapRequest extends AbstractRequest {

    /**
     * Every instance passes this fine location permission to the base class constructor.
     */
    private final static String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    private ActivitySketchPadMapRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper, PERMISSIONS);
    }

    public static RequestFactory createFactory() {
        // The factory is the private constructor, so instances are only created through it.
        return ActivitySketchPadMapRequest::new;
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        // Request code REQUEST_ACTIVITY_SKETCHPAD_MAP must match the one passed to
        // startActivityForResult in onLaunch so the result is routed back here.
        activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_SKETCHPAD_MAP, null);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        AttachmentStore attachmentStore = new AttachmentManager(getActivity()).getAttachmentStore();
        // Reuses the prefix that ActivitySketchPadRequest uses, so files from the map and from the
        // plain sketch pad are named the same way.
        String filename = attachmentStore.generateFilename(ActivitySketchPadRequest.SKETCHPAD_FILE_PREFIX, Constants.JPEG_EXT);
        Attachment attachment = attachmentStore.createEmptyAttachment(getDataRecordWrapper().getDataRecordMetadata(), question.getQuestion(), filename);

        // When the store returns null, no screen is started and this request gets no result.
        if (attachment != null) {
            // The photo size of the question's quality is handed to the map screen, which writes
            // the captured image at that size.
            int photoQuality = UserSettings.getInstance().calculatePhotoSize(getActivity(), QuestionUtils.getPhotoQuality(getActivity(), question.getQuestion()));
            Intent intent = SketchPadMapActivity.makeIntent(getActivity(), attachment.getPath(), photoQuality);
            addInMemoryExtras(intent);
            getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_SKETCHPAD_MAP);
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        String filepath = SketchPadMapActivity.getResultFilepath(data);
        AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) question.getAnswerProvider();
        // The result path is wrapped in a new Attachment with a freshly generated id before the
        // membership check below.
        Attachment attachment = new Attachment(filepath, LangUtils.generateUniqueId());

        // an image that is already attached is kept even when the result is not RESULT_OK
        if (resultCode == Activity.RESULT_OK || answerProvider.getAttachments().contains(attachment)) {
            answerProvider.addOrUpdateAttachment(attachment);
            Coordinates coordinates = SketchPadMapActivity.getCoordinates(data);
            // The stored file path goes to the sketch pad with isResource false. If the store
            // reports a file of that name for this record and question, ActivitySketchPadRequest
            // reopens it in place with these coordinates.
            ActivitySketchPadRequest.launch(getActivity(), question, filepath, false, coordinates);

        } else {
            // Removes the file created in onLaunch, so a cancelled new map sketch leaves no file
            // behind.
            attachment.delete();
        }
    }
}
