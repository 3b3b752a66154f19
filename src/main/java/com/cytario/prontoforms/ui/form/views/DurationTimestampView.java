/*
 * Binds DURATION_TIMESTAMP questions to the two-button date-time view, so these answers are picked
 * and shown exactly like DATETIME answers. Only the factory's question type differs.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class DurationTimestampView extends DateTimeBoxView {

    public DurationTimestampView(ViewGroup pageFragment) {
        super(pageFragment);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DURATION_TIMESTAMP);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DurationTimestampView(pageFragment);
        }
    }
}
