/*
 * An action that, when executed, resets its target question's answer with expert origin. It
 * reports that it changes answers, and describes itself as "Reset question [text]".
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionResetValueActionExecutor extends QuestionActionExecutor
{
   public QuestionResetValueActionExecutor(QuestionWrapper questionWrapper)
   {
      super(questionWrapper);
   }

   @Override
   public void execute()
   {
      getQuestion().resetAnswer(AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Reset question [%s]", getQuestion().getQuestionText());
   }

   @Override
   boolean changesAnswer()
   {
      return true;
   }
}
