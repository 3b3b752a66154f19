/*
 * Reuses TextAreaView unchanged for numeric-identifier questions; its only addition is a factory
 * that maps the NUMERICIDENTIFIER type to this class.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class NumericIdentifierView extends TextAreaView {
    public NumericIdentifierView(ViewGroup parent) {
        super(parent);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.NUMERICIDENTIFIER);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new NumericIdentifierView(parent);
        }
    }
}
