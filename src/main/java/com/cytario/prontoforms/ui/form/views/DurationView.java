/*
 * Edits a duration answer as free text in a box placed inside the duration layout. A question
 * change sets a precision-based hint and a datetime keyboard. It also installs a filter that
 * limits which characters and how many colons may be typed, and a focus listener that rewrites the
 * box from the stored answer on blur. An answer change parses the box text at the provider's
 * precision and replaces it only when the parsed value differs from the stored duration. Final
 * values go straight to the question as text. The factory covers DURATION questions, and the
 * calculation subclass reuses all of this.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.DurationAnswerProvider;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.utils.DurationUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.ValidationUtils;

import org.slf4j.event.Level;

public class DurationView extends BaseTextBoxView implements BaseTextBox.OnTextChangedListener {
    public DurationView(ViewGroup pageFragment) {
        super(pageFragment);
        initializeTextBoxView();
    }

    private void initializeTextBoxView() {
        addContentView(R.layout.question_duration);
        BaseTextBox textBox = new BaseTextBox(getContext(), true);
        // The box goes into the text_container frame, at full width and wrapped height, rather
        // than into the view's root.
        ViewGroup durationFrame = (ViewGroup) findViewById(R.id.text_container);
        durationFrame.addView(textBox, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This hands the box to the base class, which later returns it through getTextBox.
        setTextBox(textBox);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        final BaseTextBox mOtherOption = getTextBox();

        if (pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider) {
            mOtherOption.setProntoKeyboardListener(((ProntoKeyboardHandlerProvider) pageFragment.getActivity()).getProntoKeyboardListener());
        }

        mOtherOption.setOnTextChangedListener(null);
        // Enabled unconditionally here; read-only state is applied later through setReadOnly in
        // onAttributesChanged.
        mOtherOption.setEnabled(true);

        mOtherOption.getEditText().setHint(getHintText(question.getPrecision()));
        // Select-all on focus means the first keystroke replaces the whole current duration.
        mOtherOption.getEditText().setSelectAllOnFocus(true);

        // A datetime keyboard in time variation gives access to digits and the colon separator.
        mOtherOption.getEditText().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        mOtherOption.getEditText().setFilters(new InputFilter[] {new DurationInputFilter(question)});

        // The listener reads getQuestion on each focus change rather than the captured question,
        // so it acts on whichever question is bound at that moment.
        mOtherOption.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
                QuestionWrapper currentQuestion = getQuestion();
                if (!hasFocus && currentQuestion != null) {
                    // On blur, whatever was typed is replaced with the question's stored answer
                    // text.
                    getTextBox().setText(currentQuestion.getAnswer());
                }
                // The inline clear icon shows only while the box is focused, enabled and
                // non-empty, so on blur it is always hidden.
                if (mOtherOption.hasInlineClear()) {
                    // check that the text box has content and isn't readonly in order for inline clear box to show
                    mOtherOption.updateClearDrawable(getTextBox().getEditText().isEnabled() && hasFocus && !TextUtils.isEmpty(getTextBox().getEditText().getText().toString()));
                }
            }
        );

        mOtherOption.setOnTextChangedListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();

        getTextBox().setOnTextChangedListener(null);
        String currentValue = getTextBox().getEditText().getText().toString();
        DurationAnswerProvider answerProvider = (DurationAnswerProvider) question.getAnswerProvider();

        // If parsing throws, newValue stays Long.MAX_VALUE. That differs from any ordinary stored
        // duration, so the text is rewritten from the answer.
        long newValue = Long.MAX_VALUE;
        try {
            newValue = DurationUtils.convertToLong(answerProvider.getPrecision(), currentValue);
        } catch (NumberFormatException nfe) {
            // For in-memory questions the log masks the typed value.
            LogUtils.log(DurationView.class, Level.ERROR, "Failed to parse duration answer: " + (question.isInMemory() ? "<Value is hidden>" : currentValue));
        }
        // When the box already parses to the provider's duration, the user's text is left exactly
        // as typed. Otherwise it is replaced with the answer string.
        if (newValue != answerProvider.getDuration()) {
            // the text no longer matches the stored duration, so refresh it
            getTextBox().setText(question.getAnswer());
        }
        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        BaseTextBox mTextBox = getTextBox();
        mTextBox.setReadOnly(question.isReadonly());
        mTextBox.setHint(question.isRequired() ? R.string.RequiredFieldText : -1);
    }

    @Override
    public void onTextChanged(Editable editable) {

    }

    @Override
    public void onFinalValue(String value) {
        QuestionWrapper question = getQuestion();
        if (question != null) {
            LogUtils.log(DurationView.class, Level.INFO, "User Action: Setting duration answer");
            // The raw string is passed on; converting it into a duration is left to the question's
            // answer setter.
            question.setAnswer(value, null);
        }
    }

    /**
     * Maps each known precision name to its hint string. Any other value, including null, returns
     * null, which leaves the box without a hint.
     */
    private String getHintText(String precision) {
        if (TextUtils.equals(precision, "Hours")) {
            return getContext().getString(R.string.duration_view_hours_hint);
        } else if (TextUtils.equals(precision, "HoursMinutes")) {
            return getContext().getString(R.string.duration_view_hours_minutes_hint);
        } else if (TextUtils.equals(precision, "Minutes")) {
            return getContext().getString(R.string.duration_view_minutes_hint);
        } else if (TextUtils.equals(precision, "MinutesSeconds")) {
            return getContext().getString(R.string.duration_view_minutes_seconds_hint);
        } else if (TextUtils.equals(precision, "Seconds")) {
            return getContext().getString(R.string.duration_view_seconds_hint);
        } else {
            return null;
        }
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DURATION);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DurationView(pageFragment);
        }
    }

    /**
     * Follows the InputFilter contract: returning null accepts the insertion unchanged, and
     * returning "" rejects it entirely.
     */
    public static class DurationInputFilter implements InputFilter {

        private QuestionWrapper mQuestion;

        public DurationInputFilter(QuestionWrapper question) {
            mQuestion = question;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A null source, or one that fails duration validation, rejects the whole insertion.
            if (!isInputValid(source)) {
                return "";
            }

            // For single-unit precision, any colon in the inserted text rejects it, so such
            // answers stay one plain number.
            if (!mQuestion.isDoublePrecision()) {
                return (StringUtil.contains(source, ':')) ? "" : null;
            } else {
                if (StringUtil.contains(source, ':')) {
                    // Counts colons in dest outside the replaced span [dstart, dend). For example,
                    // selecting all of "1:2" and pasting "3:4" finds 0 colons, so the paste is
                    // accepted. Typing ":" at the end of "1:2" finds 1, so it is rejected.
                    int sourceColonCount = StringUtil.count(dest.subSequence(0, dstart), ':')
                                         + StringUtil.count(dest.subSequence(dend, dest.length()), ':');
                    return (sourceColonCount <= 0) ? null : "";
                }
                return null;
            }
        }

        /**
         * Null is checked first, so ValidationUtils never receives a null source.
         */
        private boolean isInputValid(CharSequence source) {
            return source != null && ValidationUtils.isDuration(source);
        }
    }
}
