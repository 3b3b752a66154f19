/*
 * An action that, when executed, clears its target question's answer with expert origin. It
 * reports that it changes answers.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionClearValueActionExecutor extends QuestionActionExecutor
{
   public QuestionClearValueActionExecutor(QuestionWrapper questionWrapper)
   {
      super(questionWrapper);
   }

   @Override
   public void execute()
   {
      getQuestion().clearAnswer(AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Clear question [%s]", getQuestion().getQuestionText());
   }

   @Override
   boolean changesAnswer()
   {
      return true;
   }
}
