/*
 * An action that, when executed, makes its target question read-only or editable according to the
 * flag given at construction, with expert origin. Unlike the value actions, it reports that it
 * does not change answers.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionReadOnlyActionExecutor extends QuestionActionExecutor
{
   private boolean mReadOnly;

   public QuestionReadOnlyActionExecutor(QuestionWrapper questionWrapper, boolean readOnly)
   {
      super(questionWrapper);
      mReadOnly = readOnly;
   }

   @Override
   public void execute()
   {
      getQuestion().setReadOnly(mReadOnly, AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Set question [%s] %sread-only", getQuestion().getQuestionText(), (mReadOnly ? "" : "NOT "));
   }

   @Override
   boolean changesAnswer()
   {
      return false;
   }
}
