/*
 * Decides how a sketch question's drawing starts: it builds the list of allowed image sources from
 * the question's control configuration, then either starts a source directly or shows a chooser
 * dialog. launch asks the activity to run this request under REQUEST_DIALOG_LAUNCH_SKETCHPAD, and
 * onLaunch does the choosing. A pick made in the dialog comes back through onResult and goes into
 * the same setSelectedOption dispatch. The option codes 0 to 4 are shared by createOptionsList,
 * the dialog's list and the switch in setSelectedOption, so adding a source means changing all
 * three the same way.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.formdefinitions.ControlConfiguration;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.LaunchSketchPadDialog;
import com.cytario.prontoforms.utils.FileUtils;

import java.util.ArrayList;

/**
 * Responsible for launching the Sketchpad, for controls that can launch other
 * request type (eg. Camera) as well as the Sketchpad itself.
 */
public class DialogLaunchSketchPadRequest extends AbstractRequest {
    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogLaunchSketchPadRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_LAUNCH_SKETCHPAD, null);
    }

    private DialogLaunchSketchPadRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        ArrayList<Integer> list;
        list = createOptionsList(question);
        // With no source enabled, the code falls back to option 0, a blank canvas, instead of
        // showing an empty dialog.
        if (list.size() == 0) {
            this.setSelectedOption(question, 0);
        } else if (list.size() == 1) {
            this.setSelectedOption(question, list.get(0));
        } else {
            // The dialog reports its choice back under request code
            // REQUEST_DIALOG_LAUNCH_SKETCHPAD, which routes the answer to onResult here.
            LaunchSketchPadDialog dialog = LaunchSketchPadDialog.newInstance(question.getPath(), REQUEST_DIALOG_LAUNCH_SKETCHPAD, list);
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
        }
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        // A result without OPTION_SELECTED_KEY reads as 0, so the blank canvas opens by default.
        setSelectedOption(question, data.getIntExtra("OPTION_SELECTED_KEY", 0));
    }

    /**
     * Codes are added in the order 0, 1, 2, 4, 3, and that is the order the dialog receives. For
     * example, a configuration that allows a blank canvas and a map but has no image ids gives [0,
     * 4], which has two entries and so shows the dialog.
     */
    private ArrayList<Integer> createOptionsList(QuestionWrapper question) {
        ControlConfiguration config = question.getControlConfiguration();
        ArrayList<Integer> list;
        list = new ArrayList<>();
        if (config.getAllowBlankCanvas()) {
            list.add(0);
        }
        if (config.getAllowUserSupplied()) {
            list.add(1);
            // Option 2 is offered only when user-supplied images are allowed and a new picture is
            // not required.
            if (!config.getRequireNewPicture()) {
                list.add(2);
            }
        }

        // getAllowMap is checked for null before its value is used, so a missing setting counts as
        // not allowed.
        if (config.getAllowMap() != null && config.getAllowMap()) {
            list.add(4);
        }

        String[] arr = config.getImageIds();
        // Option 3 needs at least one image id; both a null array and an empty array leave it out.
        if (arr != null && arr.length > 0) {
            list.add(3);
        }

        return list;
    }

    private void setSelectedOption(QuestionWrapper question, int selectedOption) {
        // A code outside 0 to 4 matches no case and starts nothing.
        switch (selectedOption) {
            case 0:
                ActivitySketchPadRequest.launch(getActivity(), question, null, false);
                break;
            case 1:
                // The user setting chooses between the external camera request and the internal
                // camera request for option 1.
                if (UserSettings.getInstance().useExternalCamera()) {
                    ActivityCameraRequest.launch(getActivity(), question);
                }
                else {
                    ActivityInternalCameraRequest.launch(getActivity(), question);
                }
                break;
            case 2:
                if (UserSettings.getInstance().useLegacyFileBrowser()) {
                    ActivityFileBrowserRequest.launch(getActivity(), question);
                }
                else {
                    ActivityImagePickerRequest.launch(getActivity(), question);
                }
                break;
            case 3:
                // The ids are read again from the configuration rather than carried over from
                // createOptionsList. This means a null or empty array here starts nothing.
                String[] ids = question.getControlConfiguration().getImageIds();
                if (ids != null && ids.length != 0) {
                    // One id opens the sketchpad directly on that resource's file path. Several
                    // ids open DialogResourcePickerRequest, which continues the flow after the
                    // user picks.
                    if (ids.length == 1) {
                        ActivitySketchPadRequest.launch(getActivity(), question, FileUtils.getResourceFile(ids[0]).getPath(), true);
                    } else {
                        DialogResourcePickerRequest.launch(getActivity(), question, ids);
                    }
                }
                break;
            case 4:
                ActivitySketchPadMapRequest.launch(getActivity(), question);
                break;
        }
    }
}
