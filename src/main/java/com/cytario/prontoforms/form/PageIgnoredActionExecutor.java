/*
 * An action that, when executed, sets its target page's ignored flag to the value fixed at
 * construction. It reports that it changes answers, and describes itself as setting the page
 * ignored or "NOT ignored".
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.PageWrapper;

public class PageIgnoredActionExecutor extends ActionExecutor<PageWrapper>
{
   private boolean mPageIgnored;

   public PageIgnoredActionExecutor(PageWrapper pageWrapper, boolean ignored)
   {
      super(pageWrapper);
      mPageIgnored = ignored;
   }

   @Override
   public void execute()
   {
      getTargetWrapper().setIgnored(mPageIgnored);
   }

   @Override
   public String toString()
   {
      return String.format("Set page [%s] %signored", getTargetWrapper().getName(), (mPageIgnored ? "" : "NOT "));
   }

   @Override
   boolean changesAnswer()
   {
      return true;
   }
}
