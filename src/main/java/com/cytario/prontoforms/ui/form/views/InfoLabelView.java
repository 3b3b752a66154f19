/*
 * Shows an info-label question by inflating the question_info layout and adds no input handling of
 * its own. Its factory maps the INFO_LABEL type to this class.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.View;
import android.view.ViewGroup;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;

/**
 * Final, so no subclass can bring back a lock view.
 */
public final class InfoLabelView extends QuestionView {
    public InfoLabelView(ViewGroup parent) {
        super(parent);
        initializeInfoLabelView();
    }

    private void initializeInfoLabelView() {
        addContentView(R.layout.question_info);
    }

    @Override
    protected View getLockView() {
        // no lock view for these
        return null;
    }

    /**
     * Registers this view for INFO_LABEL questions.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.INFO_LABEL);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new InfoLabelView(parent);
        }
    }
}
