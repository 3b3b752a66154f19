/*
 * Scans a document with the Gallero scanner and stores the returned file as an attachment answer
 * for a form question. launch only hands the question path and REQUEST_GALLERO_SCAN_DOCUMENT to
 * the form; onLaunch then starts the Gallero activity for a result under that same code. onResult
 * takes the File from the result extras and passes its path to onAttachmentResult.
 * onAttachmentResult remembers the file's folder in UserSettings, creates an attachment in
 * AttachmentStore and adds it to the question's attachment answer provider.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FileUtils;

import io.gallero.example.PagePreviewActivity;
import io.gallero.example.GalleroHelper;

import java.io.File;

/**
 * Request that scans a document with Gallero and attaches the resulting file.
 */
public final class GalleroScanRequest extends AbstractRequest {
  /**
   * The constructor is private, so this factory is how a request is built from the form activity
   * and its data record.
   */
  public static AbstractRequest.RequestFactory createFactory() {
    return (form, dataRecord) -> new GalleroScanRequest(form, dataRecord);
  }

  public static void launch(final AbstractFormActivity form, final QuestionWrapper question) {
    // Request code REQUEST_GALLERO_SCAN_DOCUMENT must match the one passed to
    // startActivityForResult in onLaunch so the result is routed back here.
    form.launchRequest(question.getPath(), REQUEST_GALLERO_SCAN_DOCUMENT, null);
  }

  private GalleroScanRequest(final AbstractFormActivity form, final DataRecordWrapper dataRecord) {
    super(form, dataRecord);
  }

  @Override
  public void onLaunch(final QuestionWrapper question, final Bundle options) {
    Intent intent = GalleroHelper.getIntentForActivityResult(getActivity());
    getActivity().startActivityForResult(intent, REQUEST_GALLERO_SCAN_DOCUMENT);
  }

  @Override
  public void onResult(final QuestionWrapper question, final int resultCode, final Intent data) {
    // A missing intent, extras bundle or file ends the method without doing anything, and
    // resultCode is not checked.
    if (data != null) {
      Bundle extras = data.getExtras();
      if (extras != null) {
        // The cast expects the FILE_KEY extra to hold a File; any other type throws
        // ClassCastException here.
        File file = (File) extras.get(PagePreviewActivity.FILE_KEY);
        if (file != null) {
          onAttachmentResult(question, file.getPath());
        }
      }
    }
  }

  private void onAttachmentResult(final QuestionWrapper question, String path) {
    path = FileUtils.toLowercaseExtension(path);

    // Remember the folder the file was saved to
    final String directory = path.substring(0, path.lastIndexOf(File.separatorChar));
    UserSettings.getInstance().setLastBrowsedDirectory(directory, false);

    final AttachmentStore store = AttachmentStore.getInstance();
    String name = "";
    // The empty base name and the path's extension go to generateFilename, and its result is
    // passed as the guid to createFileAttachment.
    String guid = store.generateFilename(name, FileUtils.getExtension(path));

    final Attachment attachment = store.createFileAttachment(getDataRecordWrapper().getDataRecordMetadata(),
            question, path, guid);

    // A null attachment leaves the question's answer unchanged.
    if (attachment != null) {
      AttachmentAnswerProvider answerProvider = (AttachmentAnswerProvider) question.getAnswerProvider();
      answerProvider.addOrUpdateAttachment(attachment);
    }
  }
}
