/*
 * Shows a concatenation question with TextAreaView's behaviour unchanged; its Factory maps
 * QuestionType.CONCATENATION to a new instance for each parent.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class ConcatenationView extends TextAreaView {

    public ConcatenationView(ViewGroup parent) {
        super(parent);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.CONCATENATION);
        }
        public QuestionView newInstance(ViewGroup root) {
            return new ConcatenationView(root);
        }
    }
}
