/*
 * Base for actions that target a question. getQuestion returns the target wrapper.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

public abstract class QuestionActionExecutor extends ActionExecutor<QuestionWrapper>
{
   public QuestionActionExecutor(QuestionWrapper questionWrapper)
   {
      super(questionWrapper);
   }

   QuestionWrapper getQuestion()
   {
      return getTargetWrapper();
   }
}
