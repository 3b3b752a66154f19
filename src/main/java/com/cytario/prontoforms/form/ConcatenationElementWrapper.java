/*
 * One piece of a concatenation: either fixed text, or a question whose answer is used when it is
 * compatible, with the default text used otherwise.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class ConcatenationElementWrapper {
    private QuestionWrapper mQuestion;
    private String mDefaultText;


    public ConcatenationElementWrapper(QuestionWrapper question, String defaultText){
        mQuestion = question;
        mDefaultText = defaultText;
    }

    /**
     * Fixed-text element; the question stays null, so getText always returns this text.
     */
    public ConcatenationElementWrapper(String text) {
        mDefaultText = text;
    }


    public QuestionWrapper getQuestion() {
        return mQuestion;
    }

    public String getText() {
        return mQuestion != null && mQuestion.hasCompatibleAnswer()
                ? mQuestion.getAnswer()
                : mDefaultText;
    }
}
