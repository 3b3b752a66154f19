/*
 * Stores a date, time or date-time answer as one Date with milliseconds cleared. For DATE
 * questions, the hour and minute are cleared as well. Display text is read and written in local
 * form chosen by question type. Values sent to or read from a record use a local date for DATE and
 * a UTC date-time for everything else. The `initialized` flag lets initialize() fill a default
 * start date only when nothing has been set yet.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeAnswerProvider extends AnswerProvider {

	/**
	 * initialize() matches these default-source names without regard to case.
	 */
	public static final String PAGE_START_SOURCE = "PageStart";
	public static final String DATA_RECORD_START_SOURCE = "DataRecordStart";

	private Date date;
	/**
	 * Every path that stores a non-null date sets this flag, and every path that stores null
	 * clears it.
	 */
	private boolean initialized;

	public DateTimeAnswerProvider(final QuestionWrapper question) {
		super(question);
	}

	@Override
	public String getAnswer() {
		// TIME questions show only the time part and DATE questions only the date part. All other
		// types show both.
		if (isAnswered()) {
			if (QuestionType.DATE.isType(question.getType()))
			{
				return DateTimeUtil.formatDateToLocal(date);
			}
			else if (QuestionType.TIME.isType(question.getType()))
			{
				return DateTimeUtil.formatTimeToLocal(date);
			}
			return DateTimeUtil.formatDateTimeToLocal(date);
		}
		return null;
	}

	@Override
	public void setAnswer(final String value, AnswerOrigin origin) {
		if (!isNewAnswer(value, origin)) {
			return;
		}
		// A null value means "now", while an empty string clears the answer. The null test has to
		// come first.
		if (value == null) {
			setDate(new Date(), origin);
		} else if (value.isEmpty()) {
			setDate(null, origin);
		} else if (QuestionType.DATE.isType(question.getType())) {
			setDate(DateTimeUtil.parseDate(value), origin);
		} else if (QuestionType.TIME.isType(question.getType())) {
			setDate(DateTimeUtil.parseTime(value), origin);
		} else {
			setDate(DateTimeUtil.parseDateTime(value), origin);
		}
	}

	@Override
	public void resetAnswer(AnswerOrigin origin) {
		// The default is parsed in the record format, not the display format.
		setServerAnswer(mDefaultAnswer, origin);
	}

	@Override
	public boolean isAnswered() {
		return date != null;
	}

	@Override
	public QuestionAnswer toQuestionAnswer() {
		List<Object> answers = new ArrayList<Object>();
		if (isAnswered()) {
			// At most one value is written, and an unanswered question gives an empty list.
			answers.add(getServerAnswer());
		}
		return createQuestionAnswer(answers);
	}

	@Override
	public void fromQuestionAnswer(final QuestionAnswer questionAnswer) throws FormLoadException {
		readQuestionAnswer(questionAnswer);
		List<?> serverAnswers = questionAnswer.getAnswers();
		// This is set before the answer is applied. An empty record answer then clears it again
		// through setDate(null).
		initialized = true;
		if (serverAnswers.size() > 0) {
			setServerAnswer((String) serverAnswers.get(0), null);
		} else {
			setServerAnswer(null, null);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Only a question that has not yet been initialized is filled. PageStart uses the current
	 * time, and DataRecordStart uses the given date, where null clears. Unknown sources change
	 * nothing.
	 */
	public void initialize(final String defaultSource, final Date sequenceStartDate) {
		if (!initialized && defaultSource != null) {
			if (PAGE_START_SOURCE.equalsIgnoreCase(defaultSource)) {
				setDate(new Date(), null);
			} else if (DATA_RECORD_START_SOURCE.equalsIgnoreCase(defaultSource)) {
				setDate(sequenceStartDate, null);
			}
		}
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Unlike setDate, this keeps the hour and minute even for DATE questions, and it notifies
	 * without an origin.
	 */
	public void setTime(Date dateTime)
	{
		if (dateTime == null) {
			date = null;
			initialized = false;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			initialized = true;
		}
		updateLastModified(null);
		notifyAnswerChanged();
	}

	public void setDate(final Date dateTime, final AnswerOrigin origin) {
		if (dateTime == null) {
			date = null;
			initialized = false;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			// Seconds are kept even for DATE questions; only milliseconds are zeroed for every
			// type.
			if (QuestionType.DATE.isType(question.getType())) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
			}
			calendar.set(Calendar.MILLISECOND, 0);
			date = calendar.getTime();
			initialized = true;
		}
		updateLastModified(origin);
		notifyAnswerChanged(origin);
	}

	/**
	 * TIME questions are also sent as a full UTC date-time.
	 */
	private String getServerAnswer() {
		if (QuestionType.DATE.isType(question.getType())) {
			return DateTimeUtil.formatDateToLocal(date);
		} else {
			return DateTimeUtil.formatDateTimeToUTC(date);
		}
	}

	private void setServerAnswer(final String serverAnswer, final AnswerOrigin origin) {
		// A null or empty record value clears the date.
		if (TextUtils.isEmpty(serverAnswer)) {
			setDate(null, origin);
		} else {
			if (QuestionType.DATE.isType(question.getType())) {
				setDate(DateTimeUtil.parseDate(serverAnswer), origin);
			} else {
				setDate(DateTimeUtil.parseDateTime(serverAnswer), origin);
			}
		}
	}
}
