/*
 * Adds a file chosen in the app's own FileBrowserActivity to a sketchpad, camera or general
 * attachment question. This needs WRITE_EXTERNAL_STORAGE. onLaunch opens the browser in the last
 * directory stored in UserSettings, and image-based questions keep a directory history separate
 * from other questions. onResult routes by question type to one of three handlers. Each handler
 * stores the chosen file's directory back into UserSettings, stages a copy through
 * AttachmentStore, and adds it to the AttachmentAnswerProvider. The sketchpad handler then opens
 * ActivitySketchPadRequest on the staged image.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.FileBrowserActivity;
import com.cytario.prontoforms.ui.custom.DuplicateAttachmentAlertDialog;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.File;

public class ActivityFileBrowserRequest extends AbstractRequest
{
    /**
     * Passed to the base constructor, as the browser reads files from shared storage.
     */
    private static final String[] PERMISSIONS =
    {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static RequestFactory createFactory()
    {
        return (activity, wrapper) -> new ActivityFileBrowserRequest(activity, wrapper);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper wrapper)
    {
        activity.launchRequest(wrapper.getPath(), REQUEST_ACTIVITY_FILEBROWSER, null);
    }

    /**
     * Shared by the camera and file handlers through showAlertDialog, so a repeat duplicate does
     * not open a second alert.
     */
    private DuplicateAttachmentAlertDialog mAlertDialog;

    private ActivityFileBrowserRequest(AbstractFormActivity activity, DataRecordWrapper wrapper)
    {
        super(activity, wrapper, PERMISSIONS);

        mAlertDialog = new DuplicateAttachmentAlertDialog(activity);
    }

    @Override
    public void onLaunch(QuestionWrapper wrapper, Bundle savedState)
    {
        // If the question cannot be used right now, the browser is never started.
        if (!ensureQuestionNotInMemory(wrapper))
        {
            return;
        }

        // start activity to browse starting with last used directory
        boolean viewImagesOnly = QuestionType.isImageBased(wrapper.getType());
        // The same flag filters the browser to images and picks which remembered directory to
        // open, keeping image and file browsing apart.
        String dirname = getSettings().getLastBrowsedDirectory(viewImagesOnly);
        Intent intent = FileBrowserActivity.makeIntent(getActivity(), dirname, viewImagesOnly);
        getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_FILEBROWSER);
    }

    @Override
    public void onResult(QuestionWrapper wrapper, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Only a RESULT_OK result reaches this dispatch. Question types other than sketchpad
            // and camera are treated as general file attachments.
            if (QuestionType.SKETCHPAD.isType(wrapper.getType()))
            {
                onSketchPadResult(wrapper, data);
            }
            else if (QuestionType.CAMERA.isType(wrapper.getType()))
            {
                onCameraResult(wrapper, data);
            }
            else
            {
                onAttachmentResult(wrapper, data);
            }
        }
    }

    /**
     * Unlike the other two handlers, there is no duplicate check here, because each pick is staged
     * under a fresh "sketchpad_" name.
     */
    private void onSketchPadResult(QuestionWrapper wrapper, Intent data)
    {

        // a request to add a sketchpad file which is an image
        String path = FileUtils.toLowercaseExtension(FileBrowserActivity.getResultFilepath(data));

        // remember the directory we used
        String dirname = path.substring(0, path.lastIndexOf(File.separatorChar));
        // The directory is everything before the last separator: a result "/sdcard/Pictures/a.png"
        // stores "/sdcard/Pictures". It is saved under the image history (true).
        getSettings().setLastBrowsedDirectory(dirname, true);

        // stage the image
        AttachmentStore store = AttachmentStore.getInstance();
        DataRecordMetadata metadata = getDataRecordWrapper().getDataRecordMetadata();
        // The source extension goes through ImageUtil.ensureExtension with Constants.JPEG_EXT
        // before the staged name is generated.
        String ext = ImageUtil.ensureExtension(FileUtils.getExtension(path), Constants.JPEG_EXT);
        String filename = store.generateFilename("sketchpad_", ext);
        Attachment attachment = store.createImageAttachment(metadata, wrapper.getQuestion(), filename, path, false);

        // The attachment is registered before the sketch pad opens, and the sketch pad edits the
        // attachment's own path, not the file picked in the browser.
        if (attachment != null)
        {
            ((AttachmentAnswerProvider) wrapper.getAnswerProvider()).addOrUpdateAttachment(attachment);
            ActivitySketchPadRequest.launch(getActivity(), wrapper, attachment.getPath(), false);
        }
    }

    private void onCameraResult(QuestionWrapper wrapper, Intent data)
    {
        // a request to add an image file
        String path = FileUtils.toLowercaseExtension(FileBrowserActivity.getResultFilepath(data));
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) wrapper.getAnswerProvider();

        // for the camera duplicates are never allowed
        if (provider.contains(path))
        {
            showAlertDialog(R.string.duplicate_attachment_dialog_message_image);
        }
        else
        {
            // remember the directory we used
            String dirname = path.substring(0, path.lastIndexOf(File.separatorChar));
            // Saved under the image history, matching the viewImagesOnly flag used for camera
            // questions in onLaunch.
            getSettings().setLastBrowsedDirectory(dirname, true);

            // stage the image
            AttachmentStore store = AttachmentStore.getInstance();
            String filename = store.generateFilename("", FileUtils.getExtension(path));
            Attachment attachment = store.createImageAttachment(getDataRecordWrapper().getDataRecordMetadata(), wrapper.getQuestion(), filename, path, false);

            if (attachment != null)
            {
                provider.addOrUpdateAttachment(attachment);
            }
        }
    }

    private void onAttachmentResult(QuestionWrapper wrapper, Intent data)
    {
        // a request to add a file
        String path = FileUtils.toLowercaseExtension(FileBrowserActivity.getResultFilepath(data));
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) wrapper.getAnswerProvider();

        // As with camera questions, a path already held by the provider is rejected with the file
        // wording of the alert.
        if (provider.contains(path))
        {
            showAlertDialog(R.string.duplicate_attachment_dialog_message_file);
        }
        else
        {
            // remember the directory we used
            String dirname = path.substring(0, path.lastIndexOf(File.separatorChar));
            // Saved under the non-image history (false), so general attachments reopen in their
            // own last directory.
            getSettings().setLastBrowsedDirectory(dirname, false);

            // stage the file
            AttachmentStore store = AttachmentStore.getInstance();
            String filename = store.generateFilename("", FileUtils.getExtension(path));
            // This overload stages from a file path, whereas the document picker stages from a
            // content URI.
            Attachment attachment = store.createFileAttachment(getDataRecordWrapper().getDataRecordMetadata(), wrapper, path, filename);

            if (attachment != null)
            {
                provider.addOrUpdateAttachment(attachment);
            }
        }
    }

    /**
     * Settings are read from the singleton on each call rather than held in a field.
     */
    private UserSettings getSettings()
    {
        return UserSettings.getInstance();
    }

    private void showAlertDialog(int alertMessageId)
    {
        // The dialog only takes a new message when it is not already visible.
        if (!mAlertDialog.isShowing())
        {
            mAlertDialog.setMessage(alertMessageId).show();
        }
    }
}
