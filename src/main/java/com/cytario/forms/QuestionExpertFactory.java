/*
 * Builds and wires the experts that keep one form question's answer and related state up to date
 * when the questions it depends on change. createQuestionExpert either records a file-based
 * question as an attachment or picks one type-specific expert, then adds further experts for
 * router mappings, page skips, recap, validation exceptions and comments. Every expert passes
 * through addExpertDependency, which registers it on each question it listens to and on its target
 * wrapper, and may queue an initial event on the ExpertExecutor. Recap and exception questions
 * share state in the PagesContainer, and a recap expert is built with the container's exception
 * questions as they stand at that moment. A QuestionNotFoundException raised while wiring is
 * rethrown as a FormLoadException carrying the question's label.
 */
package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.AdditionalAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.AdditionalRepeatRow;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.Mapping;
import com.cytario.prontoforms.api.models.formdefinitions.RegexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.XpathMapping;
import com.cytario.prontoforms.form.AdditionalAnswersExpert;
import com.cytario.prontoforms.form.AdditionalRepeatRowExpert;
import com.cytario.prontoforms.form.BaseQuestionExpert;
import com.cytario.prontoforms.form.ButtonGroupQuestionExpert;
import com.cytario.prontoforms.form.CalculationQuestionExpert;
import com.cytario.prontoforms.form.ConcatenationQuestionExpert;
import com.cytario.prontoforms.form.DurationQuestionExpert;
import com.cytario.prontoforms.form.DurationTimestampQuestionExpert;
import com.cytario.prontoforms.form.ExpertExecutor;
import com.cytario.prontoforms.form.FilterLookupMultiSelectQuestionExpert;
import com.cytario.prontoforms.form.FilterLookupQuestionExpert;
import com.cytario.prontoforms.form.FormExpert;
import com.cytario.prontoforms.form.IndexMappingQuestionExpert;
import com.cytario.prontoforms.form.LookupAnswerProvider;
import com.cytario.prontoforms.form.NumericIdentifierQuestionExpert;
import com.cytario.prontoforms.form.PageSkipQuestionExpert;
import com.cytario.prontoforms.form.QuestionCommentExpert;
import com.cytario.prontoforms.form.RecapQuestionExpert;
import com.cytario.prontoforms.form.RegexMappingQuestionExpert;
import com.cytario.prontoforms.form.RouterQuestionExpert;
import com.cytario.prontoforms.form.ValidationExceptionExpert;
import com.cytario.prontoforms.form.XpathMappingQuestionExpert;

public class QuestionExpertFactory {
    /**
     * Creates all the experts required to handle the populating and updating of the given question
     */
    public static void createQuestionExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper questionWrapper, ExpertExecutor expertExecutor, boolean enqueue) throws FormLoadException {

        try {
            // Stays null for file-based questions and for types with no dedicated expert, and no
            // type expert is registered in that case.
            BaseQuestionExpert questionExpert = null;
            // File-based types (camera, file upload, signature, audio, sketchpad) get no type
            // expert; they are only recorded on the data record as attachment questions.
            if (QuestionType.isFileBased(questionWrapper.getType())) {
                dataRecordWrapper.addAttachmentQuestion(questionWrapper);
            } else {
                // The caller's enqueue flag is passed through so that any extra experts created
                // for lookups follow the same rule.
                questionExpert = createQuestionTypeExpert(dataRecordWrapper, questionWrapper, expertExecutor, enqueue);
                if (questionExpert != null) {
                    addExpertDependency(questionExpert, expertExecutor, enqueue);
                }
            }

            //We create a separate RouterQuestionExpert and add to the subjects from which it needs to listen and the subject to which it reacts.
            if (QuestionDataType.ROUTER.isType(questionWrapper)) {
                FormExpert routerExpert = createRouterQuestionExpert(dataRecordWrapper, questionWrapper);
                // Passing false means the router expert is only registered to listen and is not
                // queued with an initial event here.
                addExpertDependency(routerExpert, expertExecutor, false);
            }

            if (questionWrapper.containsPageSkip()) {
                // Also registered without an initial event, for the same reason as the router
                // expert.
                FormExpert pageSkipQuestionExpert = new PageSkipQuestionExpert(dataRecordWrapper, questionWrapper);
                addExpertDependency(pageSkipQuestionExpert, expertExecutor, false);
            }

            PagesContainer pagesContainer = questionWrapper.getPagesContainer();
            if (QuestionType.RECAP.isType(questionWrapper.getType())) {
                //we have special information to keep track of having a RecapQuestionExpert that listens to exception
                //questions
                RecapQuestionExpert recapQuestionExpert = new RecapQuestionExpert(dataRecordWrapper, questionWrapper, pagesContainer.getExceptionQuestions());
                // Registered before being stored in the container, so it already listens to the
                // exception questions it was handed.
                addExpertDependency(recapQuestionExpert, expertExecutor, enqueue);
                pagesContainer.addRecapQuestionExpert(recapQuestionExpert);
            }

            // Only questions that define at least one exception get a validation expert; a null
            // list and an empty list both skip this block.
            if ((questionWrapper.getQuestion().getExceptions() != null) && !questionWrapper.getQuestion().getExceptions().isEmpty()) {
                ValidationExceptionExpert validationExceptionExpert = new ValidationExceptionExpert(dataRecordWrapper, questionWrapper);
                addExpertDependency(validationExceptionExpert, expertExecutor, enqueue);
                // The question is recorded both as an exception question and as a recap
                // dependency, which is the container state later recap experts are built from.
                pagesContainer.addExceptionQuestion(questionWrapper);
                pagesContainer.addRecapDependencyQuestions(questionWrapper);
            }
            if (questionWrapper.hasComment()) {
                FormExpert questionCommentExpert = new QuestionCommentExpert(dataRecordWrapper, questionWrapper);
                addExpertDependency(questionCommentExpert, expertExecutor, enqueue);
            }

        } catch (QuestionNotFoundException e) {
            // The message is null here; the label and the original exception carry the detail.
            throw new FormLoadException(null, e, questionWrapper.getLabel());
        }
    }

    /**
     * Registration runs in a fixed order: the expert is added to each dependency's listeners, then
     * to its target wrapper, and only then may an initial event be queued. For example, a
     * FilterLookupQuestionExpert is queued even when enqueue is false, while a
     * PageSkipQuestionExpert with enqueue false is not.
     */
    private static void addExpertDependency(FormExpert<? extends AbstractWrapper> formExpert, ExpertExecutor expertExecutor, boolean enqueue) {
        //Questions that this expert needs to listen for updates on
        for (QuestionWrapper dependency : formExpert.getDependencies()) {
            dependency.addExpertDependency(formExpert);
        }

        // The target is whatever wrapper the expert writes to; for an AdditionalRepeatRowExpert
        // that is a repeat section rather than a question.
        formExpert.getTargetWrapper().addExpert(formExpert);

        //Button group and lookup experts always get an initial event, the others only when requested.
        if (enqueue
                || formExpert instanceof ButtonGroupQuestionExpert
                || formExpert instanceof FilterLookupQuestionExpert
                || formExpert instanceof FilterLookupMultiSelectQuestionExpert) {
            expertExecutor.enqueueExpert(formExpert, formExpert.buildInitialEvent());
        }
    }

    /**
     * Walks an if/else chain on the type string, so only the first matching branch builds an
     * expert, and types not listed here return null. For single-select lookups it also builds and
     * registers the answer-pushing experts itself; those are not returned, only the
     * FilterLookupQuestionExpert is.
     */
    private static BaseQuestionExpert createQuestionTypeExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper questionWrapper,
                                                               ExpertExecutor expertExecutor, boolean enqueueInitialEvent) throws QuestionNotFoundException, FormLoadException {
        BaseQuestionExpert expert = null;
        if (QuestionType.CALCULATION.isType(questionWrapper.getType())) {
            expert = new CalculationQuestionExpert(dataRecordWrapper, questionWrapper);
        } else if (QuestionType.DURATION_CALCULATION.isType(questionWrapper.getType())) {
            expert = new DurationQuestionExpert(dataRecordWrapper, questionWrapper);
        } else if (QuestionType.DURATION_TIMESTAMP.isType(questionWrapper.getType())) {
            expert = new DurationTimestampQuestionExpert(dataRecordWrapper, questionWrapper);
        } else if (QuestionType.CONCATENATION.isType(questionWrapper.getType())) {
            expert = new ConcatenationQuestionExpert(dataRecordWrapper, questionWrapper);
        } else if (QuestionType.BUTTONGROUP.isType(questionWrapper.getType())) {
            // A button group is paired with the question that follows it; if that is not a
            // CollapsibleQuestionWrapper, no expert is created and null is returned.
            QuestionWrapper collapsibleQuestionWrapper = questionWrapper.getNextQuestion(questionWrapper);
            if (collapsibleQuestionWrapper instanceof CollapsibleQuestionWrapper) {
                expert = new ButtonGroupQuestionExpert(dataRecordWrapper, (CollapsibleQuestionWrapper) collapsibleQuestionWrapper, questionWrapper);
            }
        } else if (QuestionType.NUMERICIDENTIFIER.isType(questionWrapper.getType())) {
            expert = new NumericIdentifierQuestionExpert(dataRecordWrapper, questionWrapper);
        } else if (QuestionType.isLookupSingleSelect(questionWrapper.getType())) {
            expert = new FilterLookupQuestionExpert(dataRecordWrapper, questionWrapper);

            // The cast requires a lookup single-select question's answer provider to be a
            // LookupAnswerProvider; any other provider makes it fail with a ClassCastException.
            LookupMetadata lookupMetadata = ((LookupAnswerProvider) questionWrapper.getAnswerProvider()).getLookupMetadata();
            if (lookupMetadata.pushesAnswers()) {
                for (AdditionalAnswer additionalAnswer : lookupMetadata.getAdditionalAnswers()) {
                    // The question to fill is resolved by id from this lookup question.
                    QuestionWrapper target = questionWrapper.findQuestion(additionalAnswer.getQuestionToFillId());

                    // One expert per additional answer, each with this lookup question as its
                    // source and writing into the resolved target using the given header id.
                    FormExpert additionalAnswerExpert = new AdditionalAnswersExpert(dataRecordWrapper, target, questionWrapper, additionalAnswer.getHeaderToUseId());
                    addExpertDependency(additionalAnswerExpert, expertExecutor, enqueueInitialEvent);
                }
            }

            if (lookupMetadata.pushesIntoRepeat()) {
                for (AdditionalRepeatRow additionalRepeatRow : lookupMetadata.getAdditionalRepeatRows()) {
                    // The repeat section to fill is resolved by id through the pages container,
                    // and one row expert is made per configured repeat row.
                    RepeatSectionWrapper repeatSection = questionWrapper.getPagesContainer().getRepeatSection(additionalRepeatRow.getSectionToFillId());
                    FormExpert additionalRepeatRowExpert = new AdditionalRepeatRowExpert(dataRecordWrapper, repeatSection, questionWrapper, additionalRepeatRow);
                    addExpertDependency(additionalRepeatRowExpert, expertExecutor, enqueueInitialEvent);
                }
            }

        } else if (QuestionType.isLookupMultiSelect(questionWrapper.getType())) {
            // Multi-select lookups get their filter expert only; no additional answers or repeat
            // rows are wired for them here.
            expert = new FilterLookupMultiSelectQuestionExpert(dataRecordWrapper, questionWrapper);
        }
        return expert;
    }

    /**
     * The mapping's input data string picks the router implementation and must match exactly, with
     * case: "Regex" yields a RegexMappingQuestionExpert, while "regex" falls through to the error.
     * Each cast assumes the mapping object is the subclass that matches its input data.
     */
    private static RouterQuestionExpert createRouterQuestionExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper questionWrapper) throws FormLoadException, QuestionNotFoundException {
        Mapping mapping = questionWrapper.getDataConfiguration().getMapping();
        if (mapping == null) {
            // A router question without a mapping cannot be loaded, so loading fails early with
            // the question's label.
            throw new FormLoadException(String.format("No router mapping in question '%s'", questionWrapper.getLabel()));
        }

        if ("Index".equals(mapping.getInputData())) {
            return new IndexMappingQuestionExpert(dataRecordWrapper, questionWrapper, (IndexMapping) mapping);
        }

        if ("Regex".equals(mapping.getInputData())) {
            return new RegexMappingQuestionExpert(dataRecordWrapper, questionWrapper, (RegexMapping) mapping);
        }

        if ("XmlXpath".equals(mapping.getInputData())) {
            return new XpathMappingQuestionExpert(dataRecordWrapper, questionWrapper, (XpathMapping) mapping);
        }

        // Reached for any input data other than the three accepted strings, including null.
        throw new FormLoadException(String.format("Invalid router mapping type '%s' in question '%s'", mapping.getInputData(), questionWrapper.getLabel()));
    }
}
