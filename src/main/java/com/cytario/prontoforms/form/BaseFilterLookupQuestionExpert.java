/*
 * Base expert for lookup questions whose filters take their values from other questions' answers.
 * The constructor maps each question-type filter to the question it reads and registers each such
 * question once as a dependency. On an answer-change event, every mapped filter whose current
 * answer is not already applied is recorded on the lookup question and then handed to the
 * subclass's applyFilter. filterMatches gives subclasses a shared rule for comparing a value with
 * a filter's expected answer.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.LookupMetadata;
import com.cytario.forms.LookupMetadata.FilterMatchType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Filter;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFilterLookupQuestionExpert extends BaseQuestionExpert {
    /**
     * Taken from the question's answer provider, which the constructor casts to
     * LookupAnswerProvider.
     */
    final LookupMetadata mLookupMetadata;

    private Map<Filter, QuestionWrapper> mFilterQuestionMap = new HashMap<>();

    BaseFilterLookupQuestionExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper questionWrapper) throws QuestionNotFoundException {
        super(dataRecordWrapper, questionWrapper);
        mLookupMetadata = ((LookupAnswerProvider) questionWrapper.getAnswerProvider()).getLookupMetadata();
        for (Filter filter : mLookupMetadata.getFilters()) {
            if (mLookupMetadata.isFilterTypeQuestion(filter)) {
                String filterQuestionId = filter.getQuestionId();
                QuestionWrapper filterQuestion = questionWrapper.findQuestion(filterQuestionId);
                // Several filters may read the same question; the dependency is registered only
                // for the first of them.
                if (!mFilterQuestionMap.containsValue(filterQuestion)) {
                    addQuestionDependency(filterQuestion);
                }
                mFilterQuestionMap.put(filter, filterQuestion);
            }
        }
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        if (!event.isAnswerChanged()) {
            return;
        }
        QuestionWrapper lookupQuestion = getQuestion();
        for (Map.Entry<Filter, QuestionWrapper> filterEntry : mFilterQuestionMap.entrySet()) {
            Filter filter = filterEntry.getKey();
            QuestionWrapper filterQuestion = filterEntry.getValue();
            String expectedAnswer = filterQuestion.getAnswer();
            // Filters already applied with the same answer are skipped, so unrelated answer
            // changes cause no rework.
            if (!lookupQuestion.isFilterApplied(filter, expectedAnswer)) {
                lookupQuestion.applyFilter(filter, expectedAnswer);
                applyFilter(event, filter, expectedAnswer);
            }
        }
    }

    /**
     * Case-insensitive filters lower-case both sides first, e.g. value "Apple" with expected "ap"
     * and STARTS_WITH gives true. Unknown match types fall back to contains. Both arguments must
     * be non-null except in the case-sensitive EQUALS branch, where two nulls match.
     */
    boolean filterMatches(String value, String expectedAnswer, Filter filter) {
        if (filter.getCaseInsensitive()) {
            value = value.toLowerCase();
            expectedAnswer = expectedAnswer.toLowerCase();
        }
        FilterMatchType matchType = FilterMatchType.fromValue(filter.getMatch());
        if (matchType == FilterMatchType.STARTS_WITH) {
            return value.startsWith(expectedAnswer);
        } else if (matchType == FilterMatchType.ENDS_WITH) {
            return value.endsWith(expectedAnswer);
        } else if (matchType == FilterMatchType.EQUALS) {
            return value == null ? expectedAnswer == null : value.equals(expectedAnswer);
        }
        return value.contains(expectedAnswer);
    }

    /**
     * Called after the filter has been recorded on the lookup question; subclasses act on the new
     * expected answer.
     */
    abstract void applyFilter(QuestionEvent event, Filter filter, String expectedAnswer);

    @Override
    protected int order() {
        return -1;
    }
}
