/*
 * Binds TIMESTAMP questions to DateTimeBoxView through a factory and a plain constructor. Every
 * bit of display and editing behaviour comes from the parent class.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public final class TimestampView extends DateTimeBoxView {

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {

        public Factory() {
            super(QuestionType.TIMESTAMP);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new TimestampView(parent);
        }
    }


    public TimestampView(ViewGroup parent) {
        super(parent);
    }

}
