/*
 * Takes a photo with an external camera app for camera and sketchpad questions. onLaunch creates
 * an empty file on external storage and records its path as the answer provider's pending
 * attachment. It passes that file to the camera as a FileProvider Uri, granting access to every
 * app that can handle the capture intent. onResult reads the pending path back, clears it, rejects
 * images with no usable size, and turns the photo into an image attachment. For sketchpad
 * questions it then opens the sketchpad on the new attachment. The pending path on the provider is
 * the only link between launch and result.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.File;
import java.util.List;

import org.slf4j.event.Level;

public class ActivityCameraRequest extends AbstractRequest {
    private static final String CAMERA_FILE_PREFIX = "photo_";

    /**
     * Both permissions are declared through the base constructor and reported by getPermissions.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public static RequestFactory createFactory() {
        return (activity, dataRecordWrapper) -> new ActivityCameraRequest(activity,
				dataRecordWrapper);
    }

	public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
		activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_CAMERA, null);
	}

	// ------------------------------------------------------------------------
	//
	// ------------------------------------------------------------------------

	private ActivityCameraRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper) {
		super(activity, dataRecordWrapper, PERMISSIONS);
	}

    // ------------------------------------------------------------------------
    // Implementing AbstractRequest
    // ------------------------------------------------------------------------
	
	@Override
	public void onLaunch(QuestionWrapper question, Bundle extras) {
		// Can we launch the camera?
		if (!ensureQuestionNotInMemory(question)) {
			// The launch stops after the dialog, before any file is created.
			return;
		}

		// Are we able to read and write to the SD card?
		AttachmentStore manager = AttachmentStore.getInstance();
		// If the store cannot write, onLaunch does nothing at all: it shows no dialog, creates no
		// file and starts no camera.
		if (manager.canWriteSDFile()) {
			// Do we have a camera app?
			Intent checkIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// This check happens before the file is created, so a missing camera app leaves no
			// empty file behind.
			if (!FeatureUtils.ensureApplication(getActivity(), checkIntent)) {
				BasicDialog dialog = BasicDialog.newInstance(R.string.MissingFeatureTitle,
						R.string.MissingFeatureCameraMessage);
				DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog,
						"missingFeature");
				return;
			}

			// Create new file for the camera.
			String fileName = manager.generateFilename(CAMERA_FILE_PREFIX, Constants.JPEG_EXT);
			// The name is "photo_", then the part generateFilename adds, then the JPEG extension
			// constant.
			File file = manager.createNewSDFile(fileName);

			// Update our attachment to remember our pending files.
			((AttachmentAnswerProvider) question.getAnswerProvider()).setPendingAttachmentPath(file.getPath());

			// Launch the camera.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// This flag grants write access to the app that receives the intent.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The authority must match a FileProvider declared in the app manifest, or
			// getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(getActivity(), "com.icf.icfsightline.data.fileprovider", file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// Grant the permissions
			List<ResolveInfo> resInfoList =
					getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// Explicit read and write grants go to every package that can handle the capture
			// intent. This covers cases where the flag on the intent does not reach the
			// EXTRA_OUTPUT Uri.
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			LogUtils.log(ActivityCameraRequest.class, Level.INFO,
					String.format("Leaving PF starting Camera Activity %s isRequireNewPicture: %s",
							getActivity(), question.isRequireNewPicture()));

			getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_CAMERA);
		}
	}

	@Override
	public void onResult(QuestionWrapper question, final int resultCode, Intent data) {
		// The size is decoded before the result code is checked, so it is read even after a
		// cancelled capture.
		LogUtils.log(ActivityCameraRequest.class, Level.INFO, String.format("Leaving Camera Activity returned to PF %s", getActivity()));
		AttachmentAnswerProvider provider =  (AttachmentAnswerProvider) question.getAnswerProvider();

			// check the attachment size and blank images
			String path = FileUtils.toLowercaseExtension(provider.getPendingAttachmentPath());
			final ImageUtil.Size size = ImageUtil.decodeImageSize(path, false);
			LogUtils.log(ActivityCameraRequest.class, Level.TRACE, String.format("Photographed file path: %s, size: %s", path, size));

			// Clear the pending attachment path regardless of the outcome.
			provider.setPendingAttachmentPath(null);

			// After a successful capture, a zero or negative dimension means an empty or unreadable
			// file; the user sees a toast and nothing is attached.
			if ((resultCode == Activity.RESULT_OK) && ((size.height <= 0) || (size.width <= 0))) {
				Toast.makeText(getActivity(), R.string.ErrorMessageCorruptedCameraImage, Toast.LENGTH_SHORT).show();
				return;
			}

			// Any non-OK result skips attachment creation. The pending path is already cleared,
			// and the file the camera may have written is left where it is.
			if ((resultCode == Activity.RESULT_OK) && !TextUtils.isEmpty(path)) {
				// The results differ depending on what type of question we are.
				if (QuestionType.CAMERA.isType(question.getType())) {
					onPhotoCaptureResult(question, path);
				} else if (QuestionType.SKETCHPAD.isType(question.getType())) {
					onSketchPadResult(question, path);
				}
			}
	}

	/**
	 * The attachment keeps the camera file's name. A null attachment leaves the answer unchanged
	 * and the source file in place.
	 */
	private void onPhotoCaptureResult(QuestionWrapper question, String sourcePath) {
		 AttachmentStore manager = AttachmentStore.getInstance();
		 DataRecordMetadata dataRecordMetadata = getDataRecordWrapper().getDataRecordMetadata();
		 String fileName = FileUtils.getFilename(sourcePath);
		 Attachment attachment = manager.createImageAttachment(dataRecordMetadata, question.getQuestion(),
				 fileName, sourcePath, false);

		if (attachment != null) {
			addAttachment(question, sourcePath, attachment);
		}
    }

    private void onSketchPadResult(QuestionWrapper question, String sourcePath) {
		AttachmentStore manager = AttachmentStore.getInstance();
		DataRecordMetadata dataRecordMetadata = getDataRecordWrapper().getDataRecordMetadata();
		// The name starts with "sketchpad_". The photo's own extension is passed to
		// ImageUtil.ensureExtension together with the JPEG constant, and the result ends the name.
		String fileName = manager.generateFilename("sketchpad_", ImageUtil.ensureExtension(FileUtils.getExtension(sourcePath), Constants.JPEG_EXT));
		Attachment attachment = manager.createImageAttachment(dataRecordMetadata, question.getQuestion(),
				fileName, sourcePath, false);

		if (attachment != null) {
			// addAttachment runs before the sketchpad opens, so the source photo may already be
			// deleted by then. The sketchpad is given the attachment's path, not the photo's.
			addAttachment(question, sourcePath, attachment);

			// Go directly to the sketchpad. We are going to edit the image.
			ActivitySketchPadRequest.launch(getActivity(), question, attachment.getPath(), false);
		}
    }

	/**
	 * Depending on the data record's deleteAttachments setting, this either deletes the source
	 * photo or registers it with the media store. It runs after the attachment has been added to
	 * the answer.
	 */
	private void addAttachment(QuestionWrapper question, String sourcePath, Attachment attachment) {
		((AttachmentAnswerProvider) question.getAnswerProvider()).addOrUpdateAttachment(attachment);

		if (getDataRecordWrapper().deleteAttachments()) {
			// Delete the source image if attachments are to be removed.
			FileUtils.deleteFile(sourcePath);
		} else {
			// Inform media scanner of new image
			FeatureUtils.addImageToMediaStore(getActivity(), sourcePath);
		}
	}

    /**
     * The check and return value are the same as in the base method. Only the dialog wording
     * differs, using strings written for in-memory forms.
     */
    @Override
    boolean ensureQuestionNotInMemory(QuestionWrapper question) {
        if (question.isInMemory()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.ErrorMessageQuestionNotSupportedTitleForInMemoryForms)
                    .setMessage(R.string.ErrorMessageQuestionNotSupportedMessageForInMemoryForms)
                    .setPositiveButton(R.string.OK, null)
                    .show();
            return false;
        }
        return true;
    }
}
