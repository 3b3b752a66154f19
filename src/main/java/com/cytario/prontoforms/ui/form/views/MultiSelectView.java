/*
 * Shows a multiple-choice question in one of two modes chosen by the number of choices. With at
 * most ten choices, every choice gets a live check box, and a text box appears for the "other"
 * option when the question reports it selected. With more choices, a button opens a selection
 * dialog, and the view only lists the chosen answers as checked boxes that cannot be clicked.
 * Check changes go straight to the MultipleChoiceAnswerProvider, and "other" text is stored
 * through onFinalValue. onQuestionChanged sets up the text box from the question, and
 * onAnswerChanged rebuilds every check box on each call.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.requests.ActivityContactPickerRequest;
import com.cytario.prontoforms.requests.DialogMultiSelectRequest;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.List;

class MultiSelectView extends QuestionView
        implements CompoundButton.OnCheckedChangeListener, BaseTextBox.OnTextChangedListener, View.OnClickListener {

    /**
     * Inclusive limit: 10 choices are shown inline, while 11 switch to the dialog button and
     * summary.
     */
    private static final int INLINE_ITEMS_MAX_COUNT = 10;

    private LinearLayout group;
    private String mDefaultText;
    private BaseTextBox otherOption;
    private Button mButton;

    public MultiSelectView(ViewGroup parent) {
        super(parent);
        initializeRadioButtonView();
    }

    private void initializeRadioButtonView() {
        addContentView(R.layout.question_checkboxgroup);
        group = findViewById(R.id.question_checkboxgroup);

        otherOption = new BaseTextBox(getContext(), true);
        // Views are added in order: check box group, "other" text box, then the dialog button.
        addContentView(otherOption);

        addContentView(R.layout.question_button);
        mButton = findViewById(R.id.question_button);
        mButton.setOnClickListener(this);

        mDefaultText = getContext().getString(R.string.DefaultMultiselectText);
        mButton.setText(mDefaultText);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper q) {
        super.onQuestionChanged(q);

        // The text listener is detached while the box is reconfigured and reattached at the end,
        // so this setup is not handled as user input.
        otherOption.setOnTextChangedListener(null);
        otherOption.setEnabled(!q.isReadonly());

        // A currency label is set only for CURRENCY data; any other type gets null.
        String currency = QuestionDataType.CURRENCY.isType(q) ? q.getDefaultCurrency() : null;
        otherOption.setCurrencyText(currency);

        otherOption.setContactPickerVisible(QuestionDataType.isEmailOrPhoneData(q));
        // The picker result is tied to this question through its path.
        otherOption.setOnContactPickerClickListener(() -> {
            ActivityContactPickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), q.getPath());
        });

        // first is the input type, and second is the filter array applied to the "other" box.
        Pair<Integer, InputFilter[]> filters = TextBoxUtils.getInputTypeFilter(q);

        EditText otherOptionText = otherOption.getEditText();
        otherOptionText.setInputType(filters.first);
        otherOptionText.setFilters(filters.second);

        otherOption.setOnTextChangedListener(this);

        // The keyboard listener is attached only when the hosting activity supplies one.
        if (pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider) {
            ProntoKeyboardHandlerProvider activity =
                    (ProntoKeyboardHandlerProvider) pageFragment.getActivity();
            otherOption.setProntoKeyboardListener(activity.getProntoKeyboardListener());
        }
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // Every box is rebuilt from the provider, so check boxes and listeners from the previous
        // answer never survive a change.
        group.removeAllViews();

        CharSequence[] choices = getProvider().getChoices();
        int count = choices.length;

        // large list: button prompts user to select items in dialog; check boxes summarize selections
        mButton.setVisibility(count > INLINE_ITEMS_MAX_COUNT ? View.VISIBLE : View.GONE);

        // Example: with 12 choices and 3 selected answers, the group gets 3 checked boxes tagged 0
        // to 2. Those tags index the answers list, not the choices, but the boxes get no check
        // listener, so the tags are never read.
        if (count > INLINE_ITEMS_MAX_COUNT) {
            // select items in dialog that will be displayed here
            otherOption.setVisibility(View.GONE);
            if (getProvider().isAnswered()) {
                List<String> answers = getProvider().getAnswers();
                for (int i = 0; i < answers.size(); ++i) {
                    CheckBox option = createCheckBox(answers.get(i), i);
                    option.setClickable(false);
                    option.setChecked(true);
                    group.addView(option);
                }
            }
        } else {
            // show all items inline with check boxes
            for (int i = 0; i < choices.length; ++i) {
                // The tag holds the choice index, which onCheckedChanged reads back to update the
                // provider.
                CheckBox option = createCheckBox(choices[i].toString(), i);
                // The listener is attached after createCheckBox has set the initial checked state,
                // so building the list does not write to the provider.
                option.setOnCheckedChangeListener(this);
                group.addView(option);
            }

            // Detached so that filling in the stored "other" text does not pass through
            // restrictInput as a fresh edit.
            otherOption.setOnTextChangedListener(null);

            ChoiceAnswerProvider provider = getProvider();
            if (question.hasTextboxOptionSelected()) {
                // show textbox for the "other" option
                otherOption.setVisibility(View.VISIBLE);
                otherOption.setText(provider.getOther());
            } else {
                // clear keyboard focus before hiding the textbox
                otherOption.clearKeyboardFocus();
                otherOption.setVisibility(View.GONE);
            }

            otherOption.setOnTextChangedListener(this);
        }

    }

    private CheckBox createCheckBox(String text, int i) {
        // Inflated without a parent and added to the group by the caller.
        CheckBox o = (CheckBox) View.inflate(getContext(), R.layout.question_checkboxgroup_item, null);
        o.setText(text);
        o.setTag(i);
        // Sets the provider's current selection for this index; summary mode then forces it to
        // checked.
        o.setChecked(getProvider().getSelected(i));
        o.setEnabled(!question.isReadonly());
        return o;
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        mButton.setEnabled(!question.isReadonly());
        otherOption.setReadOnly(question.isReadonly());

        // Child boxes are updated too, because they are created with the read-only state that held
        // at build time.
        for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).setEnabled(!question.isReadonly());

        // The hint shows the required-field text only for required questions.
        int hintId = question.isRequired() ? R.string.RequiredFieldText : View.NO_ID;
        otherOption.setHint(hintId);
    }

    @Override
    public void onTextChanged(Editable s) {
        // Every edit to the "other" box is passed to restrictInput for this question.
        TextBoxUtils.restrictInput(getQuestion(), s);
    }

    @Override
    public void onFinalValue(String text) {
        QuestionWrapper question = getQuestion();
        // The question may be null here, in which case the final text is dropped.
        if (question != null) {
            ChoiceAnswerProvider provider = (ChoiceAnswerProvider) question.getAnswerProvider();
            provider.setOther(text, null);
        }
    }

    @Override
    public void onClick(View v) {
        DialogMultiSelectRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MultipleChoiceAnswerProvider provider = getProvider();
        // Read before the change, so the keyboard is requested only when "other" goes from
        // unselected to selected, not on every check.
        boolean wasOther = provider.isOtherSelected();

        // The Integer tag set by createCheckBox is unboxed to a choice index.
        getProvider().setSelected((int) buttonView.getTag(), isChecked);

        if (!wasOther && provider.isOtherSelected()) {
            // show keyboard for "other" text entry
            otherOption.requestKeyboardFocus();
        }
    }

    private MultipleChoiceAnswerProvider getProvider() {
        return (MultipleChoiceAnswerProvider) getQuestion().getAnswerProvider();
    }

    /**
     * Maps the MULTISELECT question type to this view.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.MULTISELECT);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new MultiSelectView(parent);
        }
    }
}
