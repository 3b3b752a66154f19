/*
 * Abstract question view built around a BaseTextBox, which a subclass must supply through
 * setTextBox before the first question is bound; onQuestionChanged enforces this by throwing. It
 * forwards keyboard focus requests to the box and sets the keyboard's action key either to move
 * focus to the next text question or to finish input.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.form.FormPath;

public abstract class BaseTextBoxView extends QuestionView {

    private BaseTextBox mTextBox;

    public BaseTextBoxView(ViewGroup root) {
        super(root);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        if (mTextBox == null) {
            throw new IllegalStateException("You must call setTextBox() when creating view!");
        }
    }

    public BaseTextBox getTextBox() {
        return mTextBox;
    }

    public void setTextBox(BaseTextBox textBox) {
        this.mTextBox = textBox;
    }

    public void requestKeyboardFocus() {
        mTextBox.requestKeyboardFocus();
    }

    /**
     * A null path means no text question follows, so the action key becomes Done and is left to
     * default handling; otherwise the key is Next, and pressing it moves focus to that path on the
     * page fragment.
     */
    public void setNextTextQuestionPath(FormPath next) {
        boolean nextTextQuestion = next != null;
        int imeOptions = nextTextQuestion ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        mTextBox.getEditText().setImeOptions(imeOptions);
        mTextBox.getEditText().setOnEditorActionListener((physicalKeyboard, keyBoardActionId, event) -> {
            if (keyBoardActionId == EditorInfo.IME_ACTION_NEXT) {
                // The user has pressed the Next button on the keyboard; focus the next question.
                getPageFragment().setItemFocused(next);
                return true;
            }
            // Return false, so we don't consume the event, this ensuring the Done button still works.
            return false;
        });
    }
}
