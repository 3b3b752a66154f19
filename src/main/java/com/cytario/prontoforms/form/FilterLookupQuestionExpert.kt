/*
 * Tests the single-select lookup question's current row against a lookup filter, and clears the
 * answer when the row no longer fits. applyFilter reads the filter column from the selected row
 * and checks it against the filter text. A failing row clears the answer straight away. A passing
 * row is then queried again in its data source through LookupLoadRowTask, and the answer is
 * cleared if the query returns nothing.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.DataSourceRow
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.QuestionNotFoundException
import com.cytario.prontoforms.api.models.formdefinitions.Filter
import com.cytario.prontoforms.common.utils.LangUtils
import java.lang.ref.WeakReference

class FilterLookupQuestionExpert @Throws(QuestionNotFoundException::class) constructor(
        dataRecordWrapper: DataRecordWrapper?,
        question: QuestionWrapper?
) : BaseFilterLookupQuestionExpert(dataRecordWrapper, question) {

    /**
     * The cast runs on every access, so a provider of any other type throws ClassCastException
     * here.
     */
    private val provider: LookupSingleSelectAnswerProvider
        get() = question.answerProvider as LookupSingleSelectAnswerProvider

    override fun applyFilter(event: QuestionEvent, filter: Filter, filterText: String?) {
        // With no selected row there is nothing to test, and the answer is left as it is.
        val selectedRow = provider.selectedRow ?: return

        val value = selectedRow.getValue(mLookupMetadata.getFilterColumnIndex(filter))
        // A row passes when its filter-column value is null, when the filter text is empty, or
        // when filterMatches accepts it. For example, an empty filterText keeps any selected row.
        val pass = value == null || LangUtils.isEmpty(filterText) || filterMatches(value, filterText, filter)

        if (!pass) {
            question.setAnswer(null, AnswerProvider.AnswerOrigin.EXPERT)
        } else {
            // Even a row that passes the filter is still checked against the data source.
            clearIfNotExist(question, provider.selectedRow)
        }
    }

    private fun clearIfNotExist(question: QuestionWrapper, row: DataSourceRow?) {
        LookupLoadRowTask(question).executeOnUI(row)
    }

    private class LookupLoadRowTask(question: QuestionWrapper) {

        /**
         * The metadata is read once, when the task is built. The cast requires a
         * LookupAnswerProvider.
         */
        private val metadata = (question.answerProvider as LookupAnswerProvider).lookupMetadata
        private val dataSource: String
        private val questionReference: WeakReference<QuestionWrapper>

        init {
            this.dataSource = metadata.dataSourceId
            // Because the question is held weakly, the task does not keep it reachable. If the
            // question is collected before the query finishes, no answer is cleared.
            this.questionReference = WeakReference(question)
        }

        // Clears the answer when the row is no longer present in the data source.
        fun executeOnUI(row: DataSourceRow?) {
            val result = ApplicationStore.getInstance().getDataSourceOpenHelper(dataSource).queryDataSourceRows(metadata, listOf(row))

            val question = questionReference.get()
            // firstOrNull also yields null when the first result element is itself null.
            if (question != null && result.firstOrNull() == null) {
                question.setAnswer(null, AnswerProvider.AnswerOrigin.EXPERT)
            }
        }
    }
}
