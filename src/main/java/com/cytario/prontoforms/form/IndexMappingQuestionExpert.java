package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMappingItem;
import com.cytario.prontoforms.common.utils.LangUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes index ranges of the question's answer (or static values) to the mapped target questions.
 *
 */
public class IndexMappingQuestionExpert extends RouterQuestionExpert<IndexMapping> {

    public IndexMappingQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question, IndexMapping mapping)
                                                            throws QuestionNotFoundException, FormLoadException {
        super(dataRecord, question, mapping);

        // Every item needs a question id and must be static or have start and end indexes with end
        // at least start; otherwise the form fails to load.
        for (IndexMappingItem mappingItem: mapping.getMappings()) {
            if (LangUtils.isEmpty(mappingItem.getQuestionId()) ||
                    !(QuestionWrapper.isStaticMappingItem(mappingItem) ||
                            mappingItem.getStartIndex() != null &&
                            mappingItem.getEndIndex() != null &&
                            mappingItem.getEndIndex() >= mappingItem.getStartIndex())) {

                throw new FormLoadException(String.format("Invalid index mapping item in question '%s'", question.getLabel()));
            }

            onReferenceQuestion(mappingItem.getQuestionId());
        }
    }

    /**
     * Maps each target question to the substring of the answer between the item's start and end index (inclusive),
     * or to the item's static value. Returns an empty map if the answer is too short for any item.
     */
    @Override
    protected Map<String, String> extractAnswers() {
        Map<String, String> targetsAnswers = new HashMap<>();
        String answer = readQuestionAnswer();

        List<IndexMappingItem> mappings = mMapping.getMappings();
        if (mappings == null) return targetsAnswers;

        String targetAnswerValue;
        for (IndexMappingItem mappingItem: mappings) {

            if (QuestionWrapper.isStaticMappingItem(mappingItem)) {
                targetAnswerValue = mappingItem.getValue();
            } else {
                // If one indexed item does not fit, all results are dropped, static values
                // included, so targets get no partial answers. The end index is inclusive, so with
                // end 4 the answer needs at least 5 characters.
                if (LangUtils.isEmpty(answer) || answer.length() <= mappingItem.getEndIndex()) {
                    targetsAnswers.clear();
                    break;
                }
                targetAnswerValue = answer.substring(mappingItem.getStartIndex(), mappingItem.getEndIndex() + 1);
            }
            targetsAnswers.put(mappingItem.getQuestionId(), targetAnswerValue);
        }

        return targetsAnswers;
    }
}
