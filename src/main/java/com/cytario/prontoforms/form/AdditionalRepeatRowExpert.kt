/*
 * Fills a repeat section with one row per data source record that matches a lookup question's
 * filters, and copies chosen column values from each record into questions of its new row. The
 * constructor registers the lookup question, and every question that feeds a question-type filter,
 * as dependencies, then applies their current answers as filters. onQuestionEvent reacts to answer
 * changes. A change to a filter question reapplies that filter. A finished lookup selection or a
 * changed filter rebuilds the rows through replaceRows, or clears them through removeAllRows when
 * the lookup has no answer.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.DataSourceRow
import com.cytario.forms.FormLoadException
import com.cytario.forms.LookupMetadata
import com.cytario.forms.PagesContainer
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.RepeatSectionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.QuestionNotFoundException
import com.cytario.prontoforms.api.models.formdefinitions.AdditionalRepeatRow
import com.cytario.prontoforms.api.models.formdefinitions.Filter
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.common.utils.LogUtils

import java.util.Date

import org.slf4j.event.Level

class AdditionalRepeatRowExpert @Throws(FormLoadException::class) constructor(
        dataRecordWrapper: DataRecordWrapper?,
        repeatSectionWrapper: RepeatSectionWrapper?,
        private val lookupQuestion: QuestionWrapper,
        private val repeatRow: AdditionalRepeatRow
) : BaseSectionExpert<RepeatSectionWrapper>(dataRecordWrapper, repeatSectionWrapper) {

    /**
     * Links each question-type filter to the question whose answer supplies its value; several
     * filters may share one question.
     */
    private val repeatFilterQuestionMap: MutableMap<Filter, QuestionWrapper> = HashMap()

    init {
        //Make sure the expert is notified when the question gets a new answer
        addQuestionDependency(lookupQuestion)
        // The lookup question must use a LookupAnswerProvider, or this cast throws
        // ClassCastException.
        val lookupSingleSelectAnswerProvider = lookupQuestion.answerProvider as LookupAnswerProvider
        val lookupMetadata = lookupSingleSelectAnswerProvider.lookupMetadata
        //Check the question filters for the fields being used as filters
        for (filter in repeatRow.filters) {
            // Only filters taking their value from another question are tracked here; other
            // filters are skipped.
            if (lookupMetadata.isFilterTypeQuestion(filter)) {
                //Find that question
                val filterQuestion: QuestionWrapper
                try {
                    filterQuestion = lookupQuestion.findQuestion(filter.questionId)
                } catch (e: QuestionNotFoundException) {
                    // A filter question that cannot be found makes the form fail to load, reported
                    // with the lookup question's label.
                    throw FormLoadException(null, e, lookupQuestion.label)
                }
                // A question feeding more than one filter is registered as a dependency only once.
                if (!repeatFilterQuestionMap.containsValue(filterQuestion)) {
                    addQuestionDependency(filterQuestion)
                }
                repeatFilterQuestionMap[filter] = filterQuestion
                //Set the initial value of filter
                lookupQuestion.applyFilter(filter, filterQuestion.answer)
            }
        }
    }

    override fun onQuestionEvent(event: QuestionEvent) {
        //Only react when the answer changes
        if (!event.isAnswerChanged) {
            return
        }

        val repeatSectionWrapper = targetWrapper
        val changedQuestion = event.question
        val lookupAnswerProvider = lookupQuestion.answerProvider as LookupSingleSelectAnswerProvider
        val lookupMetadata = lookupAnswerProvider.lookupMetadata
        var filterChanged = false
        // Answer-changed events must carry a question; a null one throws here.
        val newValue = changedQuestion!!.answer
        outer@
        // Every filter bound to the changed question is checked. A filter is reapplied only when
        // its current text differs from the new answer, so re-entering the same answer does not
        // trigger a rebuild.
        for (filter in repeatFilterQuestionMap.keys) {
            if (repeatFilterQuestionMap[filter] === changedQuestion) {
                val value = lookupMetadata.getFilterText(filter)
                if (value != newValue) {
                    lookupQuestion.applyFilter(filter, newValue)
                    filterChanged = true
                }
                continue@outer
            }
        }
        // A lookup change whose matching row has not loaded yet does nothing; the later event
        // after loading does the work.
        if (changedQuestion === lookupQuestion) {
            //Only handle this change if the SelectRow operation has finished, which puts the row data from the datasource to the answer provider
            if (lookupAnswerProvider.isMatchingRowLoaded) {
                //If there is an answer, create repeat rows
                if (lookupAnswerProvider.isAnswered && !lookupQuestion.isIgnored) {
                    replaceRows(lookupMetadata, repeatRow, repeatSectionWrapper!!)
                } else {
                    //If there is no answer, remove all repeat rows
                    removeAllRows()
                }
            }
        } else if (filterChanged) {
            //Change was caused by one of the repeat section filters and therefore the selected row must be ignored, ie. the repeat rows must be recreated
            if (event.isDataRecordLoading) {
                // Rows that come with a data record being loaded are kept instead of being rebuilt
                // from the data source.
                return
            }
            // Unlike the lookup branch, this one does not consult whether the lookup question is
            // ignored, only whether it has an answer.
            if (lookupAnswerProvider.isAnswered) {
                replaceRows(lookupMetadata, repeatRow, repeatSectionWrapper!!)
            } else {
                removeAllRows()
            }
        }
    }

    override fun getInitialSender(): QuestionWrapper {
        return lookupQuestion
    }

    private fun replaceRows(lookupMetadata: LookupMetadata, repeatRow: AdditionalRepeatRow, targetWrapper: RepeatSectionWrapper) {
        val dataSourceHelper = ApplicationStore.getInstance().getDataSourceOpenHelper(repeatRow.sourceId)
        // The query runs outside the try, so an exception from it reaches the caller while the
        // existing rows are still in place.
        val rows: List<DataSourceRow> = dataSourceHelper.queryRowsByFilters(lookupMetadata, repeatRow.filters)
        try {
            if (targetWrapper.rows.isNotEmpty()) {
                LogUtils.log(this::class.java, Level.INFO, "Deleting ${targetWrapper.rows.size} rows")
                //Remove existing rows
                targetWrapper.removeAllRows()
            }
            //Create new ones
            LogUtils.log(this::class.java, Level.INFO, "Adding ${rows.size} new rows")
            // For example, three matching records and two additional answers give three new rows,
            // each with up to two questions filled.
            for (dataSourceRow in rows) {
                //Create repeat section data record
                val repeatSectionDataRecordWrapper: PagesContainer<*> = targetWrapper.addNewRow(
                        true,
                        true,
                        LangUtils.generateUniqueId(),
                        AnswerProvider.AnswerOrigin.EXPERT)
                for (additionalAnswer in repeatRow.additionalAnswers) {
                    //Find the question to be filled
                    for(pageWrapper in repeatSectionDataRecordWrapper.pages){
                        // Each additional answer fills the first page that has a question with
                        // that id, then stops searching; an id found on no page is skipped.
                        val questionToFill = pageWrapper.getQuestion(additionalAnswer.questionToFillId)
                        if(questionToFill!=null){
                            //Use the values of the datasource row
                            if(questionToFill.answerProvider is LookupSingleSelectAnswerProvider){
                                (questionToFill.answerProvider as LookupSingleSelectAnswerProvider).setSelectedRow(dataSourceRow, null)
                            }
                            LogUtils.log(this::class.java, Level.INFO, "Setting additional answer")
                            // The answer is the record's value in the configured column, and a
                            // null header id throws here. A lookup target first receives the whole
                            // record as its selected row.
                            questionToFill.setAnswer(dataSourceRow.getValue(additionalAnswer.headerToUseId!!), null)
                            //Mark the page as viewed
                            pageWrapper.setViewed(true, Date())
                            break
                        }
                    }
                }
            }
        } catch (ex: FormLoadException) {
            // Failures are logged, not rethrown, so rows added before the failure stay in the
            // section.
            LogUtils.log(this::class.java, Level.ERROR, "Exception while creating repeat rows", ex)
        } catch (ex: QuestionNotFoundException) {
            LogUtils.log(this::class.java, Level.ERROR, "Exception while creating repeat rows", ex)
        }
    }

    private fun removeAllRows() {
        val targetWrapper = targetWrapper
        // Nothing happens when the section is already empty; the target wrapper must be set.
        if (targetWrapper!!.rows.isNotEmpty()) {
            LogUtils.log(this::class.java, Level.INFO, "Deleting ${targetWrapper.rows.size} rows")
            targetWrapper.removeAllRows()
        }
    }
}
