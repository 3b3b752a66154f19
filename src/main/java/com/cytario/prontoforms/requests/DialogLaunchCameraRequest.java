/*
 * Chooses how a photo question gets its image by handing off to one of four other requests. When
 * the question requires a new picture, onLaunch goes straight to a camera; otherwise it shows
 * LaunchCameraDialog. The user setting for the external camera chooses between
 * ActivityCameraRequest and ActivityInternalCameraRequest, both here and in onResult. For an
 * existing image, a second setting chooses between the legacy file browser and the image picker.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.LaunchCameraDialog;

public class DialogLaunchCameraRequest extends AbstractRequest {

    private DialogLaunchCameraRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return DialogLaunchCameraRequest::new;
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_LAUNCH_CAMERA, null);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {

        // only launch the dialog if the question doesn't have 'requireNewPicture' attribute set
        if (question.isRequireNewPicture()) {
            // Same camera choice as the RESULT_CAMERA branch in onResult, so both paths open the
            // same camera for the same setting.
            if (UserSettings.getInstance().useExternalCamera()) {
                ActivityCameraRequest.launch(getActivity(), question);
            } else {
                ActivityInternalCameraRequest.launch(getActivity(), question);
            }

        } else {
            LaunchCameraDialog dialog = LaunchCameraDialog.newInstance(question.getPath(), REQUEST_DIALOG_LAUNCH_CAMERA);
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        // RESULT_CAMERA: camera selected, RESULT_EXISTING_IMAGE: file browser selected
        if (resultCode == LaunchCameraDialog.RESULT_CAMERA) {
            // The setting is read again at result time, so a change made while the dialog was open
            // is respected.
            if (UserSettings.getInstance().useExternalCamera()) {
                ActivityCameraRequest.launch(getActivity(), question);
            } else {
                ActivityInternalCameraRequest.launch(getActivity(), question);
            }

        } else if (resultCode == LaunchCameraDialog.RESULT_EXISTING_IMAGE) {
            // A result code that matches neither dialog constant launches nothing.
            if (UserSettings.getInstance().useLegacyFileBrowser()) {
                ActivityFileBrowserRequest.launch(getActivity(), question);
            } else {
                ActivityImagePickerRequest.launch(getActivity(), question);
            }
        }
    }
}
