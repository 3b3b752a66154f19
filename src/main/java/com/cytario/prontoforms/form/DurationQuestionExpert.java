/*
 * Keeps a duration question filled with the time from a start date to an end date, and listens to
 * both date questions. On each answer change, each date is taken from its question or, if that is
 * absent or empty, from a configured UTC fallback. The duration answer is then set to end minus
 * start, in seconds, formatted for the duration's precision and tagged with EXPERT origin. If
 * either date is missing, the answer is set to null instead.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionDateReference;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.DurationUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DurationQuestionExpert extends BaseQuestionExpert {

	private QuestionWrapper mStartDateQuestion;
	private QuestionWrapper mEndDateQuestion;
	private String mStartFallbackValue;
	private String mEndFallbackValue;

	public DurationQuestionExpert(final DataRecordWrapper record, final QuestionWrapper question) throws QuestionNotFoundException {
		super(record, question);

		// Marks the duration question as driven by this expert.
		question.setIsControlled(true);

		QuestionDateReference startDateRef = question.getControlConfiguration().getStartDate();
		// The question reference is optional; without it only the fallback applies. If
		// findQuestion throws QuestionNotFoundException, construction fails.
		if (startDateRef.getQuestionId() != null) {
			mStartDateQuestion = question.findQuestion(startDateRef.getQuestionId());
			addQuestionDependency(mStartDateQuestion);
		}
		mStartFallbackValue = startDateRef.getEmptyQuestionValue();

		QuestionDateReference endDateRef = question.getControlConfiguration().getEndDate();
		if (endDateRef.getQuestionId() != null) {
			mEndDateQuestion = question.findQuestion(endDateRef.getQuestionId());
			addQuestionDependency(mEndDateQuestion);
		}
		mEndFallbackValue = endDateRef.getEmptyQuestionValue();
	}

	@Override
	final public void onQuestionEvent(final QuestionEvent event) {
		if (!event.isAnswerChanged()) {
			return;
		}

		QuestionWrapper durationQuestion = getQuestion();

		Date startDate = getDate(mStartDateQuestion, mStartFallbackValue);
		Date endDate = getDate(mEndDateQuestion, mEndFallbackValue);

		DurationAnswerProvider answerProvider = (DurationAnswerProvider) durationQuestion.getAnswerProvider();
		if (startDate != null && endDate != null) {
			// The result is negative when the end comes before the start. Milliseconds are
			// truncated toward zero, so 90 500 ms becomes 90 s.
			long milliseconds = endDate.getTime() - startDate.getTime();
			long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
			durationQuestion.setAnswer(DurationUtils.convertToString(answerProvider.getPrecision(), seconds), AnswerProvider.AnswerOrigin.EXPERT);
		} else {
			durationQuestion.setAnswer(null, AnswerProvider.AnswerOrigin.EXPERT);
		}
	}

	/**
	 * The cast requires the referenced question to use a DateTimeAnswerProvider.
	 */
	private Date getDate(final QuestionWrapper question, final String fallbackValue) {
		Date date = question == null
				? null
				: ((DateTimeAnswerProvider) question.getAnswerProvider()).getDate();
		if (date == null) {
			date = parseFallbackValue(fallbackValue);
		}
		return date;
	}

	private Date parseFallbackValue(final String fallbackValue) {
		// A fallback that is missing or unparseable gives null, which the caller treats as no
		// date.
		if (fallbackValue == null) {
			return null;
		}
		try {
			return DateTimeUtil.parseDateTimeFromUTC(fallbackValue);
		} catch (ParseException e) {
			return null;
		}
	}
}
