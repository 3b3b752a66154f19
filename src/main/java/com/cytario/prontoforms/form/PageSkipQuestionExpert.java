/*
 * On each answer change of its own question, asks the question's pages container to rerun skip
 * logic from the path of the question that raised the event. It passes along whether a data record
 * is being loaded.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.form.FormPath;

public class PageSkipQuestionExpert extends BaseQuestionExpert
{
   public PageSkipQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question)
   {
      super(dataRecord, question);
      // The expert's own question is its only dependency.
      addQuestionDependency(question);
   }

   @Override
   public void onQuestionEvent(QuestionEvent questionEvent)
   {
      if (!questionEvent.isAnswerChanged())
      {
         return;
      }
      FormPath formPath = questionEvent.getQuestion().getPath();
      QuestionWrapper question = getQuestion();
      question.getPagesContainer().processSkipLogic(formPath, questionEvent.isDataRecordLoading());
   }

}
