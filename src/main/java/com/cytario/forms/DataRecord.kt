/*
 * Wraps a form submission's stored metadata together with its page, section and question model,
 * keeps the name and identifiers in step between the two, and turns the model into the JSON sent
 * on upload. toUploadString first stamps the model with the metadata timestamp, the user and the
 * device time zone. It then serializes either the current or the legacy model and strips fields
 * from the parsed JSON according to the declined, dispatched and in-memory flags. Read helpers
 * walk the nested pages, sections and repeat rows to collect attachment answers, look up a
 * question, or resolve a section from a FormPath.
 */
package com.cytario.forms

import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel
import com.cytario.prontoforms.api.models.datarecords.Page
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer
import com.cytario.prontoforms.api.models.datarecords.Row
import com.cytario.prontoforms.api.models.datarecords.Section
import com.cytario.prontoforms.api.models.datarecords.UpdateInfo
import com.cytario.prontoforms.api.models.datarecords.toLegacyModel
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.ui.form.FormPath
import com.cytario.prontoforms.utils.DateTimeUtil
import com.cytario.prontoforms.utils.FormUtils
import com.cytario.prontoforms.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.event.Level
import java.util.Date
import java.util.TimeZone

class DataRecord(val metadata: DataRecordMetadata, val model: DataRecordModel) {
    val id: String?
        get() {
            return metadata.id
        }
    val formId: String?
        get() {
            return metadata.formId
        }
    var isDeletable: Boolean
        get() {
            return metadata.isDeletable
        }
        set(value) {
            metadata.isDeletable = value
        }
    val clientUniqueId: String?
        get() {
            return metadata.clientUniqueId
        }

    /**
     * Copies identity fields from metadata into the model at construction so the serialized model
     * carries them; the server record id is set only for dispatched records, otherwise the model
     * keeps whatever value it was built with.
     */
    init {
        model.iterationId = metadata.formId
        model.name = metadata.name
        if (metadata.isDispatched) {
            model.serverDataRecordId = metadata.dispatchedId
        }
    }

    fun setLastModified(ts: Long) {
        metadata.timestamp = ts
    }

    /**
     * Name is written to both places because the init block copied it only once; updating metadata
     * alone would leave the uploaded model with the old name.
     */
    fun setName(name: String?) {
        metadata.name = name
        model.name = name
    }

    fun getPages(): List<Page>? {
        return model.pages
    }

    fun getAttachmentQuestionAnswers(): List<QuestionAnswer> {
        val ret = mutableListOf<QuestionAnswer>()
        // Declined records yield an empty list, in line with the upload path, which drops pages
        // for declined records.
        if (metadata.isDeclined == false) {
            extractAttachmentAnswers(ret, model.pages)
        }
        return ret
    }

    /**
     * Depth-first: for each section, answers inside repeat rows are added before the section's own
     * questions, recursing into each row's pages to any nesting depth.
     */
    private fun extractAttachmentAnswers(answersList: MutableList<QuestionAnswer>, pages: List<Page>?) {
        pages?.forEach { page ->
            page.sections?.forEach { section ->
                section.rows?.forEach { row ->
                    extractAttachmentAnswers(answersList, row.pages)
                }
                section.questions?.forEach { question ->
                    if (QuestionDataType.isAttachmentAnswer(question.questionDataType)) {
                        answersList.add(question)
                    }
                }
            }
        }
    }

    /**
     * Searches only top-level sections and returns the first match by id; questions inside repeat
     * rows are not visited, and a null id matches a question whose id is null.
     */
    fun getQuestionAnswer(questionId: String?): QuestionAnswer? {
        model.pages?.forEach { page ->
            page.sections?.forEach { section ->
                section.questions?.forEach { question ->
                    if (question.questionId == questionId) {
                        return question
                    }
                }
            }
        }
        return null
    }

    /**
     * Mutates the model through updateTimestamp before serializing, so the lastModified and time
     * zone values also stay on this record afterwards. If the produced JSON cannot be parsed or
     * stripped, the error is logged and the unstripped string is returned.
     */
    @JvmOverloads
    fun toUploadString(userId: String? = ApplicationStore.getInstance().accountDetails.userId, newDataRecordFormat: Boolean = true): String {
        updateTimestamp(userId)

        var jsonString: String

        if (newDataRecordFormat) {
            jsonString = JsonUtils.toJson(model)
        } else { // convert to old format
            jsonString = JsonUtils.toJson(model.toLegacyModel())
        }

        //after the data record model is converted to JSON, remove any unnecessary fields
        try {
            val recordJson = JSONObject(jsonString)
            removeRedundantFields(metadata, recordJson, newDataRecordFormat)
            jsonString = recordJson.toString() /* Updated JSON String */
        } catch (exception: JSONException) {
            LogUtils.log(
                DataRecord::class.java,
                Level.ERROR,
                "Failed to convert to upload String",
                exception
            )
        }

        return jsonString
    }

    @JvmOverloads
    fun updateTimestamp(userId: String? = ApplicationStore.getInstance().accountDetails.userId) {
        // Date(long) reads metadata.timestamp as epoch milliseconds, the value set by
        // setLastModified; a timestamp of 0 formats as the epoch itself.
        val utcDate = DateTimeUtil.formatDateTimeToUTC(Date(metadata.timestamp))
        model.lastModified = UpdateInfo(userId, utcDate)
        val definedTimeZone = TimeZone.getDefault()
        model.timeZone = definedTimeZone.id
    }

    /**
     * Example: a declined record in the old format loses geoStamp and pages and gains
     * declined=true; the local-field pass then runs only if it is in memory, and it finds no pages
     * left. A non-declined, new-format, not-in-memory record passes through unchanged.
     */
    private fun removeRedundantFields(
        metadata: DataRecordMetadata,
        dataRecordModelJson: JSONObject,
        newDataRecordFormat: Boolean
    ) {
        if (newDataRecordFormat == false) {
            //remove the fields that the old format does not upload
            dataRecordModelJson.remove(FIELD_PAGE_INDEX)
            dataRecordModelJson.remove(FIELD_REFERENCE_NUMBER)
            dataRecordModelJson.remove(FIELD_TOTAL_FILE_SIZE)

            // In the old format the identifier survives only for dispatched records.
            if (!metadata.isDispatched) {
                dataRecordModelJson.remove(FIELD_IDENTIFIER)
            }
        }

        if (metadata.isDeclined) {
            dataRecordModelJson.remove(FIELD_GEOSTAMP)
            dataRecordModelJson.remove(FIELD_PAGES)

            if (newDataRecordFormat) {
                dataRecordModelJson.remove(FIELD_INITIAL_OPEN)
                dataRecordModelJson.remove(FIELD_ITERATION_ID)
                dataRecordModelJson.remove(FIELD_NAME)
                dataRecordModelJson.remove(FIELD_VIEW_STATE)
                dataRecordModelJson.remove(FIELD_DEVICE_SIDE_STATE)
                dataRecordModelJson.remove(FIELD_DECLINED)
            } else {
                // The legacy JSON marks declining with an explicit flag, whereas the new format
                // removes the declined field along with the other state fields above.
                dataRecordModelJson.put(FIELD_DECLINED, true)
            }
        }

        //remove viewed question fields
        if ((!metadata.isDeclined && !newDataRecordFormat) || metadata.isInMemory) {
            removeLocalFields(metadata, dataRecordModelJson, newDataRecordFormat)
        }
    }

    private fun removeLocalFields(
        metadata: DataRecordMetadata,
        record: JSONObject,
        newDataRecordFormat: Boolean
    ) {
        // Called on the record root and, recursively, on each repeat row object, since rows hold
        // their own pages array; a missing pages array ends that branch.
        record.optJSONArray(FIELD_PAGES)?.let { pages ->
            for (pageNum in 0 until pages.length()) {
                val pageJson = pages.getJSONObject(pageNum)
                if (metadata.isDeclined == false && newDataRecordFormat == false) {
                    pageJson.remove(FIELD_VIEWED)//only remove the viewed field if the record has not been declined
                }
                // getJSONArray and getString throw JSONException when sections, sectionType, rows
                // or the question list are absent, which aborts stripping and lands in the catch
                // in toUploadString.
                val sections = pageJson.getJSONArray(FIELD_SECTIONS)
                (0 until sections.length()).forEach { sectionNumber ->
                    val section = sections.getJSONObject(sectionNumber)
                    // Only sections whose type equals "Repeat" are treated as row containers;
                    // every other type is read as a question section.
                    if (section.getString(FIELD_SECTION_TYPE) == "Repeat") {
                        val rows = section.getJSONArray(FIELD_ROWS)
                        (0 until rows.length()).forEach { rowNumber ->
                            val row = rows.getJSONObject(rowNumber)
                            removeLocalFields(metadata, row, newDataRecordFormat)
                        }
                    } else {
                        val questions: JSONArray
                        // New-format sections list their answers under questions, legacy ones
                        // under answers.
                        if (newDataRecordFormat) {
                            questions = section.getJSONArray(FIELD_QUESTIONS)
                        } else {
                            if (newDataRecordFormat) {
                                throw NoWhenBranchMatchedException()
                            } else {
                                //use old field
                                questions = section.getJSONArray(FIELD_ANSWERS)
                            }
                        }
                        (0 until questions.length()).forEach { questionNumber ->
                            val questionJson = questions.getJSONObject(questionNumber)
                            //remove extra data field, if declined is false
                            if (newDataRecordFormat == false && metadata.isDeclined == false) {
                                questionJson.remove(FIELD_EXTRA_DATA)
                            }
                            //remove binary data in attachment question answers when it is in memory
                            if (metadata.isInMemory && QuestionDataType.isAttachmentAnswer(questionJson.getString(FIELD_QUESTION_DATA_TYPE))
                                && questionJson.has(FIELD_ANSWERS)
                            ) {
                                // Only the binary payload of each attachment answer is removed;
                                // the other answer fields stay.
                                val attachmentAnswers = questionJson.getJSONArray(FIELD_ANSWERS)
                                (0 until attachmentAnswers.length()).forEach { attachmentAnswerNumber ->
                                    val attachmentAnswer =
                                        attachmentAnswers.getJSONObject(attachmentAnswerNumber)
                                    if (attachmentAnswer.has(FIELD_EXTRA_BINARY_DATA)) {
                                        attachmentAnswer.remove(FIELD_EXTRA_BINARY_DATA)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The path's parent locates the pages holding the section and its last entry supplies the
     * section id; when there is no parent, top-level pages are searched.
     */
    fun findSection(sectionPath: FormPath): Section? {
        val rowPath = sectionPath.getParent()
        val sectionId = sectionPath.getLastEntry()?.sectionId
        val rowPages = findPages(rowPath)
        return FormUtils.findSection(rowPages, sectionId)
    }

    private fun findPages(rowPath: FormPath?): List<Page>? {
        var rowPages = model.pages
        // Example: entries (S1,R2),(S3,R5) descend into row R2 of section S1, then into row R5 of
        // section S3 within R2's pages. If a row is not found, that step is skipped and the next
        // entry is searched at the current level.
        rowPath?.getEntries()?.forEach { entry ->
            val section = FormUtils.findSection(rowPages, entry.sectionId)
            val row = section?.rows?.find {
                it.rowId == entry.rowId
            }
            if (row != null) {
                rowPages = row.pages
            }
        }
        return rowPages
    }

    /**
     * Builds a new record by serializing this one, metadata and model, with JsonUtils and parsing
     * it back; fields the serializer does not write are not carried over.
     */
    fun copy(): DataRecord {
        return JsonUtils.fromJson<DataRecord>(JsonUtils.toJson(this), DataRecord::class.java)
    }

/**
 * JSON key names as produced by serializing the model; FIELD_EXTRA_BINARY_DATA is the data key
 * inside an attachment answer.
 */
companion object {
        private const val FIELD_ITERATION_ID = "iterationId"
        private const val FIELD_NAME = "name"
        private const val FIELD_VIEW_STATE = "viewState"
        private const val FIELD_DEVICE_SIDE_STATE = "deviceSideState"
        private const val FIELD_ANSWERS = "answers"
        private const val FIELD_GEOSTAMP = "geoStamp"
        private const val FIELD_INITIAL_OPEN = "initialOpen"
        private const val FIELD_PAGES = "pages"
        private const val FIELD_SECTIONS = "sections"
        private const val FIELD_ROWS = "rows"
        private const val FIELD_QUESTIONS = "questions"
        private const val FIELD_DECLINED = "declined"
        private const val FIELD_VIEWED = "viewed"
        private const val FIELD_EXTRA_DATA = "extraData"
        private const val FIELD_IDENTIFIER = "identifier"
        private const val FIELD_PAGE_INDEX = "pageIndex"
        private const val FIELD_REFERENCE_NUMBER = "referenceNumber"
        private const val FIELD_TOTAL_FILE_SIZE = "totalFileSize"
        private const val FIELD_QUESTION_DATA_TYPE = "questionDataType"
        private const val FIELD_EXTRA_BINARY_DATA = "data"
        private const val FIELD_SECTION_TYPE = "sectionType"

    }
}
