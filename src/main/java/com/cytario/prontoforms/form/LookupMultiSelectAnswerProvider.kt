/*
 * Lets a lookup question hold several answers, each tied to a row from the question's data source,
 * and keeps the answer strings, the selected rows and optional full-row metadata in step. Text
 * answers come in through setAnswer, which splits them on newlines and then either reuses the
 * current rows or queries the data source for matching rows. Any path that changes the rows
 * (setSelectedRows, addSelectedRow, removeFromSelectedRows) sorts them by id, rebuilds the answer
 * list from each row's answer column and rebuilds full-row metadata. toQuestionAnswer and
 * fromQuestionAnswer carry the raw rows in the Android device-side state so a stored record can
 * restore the same selection.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.DataSourceRow
import com.cytario.forms.FormLoadException
import com.cytario.forms.QuestionDataType
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.DataSourceValue
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata
import com.cytario.prontoforms.api.models.datarecords.AnswersMetadataRowCell
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.form.AnswerProvider.AnswerOrigin
import com.cytario.prontoforms.form.ValidationError.ValidationErrorType
import com.cytario.prontoforms.form.ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE
import com.cytario.prontoforms.form.ValidationError.ValidationErrorType.INVALID_DATA_TYPE
import com.cytario.prontoforms.utils.QuestionUtils
import com.cytario.prontoforms.utils.StringUtil
import com.cytario.prontoforms.utils.ValidationUtils
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The nullable parameter is forced with !!, so passing null throws before the superclass is built.
 */
class LookupMultiSelectAnswerProvider(question: QuestionWrapper?) : LookupAnswerProvider(question!!) {

    /**
     * Kept sorted by LOOKUP_ROW_COMPARATOR, and parallel to _answers: entry i of _answers is the
     * answer-column value of row i.
     */
    private var _selectedRows: MutableList<DataSourceRow> = ArrayList()
    /**
     * Normally rebuilt from _selectedRows by updateAnswers; the private setAnswer may instead swap
     * in a caller's list once it has checked that the list matches the rows.
     */
    private var _answers: MutableList<String?> = ArrayList()

    /**
     * Used only when lookupMetadata.isSubmitFullRow; createAnswersMetadata reads entry i for
     * selected row i, so it must hold at least as many entries as _selectedRows.
     */
    private val answersMetadataRows: MutableList<List<AnswersMetadataRowCell>?> = ArrayList()

    /**
     * A null or empty pattern passes. Each answer may hold several addresses; each is trimmed of
     * characters up to a space, and the whole address must match, because Pattern.matches does not
     * accept a partial match. Null answers are skipped.
     */
    fun validateEmails(regularExpression: String?): Boolean {
        if (regularExpression == null || regularExpression.isEmpty()) return true
        for (email in _answers) {
            if (email == null) continue
            val emails: Array<String> = ValidationUtils.splitEmails(email)
            for (e in emails) {
                if (!Pattern.matches(regularExpression, e.trim { it <= ' ' })) return false
            }
        }
        return true
    }

    /**
     * Between the clear in setAnswer and an asynchronous lookup callback, _answers is empty, so
     * this reports false.
     */
    override fun isAnswered(): Boolean = !_answers.isEmpty()

    override fun getAnswer(): String? {
        // Joins with the same newline separator that setAnswer splits on, so ["a","b"] becomes
        // "a\nb" and can be fed back in.
        return if (!this.isAnswered()) null else StringUtil.join(_answers, "\n")
    }

    override fun setAnswer(answer: String?, answerOrigin: AnswerOrigin?) {

        if (!isNewAnswer(answer, answerOrigin)) return

        // Read before the clear so that clearing an already empty question neither updates the
        // modified time nor fires a change event.
        val isEmpty = _answers.isEmpty()

        _answers.clear()

        if (answer == null || LangUtils.isEmpty(answer)) {
            _selectedRows.clear()

            answersMetadataRows.clear()

            if (!isEmpty) {
                updateLastModified(answerOrigin)

                notifyAnswerChanged(answerOrigin)
            }
            return
        }

        val answers: MutableList<String?> = ArrayList()
        // Example: "12\n15" becomes ["12","15"]; a trailing newline leaves an empty last entry.
        answers.addAll(answer.split("\n"))

        setAnswer(answers, answerOrigin)
    }

    private fun setAnswer(answers: MutableList<String?>, answerOrigin: AnswerOrigin?) {

        // When the current rows already carry these answers in the same order, no data source
        // query is needed.
        if (isMatchingRowLoaded(answers)) {
            _answers = answers

            updateFullRow()

            updateLastModified(answerOrigin)

            notifyAnswerChanged(answerOrigin)
        } else {
            // Queries rows whose answer column holds these values; the callback may run later on
            // the main thread (see loadRows).
            loadAnswers(answers, answerOrigin) { selectedRows: List<DataSourceRow?> ->

                // Nothing found in the data source: keep the record's answers as rows
                if (selectedRows.isEmpty() && answerOrigin == AnswerOrigin.DATA_RECORD) {
                    for (answer in answers) {
                        val row = DataSourceRow()
                        // Each value fills both the answer and display columns, so the record's
                        // values still show and submit even though no stored row matched them.
                        row.put("C" + lookupMetadata.getAnswerColumnIndex(), answer)
                        row.put("C" + lookupMetadata.getDisplayColumnIndex(), answer)
                        (selectedRows as? MutableList<DataSourceRow?>)?.add(row)
                    }
                }

                // Goes through the public overload, which sorts, rebuilds _answers from the rows,
                // rebuilds full-row metadata, notifies, and updates the modified time.
                setSelectedRows(selectedRows as MutableList<DataSourceRow>, answerOrigin)

            }
        }
    }

    /**
     * Each answer is converted to its upload form in order. When rows are selected, their raw maps
     * are stored under deviceSideState.android.rows. Any missing DeviceSideState or
     * AndroidDeviceSideState is created so those maps have a place to go.
     */
    override fun toQuestionAnswer(): QuestionAnswer {

        val values: MutableList<Any?> = ArrayList(_answers.size)

        for (value in _answers) {
            val uploadValue = QuestionUtils.toUploadValue(question, value)

            values.add(uploadValue)

        }

        val questionAnswer = createQuestionAnswer(values)

        if (!_selectedRows.isEmpty()) {
            val existingDeviceSideState = questionAnswer.deviceSideState
            val deviceSideState: QuestionAnswer.AndroidDeviceSideState =
                if (existingDeviceSideState == null) {
                    val newDeviceSideState = QuestionAnswer.DeviceSideState()

                    questionAnswer.deviceSideState = newDeviceSideState

                    val androidState = QuestionAnswer.AndroidDeviceSideState()

                    newDeviceSideState.android = androidState

                    androidState
                } else {
                    var existing = existingDeviceSideState.android

                    if (existing == null) {
                        existing = QuestionAnswer.AndroidDeviceSideState()

                        existingDeviceSideState.android = existing
                    }

                    existing
                }

            val serverRows: MutableList<Map<String, String>> = ArrayList()

            for (row in _selectedRows) {
                val rowMap = row.map

                serverRows.add(rowMap)
            }

            deviceSideState.rows = serverRows
        }

        return questionAnswer
    }

    @Throws(FormLoadException::class)
    override fun fromQuestionAnswer(questionAnswer: QuestionAnswer) {

        // Restores the rows saved by toQuestionAnswer before merging the plain answer values.
        readQuestionAnswer(questionAnswer)

        val list = ArrayList<DataSourceRow>()
        if (questionAnswer.deviceSideState != null
            && questionAnswer.deviceSideState!!.android != null
            && questionAnswer.deviceSideState!!.android!!.rows != null
        ) {
            for (map in questionAnswer.deviceSideState!!.android!!.rows!!) {
                list.add(DataSourceRow(map))
            }
        }

        if (!list.isEmpty()) {
            val dataRecordWrapper = question.dataRecordWrapper

            // Only draft records go back to the data source to recover row ids and headers; other
            // formats use the stored maps as they are.
            if (dataRecordWrapper.dataRecordFormat == DataRecordMetadata.DataRecordFormat.DRAFT) {
                // Take the ids and headers of the matching stored rows over into the restored rows
                loadRows(list, AnswerOrigin.DATA_RECORD) { loadedRows ->
                    for (row in list) {
                        // A loaded row that matches is removed, so two restored rows with the same
                        // answer and display values pair with two different loaded rows.
                        val iterator = loadedRows.iterator()
                        while (iterator.hasNext()) {
                            val loadedRow = iterator.next()
                            if (loadedRow?.getValue(lookupMetadata.getAnswerColumnIndex()) == row.getValue(
                                    lookupMetadata.getAnswerColumnIndex()
                                )
                                && loadedRow?.getValue(lookupMetadata.getDisplayColumnIndex()) == row.getValue(
                                    lookupMetadata.getDisplayColumnIndex()
                                )
                            ) {
                                row.id = loadedRow?.id

                                for (i in 0..<row.values.size) {
                                    val value: DataSourceValue = row.values[i]

                                    val loadedValues = loadedRow?.values?.iterator()
                                    while (loadedValues != null && loadedValues.hasNext()) {
                                        val loadedValue = loadedValues.next()
                                        // Headers pair by identifier; each loaded value is
                                        // consumed once it is used.
                                        if (value.header.identifier == loadedValue.header.identifier
                                        ) {
                                            value.header = loadedValue.header

                                            loadedValues.remove()

                                            break
                                        }
                                    }
                                }

                                (iterator as? MutableIterator<*>)?.remove()

                                break
                            }
                        }
                    }
                }
            }

            // Passes false so the full-row metadata read by loadMetadata is kept rather than
            // rebuilt, and the modified time is not touched.
            setSelectedRows(list, false, null)
        }

        val values = questionAnswer.answers

        // Starts from the answers the restored rows gave and adds converted upload values not
        // already present. Example: rows give [a,b] and the record holds [b,c], giving [a,b,c];
        // three answers against two rows fails the match check, so the data source is queried.
        val convertedValues = ArrayList(_answers)

        if (values != null) {
            for (value in values) {
                val convertedValue = QuestionUtils.fromUploadValue(
                    question, value
                )

                if (!convertedValues.contains(convertedValue)) {
                    convertedValues.add(convertedValue)
                }
            }
        }

        setAnswer(convertedValues, AnswerOrigin.DATA_RECORD)

        notifyAnswerChanged()
    }

    override fun loadMetadata(answer: QuestionAnswer) {
        super.loadMetadata(answer)

        // Metadata rows are collected in record order, and createAnswersMetadata pairs them with
        // selected rows by index.
        if (lookupMetadata.isSubmitFullRow && answer.answersMetadata != null && !answer.answersMetadata!!.isEmpty()) {
            for (metadata in answer.answersMetadata!!) {
                if (metadata.row != null) {
                    answersMetadataRows.add(metadata.row)
                }
            }
        }
    }

    /**
     * Exposes the live list, so callers' changes bypass the notifications.
     */
    val answers: MutableList<String?>
        get() = _answers

    override fun createAnswersMetadata(): MutableList<AnswerMetadata?> {

        val answersMetadata: MutableList<AnswerMetadata?> = ArrayList(_selectedRows.size)

        for (i in _selectedRows.indices) {
            val metadata = AnswerMetadata()

            fillMetadata(metadata, _selectedRows[i])

            if (lookupMetadata.isSubmitFullRow) {
                // Relies on answersMetadataRows being parallel to _selectedRows; updateFullRow
                // rebuilds both from the same rows.
                metadata.row = answersMetadataRows[i]
            }

            answersMetadata.add(i, metadata)
        }

        return answersMetadata
    }

    /**
     * Returns the live list; changing it directly leaves _answers and the metadata out of step.
     */
    fun getSelectedRows(): MutableList<DataSourceRow> {
        return _selectedRows
    }

    fun removeFromSelectedRows(dataSourceRow: DataSourceRow) {
        var removed = false

        var i = 0

        val it = _selectedRows.iterator()
        while (it.hasNext()) {
            val row = it.next()

            // A row matches only if its id, its answer-column value and its display-column value
            // all agree. Only the first such row is removed.
            if (row.getId() == dataSourceRow.getId() && row.getValue(lookupMetadata.getAnswerColumnIndex()) == dataSourceRow.getValue(
                    lookupMetadata.getAnswerColumnIndex()
                ) && row.getValue(lookupMetadata.getDisplayColumnIndex()) == dataSourceRow.getValue(
                    lookupMetadata.getDisplayColumnIndex()
                )
            ) {
                it.remove()
                // The same index works for _answers because updateAnswers builds it in row order.
                _answers.removeAt(i)

                removed = true

                break
            }

            i++
        }

        if (removed) {
            updateFullRow()

            updateLastModified(null)

            notifyAnswerChanged()
        }
    }

    /**
     * For each row this writes a "_rowid_" cell holding the row id, then one cell per value named
     * after its header. With submitFullRow off it leaves the list untouched.
     */
    private fun updateFullRow() {
        if (lookupMetadata.isSubmitFullRow) {
            answersMetadataRows.clear()

            for (row in _selectedRows) {
                val serverMetadataCells: MutableList<AnswersMetadataRowCell> = ArrayList()

                val id = row.getId()

                serverMetadataCells.add(AnswersMetadataRowCell("_rowid_", id))

                for (rowCell in row.getValues()) {
                    val headerDisplayName = rowCell.getHeader().getName()
                    val value = rowCell.getValue();
                    val serverMetadataCell = AnswersMetadataRowCell(headerDisplayName, value)
                    serverMetadataCells.add(serverMetadataCell)
                }

                answersMetadataRows.add(serverMetadataCells)
            }
        }
    }

    fun setSelectedRows(selectedRows: MutableList<DataSourceRow>, answerOrigin: AnswerOrigin?) {
        setSelectedRows(selectedRows, true, answerOrigin)

        updateLastModified(answerOrigin)
    }

    private fun setSelectedRows(
        selectedRows: MutableList<DataSourceRow>,
        updateFullRow: Boolean,
        answerOrigin: AnswerOrigin?
    ) {
        _selectedRows = selectedRows

        // Sorts the caller's list in place and keeps it as the selection, so the caller and this
        // provider share one list.
        selectedRows.sortWith(LOOKUP_ROW_COMPARATOR)

        updateAnswers()

        if (updateFullRow) {
            updateFullRow()
        }

        notifyAnswerChanged(answerOrigin)
    }

    fun addSelectedRow(selectedRow: DataSourceRow) {
        _selectedRows.add(selectedRow)

        _selectedRows.sortWith(LOOKUP_ROW_COMPARATOR)

        updateAnswers()

        updateFullRow()

        updateLastModified(null)

        notifyAnswerChanged()
    }

    private fun updateAnswers() {
        _answers.clear()

        for (row in _selectedRows) {
            // A row with no value in the answer column adds null, which keeps the list the same
            // length as the rows.
            val answer = row.getValue(lookupMetadata.getAnswerColumnIndex())

            _answers.add(answer)
        }
    }

    /**
     * Compares by position, so the same answers in another order do not match and trigger a query.
     */
    private fun isMatchingRowLoaded(answers: MutableList<String?>): Boolean {
        if (answers.isEmpty() && _selectedRows.isEmpty()) {
            return true
        }

        if (_selectedRows.size != answers.size) {
            return false
        }

        for (i in answers.indices) {
            val row = _selectedRows[i]

            val answer = answers[i]

            val columnHeaderIndex = lookupMetadata.getAnswerColumnIndex()

            if (!row.hasValue(columnHeaderIndex, answer!!)) {
                return false
            }
        }

        return true
    }

    /**
     * Returns the first failure in answer order, or null when every answer passes.
     */
    fun validateDataTypes(): ValidationErrorType? {
        for (value in _answers) {
            val validationError = validateDataType(value)

            if (validationError != null) {
                return validationError
            }
        }

        return null
    }

    fun containsEmptyAnswer(): Boolean {
        // Looks only for the empty string; a null answer does not count.
        return _answers.contains("")
    }

    override fun removeEmptyAnswersWithMetadata(questionAnswer: QuestionAnswer) {
        val answers = questionAnswer.answers
        val answersMetadata = questionAnswer.answersMetadata as? MutableList<AnswerMetadata?>

        if (answers != null && answersMetadata != null) {
            var i = 0
            // The answers and metadata lists are assumed to be parallel. Each removal shifts later
            // entries left, so index i only advances past entries that are kept.
            val it = answers.iterator() as MutableIterator<Any?>
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove()
                    // Example: answers [x, null, y] with metadata [m0, m1, m2] drop m1 at i = 1,
                    // then y is kept at i = 1, giving [x, y] and [m0, m2].
                    answersMetadata.removeAt(i)
                } else {
                    i++
                }
            }
        }
    }

    private fun validateDataType(answer: String?): ValidationErrorType? {
        // Numeric types fail as incompatible and URL or phone fail as invalid. Question types not
        // listed here always pass.
        if (QuestionDataType.INTEGER.isType(question)) {
            if (!ValidationUtils.isLong(answer)) {
                return INCOMPATIBLE_DATA_TYPE
            }
        } else if (QuestionDataType.CURRENCY.isType(question) || QuestionDataType.DECIMAL.isType(question)) {
            if (!ValidationUtils.isDecimal(answer)) {
                return INCOMPATIBLE_DATA_TYPE
            }
        } else if (QuestionDataType.URL.isType(question)) {
            if (!ValidationUtils.isWebUrl(answer)) {
                return INVALID_DATA_TYPE
            }
        } else if (QuestionDataType.PHONE.isType(question)) {
            if (!ValidationUtils.isPhone(answer)) {
                return INVALID_DATA_TYPE
            }
        }

        return null
    }

    private fun loadAnswers(
        answers: MutableList<String?>,
        answerOrigin: AnswerOrigin?,
        onComplete: (List<DataSourceRow?>) -> Unit
    ) {
        // Each probe row fills only the answer column; with answer column index 2, the key is
        // "C2".
        val rows = ArrayList<DataSourceRow?>()
        for (answer in answers) {
            val row = DataSourceRow()
            row.put("C" + lookupMetadata.getAnswerColumnIndex(), answer)
            rows.add(row)
        }
        loadRows(rows, answerOrigin, onComplete)
    }

    private fun loadRows(
        toLoad: List<DataSourceRow?>,
        answerOrigin: AnswerOrigin?,
        onComplete: ((List<DataSourceRow?>) -> Unit)?
    ) {
        // While a record or inter-app parameters are loading, or for EXPERT answers, the query
        // runs on the calling thread, so onComplete finishes before this method returns.
        if (question.getDataRecordWrapper().isDataRecordLoading ||
            question.getDataRecordWrapper().isInterAppParamsLoading ||
            answerOrigin == AnswerOrigin.EXPERT
        ) {
            // toList copies the input, so the query sees a snapshot of the list taken when
            // loadRows was called.
            val rows = ApplicationStore.getInstance()
                .getDataSourceOpenHelper(lookupMetadata.getDataSourceId())
                .queryDataSourceRows(lookupMetadata, toLoad.toList())
            if (onComplete != null) {
                onComplete(rows)
            }
        } else {
            // A new scope is made on each call; the query runs on the IO dispatcher.
            val scope = CoroutineScope(Dispatchers.IO)

            scope.launch {
                val result = ApplicationStore.getInstance()
                    .getDataSourceOpenHelper(lookupMetadata.getDataSourceId())
                    .queryDataSourceRows(lookupMetadata, toLoad.toList())

                withContext(Dispatchers.Main) {
                    // Deliver the result on the main thread
                    if (onComplete != null) {
                        onComplete(result)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Rows sort by numeric id, ascending; a row with an empty id counts as Int.MAX_VALUE and
         * so goes last. Example: ids "3", "", "1" sort to "1", "3", "".
         */
        private val LOOKUP_ROW_COMPARATOR: Comparator<DataSourceRow> = Comparator { o1, o2 ->
            val id1 =
                if (LangUtils.isEmpty(o1.id)) Int.MAX_VALUE else o1.id.toInt()
            val id2 =
                if (LangUtils.isEmpty(o2.id)) Int.MAX_VALUE else o2.id.toInt()

            id1 - id2
        }
    }
}
