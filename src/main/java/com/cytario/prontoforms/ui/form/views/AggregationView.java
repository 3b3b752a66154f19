/*
 * Registers a question view factory for the aggregation question type, whose newInstance returns a
 * plain text box view built inside the given owner.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class AggregationView extends TextBoxView {

    public AggregationView(ViewGroup owner) {
        super(owner);
    }


    public static class Factory extends QuestionViewFactory.TypeBasedFactory {

        public Factory() {
            super(QuestionType.AGGREGATION);
        }

        @Override
        public QuestionView newInstance(ViewGroup owner) {
            return new TextBoxView(owner);
        }
    }
}
