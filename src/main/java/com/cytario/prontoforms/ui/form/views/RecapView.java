/*
 * Shows a recap question with CalculationView's behaviour unchanged; the nested factory maps the
 * RECAP question type to this view.
 */
package com.cytario.prontoforms.ui.form.views;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import com.cytario.forms.QuestionType;

@SuppressLint("ViewConstructor")
public class RecapView extends CalculationView {

	public RecapView(ViewGroup parent) {
		super(parent);
	}

	public static class Factory extends QuestionViewFactory.TypeBasedFactory {
		public Factory() {
			super(QuestionType.RECAP);
		}

		@Override
		public QuestionView newInstance(ViewGroup parent) {
			return new RecapView(parent);
		}
	}


}
