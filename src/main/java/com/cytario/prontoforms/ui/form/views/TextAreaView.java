/*
 * Multi-line text question view. It reuses the text box view's setup and adds the multi-line flag
 * to the input type the parent chose. When the user taps clear, it either asks for confirmation
 * first or clears at once, depending on the user's confirm-clear setting.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

public class TextAreaView extends TextBoxView{

    public TextAreaView(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        // Detached while the input type changes and reattached afterwards, so the change is not
        // reported as a text edit.
        getTextBox().setOnTextChangedListener(null);
        EditText editText = getTextBox().getEditText();
        // ORing the flag keeps every input type flag the parent already set.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    public void onClearClicked() {
        if (UserSettings.getInstance().isConfirmClearEnabled()) {
            showDialog();
        } else {
            clearAnswer();
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.WarningDialogTitle);
        builder.setMessage(R.string.textarea_clear_answer_dialog_message);
        builder.setNegativeButton(R.string.Cancel, null);
        // Only OK clears the answer; Cancel closes the dialog and leaves the answer in place.
        builder.setPositiveButton(R.string.OK, (dialog, which) -> clearAnswer());
        builder.show();
    }

    /**
     * Creates a TextAreaView for questions of the TEXTAREA type.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() { super(QuestionType.TEXTAREA); }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new TextAreaView(parent);
        }
    }
}
