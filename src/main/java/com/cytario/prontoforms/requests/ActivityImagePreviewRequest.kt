/*
 * Shows a question's image attachments in a paged preview screen and applies the user's removals
 * and edit requests when the screen returns. launch puts the start position in a Bundle and asks
 * the form activity to run REQUEST_ACTIVITY_IMAGE_PREVIEW. onLaunch then reads that position,
 * wraps each attachment path, and starts the preview for a result under the same code. onResult
 * drops the attachments the user removed and, on an edit result, opens the sketch pad. The
 * constructor is private, so instances come from createFactory.
 */
package com.cytario.prontoforms.requests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.QuestionType
import com.cytario.forms.QuestionWrapper
import com.cytario.prontoforms.camera.PathHolder
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.form.AttachmentAnswerProvider
import com.cytario.prontoforms.ui.ImagePreviewPagerActivity
import com.cytario.prontoforms.ui.form.AbstractFormActivity
import org.slf4j.event.Level

/**
 * Bundle key that launch writes and onLaunch reads back.
 */
private const val EXTRA_POSITION = "prontoforms.intent.extra.POSITION"

class ActivityImagePreviewRequest private constructor(activity: AbstractFormActivity, dataRecordWrapper: DataRecordWrapper) : AbstractRequest(activity, dataRecordWrapper) {
    override fun onLaunch(question: QuestionWrapper?, argument: Bundle?) {
        val provider = question?.answerProvider as AttachmentAnswerProvider
        val attachments = provider.attachments
        val paths = ArrayList<PathHolder>()
        for(attachment in attachments){
            // The second flag is always the negation of isInMemory and the third is isInMemory
            // itself, so exactly one of them is true.
            paths.add(PathHolder(attachment.path, !question.isInMemory, question.isInMemory));
        }
        // The position is 0 when no argument Bundle was passed. Editing is offered only for
        // sketchpad questions, and read-only questions are shown read-only.
        val intent = ImagePreviewPagerActivity.IntentBuilder(activity, paths,
                argument?.getInt(EXTRA_POSITION) ?: 0, question.isInMemory,
                question.dataRecordWrapper.inMemoryFormTimeout)
                .setEditable(QuestionType.SKETCHPAD.isType(question.type)).setReadOnly(question.isReadonly).build()
        // Request code REQUEST_ACTIVITY_IMAGE_PREVIEW matches the one passed to launchRequest in
        // launch.
        activity.startActivityForResult(intent, AbstractRequest.REQUEST_ACTIVITY_IMAGE_PREVIEW)
    }

    override fun onResult(question: QuestionWrapper, resultCode: Int, intent: Intent?) {
        // Result code RESULT_CANCELED is a cancel, so nothing is removed or edited.
        if(intent == null || resultCode == Activity.RESULT_CANCELED) return
        // The preview returns the paths the user kept, not the ones removed.
        val paths = ImagePreviewPagerActivity.getRemainingPaths(intent)
        val provider: AttachmentAnswerProvider = question.answerProvider as AttachmentAnswerProvider
        if (paths != null) {
            val remainingPaths = ArrayList<String>()
            for(path in paths){
                remainingPaths.add(path.path)
            }
            val attachments = provider.attachments
            // Any attachment whose path is absent from the kept list is removed. For example,
            // attachments a, b and c with kept paths a and c remove only b. If the preview
            // returned no list, nothing is removed.
            for (attachment in attachments.filter { !remainingPaths.contains(it.path) }) {
                LogUtils.log(this::class.java, Level.INFO, "Removing attachment: ${attachment.identifier}")
                provider.removeAttachment(attachment)
            }
        }
        // Result code RESULT_EDIT: the user asked to edit the image in the sketch pad
        if(resultCode == ImagePreviewPagerActivity.RESULT_EDIT) {
            val filepath = ImagePreviewPagerActivity.getExtraFilepath(intent)
            ActivitySketchPadRequest.launch(activity, question, filepath, false)
        }
    }

    companion object{
        /**
         * Only queues the request; onLaunch runs later with this Bundle as its argument.
         */
        fun launch(activity: AbstractFormActivity, question: QuestionWrapper, position: Int) {
            val extraData = Bundle()
            extraData.putInt(EXTRA_POSITION, position)
            activity.launchRequest(question.path, AbstractRequest.REQUEST_ACTIVITY_IMAGE_PREVIEW, extraData)
        }

        /**
         * The only way to build this request, since the constructor is private.
         */
        fun createFactory(): AbstractRequest.RequestFactory {
            return object: AbstractRequest.RequestFactory{
                override fun newInstance(activity: AbstractFormActivity, dataRecordWrapper: DataRecordWrapper): AbstractRequest {
                    return ActivityImagePreviewRequest(activity, dataRecordWrapper)
                }
            }
        }
    }
}
