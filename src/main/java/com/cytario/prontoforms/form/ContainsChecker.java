/*
 * Decides whether a question's answer contains, or does not contain, a compare value taken from
 * another question or from the base checker's getCompareValue(). validate() runs the base checks,
 * then rejects pairs of data types that cannot be compared with each other. check() works out
 * plain containment first and then matches it against the positive or negative flag. Multi-select
 * answers are split into newline-separated items and compared item by item, not as substrings.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;

import java.util.Arrays;

public class ContainsChecker extends OperatorChecker {
	/**
	 * True means "contains" and false means "doesn't contain". check() returns true only when the
	 * raw containment result equals this flag.
	 */
	private final boolean mPositiveCheck;

	ContainsChecker(final QuestionWrapper question, final boolean positiveCheck) {
		super(question);
		mPositiveCheck = positiveCheck;
	}

	@Override
	protected String getOperatorString() {
		return mPositiveCheck ? "contains" : "doesn't contain";
	}

	@Override
	public void validate() throws FormLoadException {
		super.validate();
		// Type pairs are only checked when there is a compare question. TEXT needs a text-like
		// compare type, while URL, EMAIL and PHONE each accept only their own type or TEXT. Any
		// other data type passes here unchecked.
		if (mCompareQuestion != null) {
			QuestionDataType thisDataType = QuestionDataType.fromValue(mQuestion.getDataType());
			QuestionDataType compareDataType = QuestionDataType.fromValue(mCompareQuestion.getDataType());
			if (thisDataType == QuestionDataType.TEXT) {
				if (!compareDataType.isText()) {
					throw new FormLoadException(getIncomparableDataTypesString());
				}
			} else if (thisDataType == QuestionDataType.URL) {
				if (compareDataType != QuestionDataType.URL && compareDataType != QuestionDataType.TEXT) {
					throw new FormLoadException(getIncomparableDataTypesString());
				}
			} else if (thisDataType == QuestionDataType.EMAIL) {
				if (compareDataType != QuestionDataType.EMAIL && compareDataType != QuestionDataType.TEXT) {
					throw new FormLoadException(getIncomparableDataTypesString());
				}
			} else if (thisDataType == QuestionDataType.PHONE) {
				if (compareDataType != QuestionDataType.PHONE && compareDataType != QuestionDataType.TEXT) {
					throw new FormLoadException(getIncomparableDataTypesString());
				}
			}
		}
	}

	@Override
	protected boolean isDataTypeSupported(final QuestionDataType dataType) {
		// INTEGER answers are allowed as well, but containment on them is still tested on their
		// string form.
		return dataType.isText() || dataType == QuestionDataType.INTEGER;
	}

	@Override
	public boolean check() {
		super.check();
		// If either side lacks a compatible answer, the method throws IncompleteQuestionException
		// rather than returning false.
		if (mQuestion.hasCompatibleAnswer() && (mCompareQuestion == null || mCompareQuestion.hasCompatibleAnswer())) {
			String questionAnswer = mQuestion.getAnswer();
			String compareValue = getCompareValue();
			boolean result;
			if (questionAnswer != null && compareValue != null) {
				if (QuestionType.isMultiSelect(mQuestion.getType())) {
					result = checkMultiValue(questionAnswer, compareValue);
				} else {
					result = questionAnswer.contains(compareValue);
				}
			} else if (questionAnswer == null && compareValue == null) {
				// Two null values count as containing each other, so "contains" is true and
				// "doesn't contain" is false. If only one side is null, the raw result is false.
				result = true;
			} else {
				result = false;
			}
			// Example: answer "abc", compare "b" and a negative check give result true, and true
			// == false returns false.
			return (result == mPositiveCheck);
		} else {
			throw new IncompleteQuestionException();
		}
	}

	/**
	 * The compare answer is split too only when there is no compare question or it is
	 * multi-select; otherwise it stays a single item. Every compare item must equal a whole
	 * selected line. For example, "a\nb\nc" contains "a\nc", but "ab" does not contain "a".
	 */
	private boolean checkMultiValue(final String questionAnswer, final String compareAnswer) {
		String[] questionValue = TextUtils.split(questionAnswer, "\n");
		String[] compareValue;
		if (mCompareQuestion == null || QuestionType.isMultiSelect(mCompareQuestion.getType())) {
			compareValue = TextUtils.split(compareAnswer, "\n");
		} else {
			compareValue = new String[] { compareAnswer };
		}
		return Arrays.asList(questionValue).containsAll(Arrays.asList(compareValue));
	}
}
