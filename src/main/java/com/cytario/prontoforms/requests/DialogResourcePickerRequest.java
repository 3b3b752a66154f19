/*
 * Lets the user pick one of several form resource images and opens the sketchpad on the chosen
 * one. launch stores the ids under RESOURCE_IDS_EXTRA, and onLaunch reads them back and passes
 * them to ResourcePickerDialog. onResult takes the chosen value from the result and passes it to
 * ActivitySketchPadRequest.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.views.ResourcePickerDialog;

public class DialogResourcePickerRequest extends AbstractRequest {
    /**
     * The Bundle key that launch writes and onLaunch reads; both must use the same key.
     */
    private static final String RESOURCE_IDS_EXTRA = "resourceIds";

    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogResourcePickerRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question, String[] resourceIds) {
        Bundle extras = new Bundle();
        extras.putStringArray(RESOURCE_IDS_EXTRA, resourceIds);
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_RESOURCE_PICKER, extras);
    }

    private DialogResourcePickerRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        String[] ids = args.getStringArray(RESOURCE_IDS_EXTRA);

        ResourcePickerDialog dialog = ResourcePickerDialog.newInstance(question.getPath(), REQUEST_DIALOG_RESOURCE_PICKER, ids);
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        // The value from the result is passed to the sketchpad unchanged. getStringExtra returns
        // null when the extra is absent.
        String resourceId = data.getStringExtra("SELECTED_RESOURCE_KEY");
        ActivitySketchPadRequest.launch(getActivity(), question, resourceId, true);
    }
}
