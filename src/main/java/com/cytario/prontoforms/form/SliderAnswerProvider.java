/*
 * Keeps a slider question's answer as strings, with an optional second answer for a two-thumb
 * range, and converts them to and from typed stored answers (integers, doubles or currency)
 * according to the question's data type. Default and initial values seed both thumbs, falling back
 * to the question's min and max. Raw slider positions are snapped to the step grid anchored at
 * each thumb's initial value, then formatted for the data type before being handed back to the
 * slider.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.form.views.RangeSeekBar;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.QuestionUtils;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public class SliderAnswerProvider extends BasicAnswerProvider {

	private String mSecondAnswer;
	private String mSecondDefaultAnswer;

	private String mDataType;

	/**
	 * Anchors of the step grid used by getRoundedValue, one per thumb.
	 */
	private double mInitialValue;
	private double mSecondInitialValue;
	private double mStepSize;

	private RangeSeekBar.NumberType mNumberType;
	private int mMinDecimalPlaces;
	private int mMaxDecimalPlaces;

	public SliderAnswerProvider(QuestionWrapper question) {
		super(question);

		mDataType = question.getDataType();

		mStepSize = question.getControlConfiguration().getStepSize();

		mMinDecimalPlaces = question.getMinDecimalPlaces();
		mMaxDecimalPlaces = question.getMaxDecimalPlaces();
	}

	@Override
	public void setDefaultAnswer(String defaultAnswer) {
		super.setDefaultAnswer(defaultAnswer);
		// An empty default starts the first thumb at the question's minimum; the second thumb
		// below starts at the maximum when its configured initial value is empty.
		mInitialValue = LangUtils.isEmpty(defaultAnswer) ? question.getMinValue().doubleValue() : Double.parseDouble(defaultAnswer);
		mSecondDefaultAnswer = question.getControlConfiguration().getSecondInitialValue();
		mSecondInitialValue = LangUtils.isEmpty(mSecondDefaultAnswer) ? question.getMaxValue().doubleValue() : Double.parseDouble(mSecondDefaultAnswer);
	}

	@Override
	public void resetAnswer(AnswerOrigin origin) {
		super.resetAnswer(origin);
		// Resetting restores the second thumb to its configured initial value too, not only the
		// first answer.
		setSecondAnswer(mSecondDefaultAnswer, origin);
	}

	@Override
	public QuestionAnswer toQuestionAnswer() {
		List<Object> answers = new ArrayList<>();
		try {
			// The answer counts as a range only while a second answer is set; resetAnswer can
			// clear it back to null when no second initial value is configured.
			boolean isDoubleSlider = mSecondAnswer != null;
			if (QuestionDataType.INTEGER.isType(question)) {
				answers.add(Long.parseLong(mAnswer));
				if (isDoubleSlider) {
					answers.add(Long.parseLong(mSecondAnswer));
				}

			} else if (QuestionDataType.DECIMAL.isType(question) || QuestionDataType.INTEGER.isType(question)) {
				answers.add(Double.parseDouble(mAnswer));
				if (isDoubleSlider) {
					answers.add(Double.parseDouble(mSecondAnswer));
				}

			} else if (QuestionDataType.CURRENCY.isType(question)) {
				answers.add(QuestionUtils.toCurrencyAnswer(mAnswer, question.getDefaultCurrency()));
				if (isDoubleSlider) {
					answers.add(QuestionUtils.toCurrencyAnswer(mSecondAnswer, question.getDefaultCurrency()));
				}
			}
		} catch (Exception e) {
			// On a parse failure the exception is logged and whatever was already added, possibly
			// nothing or only the first value, is still stored.
			LogUtils.log(SliderAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + question.getDataType(), e);
		}
		return createQuestionAnswer(answers);
	}

	@Override
	public void fromQuestionAnswer(QuestionAnswer questionAnswer) throws FormLoadException {
		readQuestionAnswer(questionAnswer);

		List<?> answers = questionAnswer.getAnswers();
		try {
			// More than one stored value marks a range slider; with one value the second answer is
			// cleared to null.
			boolean isDoubleSlider = answers.size() > 1;
			if (QuestionDataType.INTEGER.isType(question)) {
				mAnswer = answers.get(0).toString();
				mSecondAnswer = isDoubleSlider ? answers.get(1).toString() : null;

			} else if (QuestionDataType.DECIMAL.isType(question)) {
				// Strips trailing zeros without scientific notation, so a stored 2.50 becomes
				// "2.5" and 100.0 becomes "100".
				mAnswer = BigDecimal.valueOf((double) answers.get(0)).stripTrailingZeros().toPlainString();
				mSecondAnswer = isDoubleSlider ? BigDecimal.valueOf((double) answers.get(1)).stripTrailingZeros().toPlainString() : null;

			} else if (QuestionDataType.CURRENCY.isType(question)) {
				mAnswer = QuestionUtils.fromCurrencyAnswer((CurrencyAnswer) answers.get(0));
				mSecondAnswer = isDoubleSlider ? QuestionUtils.fromCurrencyAnswer((CurrencyAnswer) answers.get(1)) : null;
			}

			// Inside the try, so listeners are not notified when the stored answers cannot be
			// read, for example an empty list.
			notifyAnswerChanged();
		} catch (Exception e) {
			LogUtils.log(SliderAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + question.getDataType(), e);
		}
	}

	@Override
	public void setAnswer(String answer, AnswerOrigin answerOrigin) {
		if (!isNewAnswer(answer, answerOrigin)) {
			return;
		}

		// Only answers coming from an expert are checked; an empty or non-numeric one resets both
		// thumbs to their defaults instead of being stored.
		if (answerOrigin == AnswerOrigin.EXPERT &&
				(LangUtils.isEmpty(answer) || !ValidationUtils.isDouble(answer))) {
			resetAnswer(answerOrigin);

			LogUtils.log(SliderAnswerProvider.class, Level.WARN,
					"Failed to set slider answer: " + answer);
		} else {
			super.setAnswer(answer, answerOrigin);
		}
		// Runs for both the accepted and the reset path.
		updateLastModified(answerOrigin);
	}

	public Double getAdjustedValue(Double value, RangeSeekBar.NumberType numberType) {
		return getAdjustedValue(value, numberType, mInitialValue);
	}

	public Double getSecondAdjustedValue(Double value, RangeSeekBar.NumberType numberType) {
		return getAdjustedValue(value, numberType, mSecondInitialValue);
	}

	/**
	 * Remembers the number type for later use, snaps the value to the step grid, trims decimals or
	 * currency precision, then converts back through the number type; any other data type yields
	 * null.
	 */
	private Double getAdjustedValue(Double value, RangeSeekBar.NumberType numberType, double initialValue) {
		mNumberType = numberType;

		if (QuestionDataType.INTEGER.isType(mDataType)) {
			return (Double) mNumberType.toNumber(getRoundedValue(value, initialValue));

		} else if (QuestionDataType.DECIMAL.isType(mDataType)) {
			String formattedValue = NumberUtils.formatDecimalNumber(getRoundedValue(value, initialValue), mMinDecimalPlaces, mMaxDecimalPlaces);
			return (Double) mNumberType.toNumber(Double.parseDouble(formattedValue));

		} else if (QuestionDataType.CURRENCY.isType(mDataType)) {
			String formattedValue = NumberUtils.formatCurrencyNumber(getRoundedValue(value, initialValue));
			return (Double) mNumberType.toNumber(Double.parseDouble(formattedValue));
		}
		return null;
	}

	/**
	 * Rounds and normalizes value according to step size.
	 */
	private double getRoundedValue(double value, double initialValue) {
		// Building BigDecimals from String.valueOf avoids the long binary expansion that new
		// BigDecimal(double) would give, so 0.1 stays exactly 0.1.
		BigDecimal step = new BigDecimal(String.valueOf(mStepSize));
		BigDecimal initial = new BigDecimal(String.valueOf(initialValue));
		// Counts whole steps from the initial value, truncating toward zero: step 0.5, initial 1,
		// value 2.3 gives (2.3 - 1) = 1.3, integral 2, times 0.5 plus 1 = 2.0; value 0.3 gives
		// -0.7, integral -1, result 0.5, so values snap toward the initial value.
		return new BigDecimal(String.valueOf(value))
				.subtract(initial)
				.divideToIntegralValue(step)
				.multiply(step)
				.add(initial)
				.doubleValue();
	}

	public void setSecondAnswer(String secondAnswer, AnswerOrigin answerOrigin) {
		// An unchanged value, including null to null, neither updates the modification record nor
		// notifies listeners.
		if (Objects.equals(secondAnswer, mSecondAnswer)) {
			return;
		}
		mSecondAnswer = secondAnswer;
		updateLastModified(answerOrigin);
		notifyAnswerChanged();
	}

	@Override
	public boolean isAnswered() {
		// Either thumb having a non-empty answer counts as answered.
		return super.isAnswered() || !LangUtils.isEmpty(mSecondAnswer);
	}

	public String getSecondAnswer() {
		return mSecondAnswer;
	}

}
