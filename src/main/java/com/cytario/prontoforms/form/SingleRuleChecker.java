/*
 * Evaluates one form rule by resolving its question (and, optionally, a second question to compare
 * against) from the pages container and delegating the comparison to an operator-specific checker.
 * The constructor does all wiring and validation up front, so check() only runs the prepared
 * checker. The questions the rule reads are exposed as dependencies so callers can re-evaluate
 * when they change.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.PagesContainer;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionValue;
import com.cytario.prontoforms.api.models.formdefinitions.Rule;

import java.util.ArrayList;
import java.util.List;

public class SingleRuleChecker implements RuleChecker {

	private OperatorChecker mOperatorChecker;
	/**
	 * Holds the rule's own question first and, when the rule compares against another question,
	 * that question second, so it has one or two entries.
	 */
	private List<QuestionWrapper> mQuestionDependencies = new ArrayList<QuestionWrapper>();

	public SingleRuleChecker(Rule rule, PagesContainer pagesContainer) throws QuestionNotFoundException,
			FormLoadException {
		QuestionWrapper question = pagesContainer.findQuestion(rule.getQuestionId());
		mQuestionDependencies.add(question);
		// The checker is created before the compare value is known; the value or question is
		// injected afterwards through setters.
		mOperatorChecker = createOperatorChecker(question, Operator.fromValue(rule.getOperator()));
		QuestionValue ruleValue = rule.getValue();
		// A rule without a value leaves the checker with no compare target.
		if (ruleValue != null) {
			QuestionValueSource valueSource = QuestionValueSource.fromValue(ruleValue.getSource());
			switch (valueSource) {
				case VALUE:
					mOperatorChecker.setCompareValue(ruleValue.getData());
					break;
				case QUESTION:
					QuestionWrapper compareQuestion = pagesContainer.findQuestion(ruleValue.getQuestionId());
					mQuestionDependencies.add(compareQuestion);
					mOperatorChecker.setCompareQuestion(compareQuestion);
					break;
				default:
					throw new IllegalArgumentException("Unknown QuestionValue source: " + valueSource);
			}
		}
		// Validation runs last so the checker sees its compare value or question as well as its
		// operator.
		mOperatorChecker.validate();
	}

	/**
	 * Equality, contains and answered operators share a class per pair, with the boolean selecting
	 * the negated form; all four ordering operators share one checker that receives the operator
	 * itself.
	 */
	private static OperatorChecker createOperatorChecker(QuestionWrapper question, Operator operator) {
		switch (operator) {
			case EQUALS:
				return new EqualityChecker(question, true);
			case DOES_NOT_EQUAL:
				return new EqualityChecker(question, false);
			case GREATER_THAN:
			case GREATER_THAN_OR_EQUAL_TO:
			case LESS_THAN:
			case LESS_THAN_OR_EQUAL_TO:
				return new InequalityChecker(question, operator);
			case CONTAINS:
				return new ContainsChecker(question, true);
			case DOES_NOT_CONTAIN:
				return new ContainsChecker(question, false);
			case ANSWERED:
				return new AnsweredChecker(question, true);
			case NOT_ANSWERED:
				return new AnsweredChecker(question, false);
			default:
				throw new IllegalStateException("Operator is not supported: " + operator);
		}
	}

	@Override
	public boolean check() {
		try {
			return mOperatorChecker.check();
		} catch (IgnoredQuestionException e) {
			return false;
		}
	}

	@Override
	public List<QuestionWrapper> getQuestionDependencies() {
		// Returns the internal list itself, not a copy.
		return mQuestionDependencies;
	}

	@Override
	public String toString() {
		return mOperatorChecker.toString();
	}

}
