/*
 * Attaches validation exceptions to a question: on construction it checks that every exception of
 * the question has rules whose kind fits the question's type, failing the form load otherwise. On
 * each answer change it builds a wrapper for each exception that applies and sets the one that
 * orders first on the question, or clears it. It depends only on its own question and orders
 * itself ahead of comment experts when otherwise tied.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionNumericRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionOptionRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.QuestionUtils;

import java.util.List;

public class ValidationExceptionExpert extends BaseQuestionExpert {

	public ValidationExceptionExpert(DataRecordWrapper dataRecord, QuestionWrapper question) throws FormLoadException {
		super(dataRecord, question);
		// Fails the load when the form model defines no exceptions at all, before the question's
		// own exceptions are examined.
		if (dataRecord.getFormModel().getExceptions() == null) {
			throw new FormLoadException("Form exceptions are not defined");
		}
		for (ValidationException validationException : question.getQuestion().getExceptions()) {
			List<ValidationExceptionRule> rules = validationException.getRules();
			// An exception with a null or empty rule list fails the load, naming the question by
			// its label.
			if (rules == null || rules.isEmpty()) {
				throw new FormLoadException(String.format("Empty rules for exception in question %s", question.getLabel()));
			}
			validateRulesModel(rules);
		}
		addQuestionDependency(question);
	}

	private void validateRulesModel(List<ValidationExceptionRule> rules) throws FormLoadException {
		// Numeric rules require a numeric data type and a text-based, calculation, stepper or
		// range slider question, plus at least one of min or max; option rules require an
		// exclusive-choice or multiselect question and at least one option id; any other rule
		// class fails the load.
		String questionType = getQuestion().getType();
		QuestionDataType dataType = QuestionDataType.fromValue(getQuestion().getDataType());
		for (ValidationExceptionRule rule : rules) {
			if (rule instanceof ValidationExceptionNumericRule) {
				if (!dataType.isNumeric() || (!QuestionType.isTextBased(questionType) && !QuestionType.CALCULATION.isType(questionType)
						&& !QuestionType.STEPPER.isType(questionType) && !QuestionType.RANGE_SLIDER.isType(questionType))) {
					throw new FormLoadException(String.format("Numeric exception rule not allowed in question %s", getQuestion().getLabel()));
				}
				ValidationExceptionNumericRule exceptionRule = (ValidationExceptionNumericRule) rule;
				if (exceptionRule.getMin() == null && exceptionRule.getMax() == null) {
					throw new FormLoadException(String.format("Numeric exception rule is without values in question %s", getQuestion().getLabel()));
				}

			} else if (rule instanceof ValidationExceptionOptionRule) {
				if (!QuestionType.isExclusiveChoice(questionType) && !QuestionType.MULTISELECT.isType(questionType)) {
					throw new FormLoadException(String.format("Option exception rule not allowed in question %s", getQuestion().getLabel()));
				}
				List<String> optionIds = ((ValidationExceptionOptionRule) rule).getOptionIds();
				if (optionIds == null || optionIds.isEmpty()) {
					throw new FormLoadException(String.format("Option exception rule is without values in question %s", getQuestion().getLabel()));
				}

			} else {
				throw new FormLoadException(String.format("Invalid exception rule type in question %s", getQuestion().getLabel()));
			}
		}
	}

	@Override
	public void onQuestionEvent(QuestionEvent event) {
		if (!event.isAnswerChanged()) {
			return;
		}

		// Stays null when the answer is incompatible or no exception applies, which clears any
		// wrapper set earlier.
		ValidationExceptionWrapper wrapper = null;
		if (getQuestion().hasCompatibleAnswer()) {
			for (ValidationException exception : getQuestion().getQuestion().getExceptions()) {
				ValidationExceptionWrapper exceptionWrapper = QuestionUtils.createValidationExceptionWrapper(getQuestion(), exception);
				// Null wrappers are skipped; among the rest the one with the lowest compareTo
				// wins, and on a tie the earlier exception is kept because only a strictly smaller
				// one replaces it.
				if (exceptionWrapper != null && (wrapper == null || exceptionWrapper.compareTo(wrapper) < 0)) {
					wrapper = exceptionWrapper;
				}
			}
		}
		getQuestion().setValidationExceptionWrapper(wrapper);
	}

	@Override
	public int compareTo(FormExpert<? extends AbstractWrapper> other) {
		int result = super.compareTo(other);
		// When the base ordering ties with a comment expert, this expert sorts first.
		return (result == 0 && other instanceof QuestionCommentExpert) ? -1 : result;
	}
}
