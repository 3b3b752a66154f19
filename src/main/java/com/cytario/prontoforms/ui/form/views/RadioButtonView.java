/*
 * Shows a single-answer choice question either as an inline radio group with a free-text "other"
 * box, or, when there are more than ten choices, as one button that opens a dropdown dialog.
 * onQuestionChanged picks the mode and rebuilds the radio buttons from the answer provider's
 * choices. onAnswerChanged then copies the provider's selection and other text into the views, and
 * onAttributesChanged applies the read-only and required state. User input goes back the other
 * way: checking a radio sets the selected index, finished text sets the other value, and the
 * button launches the dropdown request. Listeners are detached while the view writes to its own
 * controls, so those writes do not re-enter the input handlers.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;
import com.cytario.prontoforms.requests.ActivityContactPickerRequest;
import com.cytario.prontoforms.requests.DialogDropdownRequest;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

/**
 * Radio button control specialization of a QuestionView
 */
class RadioButtonView extends QuestionView implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, BaseTextBox.OnTextChangedListener {

    /**
     * A question with 11 or more choices switches to button mode, while exactly 10 still shows
     * inline radios.
     */
    private static final int INLINE_ITEMS_MAX_COUNT = 10;

    /**
     * Button label used while nothing is chosen in button mode; it is loaded once during
     * initialization.
     */
    private String mDefaultText;

    private RadioGroup mRadioGroup;
    private BaseTextBox mOtherOption;
    private Button mButton;

    /**
     * Initializes a new instance of the RadioButtonView class.
     *
     * @param parent The parent ViewGroup.
     */
    public RadioButtonView(ViewGroup parent) {
        super(parent);

        initializeRadioButtonView();
    }

    /**
     * Initializes current instance of View
     */
    private void initializeRadioButtonView() {
        //configure child views
        addContentView(R.layout.question_radiogroup);
        mRadioGroup = findViewById(R.id.question_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(this);

        // The other-text box is built in code and added between the radio group and the button, so
        // it sits between them in content order.
        mOtherOption = new BaseTextBox(getContext(), true);
        addContentView(mOtherOption);

        addContentView(R.layout.question_button);
        mButton = findViewById(R.id.question_button);
        mButton.setOnClickListener(this);
        mDefaultText = getContext().getString(R.string.DefaultMultiselectText);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        CharSequence[] choices = ((ExclusiveChoiceAnswerProvider) question
                .getAnswerProvider()).getChoices();

        // For example, 12 choices give the button and 4 choices give radios.
        boolean showAsButton = choices.length > INLINE_ITEMS_MAX_COUNT;

        mButton.setVisibility(showAsButton ? View.VISIBLE : View.GONE);
        mRadioGroup.setVisibility(showAsButton ? View.GONE : View.VISIBLE);

        if (showAsButton) {
            // Only the placeholder label is set here; onAnswerChanged replaces it with the other
            // text or the selected choice.
            mButton.setText(mDefaultText);
        } else {
            //setup the 'other' control.
            mOtherOption.setOnTextChangedListener(null);
            mOtherOption.setEnabled(!question.isReadonly());
            mOtherOption.setCurrencyText(QuestionDataType.CURRENCY.isType(question) ? question.getDefaultCurrency() : null);
            mOtherOption.setContactPickerVisible(QuestionDataType.isEmailOrPhoneData(question));
            // The picker request is keyed by this question's path.
            mOtherOption.setOnContactPickerClickListener(() -> {
                    AbstractFormActivity activity = (AbstractFormActivity) pageFragment.getActivity();
                    ActivityContactPickerRequest.launch(activity, question.getPath());
                    });

            Pair<Integer, InputFilter[]> inputFilters = TextBoxUtils.getInputTypeFilter(question);
            EditText editText = mOtherOption.getEditText();
            editText.setInputType(inputFilters.first);
            editText.setFilters(inputFilters.second);

            //clear existing radio buttons
            mRadioGroup.removeAllViews();

            // Each radio's tag holds its index in choices, which onCheckedChanged passes to
            // setSelectedIndex. Adding them in order also makes child index equal choice index for
            // getChildAt in onAnswerChanged.
            for (int i = 0; i < choices.length; ++i) {
                RadioButton radioButton = (RadioButton) View.inflate(getContext(),
                    R.layout.question_radiogroup_item, null);

                radioButton.setText(choices[i]);
                radioButton.setTag(i);
                radioButton.setOnClickListener(this);
                radioButton.setEnabled(!question.isReadonly());
                mRadioGroup.addView(radioButton,
                        new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                );
            }
            // The text listener is reattached only after the box is configured and the radios
            // rebuilt.
            mOtherOption.setOnTextChangedListener(this);

            // A keyboard listener is set only when the hosting activity provides one.
            Object parentActivity = pageFragment.getActivity();
            if (parentActivity instanceof ProntoKeyboardHandlerProvider) {
                mOtherOption.setProntoKeyboardListener(((ProntoKeyboardHandlerProvider)parentActivity).getProntoKeyboardListener());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        ExclusiveChoiceAnswerProvider answer = getProvider();
        int choicesCount = answer.getChoices().length;
        // Uses the same threshold as onQuestionChanged, so this branch matches the controls that
        // were made visible there.
        if (choicesCount > INLINE_ITEMS_MAX_COUNT) {
            mOtherOption.setVisibility(View.GONE);
            if (answer.isOtherSelected()) {
                // The label shows the other text first, then the selected choice, and the
                // placeholder when nothing is answered.
                mButton.setText(answer.getOther());
            } else {
                mButton.setText(answer.isAnswered() ? answer.getSelectedChoice() : mDefaultText);
            }
        } else {
            if (answer.isSelected()) {
                // Safe to index by selection because radios were added in choice order.
                RadioButton selectedRadio = (RadioButton) mRadioGroup
                        .getChildAt(answer.getSelectedIndex());
                //check the answered button with its click listener detached
                selectedRadio.setOnClickListener(null);
                // With the click listener detached, restoring the check does not trigger onClick's
                // focus handling. onCheckedChanged still fires and stores the same index again.
                selectedRadio.setChecked(true);
                //Restore the click listener
                selectedRadio.setOnClickListener(this);
            }
            else {
                // clearCheck reports checkedId -1, which onCheckedChanged ignores, so the provider
                // is not changed here.
                mRadioGroup.clearCheck();
            }

            // Detached so writing the stored other text does not run it through onTextChanged.
            mOtherOption.setOnTextChangedListener(null);
            if (question.hasTextboxOptionSelected()) {
                mOtherOption.setVisibility(View.VISIBLE);
                mOtherOption.setText(answer.getOther());
            } else {
                // Focus is released before hiding, so the hidden box does not keep the keyboard.
                mOtherOption.clearKeyboardFocus();
                mOtherOption.setVisibility(View.GONE);
            }
            mOtherOption.setOnTextChangedListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();

        mButton.setEnabled(!question.isReadonly());
        mOtherOption.setReadOnly(question.isReadonly());
        // Required questions show the required-field hint; other questions pass -1 instead.
        mOtherOption.setHint(question.isRequired() ? R.string.RequiredFieldText : -1);
        for (int i = 0; i < mRadioGroup.getChildCount(); ++i)
            mRadioGroup.getChildAt(i).setEnabled(!question.isReadonly());
    }

    @Override
    public void onTextChanged(Editable text) {
        // Each edit is checked against the question's input rules. The answer is stored only when
        // onFinalValue delivers the finished text.
        TextBoxUtils.restrictInput(getQuestion(), text);
    }

    @Override
    public void onFinalValue(String result) {
        QuestionWrapper question = getQuestion();
        // With no question bound, the finished text is dropped.
        if (question != null) {
            ((ChoiceAnswerProvider)question.getAnswerProvider()).setOther(result, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // -1 arrives after clearCheck and is skipped.
        if (checkedId != -1) {
            RadioButton rb = radioGroup.findViewById(checkedId);
            // Only the button that became checked stores its index; an unchecked one is ignored.
            if (rb.isChecked()) {
                getProvider().setSelectedIndex((Integer)rb.getTag());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View radioButton) {
        // One handler serves both the dropdown button and every radio; the view id tells them
        // apart.
        if (radioButton.getId() == R.id.question_button) {
            DialogDropdownRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question);
        } else {
            // After a radio click, focus goes to the other box when the provider reports the other
            // option selected, and otherwise to the question.
            if (getProvider().isOtherSelected()) {
                mOtherOption.requestKeyboardFocus();
            } else {
                requestQuestionFocus();
            }
        }
    }

    /**
     * Returns a question view provider
     *
     * @return The question view data provider
     */
    @SuppressWarnings("unchecked")
    protected ExclusiveChoiceAnswerProvider getProvider() {
        // The cast assumes the bound question uses an exclusive-choice provider, as RADIOBUTTON
        // questions built by Factory do.
        return (ExclusiveChoiceAnswerProvider) getQuestion().getAnswerProvider();
    }

    /**
     * Factory, which provides {@link RadioButtonView}
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        /**
         * Initializes a new instance of the Factory class.
         */
        public Factory() {
            // Ties this factory to RADIOBUTTON questions, for which it creates a new
            // RadioButtonView.
            super(QuestionType.RADIOBUTTON);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new RadioButtonView(parent);
        }
    }
}
