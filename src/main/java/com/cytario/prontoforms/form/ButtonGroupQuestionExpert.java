/*
 * Collapses or expands a collapsible question according to the option chosen in a button-group
 * question it watches: the collapsible is expanded only while the selected option allows comments.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.CollapsibleQuestionWrapper;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.formdefinitions.ButtonGroupOption;

public class ButtonGroupQuestionExpert extends BaseQuestionExpert {

    public ButtonGroupQuestionExpert(DataRecordWrapper dataRecordWrapper, CollapsibleQuestionWrapper question, QuestionWrapper initialSender) {
        super(dataRecordWrapper, question);
        // The initial sender is the only dependency registered, which is why getInitialSender can
        // take the first one.
        addQuestionDependency(initialSender);
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        if (!event.isAnswerChanged())
            return;

        final CollapsibleQuestionWrapper collapsible = (CollapsibleQuestionWrapper) getQuestion();
        // The sender's provider is cast to ButtonGroupAnswerProvider, so the watched question must
        // be a button group.
        ButtonGroupAnswerProvider answerProvider = (ButtonGroupAnswerProvider) event.getQuestion().getAnswerProvider();
        ButtonGroupOption currentOption = answerProvider.getSelectedOption();

        // No selection also collapses the question.
        collapsible.setCollapsed(currentOption == null || !currentOption.getAllowComments());
    }

    @Override
    protected QuestionWrapper getInitialSender() {
        return getDependencies().iterator().next();
    }
}
