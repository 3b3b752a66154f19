/*
 * Copies a column value from the row selected in a lookup single select question into a target
 * question. The constructor registers that lookup question as the only dependency; each
 * answer-change event from it reads the selected row's column named by the header id and writes it
 * into the target with EXPERT origin. If the source is ignored or has no selected row, the target
 * is reset to its default instead.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.DataSourceRow;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.utils.NumberUtils;

/**
 * Sets the value of a question (target), based on the answer of another (dependency question)
 */
public class AdditionalAnswersExpert extends BaseQuestionExpert {
    /**
     * The column id read from the selected DataSourceRow.
     */
    private String mHeaderId;

    public AdditionalAnswersExpert(DataRecordWrapper drWrapper,
                                   QuestionWrapper target,
                                   QuestionWrapper dependency,
                                   String headerId) {
        super(drWrapper, target);
        mHeaderId = headerId;
        addQuestionDependency(dependency);
    }

    @Override
    protected QuestionWrapper getInitialSender() {
        // The constructor adds exactly one dependency, so this returns the lookup question.
        return getDependencies().iterator().next();
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        // Only events that changed the answer matter; other events leave the target alone.
        if (!event.isAnswerChanged()) {
            return;
        }

        QuestionWrapper sender = event.getQuestion();
        // The sender must use a LookupSingleSelectAnswerProvider; any other provider makes this
        // cast throw ClassCastException.
        LookupSingleSelectAnswerProvider ap = (LookupSingleSelectAnswerProvider) sender.getAnswerProvider();
        if (!ap.isMatchingRowLoaded()) {
            // the matching row is not loaded yet; leave the target unchanged
            return;
        }

        DataSourceRow selectedRow = ap.getSelectedRow();
        // A question marked answered but with no row loaded counts as unanswered here, so the
        // target is reset rather than set to a missing value.
        boolean answered = ap.isAnswered() && selectedRow != null;
        QuestionWrapper target = getQuestion();
        if (!sender.isIgnored() && answered) {
            // The value may be null when the row has no value for this header; the null is then
            // stored as the target's answer.
            String value = selectedRow.getValue(mHeaderId);
            if (value != null
                    && QuestionDataType.CURRENCY.isType(getQuestion())
                    && !QuestionType.isLookupSingleSelect(target.getType())) {
                // currency values are formatted unless the target is a lookup single select question
                value = NumberUtils.formatCurrencyNumber(value);
            }
            target.setAnswer(value, AnswerProvider.AnswerOrigin.EXPERT);
        } else {
            target.resetAnswer(AnswerProvider.AnswerOrigin.EXPERT);
        }
    }
}
