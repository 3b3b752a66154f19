/*
 * Shows or hides a question's comment according to its triggers. The constructor validates every
 * trigger at load time: there must be at least one, an Option trigger needs an exclusive-choice
 * question, an Exception trigger must name a validation exception defined on the question, and any
 * other trigger type is rejected. On each answer change the comment becomes visible when any
 * trigger matches, and it is hidden otherwise or when the question has no compatible answer.
 * compareTo places this expert after a ValidationExceptionExpert whenever the base ordering ties.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.formdefinitions.CommentTrigger;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.QuestionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class QuestionCommentExpert extends BaseQuestionExpert
{
   /**
    * Checked in list order in onQuestionEvent, and the first matching trigger makes the comment
    * visible.
    */
   private List<CommentTrigger> mTriggers;
   
   public QuestionCommentExpert(DataRecordWrapper dataRecord, QuestionWrapper question) throws FormLoadException
   {
      super(dataRecord, question);
      mTriggers = question.getComment().getTriggers();
      if (mTriggers == null || mTriggers.isEmpty())
      {
         throw new FormLoadException(String.format("No triggers found for comment in question '%s'",question.getLabel()));
      }
      for (CommentTrigger trigger : mTriggers)
      {
         if ("Option".equalsIgnoreCase(trigger.getType()))
         {
            if (!QuestionType.isExclusiveChoice(question.getType()))
            {
               throw new FormLoadException(String.format("Option comment trigger not allowed in question '%s'", question.getLabel()));
            }
         }
         else if ("Exception".equalsIgnoreCase(trigger.getType()))
         {
            // Identifiers are compared with Objects.equals, so a null identifier matches an
            // exception whose identifier is null.
            if (findValidationException(trigger.getIdentifier()) == null)
            {
               throw new FormLoadException(String.format("Exception with id '%s' not found in question '%s'", 
                     trigger.getIdentifier(), question.getLabel()));
            }
         }
         else
         {
            throw new FormLoadException(String.format("Incorrect comment trigger type in question '%s'", question.getLabel()));
         }
      }
      addQuestionDependency(question);
   }
   
   /**
    * Returns the first exception defined on the question whose identifier equals the given one, or
    * null when none does.
    */
   private ValidationException findValidationException(String identifier)
   {
      List<ValidationException> exceptions = getQuestion().getQuestion().getExceptions();
      for (ValidationException exception : exceptions)
      {
         if (Objects.equals(exception.getIdentifier(), identifier))
         {
            return exception;
         }
      }
      return null;
   }
   
   @Override
   public void onQuestionEvent(QuestionEvent event)
   {
      if (!event.isAnswerChanged())
      {
         return;
      }
      QuestionWrapper question = getQuestion();
      // Without a compatible answer the comment is hidden whatever the triggers say.
      if (!question.hasCompatibleAnswer())
      {
         question.setCommentVisible(false, AnswerProvider.AnswerOrigin.EXPERT);
      }
      else
      {
         for (CommentTrigger trigger : mTriggers)
         {
            if ("Option".equalsIgnoreCase(trigger.getType()))
            {
               // A non-null result means the current answer selects the option named by the
               // trigger.
               if (QuestionUtils.findMatchingOptionId(question, Collections.singletonList(trigger.getIdentifier())) != null)
               {
                  question.setCommentVisible(true, AnswerProvider.AnswerOrigin.EXPERT);
                  return;
               }
            }
            else if ("Exception".equalsIgnoreCase(trigger.getType()))
            {
               ValidationException exc = findValidationException(trigger.getIdentifier());
               ValidationExceptionWrapper excWrapper = question.getValidationExceptionWrapper();
               // Visible only when the question's current validation exception equals the
               // exception that the trigger names.
               if (excWrapper != null && excWrapper.getException().equals(exc))
               {
                  question.setCommentVisible(true, AnswerProvider.AnswerOrigin.EXPERT);
                  return;
               }
            }
         }
         // Reached only when no trigger matched.
         question.setCommentVisible(false, AnswerProvider.AnswerOrigin.EXPERT);
      }
   }
   
   @Override
   public int compareTo(FormExpert<? extends AbstractWrapper> expert)
   {
      int result = super.compareTo(expert);
      // Only breaks a tie with a ValidationExceptionExpert, placing this expert after it. Every
      // other result passes through unchanged.
      if (result == 0 && (expert instanceof ValidationExceptionExpert))
      {
         return 1;
      }
      else
      {
         return result;
      }
   }
}
