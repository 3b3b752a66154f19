/*
 * Keeps a question's answer equal to the joined text of its concatenation elements. The
 * constructor marks the question as controlled, builds one wrapper per element in definition
 * order, and subscribes once to each referenced question. On every answer change it rebuilds the
 * text, skipping elements whose question is ignored, and writes the result with EXPERT origin.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.ConcatenationElement;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Watches for changes to questions involved in a question's concatenation.
 */
public class ConcatenationQuestionExpert extends BaseQuestionExpert {
    private static final String QUESTION_ELEMENT_TYPE = "Question";

    /**
     * One wrapper per element, in definition order, so the output keeps the defined order.
     */
    private final ArrayList<ConcatenationElementWrapper> mConcatenationElements;
    public ConcatenationQuestionExpert(DataRecordWrapper pageWrapper, QuestionWrapper question)
            throws QuestionNotFoundException {
        super(pageWrapper, question);

        mConcatenationElements = new ArrayList<>();

        question.setIsControlled(true);
        final List<ConcatenationElement> concatenationElements = question.getControlConfiguration().getConcatenationElements();
        addQuestionElementDependencies(question, concatenationElements);
    }

    private void addQuestionElementDependencies(QuestionWrapper question,
                                                List<ConcatenationElement> elements)
            throws QuestionNotFoundException {
        HashMap<QuestionWrapper, Void> questions = new HashMap<>();
        for (ConcatenationElement element : elements) {
            if (StringUtil.equalsIgnoreCase(QUESTION_ELEMENT_TYPE, element.getElementType())) {
                QuestionWrapper elementQuestion = question.findQuestion(element
                        .getQuestionId());
                // Subscription happens once per question, but a question used twice still gets two
                // wrappers and appears twice in the text.
                if (!questions.containsKey(elementQuestion)) {
                    questions.put(elementQuestion, null);
                    elementQuestion.getAnswer();
                    addQuestionDependency(elementQuestion);
                }
                mConcatenationElements.add(new ConcatenationElementWrapper(elementQuestion, element.getDefaultText()));
            }else{
                // Non-question elements contribute their fixed text.
                mConcatenationElements.add(new ConcatenationElementWrapper(element.getText()));
            }
        }
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        if (!event.isAnswerChanged())
            return;

        StringBuilder concatenatedTextBuilder = new StringBuilder();

        for (ConcatenationElementWrapper element : mConcatenationElements) {
            // An ignored question adds nothing, not even its default text.
            if(element.getQuestion() != null && element.getQuestion().isIgnored()) continue;
            concatenatedTextBuilder.append(element.getText());
        }
        // A whitespace-only result is kept as an answer if the question uses BasicAnswerProvider,
        // because its setAnswer keeps blank text for concatenation questions.
        getQuestion().setAnswer(concatenatedTextBuilder.toString(), AnswerProvider.AnswerOrigin.EXPERT);
    }

}
