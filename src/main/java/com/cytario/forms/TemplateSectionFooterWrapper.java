/*
 * A footer for a template section whose aggregation answers come from the owning section's
 * questions that were generated from a given template question.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Footer;
import com.cytario.prontoforms.form.AnswerProvider;

import java.util.List;

/**
 * Wrapper for the footer of a template section.
 */
public class TemplateSectionFooterWrapper extends FooterWrapper<TemplateSectionWrapper> {

    public TemplateSectionFooterWrapper(TemplateSectionWrapper parent, Footer footer, int order,
            AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, footer, order, answerOrigin);
    }

    @Override
    List<QuestionAnswer> getAggregationQuestionAnswers(final String templateQuestionId) {
        // Gets a new list built by the owning section on each call; it is empty when no question
        // matches.
        return mParent.getQuestionAnswers(templateQuestionId);
    }
}
