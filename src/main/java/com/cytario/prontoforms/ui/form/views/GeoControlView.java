/*
 * Adds tap-to-capture and map behaviour on top of the geo stamp display. Tapping the value text
 * requests a location update for the question, and tapping the button opens a map screen for it.
 * After the parent refreshes the text and progress bar, onAnswerChanged disables the text while a
 * fix is pending or the question is read-only, and shows a tap prompt when there is no answer yet.
 * A tap that would replace a location GeoManager still treats as current goes through an overwrite
 * confirmation dialog first.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.View;
import android.view.ViewGroup;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.GeoManager;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.requests.AbstractRequest;
import com.cytario.prontoforms.requests.ActivityGeoMapRequest;
import com.cytario.prontoforms.requests.DialogOverwriteRequest;
import com.cytario.prontoforms.requests.GeoUpdateRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;

public class GeoControlView extends GeoStampView implements View.OnClickListener {
    private View button;

    public GeoControlView(ViewGroup parent) {
        super(parent);

        // The button and the value text both route to onClick, which tells them apart by identity.
        button = findViewById(R.id.question_geo_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        mDisplay.setOnClickListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();

        // Checked after super has set the answer text and progress bar, so the enabling and prompt
        // below override what the parent showed.
        boolean waiting = GeoManager.getInstance().isWaiting(question);
        // A disabled view takes no taps, so a second update cannot be started while one is
        // pending.
        mDisplay.setEnabled(!waiting && !question.isReadonly());

        // no answer yet and not waiting for a fix: show the tap prompt
        if (!waiting && LangUtils.isEmpty(getQuestion().getAnswer())) {
            mDisplay.setText(R.string.geo_control_tap_initial);
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        // Only the read-only flag decides here; the waiting state is applied in onAnswerChanged.
        button.setEnabled(!question.isReadonly());
        mDisplay.setEnabled(!question.isReadonly());
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            ActivityGeoMapRequest.launch((AbstractFormActivity) getActivity(), question);

        } else if (v == mDisplay) {
            // If the feature check fails, the tap does nothing.
            if (FeatureUtils.ensureFeature(getActivity(), 2)) {
                // The cast assumes every question shown by this view has a GeoAnswerProvider.
                GeoAnswerProvider provider = (GeoAnswerProvider) question.getAnswerProvider();

                if (GeoManager.isLocationCurrent(provider.getLocation())) {
                    // current location already stored; ask before overwriting it
                    String message = getContext().getString(R.string.GPSLocationOverwriteMessage);
                    // The dialog carries REQUEST_GEO_UPDATE, so a confirmed overwrite continues as
                    // the same geo update the else branch starts directly.
                    DialogOverwriteRequest.launch((AbstractFormActivity) pageFragment.getActivity(),
                            question, message, AbstractRequest.REQUEST_GEO_UPDATE);

                } else {
                    GeoUpdateRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question);
                }
            }
        }
    }

    /**
     * Maps the GEOCONTROL question type to this view.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.GEOCONTROL);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new GeoControlView(parent);
        }
    }
}
