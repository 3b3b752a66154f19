/*
 * Walks nested form structures: page wrappers for navigation, data-record pages, sections and rows
 * for attachments and cleanup, and form-definition pages for question and shared data-source
 * lookups. parseAttachments recursively visits non-ignored pages and sections, including repeat
 * rows. It optionally recompresses images and hands each attachment to an OnAttachmentHandler with
 * a generated id and byte size. Missing files are logged and reported as a non-fatal error after
 * the walk. removeAnswersExtraData mutates answers in place, clearing Android device-side state
 * and exception rule indexes, while the find and extract functions search definitions either flat
 * or recursively through child pages.
 */
package com.cytario.prontoforms.utils

import com.microsoft.appcenter.crashes.Crashes
import com.cytario.forms.FlowSectionWrapper
import com.cytario.forms.PageWrapper
import com.cytario.forms.QuestionDataType
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.EncryptionManager
import com.cytario.prontoforms.NonFatalException
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel
import com.cytario.prontoforms.api.models.datarecords.Page
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer
import com.cytario.prontoforms.api.models.datarecords.Section
import com.cytario.prontoforms.api.models.formdefinitions.FormModel
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem
import com.cytario.prontoforms.api.models.formdefinitions.Question
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem
import com.cytario.prontoforms.api.models.formdefinitions.SectionsItem
import com.cytario.prontoforms.common.utils.LogUtils
import java.io.File
import java.io.IOException
import org.slf4j.event.Level

object FormUtils {
    /**
     * Returns null when the page is not in the list, because indexOf gives -1, or when it is the
     * last page: with 3 pages and the given page at index 2, the next index 3 is not below 3.
     */
    @JvmStatic
    fun getNextPage(pages: List<PageWrapper>, page: PageWrapper): PageWrapper? {
        var pageIndex = getPageIndex(pages, page)
        if (pageIndex >= 0) {
            pageIndex++
            if (pageIndex < pages.size) {
                return pages[pageIndex]
            }
        }
        return null
    }

    @JvmStatic
    fun getPageIndex(pages: List<PageWrapper>, page: PageWrapper?): Int {
        // indexOf compares with equals, so a null or absent page gives -1.
        return pages.indexOf(page)
    }

    /**
     * Parses all attachment fields within the form.
     *
     *
     * Any failure related to an attachment fires an error.
     *
     * @param handler - This is the method that will be called for each attachment, and may throw an exception
     */
    @JvmStatic
    @Throws(IOException::class)
    fun parseAttachments(
        photoCompression: Int,
        pages: List<Page>?,
        handler: OnAttachmentHandler
    ) {
        // Starts with an empty row level, so attachment ids for top-level questions carry no row
        // suffix.
        parseAttachments(photoCompression, pages, "", handler)
    }

    /**
     * rowLevel gains "_<rowIndex>" at each nesting level, and each recursive call keeps its own
     * attachmentError flag and report.
     */
    @Throws(IOException::class)
    private fun parseAttachments(
        photoCompression: Int,
        pages: List<Page>?,
        rowLevel: String,
        attachmentsCallback: OnAttachmentHandler
    ) {
        var attachmentError = false
        // An ignored page or section is skipped together with all its rows; a null viewState
        // counts as not ignored.
        pages?.filter {
            it.viewState?.ignored != true
        }?.forEach { page ->
            page.sections?.filter {
                it.viewState?.ignored != true
            }?.forEach { section ->
                section.rows?.forEachIndexed { rowIndex, row ->
                    parseAttachments(photoCompression, row.pages, "${rowLevel}_${rowIndex}", attachmentsCallback)
                }
                section.questions?.filter {
                    QuestionDataType.isAttachmentAnswer(it.questionDataType)
                }?.forEach { draftAnswer ->
                    // Check if image compression is needed
                    val isImage = QuestionDataType.IMAGE.isType(draftAnswer.questionDataType) && photoCompression > 0
                    draftAnswer.answers?.forEachIndexed { answerIndex, rawAnswer ->
                        val answer = rawAnswer as AttachmentAnswer
                        val attachmentFile = File(answer.filename ?: "")
                        // A missing file counts as an error only when the answer is not held in
                        // memory, and the walk continues so the remaining attachments still reach
                        // the handler.
                        if (!attachmentFile.exists() && !answer.isInMemory()) {
                            LogUtils.log(
                                FormUtils::class.java,
                                Level.ERROR,
                                "Attachment could not be saved for upload ${answer.filename}"
                            )
                            attachmentError = true
                        } else {
                            if (isImage) {
                                // blocking action
                                ImageUtil.saveBitmap(attachmentFile.path, photoCompression)
                            }
                            // fire the callback
                            val fileId = "attach_${draftAnswer.questionId}${rowLevel}_$answerIndex"
                            // In-memory answers report their data length, or 0 if data is null;
                            // file answers take the size from
                            // EncryptionManager.getOriginalFileSize.
                            val dataSize = if (answer.isInMemory()) {
                                answer.data?.size?.toLong() ?: 0
                            } else {
                                EncryptionManager.getInstance().getOriginalFileSize(attachmentFile)
                            }

                            // An IOException from the handler propagates and ends the walk before
                            // the missing-attachment report below is sent.
                            attachmentsCallback.onAttachment(fileId, answer, dataSize)
                        }
                    }
                }
            }
        }
        // Sent once per call no matter how many attachments are missing.
        if (attachmentError) {
            Crashes.trackError(NonFatalException("Form contains non existing attachments"))
        }
    }

    /**
     * Searches only the sections directly on the given pages, not pages nested in rows, and
     * returns the first match in page and section order.
     */
    fun findSection(pages: List<Page>?, sectionId: String?): Section? {
        if (pages == null) return null

        return pages.flatMap { it.sections ?: listOf() }
            .filter { s -> s.sectionId == sectionId }
            .firstOrNull()
    }

    @JvmStatic
    fun removeAnswersExtraData(dataRecord: DataRecordModel) {
        removeAnswersExtraData(dataRecord.pages)
    }

    /**
     * Recurses into each row's pages so answers in repeated rows are cleared too.
     */
    private fun removeAnswersExtraData(pages: List<Page>?) {
        if (pages == null) return

        pages.forEach { page ->
            page.sections?.forEach { section ->
                section.questions?.forEach { question ->
                    removeAnswerExtraData(question)
                }
                section.rows?.forEach { row ->
                    removeAnswersExtraData(row.pages)
                }
                section.footer?.questions?.forEach { question ->
                    removeAnswerExtraData(question)
                }
            }
        }
    }

    private fun removeAnswerExtraData(answer: QuestionAnswer) {
        answer.deviceSideState?.android = null;

        answer.answersMetadata?.forEach {
            it.exception?.ruleIndex = null
        }
    }

    /**
     * A flat search through only the direct sections of the given pages, ignoring child pages; the
     * first match in page and section order wins.
     */
    @JvmStatic
    fun findQuestion(pagesItemList: List<PagesItem>, questionId: String?): Question? {
        val allSections = ArrayList<SectionsItem>()
        for (pagesItem in pagesItemList) {
            allSections.addAll(pagesItem.page?.sections ?: ArrayList())
        }
        val allQuestions = ArrayList<QuestionItem>()
        for (sectionsItem in allSections) {
            allQuestions.addAll(sectionsItem.section?.questions ?: ArrayList())
        }

        return allQuestions.firstOrNull { it.question?.identifier == questionId }?.question
    }
    /**
     * Find a question by Id, searching pages recursively
     */
    @JvmStatic
    fun findQuestionRecursively(pagesItemList: List<PagesItem>, questionId: String?): Question? {
        // Depth-first: a section's direct questions are checked before its child pages, and
        // earlier sections win over later ones.
        for (pageItem in pagesItemList) {
            pageItem.page?.sections?.forEach { section ->
                // try to find the question within the direct questions in that section
                section.section?.questions?.firstOrNull { it.question?.identifier == questionId }?.let {
                    return it.question
                }
                // try to find the question within child pages
                section.section?.pages?.let { childPages ->
                    val childQuestion = findQuestionRecursively(childPages, questionId)
                    if (childQuestion != null) {
                        return childQuestion
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findQuestionWrappersByDataSourceId(pages: List<PageWrapper>?, dataSourceId: String): List<QuestionWrapper> {
        // Only FlowSectionWrapper sections are searched; a question matches when its selectData
        // has this sourceId and type "Shared". Null pages give an empty list.
        return pages?.flatMap { page ->
            page.sections
        }
            ?.filterIsInstance<FlowSectionWrapper>()
            ?.flatMap { section ->
                section.questions
            }
            ?.filter { question ->
                with(question.controlConfiguration.selectData) {
                    this != null &&
                    this.sourceId == dataSourceId &&
                    this.selectDataType == "Shared"
                }
            }
        ?: emptyList()
    }

    /**
     * Reads only the first view's pages, so an empty views list throws. The set drops duplicate
     * ids, and the list order follows HashSet iteration order.
     */
    @JvmStatic
    fun extractDataSourceIds(formModel: FormModel): List<String> {
        val result: MutableSet<String> = HashSet()
        extractDataSourceIdsRecursively(formModel.views[0].pages, result)
        return ArrayList(result)
    }

    private fun extractDataSourceIdsRecursively(
        pages: List<PagesItem>,
        dataSourceIds: MutableSet<String>
    ) {
        // Requires every page, section, question and control configuration to be non-null; the !!
        // operators throw on a null one.
        pages.forEach { pagesItem ->
            pagesItem.page!!.sections.forEach { sectionsItem ->
                val section = sectionsItem.section!!
                // A Repeat section's child pages are searched recursively, and its own questions
                // are still scanned afterwards.
                if ("Repeat" == section.type) {
                    extractDataSourceIdsRecursively(
                        section.pages,
                        dataSourceIds
                    )
                }
                section.questions.forEach { questionItem ->
                    val question = questionItem.question!!
                    val controlConfig = question.controlConfiguration!!
                    if (controlConfig.selectData != null) {
                        if ("Shared" == controlConfig.selectData.selectDataType) {
                            dataSourceIds.add(controlConfig.selectData.sourceId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by parseAttachments once for each attachment that exists on disk or in memory, with
     * the generated id as `filename`.
     */
    interface OnAttachmentHandler {
        /**
         * Called for each attachment in the form
         *
         * @param filename    ID of the file
         * @param attachment  the attachment answer
         * @param size        size of the attachment data in bytes
         *
         */
        @Throws(IOException::class)
        fun onAttachment(filename: String, attachment: AttachmentAnswer, size: Long)
    }
}
