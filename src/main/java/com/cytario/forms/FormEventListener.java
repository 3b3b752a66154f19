/*
 * Callback interface for form section, page and question events, each delivered through its own
 * method.
 */
package com.cytario.forms;

import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.form.SectionEvent;

public interface FormEventListener
{
    public void onSectionEvent(SectionEvent sectionEvent);

    public void onPageEvent(PageEvent pageEvent);

    public void onQuestionEvent(QuestionEvent aQuestionEvent);
}
