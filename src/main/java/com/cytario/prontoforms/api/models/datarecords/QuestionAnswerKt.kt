/*
 * Converts question answers between the current QuestionAnswer model and LegacyQuestionAnswer in
 * both directions, through the two public list functions at the end. Toward legacy, nullable
 * viewState flags become plain booleans (null gives false), and Android device-side state plus the
 * comment-visible flag are folded into one ExtraData object. Toward current, the reverse happens:
 * ViewState and an AndroidDeviceSideState are rebuilt from the legacy fields and ExtraData. Row
 * maps are copied into new HashMaps in both directions.
 */
package com.cytario.prontoforms.api.models.datarecords

private fun extractLegacyExtraData(questionAnswer: QuestionAnswer): ExtraData =

    ExtraData().apply {
        // The integer position is stored as a string; the reverse conversion parses it with
        // toIntOrNull, so a non-numeric value comes back as null.
        extraSelection = questionAnswer.deviceSideState?.android?.firstVisibleImagePosition?.toString()
        // Attachment metadata is mapped field by field; audioDuration on the current side pairs
        // with totalTime on the legacy side.
        extraDataAttachment = questionAnswer.deviceSideState?.android?.attachmentsMetadata?.map {
            ExtraDataAttachment(
                it.filename,
                it.filenameOriginal,
                it.audioDuration
            )
        }
        errorAnswer = questionAnswer.deviceSideState?.android?.legacyErrorAnswer
        // HashMap(it) makes a shallow copy, so the two models never share the same map instances.
        row = questionAnswer.deviceSideState?.android?.row?.let { HashMap(it) }
        rows = questionAnswer.deviceSideState?.android?.rows?.map { HashMap(it) }
        commentVisible = questionAnswer.viewState?.commentVisible ?: false
        deniedPermission = questionAnswer.deviceSideState?.android?.deniedPermission
    }

/**
 * When lastModified is null, both lastModified and modifiedById end up null.
 */
private fun toLegacyQuestionAnswer(questionAnswer: QuestionAnswer): LegacyQuestionAnswer =
    LegacyQuestionAnswer(
        questionId = questionAnswer.questionId,
        answers = questionAnswer.answers,
        comment = questionAnswer.comment,
        error = questionAnswer.viewState?.error ?: false,
        errorMessage = questionAnswer.errorMessage,
        questionDataType = questionAnswer.questionDataType,
        readOnly = questionAnswer.viewState?.readOnly ?: false,
        required = questionAnswer.viewState?.required ?: false,
        hidden = questionAnswer.viewState?.hidden ?: false,
        lastModified = questionAnswer.lastModified?.timestamp,
        modifiedById = questionAnswer.lastModified?.userId,
        answersMetadata = questionAnswer.answersMetadata,
        extraData = extractLegacyExtraData(questionAnswer)
    )

/**
 * The DeviceSideState and AndroidDeviceSideState wrappers are created even when extraData is null;
 * in that case every field inside is null.
 */
private fun extractQuestionDeviceSideState(legacyQuestionAnswer: LegacyQuestionAnswer) =
    QuestionAnswer.DeviceSideState(
        QuestionAnswer.AndroidDeviceSideState(
            firstVisibleImagePosition = legacyQuestionAnswer.extraData?.extraSelection?.toIntOrNull(),
            attachmentsMetadata = legacyQuestionAnswer.extraData?.extraDataAttachment?.map {
                QuestionAnswer.AttachmentMetadata(
                    it.filename,
                    it.filenameOriginal,
                    it.totalTime
                )
            },
            legacyErrorAnswer = legacyQuestionAnswer.extraData?.errorAnswer,
            rows = legacyQuestionAnswer.extraData?.rows?.map {
                HashMap(it)
            },
            row = legacyQuestionAnswer.extraData?.row?.let { HashMap(it) },
            deniedPermission = legacyQuestionAnswer.extraData?.deniedPermission
        )
    )

/**
 * lastModified is always a new UpdateInfo, so a legacy answer with neither timestamp nor modifier
 * still yields a non-null object whose two fields are null.
 */
private fun toCurrentQuestionAnswer(legacyQuestionAnswer: LegacyQuestionAnswer): QuestionAnswer =
    QuestionAnswer(
        legacyQuestionAnswer.questionId,
        null,
        answers = legacyQuestionAnswer.answers,
        comment = legacyQuestionAnswer.comment,
        errorMessage = legacyQuestionAnswer.errorMessage,
        questionDataType = legacyQuestionAnswer.questionDataType,
        lastModified = UpdateInfo(
            legacyQuestionAnswer.modifiedById,
            legacyQuestionAnswer.lastModified
        ),
        answersMetadata = legacyQuestionAnswer.answersMetadata,
        viewState = QuestionAnswer.ViewState(
            legacyQuestionAnswer.readOnly ?: false,
            legacyQuestionAnswer.required ?: false,
            legacyQuestionAnswer.hidden ?: false,
            legacyQuestionAnswer.error,
            legacyQuestionAnswer.extraData?.commentVisible ?: false
        ),
        deviceSideState = extractQuestionDeviceSideState(legacyQuestionAnswer)
    )

fun toLegacyQuestionAnswers(questionAnswers: List<QuestionAnswer>): List<LegacyQuestionAnswer> =
    questionAnswers.map { toLegacyQuestionAnswer(it) }

fun toCurrentQuestionAnswers(questionAnswers: List<LegacyQuestionAnswer>): List<QuestionAnswer> =
    questionAnswers.map { toCurrentQuestionAnswer(it) }
