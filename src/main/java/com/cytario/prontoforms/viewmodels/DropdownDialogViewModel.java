/*
 * Holds the dropdown dialog's question across configuration changes and forwards form event
 * listener registration to that question's pages container.
 */
package com.cytario.prontoforms.viewmodels;

import androidx.lifecycle.ViewModel;

import com.cytario.forms.FormEventListener;
import com.cytario.forms.QuestionWrapper;

/*
    View model to retain data after orientation changes or move to background.
 */
public final class DropdownDialogViewModel extends ViewModel {

    private QuestionWrapper mQuestion;

    public void setQuestion(QuestionWrapper question) {
        this.mQuestion = question;
    }

    public QuestionWrapper getQuestion() {
        return this.mQuestion;
    }

    /**
     * setQuestion must have been called with a non-null question first, or these calls throw.
     */
    public void registerEventListener(FormEventListener listener) {
            mQuestion.getPagesContainer().registerEventListener(listener);
    }

    public void unregisterEventListener(FormEventListener listener) {
            mQuestion.getPagesContainer().unregisterEventListener(listener);
    }

}
