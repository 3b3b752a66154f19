/*
 * Shows one footer question under a repeat section as a label plus a BaseTextBox value field, with
 * an error line and error background. bind sets the label, input type and filters, then refreshes
 * the answer, the error and the enabled state. Every keystroke passes through
 * TextBoxUtils.restrictInput. The final value is written to the question. The text listener is
 * detached while the holder itself sets text, so programmatic updates are not reported back.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ValidationError;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.ui.custom.Resizable;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import org.slf4j.event.Level;

import ru.noties.markwon.Markwon;

public class RepeatFooterQuestionViewHolder extends RecyclerView.ViewHolder implements BaseTextBox.OnTextChangedListener, Resizable {

    public static RepeatFooterQuestionViewHolder newInstance(AbstractFormActivity activity, ViewGroup parent, int width) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_repeat_footer_question, parent, false);
        return new RepeatFooterQuestionViewHolder(activity, view, width);
    }

    private final View mSeparatorView;
    private final TextView mLabelView;
    private final BaseTextBox mValueView;
    private final View mFooterQuestionLayout;
    private final TextView mErrorTextView;
    private QuestionWrapper mQuestion;

    protected RepeatFooterQuestionViewHolder(AbstractFormActivity activity, View itemView, int width) {
        super(itemView);

        mSeparatorView = itemView.findViewById(R.id.separator_view);
        mLabelView = itemView.findViewById(R.id.label);
        // The value field is created in code rather than inflated, and is added to
        // question_container below.
        mValueView = new BaseTextBox(itemView.getContext());
        mFooterQuestionLayout = itemView.findViewById(R.id.footer_question_layout);
        mErrorTextView = itemView.findViewById(R.id.error_text);

        // The keyboard listener is only wired when the activity also implements
        // ProntoKeyboardHandlerProvider.
        if (activity instanceof ProntoKeyboardHandlerProvider) {
            mValueView.setProntoKeyboardListener(activity.getProntoKeyboardListener());
        }

        applyValueViewStyle();
        mValueView.setOnTextChangedListener(this);

        final EditText valueEditText = mValueView.getEditText();
        // The selection move is posted so it runs after the focus change is processed, placing the
        // cursor at the end of the text.
        valueEditText.setOnFocusChangeListener((v, hasFocus) -> valueEditText.post(() -> valueEditText.setSelection(valueEditText.getText().length())));

        ViewGroup valueContainer = itemView.findViewById(R.id.question_container);
        valueContainer.addView(mValueView);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = width;
        itemView.setLayoutParams(layoutParams);
    }

    private void applyValueViewStyle() {
        mValueView.setValueTextMinEms(10);
        mValueView.setValueTextAppearance(R.style.TextAppearance_AppCompat_Body1);
        mValueView.setValueTextBackground(android.R.color.transparent);
        mValueView.setValueTextGravity(Gravity.END);
        mValueView.setValueTextPadding(10, 10, 10, 10);
    }

    public void bind(QuestionWrapper question, boolean isLastItem) {
        this.mQuestion = question;

        // The separator is shown only under the last footer item.
        mSeparatorView.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        // Formatted question text is rendered as Markdown into the label; otherwise it is set as
        // plain text.
        if(mQuestion.isFormattedText()) {
            final Markwon markwon = Markwon.create(mLabelView.getContext());
            markwon.setMarkdown(mLabelView, question.getQuestionText());
        } else {
            mLabelView.setText(question.getQuestionText());
        }

        // updateAnswer re-attaches the listener itself, so the listener is active again before
        // updateErrorMessage and updateAttributes run.
        mValueView.setOnTextChangedListener(null);

        final Pair<Integer, InputFilter[]> inputTypeFilter = TextBoxUtils.getInputTypeFilter(question);

        final EditText editText = mValueView.getEditText();
        editText.setInputType(inputTypeFilter.first);
        editText.setFilters(inputTypeFilter.second);


        updateAnswer();
        updateErrorMessage();
        updateAttributes();

        mValueView.setOnTextChangedListener(this);

    }

    public void updateAnswer() {
        mValueView.setOnTextChangedListener(null);
        mValueView.setText(this.mQuestion.getAnswer());
        mValueView.setOnTextChangedListener(this);
    }

    public void updateAttributes() {
        // The field is editable only when the question is not read-only and its data type is
        // numeric. Otherwise it is disabled and the text is grey.
        boolean enabled = !mQuestion.isReadonly() && QuestionDataType.fromValue(mQuestion.getDataType()).isNumeric();
        mValueView.setEnabled(enabled);
        mValueView.setValueTextColor(ContextCompat.getColor(itemView.getContext(), enabled ? R.color.black : R.color.grey));
    }


    @Override
    public void onTextChanged(Editable editable) {
        TextBoxUtils.restrictInput(mQuestion, editable);
    }

    @Override
    public void onFinalValue(String value) {
        // Guards against a final value arriving before the first bind.
        if (mQuestion == null) {
            return;
        }

        LogUtils.log(RepeatFooterQuestionViewHolder.class, Level.INFO, "User Action: Setting repeat footer answer");
        mQuestion.setAnswer(value, null);

    }

    public void updateErrorMessage() {

        // An error flagged with a null ValidationError is treated as no message, which hides the
        // error line.
        if (mQuestion.getAnswerProvider().hasError()) {
            ValidationError error = mQuestion.getAnswerProvider().getError();
            setError(error != null ? error.getMessage() : null);
        } else {
            setError(null);
        }
    }


    private void setError(CharSequence text) {
        mErrorTextView.setText(text);
        // A null text hides the error line and restores the white background; any non-null text
        // switches to the error background.
        mErrorTextView.setVisibility(text != null ? View.VISIBLE : View.GONE);

        if (text != null) {
            mFooterQuestionLayout.setBackgroundResource(R.drawable.row_error_background);
        }
        else {
            // Default row background
            mFooterQuestionLayout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }
    }

    @Override
    public void resize(int width) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = width;
        itemView.setLayoutParams(params);
    }
}
