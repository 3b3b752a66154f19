/*
 * An action that sets its target question's answer, with expert origin, either to a fixed string
 * or to another question's answer. Each constructor sets only one of the two sources, and a value
 * question takes precedence when present. It reports that it changes answers.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public class QuestionSetValueActionExecutor extends QuestionActionExecutor
{
   private String mValue;
   private QuestionWrapper mValueQuestion;

   public QuestionSetValueActionExecutor(QuestionWrapper questionWrapper, String value)
   {
      super(questionWrapper);
      mValue = value;
   }

   public QuestionSetValueActionExecutor(QuestionWrapper questionWrapper, QuestionWrapper valueQuestion)
   {
      super(questionWrapper);
      mValueQuestion = valueQuestion;
   }

   @Override
   public void execute()
   {
      String value;
      if (mValueQuestion != null)
      {
         // The source answer is read at execution time rather than at construction, so it is the
         // source's current answer and may be null.
         value = mValueQuestion.getAnswer();
      }
      else
      {
         value = mValue;
      }
      getQuestion().setAnswer(value, AnswerProvider.AnswerOrigin.EXPERT);
   }

   @Override
   public String toString()
   {
      return String.format("Set question [%s] value to %s", getQuestion().getQuestionText(), (mValueQuestion != null ? "value of ["
            + mValueQuestion.getQuestionText() + "]" : mValue));
   }

   @Override
   boolean changesAnswer()
   {
      return true;
   }
}
