/*
 * An action that, when executed, shows or hides its target question with expert origin according
 * to the flag given at construction. It reports that it changes answers.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionVisibilityActionExecutor extends QuestionActionExecutor
{
   private boolean mQuestionVisible;

   public QuestionVisibilityActionExecutor(QuestionWrapper questionWrapper, boolean visible)
   {
      super(questionWrapper);
      mQuestionVisible = visible;
   }

   @Override
   public void execute()
   {
      // The wrapper stores a hidden flag, so the visible flag is negated: visible true sets hidden
      // false.
      getQuestion().setHidden(!mQuestionVisible, AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Set question [%s] %svisible",
            getQuestion().getQuestionText(), (mQuestionVisible ? "" : "NOT "));
   }

   @Override
   boolean changesAnswer()
   {
      return true;
   }
}
