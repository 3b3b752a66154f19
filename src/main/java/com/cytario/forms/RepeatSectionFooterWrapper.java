/*
 * Footer for a repeat section, whose aggregations read answers from the parent repeat section by
 * column name and whose order field can be changed after construction.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Footer;
import com.cytario.prontoforms.form.AnswerProvider;

import java.util.List;

public class RepeatSectionFooterWrapper extends FooterWrapper<RepeatSectionWrapper> {
    public RepeatSectionFooterWrapper(RepeatSectionWrapper parent, Footer footer, int repetitionCount, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, footer, repetitionCount, answerOrigin);
    }

    @Override
    List<QuestionAnswer> getAggregationQuestionAnswers(String columnName) {
        return mParent.getQuestionAnswers(columnName);
    }

    public void setOrder(int order) {
        mOrder = order;
    }
}
