/*
 * Carries the page that a page event concerns, fixed at construction.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.PageWrapper;

public class PageEvent 
{
   private PageWrapper mPage;

   public PageEvent(PageWrapper pageWrapper)
   {
      mPage = pageWrapper;
   }

   public PageWrapper getPage()
   {
      return mPage;
   }
}
