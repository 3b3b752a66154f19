/*
 * Signals a failed question lookup and can only be built through two factories. One factory fills
 * the label and the other the ID, leaving the other null, so a caller can tell which kind of
 * lookup failed by which getter is non-null.
 */
package com.cytario.prontoforms;

public class QuestionNotFoundException extends Exception{
    private String mQuestionLabel;
    private String mQuestionId;

    public static QuestionNotFoundException createFromLabel(String questionLabel){
        // For example, the label Age gives the message: Question with label 'Age' was not found.
        String message = String.format("Question with label '%s' was not found", questionLabel);
        return new QuestionNotFoundException(message, questionLabel, null);
    }

    public static QuestionNotFoundException createFromId(String questionId){
        String message = String.format("Question with id '%s' was not found", questionId);
        return new QuestionNotFoundException(message, null, questionId);
    }

    private QuestionNotFoundException(String message, String questionLabel, String questionId){
        super(message);

        mQuestionLabel = questionLabel;
        mQuestionId = questionId;
    }

    public String getQuestionLabel() {
        return mQuestionLabel;
    }

    public String getQuestionId() {
        return mQuestionId;
    }
}
