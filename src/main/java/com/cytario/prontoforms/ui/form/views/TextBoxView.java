/*
 * Shows a text-box question. The constructor builds a BaseTextBox and installs it as content. The
 * question-view lifecycle then reconfigures it in three steps: onQuestionChanged sets input type,
 * filters, currency, contact picker and keyboard; onAnswerChanged sets the displayed text;
 * onAttributesChanged sets read-only state and hint. The view also listens to its own box: each
 * edit passes through TextBoxUtils.restrictInput, and the final value is stored on the question
 * through setFinalAnswer. The listener is detached whenever the view itself changes the box, so
 * programmatic updates are not reported back as user input.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.requests.ActivityContactPickerRequest;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import org.slf4j.event.Level;

public class TextBoxView extends BaseTextBoxView
        implements BaseTextBox.OnTextChangedListener {

    /**
     * Registers this view for TEXTBOX questions; each newInstance call builds a fresh view for the
     * given parent.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {

        public Factory() {
            super(QuestionType.TEXTBOX);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new TextBoxView(parent);
        }
    }

    /**
     * The text box is created and installed before any question is bound, so the later lifecycle
     * callbacks can rely on getTextBox() being set.
     */
    public TextBoxView(ViewGroup parent) {
        super(parent);
        initializeTextBoxView();
    }

    protected final void initializeTextBoxView() {
        BaseTextBox editText = new BaseTextBox(getContext(), true);
        addContentView(editText);
        setTextBox(editText);
    }

    @Override
    protected void onQuestionChanged(final QuestionWrapper question) {
        super.onQuestionChanged(question);

        // Detach the listener before reconfiguring, so changes made while the box is only half set
        // up for the new question are not reported back to this view.
        getTextBox().setOnTextChangedListener(null);

        BaseTextBox textBox = getTextBox();

        // first holds the input-type flags and second the filter array, both derived from the
        // question.
        Pair<Integer, InputFilter[]> inputTypeFilter = TextBoxUtils.getInputTypeFilter(question);
        EditText editText = textBox.getEditText();
        editText.setInputType(inputTypeFilter.first);
        editText.setFilters(inputTypeFilter.second);

        textBox.setEnabled(true);
        // Only currency-typed questions get a currency label; every other type clears it by
        // passing null.
        textBox.setCurrencyText(QuestionDataType.CURRENCY.isType(question) ? question.getDefaultCurrency() : null);

        // The picker request is keyed by the question's path, and the cast assumes the host
        // activity is an AbstractFormActivity.
        textBox.setOnContactPickerClickListener(() ->
                ActivityContactPickerRequest.launch(((AbstractFormActivity)pageFragment.getActivity()),
                        question.getPath()));

        // The keyboard listener is only set when the host activity provides one; otherwise this
        // step is skipped.
        if(pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider){
            textBox.setProntoKeyboardListener( ((ProntoKeyboardHandlerProvider)pageFragment.getActivity()).getProntoKeyboardListener() );
        }

        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();

        // Detach around setText, so showing the stored answer does not run through onTextChanged
        // or onFinalValue and write the same answer back.
        getTextBox().setOnTextChangedListener(null);
        getTextBox().setText(question.getAnswer());
        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();

        BaseTextBox textBox = getTextBox();
        textBox.setReadOnly(question.isReadonly());
        textBox.setContactPickerVisible(QuestionDataType.isEmailOrPhoneData(question) && !question.isReadonly());

        // Required takes priority over read-only, so a required read-only field still shows the
        // required hint; passing -1 removes the hint.
        if (question.isRequired()) {
            textBox.setHint(R.string.RequiredFieldText);
        } else if (!question.isReadonly()) {
            textBox.setHint(R.string.question_edittext_hint_text);
        } else {
            // no hint
            textBox.setHint(-1);
        }
    }

    @Override
    public boolean isClearVisible() {
        // The view-level clear control is hidden whenever the text box already has its own inline
        // clear, so at most one is shown.
        return super.isClearVisible() && !getTextBox().hasInlineClear();
    }

    @Override
    protected View getLockView() {
        return getTextBox().getLockIconView();
    }

    @Override
    public void onTextChanged(Editable s) {
        TextBoxUtils.restrictInput(getQuestion(), s);
    }

    @Override
    public void onFinalValue(String value) {
        setFinalAnswer(value);
    }

    /**
     * Logs the user action and stores the text as the question's answer, passing null as the
     * second argument to setAnswer.
     */
    public void setFinalAnswer(String answerText) {
        QuestionWrapper question = getQuestion();

        if (question != null) {
            LogUtils.log(TextBoxView.class, Level.INFO, "User Action: Setting an answer");
        }

        question.setAnswer(answerText, null);
    }

}
