/*
 * Attaches images from the device gallery to sketchpad and camera questions. onLaunch sends
 * ACTION_GET_CONTENT for images. If that is unsupported, it falls back to ACTION_OPEN_DOCUMENT,
 * and if that is unsupported too, to a chooser that offers both. onResult passes sketchpad
 * questions their single returned URI and camera questions every returned URI; results for other
 * question types are ignored. Both paths stage copies through an AttachmentStore from a new
 * AttachmentManager and add them to the AttachmentAnswerProvider. A sketchpad image is then opened
 * in ActivitySketchPadRequest for editing.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentManager;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.Intents;
import com.cytario.prontoforms.ui.custom.DuplicateAttachmentAlertDialog;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityImagePickerRequest extends AbstractRequest
{
    public static RequestFactory createFactory()
    {
        return (activity, wrapper) -> new ActivityImagePickerRequest(activity, wrapper);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper wrapper)
    {
        activity.launchRequest(wrapper.getPath(), REQUEST_ACTIVITY_IMAGE_PICKER, null);
    }

    private DuplicateAttachmentAlertDialog mAlertDialog;

    private ActivityImagePickerRequest(AbstractFormActivity activity, DataRecordWrapper wrapper)
    {
        // Passes null for permissions, since the picker returns content URIs that are read through
        // the content resolver.
        super(activity, wrapper, null);

        mAlertDialog = new DuplicateAttachmentAlertDialog(activity);
    }

    @Override
    public void onLaunch(QuestionWrapper wrapper, Bundle savedState)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // support picking multiple images for questions that allow multiple attachments and that are not restricted to a sketchpad
        if (wrapper.getMaxAttachmentLimit() > 1 && !QuestionType.SKETCHPAD.isType(wrapper.getType()))
        {
            // Sketchpad questions never get multi-select, because their result handler reads only
            // data.getData(), which holds a single URI.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // try image chooser via document content (api 19)
        if (!FeatureUtils.checkIntentSupported(getActivity(), intent, false))
        {
            // The fallback copies only the type and the advanced-options extra. Multi-select is
            // not carried over, so the fallback returns one image even where multiple were
            // allowed.
            Intent fallback = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // show advanced options in the picker
            fallback.putExtra("android.content.extra.SHOW_ADVANCED", true);
            fallback.setType("image/*");

            // if the document based (api v.19) picker isn't supported then use the picker based on media
            if (!FeatureUtils.checkIntentSupported(getActivity(), fallback, false))
            {
                // Reached only when neither intent is supported. The chooser wraps the original
                // GET_CONTENT intent and lists the document intent as an extra initial option.
                intent = Intent.createChooser(intent, getActivity().getString(R.string.app_chooser_title));
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {fallback});
            }
            else
            {
                // When GET_CONTENT is unsupported but OPEN_DOCUMENT is supported, the document
                // intent replaces the original outright.
                intent = fallback;
            }
        }

        getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_IMAGE_PICKER);
    }

    @Override
    public void onResult(QuestionWrapper wrapper, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Sketchpad questions take only the primary data URI, which matches the single-select
            // set up in onLaunch.
            if (QuestionType.SKETCHPAD.isType(wrapper.getType()))
            {
                onSketchPadResult(wrapper, data.getData());
            }
            else if (QuestionType.CAMERA.isType(wrapper.getType()))
            {
                // extractUris gathers both single and multi-select results into one array for the
                // camera handler.
                onCameraResult(wrapper, Intents.extractUris(data));
            }
        }
    }

    private void onSketchPadResult(QuestionWrapper wrapper, Uri uri)
    {
        // sketchpad questions do not allow multiple images to be picked since the uri is expected
        // to route back to a file that is able to be edited with the sketch pad request

        // get raw filename from uri
        String rawFilename = FileUtils.getFileNameFromUri(getActivity(), uri);

        // stage the attachment
        AttachmentStore store = new AttachmentManager(getActivity()).getAttachmentStore();
        // The record's metadata is fetched once and used for the staged image.
        DataRecordMetadata metadata = getDataRecordWrapper().getDataRecordMetadata();
        // The raw name's extension goes through ImageUtil.ensureExtension with Constants.JPEG_EXT
        // before the "sketchpad_" name is generated.
        String ext = ImageUtil.ensureExtension(FileUtils.getExtension(rawFilename), Constants.JPEG_EXT);
        String filename = store.generateFilename("sketchpad_", ext);

        // Copies the image from the URI through the content resolver, keeping the raw name
        // alongside the generated one. A null result skips both the add and the sketch pad launch.
        Attachment attachment = store.createImageAttachment(metadata, wrapper.getQuestion(), filename, getActivity().getContentResolver(), uri, rawFilename);

        if (attachment != null)
        {
            ((AttachmentAnswerProvider) wrapper.getAnswerProvider()).addOrUpdateAttachment(attachment);
            // The sketch pad opens on the staged copy's path, after that attachment is already
            // registered with the provider.
            ActivitySketchPadRequest.launch(getActivity(), wrapper, attachment.getPath(), false);
        }
    }

    private void onCameraResult(QuestionWrapper wrapper, Uri[] uris)
    {
        // get staging area
        AttachmentStore store = new AttachmentManager(getActivity()).getAttachmentStore();
        // Metadata and provider are fetched once, outside the loop, and shared by every URI in the
        // batch.
        DataRecordMetadata metadata = getDataRecordWrapper().getDataRecordMetadata();
        AttachmentAnswerProvider provider = (AttachmentAnswerProvider) wrapper.getAnswerProvider();

        // Sized to the number of URIs, though rejected or failed URIs leave the final list
        // shorter.
        List<Attachment> attachments = new ArrayList<>(uris.length);
        for (Uri uri : uris)
        {
            // get raw filename from uri
            String rawFilename = FileUtils.getFileNameFromUri(getActivity(), uri);

            // for camera questions duplicate names are never allowed regardless of the uris
            if (rawFilename != null && provider.contains(rawFilename))
            {
                if (!mAlertDialog.isShowing())
                {
                    mAlertDialog.setMessage(R.string.duplicate_attachment_dialog_message_image).show();
                }
            }
            else
            {
                // stage the attachment
                String filename = store.generateFilename("", FileUtils.getExtension(rawFilename));
                // A URI with a null raw name skips the duplicate check and is staged with an
                // unprefixed generated name.
                Attachment attachment = store.createImageAttachment(metadata, wrapper.getQuestion(), filename, getActivity().getContentResolver(), uri, rawFilename);
                if (attachment != null)
                {
                    attachments.add(attachment);
                }
            }
        }
        // The whole batch is added in one call after the loop, even when every URI was rejected
        // and the list is empty.
        provider.addAttachments(attachments);
    }
}
