/*
 * An action that, when executed, makes its target question required or optional according to the
 * flag given at construction, with expert origin. It reports that it does not change answers.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionRequiredActionExecutor extends QuestionActionExecutor
{
   private boolean mRequired;

   public QuestionRequiredActionExecutor(QuestionWrapper questionWrapper, boolean required)
   {
      super(questionWrapper);
      mRequired = required;
   }

   @Override
   public void execute()
   {
      getQuestion().setRequired(mRequired, AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Set question [%s] %srequired", getQuestion().getQuestionText(), (mRequired ? "" : "NOT "));
   }

   @Override
   boolean changesAnswer()
   {
      return false;
   }
}
