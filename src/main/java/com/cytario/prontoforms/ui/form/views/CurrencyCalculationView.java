/*
 * Shows a currency calculation question with TextBoxView's behaviour unchanged; its Factory maps
 * QuestionType.CURRENCY_CALCULATION to a new instance of this view for each parent.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

public class CurrencyCalculationView extends TextBoxView{
    public CurrencyCalculationView(ViewGroup parent){
        super(parent);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.CURRENCY_CALCULATION);
        }
        public QuestionView newInstance(ViewGroup root) {
            return new CurrencyCalculationView(root);
        }
    }
}
