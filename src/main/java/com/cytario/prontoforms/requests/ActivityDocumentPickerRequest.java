/*
 * Attaches any kind of file to a question through the system document picker. onLaunch first
 * checks ensureQuestionNotInMemory, then sends an ACTION_OPEN_DOCUMENT intent with no type
 * restriction. Multiple selection is allowed only when the question accepts more than one
 * attachment, and the intent is wrapped in a chooser when checkIntentSupported reports it
 * unsupported. onResult walks every returned URI and rejects names the question already holds. It
 * copies the rest into the AttachmentStore under generated names and hands the whole batch to the
 * AttachmentAnswerProvider at once.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.Intents;
import com.cytario.prontoforms.ui.custom.DuplicateAttachmentAlertDialog;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityDocumentPickerRequest extends AbstractRequest
{
    /**
     * The constructor is private, so the form activity builds this request through the returned
     * lambda.
     */
    public static RequestFactory createFactory()
    {
        return (activity, wrapper) -> new ActivityDocumentPickerRequest(activity, wrapper);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper wrapper)
    {
        // Request code REQUEST_ACTIVITY_DOCUMENT_PICKER is shared with onLaunch so the result
        // returns to this request.
        activity.launchRequest(wrapper.getPath(), REQUEST_ACTIVITY_DOCUMENT_PICKER, null);
    }

    /**
     * A single dialog per request, so several duplicates in one pick raise one alert instead of a
     * stack of them.
     */
    private DuplicateAttachmentAlertDialog mAlertDialog;

    private ActivityDocumentPickerRequest(AbstractFormActivity activity, DataRecordWrapper wrapper)
    {
        // Passes null for permissions, since the storage access framework grants access to each
        // picked document.
        super(activity, wrapper, null);

        mAlertDialog = new DuplicateAttachmentAlertDialog(activity);
    }

    @Override
    public void onLaunch(QuestionWrapper wrapper, Bundle savedState)
    {
        // When the guard returns false the picker is not opened at all.
        if (!ensureQuestionNotInMemory(wrapper))
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits results to documents that can be opened as a stream, which the
        // content-resolver copy below depends on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // show advanced options in the picker
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        // no type restrictions
        intent.setType("*/*");

        // support picking multiple files for questions that allow multiple attachments
        if (wrapper.getMaxAttachmentLimit() > 1)
        {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // When the check fails, the intent is still sent, but wrapped in a titled chooser.
        if (FeatureUtils.checkIntentSupported(getActivity(), intent, false))
        {
            getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_DOCUMENT_PICKER);
        }
        else
        {
            Intent chooser = Intent.createChooser(intent, getActivity().getString(R.string.app_chooser_title));
            getActivity().startActivityForResult(chooser, REQUEST_ACTIVITY_DOCUMENT_PICKER);
        }
    }

    @Override
    public void onResult(QuestionWrapper wrapper, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // extractUris covers both a single-item result and a multi-select result, so the loop
            // below treats both alike.
            Uri[] uris = Intents.extractUris(data);
            AttachmentAnswerProvider provider = (AttachmentAnswerProvider) wrapper.getAnswerProvider();
            List<Attachment> attachments = new ArrayList<>(uris.length);
            for (Uri uri : uris)
            {
                // get raw file name from uri
                String rawFilename = FileUtils.getFileNameFromUri(getActivity(), uri);

                // duplicate names never allowed regardless of actual file
                if (rawFilename != null && provider.contains(rawFilename))
                {
                    if (!mAlertDialog.isShowing())
                    {
                        mAlertDialog.setMessage(R.string.duplicate_attachment_dialog_message_file).show();
                    }
                }
                else
                {
                    AttachmentStore store = AttachmentStore.getInstance();
                    // The generated name has no prefix and keeps the source extension, while the
                    // raw name is passed separately so the provider can match duplicates by it
                    // later.
                    String filename = store.generateFilename("", FileUtils.getExtension(rawFilename));

                    // Copies the content from the URI through the content resolver. A null result
                    // means staging failed, and that URI is dropped without a message.
                    Attachment attachment = store.createFileAttachment(getDataRecordWrapper().getDataRecordMetadata(), wrapper, getActivity().getContentResolver(), uri, rawFilename, filename);
                    if (attachment != null)
                    {
                        attachments.add(attachment);
                    }
                }

            }
            // Added in one call after the loop, even when every URI was rejected and the list is
            // empty.
            provider.addAttachments(attachments);
        }
    }

}
