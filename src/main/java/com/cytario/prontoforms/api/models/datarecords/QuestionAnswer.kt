package com.cytario.prontoforms.api.models.datarecords

/**
 * Nested form of an answer: display flags live in viewState and device working copies in
 * deviceSideState.
 */
class QuestionAnswer(
    val questionId: String? = null,
    val questionLabel: String? = null,
    var answers: List<*>? = null,
    var comment: String? = null,
    var errorMessage: String? = null,
    val questionDataType: String? = null,
    var lastModified: UpdateInfo? = null,
    var answersMetadata: List<AnswerMetadata>? = null,

    var viewState: ViewState? = null,

    var deviceSideState: DeviceSideState? = null
) {

    class ViewState(
        /**
         * Is this question marked as read-only?
         */
        val readOnly: Boolean = false,
        /**
         * Does this question have the required property set?
         */
        val required: Boolean = false,
        /**
         * Is this question currently hidden to the user on the device?
         */
        var hidden: Boolean = false,
        /**
         * Is there a stored error message for this question?
         */
        var error: Boolean = false,
        val commentVisible: Boolean = false
    )

    /**
     * JvmOverloads lets Java callers omit trailing arguments, which then default to null.
     */
    class DeviceSideState @JvmOverloads constructor(
        var android: AndroidDeviceSideState? = null,
        /**
         * The "working copy" of answers for the question.
         */
        var answers: List<*>? = null,
        /**
         * The "working copy" of answers metadata for the question.
         */
        var answersMetadata: List<AnswerMetadata>? = null
    )

    /**
     * Device data kept only for the Android client, such as scroll position, attachment names and
     * row values.
     */
    class AndroidDeviceSideState(
        var firstVisibleImagePosition: Int? = null,
        /**
         * Metadata of attachments, such as their file names.
         */
        var attachmentsMetadata: List<AttachmentMetadata>? = null,
        @Deprecated("Use only for restoring error answers stored in ExtraData prior to protocol 5.14")
        var legacyErrorAnswer: String? = null,
        var rows: List<Map<String, String>>? = null,
        var row: Map<String, String>? = null,
        /**
         * The permission that was denied, if any.
         */
        var deniedPermission: String? = null
    )

    /**
     * Keeps the stored file name beside the original file name; audioDuration is set only for
     * audio attachments.
     */
    class AttachmentMetadata(
        val filename: String? = null,
        val filenameOriginal: String? = null,
        val audioDuration: Long? = null
    )
}
