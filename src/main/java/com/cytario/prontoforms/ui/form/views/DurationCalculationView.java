/*
 * Binds DURATION_CALCULATION questions to the duration text box. It inherits all of DurationView's
 * editing, filtering and hint behaviour and adds only a constructor and a factory.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class DurationCalculationView extends DurationView {

    public DurationCalculationView(ViewGroup pageFragem) {
        super(pageFragem);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DURATION_CALCULATION);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DurationCalculationView(pageFragment);
        }
    }
}
