package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;

/**
 * Answer provider for questions whose answers are not supported; it never holds an answer.
 *
 */
public class NotSupportedAnswerProvider extends AnswerProvider {

	/**
	 * Every setter does nothing and every getter is empty, so such questions are never answered.
	 */
	public NotSupportedAnswerProvider(QuestionWrapper question) {
		super(question);
	}

	@Override
	public QuestionAnswer toQuestionAnswer() {
		return new QuestionAnswer();
	}

	@Override
	public void fromQuestionAnswer(QuestionAnswer qa) throws FormLoadException {

	}

	@Override
	public String getAnswer() {
		return null;
	}

	@Override
	public void setAnswer(String answer, AnswerOrigin answerOrigin) {
		// Do nothing
	}

	@Override
	public boolean isAnswered() {
		return false;
	}
}
