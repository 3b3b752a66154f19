/*
 * Stores a duration answer as a long count, with Long.MAX_VALUE marking it unanswered. Every value
 * passes through setValue, which trims it to the question's precision before storing it. Display
 * text is converted with DurationUtils using that precision. Answers from other apps arrive as a
 * raw number and are turned into text first, so they follow the same path. setDuration updates the
 * modified state and notifies listeners only when the stored value really changes.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DurationUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.event.Level;

public class DurationAnswerProvider extends AnswerProvider {

	private final DurationUtils.Precision mPrecision;
	/**
	 * Long.MAX_VALUE is the "no answer" sentinel that isAnswered() and toQuestionAnswer() rely on.
	 */
	private long mDuration = Long.MAX_VALUE;

	public DurationAnswerProvider(QuestionWrapper question) {
		super(question);
		mPrecision = DurationUtils.getPrecision(question.getPrecision());
	}

	public String getAnswer() {
		return isAnswered() ? DurationUtils.convertToString(mPrecision, mDuration) : null;
	}

	public void setAnswer(final String value, final AnswerOrigin origin) {
		if (!isNewAnswer(value, origin)) {
			return;
		}
		try {
			String internalValue = value;
			// Inter-app values are raw numbers, and an empty value counts as 0. They are formatted
			// and then parsed again so that precision handling is the same as for typed text.
			if (origin == AnswerOrigin.INTER_APP) {
				long duration = LangUtils.isEmpty(value) ? 0 : Long.parseLong(value);
				internalValue = DurationUtils.convertToString(mPrecision, duration);
			}
			setValue(DurationUtils.convertToLong(mPrecision, internalValue), origin);
		} catch (NumberFormatException e) {
			// An unparseable answer clears the stored value instead of keeping the old one. Values
			// of in-memory questions are hidden from the log.
			setValue(Long.MAX_VALUE, origin);
			LogUtils.log(DurationAnswerProvider.class, Level.ERROR, "Failed to parse duration answer: " + (question.isInMemory() ? "<Value is hidden>" : value));
		}
	}

	public void resetAnswer(AnswerOrigin origin) {
		try {
			// The default is read as a raw number, not as display text. An empty or unparseable
			// default leaves the current value unchanged.
			if (!LangUtils.isEmpty(mDefaultAnswer)) {
				long duration = Long.parseLong(mDefaultAnswer);
				setValue(duration, origin);
			}
		} catch (NumberFormatException e) {
			LogUtils.log(DurationAnswerProvider.class, Level.ERROR, "Failed to parse default duration answer: " + (question.isInMemory() ? "<Value is hidden>" : mDefaultAnswer));
		}
	}

	public boolean isAnswered() {
		return mDuration != Long.MAX_VALUE;
	}

	public QuestionAnswer toQuestionAnswer() {
		List<Object> answers = new ArrayList<Object>();
		if (isAnswered()) {
			answers.add(mDuration);
		}
		return createQuestionAnswer(answers);
	}

	public void fromQuestionAnswer(final QuestionAnswer value) throws FormLoadException {
		readQuestionAnswer(value);
		List<?> answers = value.getAnswers();
		if (answers == null || answers.isEmpty()) {
			setValue(Long.MAX_VALUE, null);
		} else {
			// The cast requires the stored answer to be a Long.
			setValue((Long) answers.get(0), null);
		}
	}

	/**
	 * Drops the parts finer than the precision, using DurationUtils to split the value. For
	 * example, under HOURS_MINUTES, 2 h 5 min 30 s keeps 2 h and 5 min and drops the seconds.
	 * Under MINUTES, it keeps the total minutes.
	 */
	private void setValue(final long value, final AnswerOrigin origin) {
		if (value == Long.MAX_VALUE) {
			setDuration(value, origin);
		} else {
			long hours = DurationUtils.toHours(value);
			long minutes = DurationUtils.toMinutes(value);
			switch (mPrecision) {
				case HOURS_MINUTES:
					setDuration(DurationUtils.toDuration(hours, DurationUtils.toMinutesExcludeHours(value), 0), origin);
					break;
				case MINUTES_SECONDS:
					setDuration(DurationUtils.toDuration(0, minutes, DurationUtils.toSecondsExcludeMinutes(value)), origin);
					break;
				case MINUTES:
					setDuration(DurationUtils.toDuration(0, minutes, 0), origin);
					break;
				case HOURS:
					setDuration(DurationUtils.toDuration(hours, 0, 0), origin);
					break;
				case SECONDS:
					setDuration(DurationUtils.toDuration(0, 0, value), origin);
					break;
			}
		}
	}

	public long getDuration() {
		return mDuration;
	}
	public DurationUtils.Precision getPrecision() { return mPrecision; }

	private void setDuration(long value, final AnswerOrigin origin) {
		// An unchanged value neither updates the modified state nor notifies listeners.
		if (mDuration != value) {
			mDuration = value;
			updateLastModified(origin);
			notifyAnswerChanged(origin);
		}
	}
}
