/*
 * Asks GeoManager for a location update for a question. This request needs fine-location
 * permission, which is passed to the base class. onResult does nothing, so the update is left
 * entirely to GeoManager.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.GeoManager;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

public class GeoUpdateRequest extends AbstractRequest {
    /**
     * Passed to the base constructor as the permissions this request needs.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new GeoUpdateRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_GEO_UPDATE, null);
    }

    private GeoUpdateRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question, PERMISSIONS);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        GeoManager.getInstance().requestUpdate(question);
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) { }
}
