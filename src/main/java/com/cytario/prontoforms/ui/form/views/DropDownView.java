/*
 * Presents a single-choice question as a button that opens a dropdown dialog. Below it sits a
 * free-text box, shown only when the selected option is the text-entry one. A question change
 * configures that box: enabled state, currency label, contact picker, input type, filters and
 * keyboard listener. An answer change syncs the box's visibility and text and the button label
 * from the exclusive-choice provider, and an attribute change applies the read-only state and the
 * required hint. Typed text is restricted as it changes and stored as the "other" value once
 * final. The text listener is detached around every programmatic update, so text set by code never
 * reaches onTextChanged or onFinalValue.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

@SuppressWarnings({"PMD.UselessParentheses", "PMD.BooleanGetMethodName"})
class DropDownView extends QuestionView implements
                                              View.OnClickListener,
                                              BaseTextBox.OnTextChangedListener {

    // Set by the first tap on the dropdown button and never cleared here. After that first tap,
    // every later reveal of the text box requests keyboard focus.
    private boolean mUserTriggered;
    private Button mButton;
    private BaseTextBox mOtherOption;
    // Button label used while nothing is selected; it is loaded once at setup.
    private String mDefaultText;

    public DropDownView(ViewGroup pageFragment) {
        super(pageFragment);
        initializeDropDownView();
    }

    private void initializeDropDownView() {
        addContentView(R.layout.question_dropdown);
        mDefaultText = getContext().getString(R.string.DefaultMultiselectText);

        mButton = (Button) findViewById(R.id.question_button);
        mButton.setOnClickListener(this);

        // The text box is built in code and appended below the button layout. onAnswerChanged
        // shows or hides it.
        mOtherOption = new BaseTextBox(getContext(), true);
        addContentView(mOtherOption);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        // The listener is removed before reconfiguring the box for the new question, and it is
        // reattached only after the filters and input type are in place.
        mOtherOption.setOnTextChangedListener(null);
        mOtherOption.setEnabled(!question.isReadonly());
        mOtherOption.setCurrencyText(QuestionDataType.CURRENCY.isType(question) ? question.getDefaultCurrency() : null);
        mOtherOption.setContactPickerVisible(QuestionDataType.isEmailOrPhoneData(question));
        // The lambda captures this call's question parameter, so the contact picker targets the
        // path of the question bound here.
        mOtherOption.setOnContactPickerClickListener(() -> ActivityContactPickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question.getPath()));

        // first holds the input-type flags and second holds the filter array, both chosen from the
        // question.
        Pair<Integer, InputFilter[]> filterResult = TextBoxUtils.getInputTypeFilter(question);
        EditText editText = mOtherOption.getEditText();
        editText.setInputType(filterResult.first);
        editText.setFilters(filterResult.second);
        mButton.setEnabled(!question.isReadonly());

        mOtherOption.setOnTextChangedListener(this);

        // The keyboard listener is wired only when the hosting activity provides one.
        if (pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider) {
            mOtherOption.setProntoKeyboardListener(((ProntoKeyboardHandlerProvider) pageFragment.getActivity()).getProntoKeyboardListener());
        }
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        mOtherOption.setOnTextChangedListener(null);
        // Dropdown answers must come from an ExclusiveChoiceAnswerProvider, or this cast throws.
        ExclusiveChoiceAnswerProvider answerProvider = (ExclusiveChoiceAnswerProvider) question.getAnswerProvider();
        if (question.hasTextboxOptionSelected()) {
            // Focus is requested only on the change from hidden to visible, so redrawing an
            // already visible box does not grab focus again.
            if (mOtherOption.getVisibility() != View.VISIBLE) {
                mOtherOption.setVisibility(View.VISIBLE);
                // only take keyboard focus when the user opened the dropdown
                if(mUserTriggered){
                    mOtherOption.requestKeyboardFocus();
                }
            }
            // The box text is rewritten from the provider's other value on every answer change
            // while the listener is detached.
            mOtherOption.setText(answerProvider.getOther());
        } else {
            // clear keyboard focus before hiding
            mOtherOption.clearKeyboardFocus();
            mOtherOption.setVisibility(View.GONE);
        }
        // With no selection the button shows the placeholder; otherwise it shows the selected
        // choice's text.
        mButton.setText(answerProvider.isSelected() ? answerProvider.getSelectedChoice() : mDefaultText);
        mOtherOption.setOnTextChangedListener(this);
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        // Read-only applies to the text box here and to the button on the next line, so both stay
        // in step.
        mOtherOption.setReadOnly(question.isReadonly());
        mOtherOption.setHint(question.isRequired() ? R.string.RequiredFieldText : -1);
        mButton.setEnabled(!question.isReadonly());
    }

    @Override
    public void onTextChanged(Editable editable) {
        // Called on each edit; it trims or adjusts the editable in place according to the
        // question's rules.
        TextBoxUtils.restrictInput(getQuestion(), editable);
    }

    @Override
    public void onFinalValue(String value) {
        QuestionWrapper question = getQuestion();
        // When no question is bound, the final value is dropped.
        if (question != null) {
            ((ChoiceAnswerProvider) question.getAnswerProvider()).setOther(value, null);
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the null-activity check, so even a tap while detached marks later
        // reveals as user-triggered.
        mUserTriggered = true;
        AbstractFormActivity activity = (AbstractFormActivity) pageFragment.getActivity();
        if (activity == null) {
            return;
        }
        // The activity is told this page was selected before the dropdown dialog opens.
        activity.didSelectPage();
        DialogDropdownRequest.launch(activity, question);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.DROPDOWN);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new DropDownView(pageFragment);
        }
    }
}
