/*
 * Lists a template section's own questions and then its footer questions. The constructor appends
 * the visible footer questions to the inherited question list, while getQuestions returns every
 * footer question, hidden ones included, after the base questions. With no footer, both behave
 * exactly like the base adapter.
 */
package com.cytario.prontoforms.ui.form;

import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.TemplateSectionFooterWrapper;
import com.cytario.forms.TemplateSectionWrapper;
import com.cytario.prontoforms.ui.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow section followed by its footer questions (the aggregates over the template questions).
 */
public class TemplateSectionAdapter extends FlowSectionAdapter<TemplateSectionWrapper> {

    public TemplateSectionAdapter(OnSectionExpandedListener listener, PageFragment pageFragment, TemplateSectionWrapper section) {
        super(listener, pageFragment, section);

        // Footer questions are added after the base constructor has run, so they come after
        // whatever it placed in mQuestions; hidden footer questions are left out of this list.
        TemplateSectionFooterWrapper footer = section.getFooter();
        if (footer != null) {
            for (QuestionWrapper question : footer.getQuestions()) {
                if (!question.isHidden()) {
                    mQuestions.add(question);
                }
            }
        }
    }

    @Override
    public List<QuestionWrapper> getQuestions() {
        TemplateSectionWrapper section = (TemplateSectionWrapper) mSection;
        if (section.getFooter() == null) {
            return super.getQuestions();
        }
        // The base list is copied before appending, so the footer questions never end up in the
        // list the base adapter returns.
        List<QuestionWrapper> questions = new ArrayList<>(super.getQuestions());
        questions.addAll(section.getFooter().getQuestions());
        return questions;
    }
}
