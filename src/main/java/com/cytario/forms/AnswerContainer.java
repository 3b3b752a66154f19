/*
 * Read access to stored answers by question identifier and to question definitions by exact ref
 * label.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Question;

public interface AnswerContainer {

    QuestionAnswer getQuestionAnswer(String questionIdentifier);

    Question getQuestionByLabel(String exactRefLabel);
}
