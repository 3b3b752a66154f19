/*
 * Keeps a single-select lookup question's answer in step with one row of a data source. Setting an
 * answer either accepts it when the held row already matches or queries the data source for a
 * matching row, and that row then fixes the stored answer and, in full-row mode, the cells sent as
 * metadata. Queries run on the IO dispatcher with results delivered on the main thread, except
 * while the data record or inter-app parameters load or for expert answers, when they run on the
 * caller's thread. A request counter lets only the latest lookup apply. The held row is saved in
 * the answer's device-side state and restored from it.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.DataSourceRow
import com.cytario.forms.FormLoadException
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata
import com.cytario.prontoforms.api.models.datarecords.AnswersMetadataRowCell
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer
import com.cytario.prontoforms.common.utils.LangUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The superclass call asserts the question is non-null, so a null question throws at construction.
 */
class LookupSingleSelectAnswerProvider(question: QuestionWrapper?) : LookupAnswerProvider(question!!) {

    /**
     * Row backing the current answer; a null row goes with a null answer.
     */
    var selectedRow: DataSourceRow? = null
        private set
    /**
     * Display text read from saved metadata; it is added to lookups as a second search column and
     * is the display fallback for placeholder rows.
     */
    private var displayValue: String? = null

    /**
     * A null answer is not empty here; only a non-null empty string is.
     */
    val isAnswerEmpty: Boolean
        get() = answer != null && answer!!.isEmpty()

    /**
     * An empty string still counts as answered.
     */
    override fun isAnswered(): Boolean = answer != null

    val isMatchingRowLoaded: Boolean
        get() = isMatchingRowLoaded(answer)
    /**
     * Cells submitted in full-row mode; setSelectedRow changes it only through a MutableList cast,
     * and loadMetadata may replace it with the list read from metadata.
     */
    private var answersMetadataRow: List<AnswersMetadataRowCell> = mutableListOf()
    /**
     * Incremented on each accepted setAnswer; a lookup callback whose captured value differs is
     * stale and returns. Example: answers "A" then "B" both need lookups, so the "A" callback
     * holds 1 while the counter is 2.
     */
    private var answerRequest = 0

    override fun setAnswer(answer: String?, answerOrigin: AnswerOrigin?) {
        // Answers that isNewAnswer rejects leave everything unchanged, including the counter.
        if (!isNewAnswer(answer, answerOrigin)) return
        // Incremented before branching so that even the paths without a lookup invalidate pending
        // callbacks.
        val request = ++answerRequest

        // A null answer clears the row; an empty one does too, except from a data record, where it
        // goes on to a lookup.
        if (answer == null
            || LangUtils.isEmpty(answer) && answerOrigin != AnswerOrigin.DATA_RECORD
        ) {
            setSelectedRow(null, answerOrigin)
        } else {
            // No query when the held row already has this value in its answer column.
            if (isMatchingRowLoaded(answer)) {
                mAnswer = answer
                updateLastModified(answerOrigin)
                notifyAnswerChanged(answerOrigin)

            } else {
                // The saved display value is left out of the search for inter-app answers.
                loadRow(
                    answer,
                    if (answerOrigin != AnswerOrigin.INTER_APP) displayValue else null,
                    answerOrigin
                ) { selectedRow ->
                    if (request != answerRequest) return@loadRow
                    // A data-record value with no matching row still gets a placeholder row so it
                    // is kept. Example: answer "42" with no display value gives the answer and
                    // display columns both "42".
                    if (selectedRow == null && answerOrigin == AnswerOrigin.DATA_RECORD) {
                        val rowBuilder = DataSourceRow()
                        rowBuilder.put("C" + lookupMetadata.answerColumnIndex, answer)
                        rowBuilder.put(
                            "C" + lookupMetadata.displayColumnIndex,
                            (if (!LangUtils.isEmpty(displayValue)) displayValue else answer)!!
                        )

                        setSelectedRow(rowBuilder, answerOrigin)

                    } else {
                        // A null result here clears the answer.
                        setSelectedRow(selectedRow, answerOrigin)
                    }
                }
            }
        }
    }

    @Throws(FormLoadException::class)
    override fun fromQuestionAnswer(questionAnswer: QuestionAnswer) {
        val deviceSideState = questionAnswer.deviceSideState
        if (deviceSideState != null) {
            val android = deviceSideState.android
            if (android != null && android.row != null) {
                // The embedded row is set before the base class reads the rest of the answer.
                selectedRow = DataSourceRow(android.row!!)

                if (question.dataRecordWrapper.dataRecordFormat == DataRecordMetadata.DataRecordFormat.DRAFT) {
                    // In a draft, reload the embedded row to restore its id
                    // and column headers:
                    loadRow(
                        selectedRow!!,
                        AnswerOrigin.DATA_RECORD
                    ) { modifiedRow ->
                        if (modifiedRow != null) {
                            // keep the values of selectedRow, and replace the headers with
                            // those from modifiedRow when a matching column is found
                            selectedRow?.id = modifiedRow.id
                            // For each held cell, the first fetched cell with the same header
                            // identifier gives its header; ids and values stay as saved.
                            val size = selectedRow!!.values.size
                            for (i in 0 until size) {
                                val selectedValue = selectedRow!!.values[i]
                                val modifiedValues = modifiedRow.values.iterator()
                                while (modifiedValues.hasNext()) {
                                    val modifiedValue = modifiedValues.next()
                                    if (selectedValue.header.identifier == modifiedValue.header.identifier) {
                                        // copy the header to selectedRow and remove
                                        // the value from the list to avoid checking a
                                        // second time
                                        selectedValue.header = modifiedValue.header
                                        // The iterator is rebuilt for every held cell, so removing
                                        // the match from the fetched row is what stops it being
                                        // matched again.
                                        modifiedValues.remove()
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        super.fromQuestionAnswer(questionAnswer)
    }

    override fun toQuestionAnswer(): QuestionAnswer {
        val questionAnswer = super.toQuestionAnswer()
        // A row that no longer matches the answer is not saved, so a reload cannot restore a stale
        // row.
        if (isAnswered() && isMatchingRowLoaded) { // only embed selectedRow when it matches the answer
            val deviceSideState =
                questionAnswer.deviceSideState ?: QuestionAnswer.DeviceSideState()
                    .also { questionAnswer.deviceSideState = it }
            val android = deviceSideState.android
                ?: QuestionAnswer.AndroidDeviceSideState().also { deviceSideState.android = it }
            // The row is saved as its map, which the constructor in fromQuestionAnswer reads back.
            android.row = selectedRow!!.map
        }
        return questionAnswer
    }

    /**
     * Only the first metadata entry is read, matching the single entry createAnswersMetadata
     * writes.
     */
    override fun loadMetadata(answer: QuestionAnswer) {
        super.loadMetadata(answer)

        val metadataList: List<AnswerMetadata>? = answer.answersMetadata
        if (metadataList.isNullOrEmpty()) {
            return
        }

        // Attempt to load row data from the attribute `row` in the metadata:
        if (lookupMetadata.isSubmitFullRow) {
            // A missing row in metadata becomes a new empty list.
            answersMetadataRow = metadataList[0].row ?: mutableListOf()
        }

        // The display value is kept even when full-row mode is off.
        displayValue = metadataList[0].display
    }

    override fun createAnswersMetadata(): List<AnswerMetadata> {
        if (!isAnswered()) {
            return emptyList()
        }

        val answerMetadata = AnswerMetadata()
        addSingleValidationException(answerMetadata)
        // selectedRow may be null here, as an answer can be set while its row is not yet loaded.
        fillMetadata(answerMetadata, selectedRow)

        if (lookupMetadata.isSubmitFullRow) {
            answerMetadata.row = answersMetadataRow
        }

        return mutableListOf(answerMetadata)
    }

    /**
     * Answers and metadata are both replaced with empty lists.
     */
    override fun removeEmptyAnswersWithMetadata(questionAnswer: QuestionAnswer) {
        questionAnswer.answers = emptyList<Any>()
        questionAnswer.answersMetadata = emptyList()
    }

    /**
     * With a row held, its display column wins; otherwise the raw answer, and the fallback only
     * when the answer is null.
     */
    fun getDisplayValue(fallback: String?): String? {
        return if (selectedRow != null) {
            selectedRow!!.getValue(lookupMetadata.displayColumnIndex)
        } else answer ?: fallback
    }

    /**
     * The answer is always derived from the row's answer column, so the row and answer cannot
     * disagree after this call.
     */
    fun setSelectedRow(current: DataSourceRow?, answerOrigin: AnswerOrigin?) {
        this.selectedRow = current

        (answersMetadataRow as? MutableList<AnswersMetadataRowCell>)?.clear()
        // In full-row mode the cells are rebuilt as a "_rowid_" cell with the row id, then one
        // cell per value named by its header.
        val newAnswer = if (selectedRow != null) {
            val result = selectedRow!!.getValue(lookupMetadata.answerColumnIndex)
            if (lookupMetadata.isSubmitFullRow) {
                val values = selectedRow!!.values
                (answersMetadataRow as? MutableList<AnswersMetadataRowCell>)
                    ?.add(AnswersMetadataRowCell("_rowid_", selectedRow!!.id))
                for (value in values) {
                    (answersMetadataRow as? MutableList<AnswersMetadataRowCell>)?.add(
                        AnswersMetadataRowCell(
                            value.header.name,
                            value.value
                        )
                    )
                }
            }
            result

        } else {
            null
        }

        // The answer is stored before listeners are notified, so they see the new value.
        mAnswer = newAnswer
        updateLastModified(answerOrigin)
        notifyAnswerChanged(answerOrigin)
    }

    /**
     * Checks whether the given value matches the DataSourceRow with which
     * this AnswerProvider is synchronized.
     */
    private fun isMatchingRowLoaded(answer: String?): Boolean {
        return if (selectedRow != null && answer != null) {
            selectedRow!!.hasValue(lookupMetadata.answerColumnIndex, answer)

        } else {
            // Both null counts as matching; a row without an answer or an answer without a row
            // does not.
            answer == null && selectedRow == null
        }
    }

    /**
     * Search keys take the form "C" plus the column index, as in the placeholder row built in
     * setAnswer.
     */
    private fun loadRow(
        answer: String, displayValue: String?, answerOrigin: AnswerOrigin?,
        onComplete: ((DataSourceRow?) -> Unit)?
    ) {
        val searchRow = DataSourceRow()
        searchRow.put("C" + lookupMetadata.answerColumnIndex, answer)
        if (displayValue != null) {
            searchRow.put("C" + lookupMetadata.displayColumnIndex, displayValue)
        }
        loadRow(searchRow, answerOrigin, onComplete)
    }

    private fun loadRow(
        searchRow: DataSourceRow, answerOrigin: AnswerOrigin?,
        onComplete: ((DataSourceRow?) -> Unit)?
    ) {
        val dataRecordWrapper = question.dataRecordWrapper
        // In the synchronous branch the callback runs before loadRow returns, so setAnswer's
        // request check always passes there.
        if (!dataRecordWrapper.isDataRecordLoading
            && !dataRecordWrapper.isInterAppParamsLoading
            && answerOrigin != AnswerOrigin.EXPERT
        ) {
            // query on the IO dispatcher, deliver the result on the main thread
            CoroutineScope(Dispatchers.IO).launch {
                val result = ApplicationStore.getInstance().getDataSourceOpenHelper(
                    lookupMetadata.dataSourceId
                ).queryDataSourceRows(
                    lookupMetadata, listOf(searchRow)
                )
                withContext(Dispatchers.Main) {
                    // Only the first matching row is used; none gives null.
                    onComplete?.invoke(result.firstOrNull())
                }
            }

        } else {
            val result = ApplicationStore.getInstance().getDataSourceOpenHelper(
                lookupMetadata.dataSourceId
            ).queryDataSourceRows(lookupMetadata, listOf(searchRow))
            onComplete?.invoke(result.firstOrNull())
        }
    }
}
