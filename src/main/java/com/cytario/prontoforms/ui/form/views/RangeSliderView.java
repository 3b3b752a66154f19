/*
 * Renders a range-slider question. Each time the question changes it builds a new RangeSeekBar,
 * labels the two ends, and uses integer, currency or plain number formatting depending on the
 * question's data type. Stored answers from the SliderAnswerProvider are pushed into the thumbs,
 * and thumb moves are written back as text answers. The bar has a single thumb when the provider's
 * second answer is empty. In that mode the first answer holds the value of the max thumb.
 * onQuestionChanged must run before onAnswerChanged or onAttributesChanged, because both use
 * rangeSeekBar.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.SliderAnswerProvider;
import com.cytario.prontoforms.ui.PixelUtil;
import com.cytario.prontoforms.utils.NumberUtils;

public class RangeSliderView extends QuestionView implements RangeSeekBar.OnRangeSeekBarChangeListener {
	public static class Factory extends QuestionViewFactory.TypeBasedFactory {
		public Factory() {
			super(QuestionType.RANGE_SLIDER);
		}

		@Override
		public QuestionView newInstance(ViewGroup parent) {
			return new RangeSliderView(parent);
		}
	}

	private ViewGroup containerView;
	private TextView mMinView;
	private TextView mMaxView;
	private RangeSeekBar<Double> rangeSeekBar;
    /**
     * Fixed in onQuestionChanged from whether the second answer is empty, and passed to the bar's
     * constructor. An answer change alone does not switch modes; only a new question rebuilds the
     * bar.
     */
    private boolean mIsSingleThumb;

	public RangeSliderView(ViewGroup parent) {
		super(parent);
		initialize();
	}

	private void initialize() {
		addContentView(R.layout.question_rangeslider);
		containerView = (ViewGroup) findViewById(R.id.seekbar_placeholder);

		int margin = PixelUtil.dpToPx(8);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.setMargins(margin, 0, margin, 0);
		findViewById(R.id.range_labels_layout).setLayoutParams(layoutParams);

		mMinView = (TextView) findViewById(R.id.min_textView);
		mMaxView = (TextView) findViewById(R.id.max_textView);

	}

	@Override
	protected void onQuestionChanged(QuestionWrapper question) {
		super.onQuestionChanged(question);

		// Drops the bar from the previous question so repeated question changes do not stack bars
		// in the placeholder.
		containerView.removeAllViews();

		double min = question.getMinValue();
		double max = question.getMaxValue();

		final boolean isInteger = QuestionDataType.INTEGER.isType(question.getDataType());
		final boolean isCurrency = QuestionDataType.CURRENCY.isType(question.getDataType());

		final String minStr;
		final String maxStr;

		// Integer labels use a cast, which truncates toward zero: a min of 2.7 is shown as "2" and
		// -2.7 as "-2".
		if (isInteger) {
			minStr = String.valueOf((int) min);
			maxStr = String.valueOf((int) max);
		} else if (isCurrency) {
			minStr = String.valueOf(NumberUtils.formatCurrencyNumber(min));
			maxStr = String.valueOf(NumberUtils.formatCurrencyNumber(max));
		} else {
			minStr = String.valueOf(min);
			maxStr = String.valueOf(max);
		}

		mMinView.setText(minStr);
		mMaxView.setText(maxStr);

        mIsSingleThumb = TextUtils.isEmpty(getProvider().getSecondAnswer());
        rangeSeekBar = new RangeSeekBar<>(getContext(), mIsSingleThumb);

		// The range must be set before the bar is added and before any selected value is applied
		// in onAnswerChanged.
		rangeSeekBar.setRangeValues(min, max);
		containerView.addView(rangeSeekBar);

		// Adjustment of values is delegated to the provider. Display text uses the same rules as
		// the end labels, and a null value shows as an empty string.
		rangeSeekBar.setSliderFormatter(new RangeSeekBar.SliderFormatter() {

            @Override
            public Double getAdjustedValue(double value, RangeSeekBar.NumberType type) {
                return getProvider().getAdjustedValue(value, type);
            }

            @Override
            public Double getSecondAdjustedValue(double value, RangeSeekBar.NumberType type) {
                return getProvider().getSecondAdjustedValue(value, type);
            }

            @Override
			public String getDisplayValue(Double value) {
				if (value == null) {
					return "";
				} else if (isInteger) {
					return String.valueOf(value.intValue());
				} else if (isCurrency) {
					return NumberUtils.formatCurrencyNumber(value.doubleValue());
				} else {
					return String.valueOf(value);
				}
			}

		});
		rangeSeekBar.setOnRangeSeekBarChangeListener(this);
	}

	@Override
	protected void onAnswerChanged() {
		super.onAnswerChanged();

        String answer = getProvider().getAnswer();
        String secondAnswer = getProvider().getSecondAnswer();

		// An empty first or second answer falls back to the question's min or max. Non-numeric
		// text makes Double.parseDouble throw NumberFormatException.
		double minDisplayValue = !TextUtils.isEmpty(answer) ? Double.parseDouble(answer) : question.getMinValue().doubleValue();
        double maxDisplayValue = !TextUtils.isEmpty(secondAnswer) ? Double.parseDouble(secondAnswer) : question.getMaxValue().doubleValue();

        minDisplayValue = getProvider().getAdjustedValue(minDisplayValue, rangeSeekBar.getNumberType());
        maxDisplayValue = getProvider().getSecondAdjustedValue(maxDisplayValue, rangeSeekBar.getNumberType());

		// With one thumb, the first answer is shown on the max thumb and maxDisplayValue is not
		// used.
		if (mIsSingleThumb) {
			rangeSeekBar.setSelectedMaxValue(minDisplayValue);
		} else {
			rangeSeekBar.setSelectedMinValue(minDisplayValue);
			rangeSeekBar.setSelectedMaxValue(maxDisplayValue);
		}
	}

	@Override
	protected void onAttributesChanged() {
		super.onAttributesChanged();

		rangeSeekBar.setEnabled(!question.isReadonly());
	}

	/**
	 * Formats both values like the end labels, re-applies them to the thumbs, then stores them.
	 * With one thumb, the max value becomes the first answer and the second answer is set to null,
	 * which keeps the single-thumb state.
	 */
	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Double minValue, Double maxValue) {
		String minStr;
		String maxStr;

		if (QuestionDataType.INTEGER.isType(question.getDataType())) {
			minStr = Integer.toString(minValue.intValue());
			maxStr = Integer.toString(maxValue.intValue());
		} else if (QuestionDataType.CURRENCY.isType(question.getDataType())) {
			minStr = NumberUtils.formatCurrencyNumber(minValue.doubleValue());
			maxStr = NumberUtils.formatCurrencyNumber(maxValue.doubleValue());
		} else {
			minStr = String.valueOf(minValue);
			maxStr = String.valueOf(maxValue);
		}

        if(mIsSingleThumb) {
            rangeSeekBar.setSelectedMaxValue(maxValue);
		} else {
			rangeSeekBar.setSelectedMinValue(minValue);
			rangeSeekBar.setSelectedMaxValue(maxValue);
		}
		getProvider().setAnswer(mIsSingleThumb ? maxStr : minStr, null);
		getProvider().setSecondAnswer(mIsSingleThumb ? null : maxStr, null);
	}

	@Override
	public boolean isClearVisible() {
		return false;
	}

	private SliderAnswerProvider getProvider() {
		return (SliderAnswerProvider) getQuestion().getAnswerProvider();
	}

}
