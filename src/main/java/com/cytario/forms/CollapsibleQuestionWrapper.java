/*
 * Question wrapper with a collapsed flag. Changing the flag fires a question event unless the
 * question is ignored. When an answer is written in UPLOAD or INCOMPLETE format, a collapsed
 * question gets a view state marked hidden. When an answer is loaded, a stored hidden flag is
 * cleared on that answer before the base class loads it.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;

public class CollapsibleQuestionWrapper extends QuestionWrapper {

    private boolean mCollapsed;

    public CollapsibleQuestionWrapper(AbstractWrapper parent, QuestionItem item, int order, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, item, order, answerOrigin);
    }

    /**
     * Whether this question is collapsed.
     *
     * @return true if it is currently collapsed, otherwise false
     */
    public boolean isCollapsed() {
        return mCollapsed;
    }

    /**
     * Sets whether this question is collapsed.
     *
     * @param collapsed true to collapse it, false to expand it
     */
    public void setCollapsed(boolean collapsed) {
        // Only a real change does anything; the flag still changes for an ignored question, but no
        // event is sent.
        if (mCollapsed != collapsed) {
            mCollapsed = collapsed;
            if (isIgnored()) {
                return;
            }
            // The event marks both a general attribute change and a collapsed change, with the
            // data-record loading state taken from the parent.
            notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading()).setAttributeChanged(true)
                    .setCollapsedChanged(true).build(), null);
        }
    }

    @Override
    QuestionAnswer createDataRecordAnswer(DataRecordMetadata.DataRecordFormat currentFormat) {
        QuestionAnswer answer = super.createDataRecordAnswer(currentFormat);
        // Collapsed only applies to upload / incomplete.
        if ((currentFormat == DataRecordMetadata.DataRecordFormat.UPLOAD
                || currentFormat == DataRecordMetadata.DataRecordFormat.INCOMPLETE) && isCollapsed()) {
            QuestionAnswer.ViewState viewState = answer.getViewState();
            // Adds a view state when the base answer has none, so hidden can be set.
            if (viewState == null) {
                viewState = new QuestionAnswer.ViewState();
                answer.setViewState(viewState);
            }
            viewState.setHidden(true);
        }
        return answer;
    }

    @Override
    public void loadAnswer(QuestionAnswer answer) throws FormLoadException {
        // Changes the passed answer object itself, so callers holding it see hidden set to false
        // afterward.
        if (answer.getViewState() != null && answer.getViewState().getHidden()) {
            // Clear the stored hidden state before loading the answer.
            answer.getViewState().setHidden(false);
        }
        super.loadAnswer(answer);
    }

    @Override
    public String toString() {
        return String.format("[CollapsibleQuestionWrapper: %s, order: %s]", getQuestionText(), mOrder);
    }
}
