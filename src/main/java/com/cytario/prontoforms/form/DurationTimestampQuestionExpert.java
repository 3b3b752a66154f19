/*
 * Sets a date-time question to a start date plus or minus a duration. The start comes from a
 * referenced date question, or from a UTC fallback when that question is absent or empty. The
 * duration comes from a referenced duration question only when that question has a compatible
 * answer; otherwise a configured fallback is used, which is 0 if unset. Each answer change on a
 * dependency recomputes the result and stores it with EXPERT origin. The result is null when there
 * is no start or the operation is unknown.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionDateReference;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionDurationReference;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.DurationUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DurationTimestampQuestionExpert extends BaseQuestionExpert {

	/**
	 * Names are matched without regard to case. Any other name, including null, gives UNKNOWN, and
	 * then getDate() returns null.
	 */
	private enum Operation {
		ADD("Plus"),
		SUBTRACT("Minus"),
		UNKNOWN("Unknown");

		private String mValue;

		Operation(final String value) {
			mValue = value;
		}

		static Operation fromValue(final String value) {
			for (Operation operation : values()) {
				if (operation.mValue.equalsIgnoreCase(value)) {
					return operation;
				}
			}
			return UNKNOWN;
		}
	}

	private QuestionWrapper mStartQuestion;
	private QuestionWrapper mDurationQuestion;
	private Operation mOperation;
	private long mDurationFallbackValue;
	private String mStartFallbackValue;

	public DurationTimestampQuestionExpert(final DataRecordWrapper record, final QuestionWrapper question) throws QuestionNotFoundException {
		super(record, question);

		question.setIsControlled(true);

		mOperation = Operation.fromValue(question.getControlConfiguration().getDurationOperation());

		QuestionDateReference startRef = question.getControlConfiguration().getStartDate();
		if (startRef.getQuestionId() != null) {
			mStartQuestion = question.findQuestion(startRef.getQuestionId());
			addQuestionDependency(mStartQuestion);
		}
		mStartFallbackValue = startRef.getEmptyQuestionValue();

		QuestionDurationReference durationRef = question.getControlConfiguration().getDuration();
		if (durationRef.getQuestionId() != null) {
			mDurationQuestion = question.findQuestion(durationRef.getQuestionId());
			addQuestionDependency(mDurationQuestion);
		}
		// If no fallback is configured, 0 is used, so a missing duration leaves the start
		// unchanged.
		mDurationFallbackValue = durationRef.getEmptyQuestionValue() != null
				? durationRef.getEmptyQuestionValue()
				: 0L;
	}

	@Override
	final public void onQuestionEvent(final QuestionEvent event) {
		if (!event.isAnswerChanged()) {
			return;
		}

		// The result goes through setDate, so a null result clears the answer and a DATE question
		// has its hour and minute zeroed.
		QuestionWrapper end = getQuestion();
		((DateTimeAnswerProvider) end.getAnswerProvider()).setDate(getDate(), AnswerProvider.AnswerOrigin.EXPERT);
	}

	private Date getDate() {
		Date start = getStartDate();
		if (start != null && mOperation != Operation.UNKNOWN) {
			// Subtraction works by adding the negated duration.
			long duration = mOperation == Operation.ADD
					? getDurationValue()
					: -getDurationValue();
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(start);
			// The hour, minute and second parts are added one at a time. Calendar carries any
			// overflow into days, so 23:00 plus 2 hours gives 01:00 the next day.
			calendar.add(Calendar.HOUR, (int) DurationUtils.toHours(duration));
			calendar.add(Calendar.MINUTE, (int) DurationUtils.toMinutesExcludeHours(duration));
			calendar.add(Calendar.SECOND, (int) DurationUtils.toSecondsExcludeMinutes(duration));
			return calendar.getTime();
		}
		return null;
	}

	private Date getStartDate() {
		Date date = mStartQuestion == null
				? null
				: ((DateTimeAnswerProvider) mStartQuestion.getAnswerProvider()).getDate();
		if (date == null) {
			date = parseFallbackValue(mStartFallbackValue);
		}
		return date;
	}

	private long getDurationValue() {
		// An incomplete duration answer falls back to the configured value instead of being read.
		return mDurationQuestion != null && mDurationQuestion.hasCompatibleAnswer()
				? ((DurationAnswerProvider) mDurationQuestion.getAnswerProvider()).getDuration()
				: mDurationFallbackValue;
	}

	/**
	 * A fallback that is missing or unparseable gives null, so getDate() returns null.
	 */
	private Date parseFallbackValue(final String fallbackValue) {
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
