/*
 * Shows a question's attachments as a horizontal strip of thumbnails, with a button that starts a
 * request defined by the subclass. A tap opens a preview of that attachment, and a long press
 * offers to remove it. When scrolling stops, the first visible position is stored as the
 * provider's selection. onAnswerChanged reloads the list from the AttachmentAnswerProvider and
 * scrolls back to that selection. Read-only questions ignore taps and long presses, and the button
 * is disabled for them. The provider is looked up through the current question each time, so every
 * handler expects a question to be set already.
 */
package com.cytario.prontoforms.ui.form.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.microsoft.appcenter.crashes.Crashes
import com.cytario.forms.Attachment
import com.cytario.forms.QuestionWrapper
import com.cytario.prontoforms.NonFatalException
import com.cytario.prontoforms.R
import com.cytario.prontoforms.camera.PathHolder
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.form.AttachmentAnswerProvider
import com.cytario.prontoforms.requests.ActivityImagePreviewRequest
import com.cytario.prontoforms.requests.DialogRemoveRequest
import com.cytario.prontoforms.ui.form.AbstractFormActivity

import org.slf4j.event.Level

/**
 * A view for attachment gallery.
 */
abstract class AttachmentGalleryView protected constructor(
    parent: ViewGroup?,
    private val defaultText: String
) : QuestionView(parent) {
    /**
     * Horizontal thumbnail list. Its adapter is the AttachmentImageAdapter set in init, which the
     * adapter getter casts back to.
     */
    private var attachmentsRecyclerView: RecyclerView? = null
    private var button: Button? = null

    init {
        addContentView(R.layout.question_attachment_gallery)
        this.attachmentsRecyclerView = findViewById<RecyclerView?>(R.id.list)
        if (this.attachmentsRecyclerView != null) {
            // The layout is horizontal and not reversed, so layout positions match provider
            // indexes directly.
            this.attachmentsRecyclerView!!.layoutManager = LinearLayoutManager(
                this.context,
                RecyclerView.HORIZONTAL,
                false
            )
        }
        val adapter: ImageAdapter<Attachment> = AttachmentImageAdapter(this.context)
        this.attachmentsRecyclerView?.adapter = adapter
        // The listeners are assigned before any view holder exists, because ImageAdapter wires
        // them only inside onCreateViewHolder.
        adapter.onItemClickListener = object : ImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (question.isReadonly) {
                    return
                }
                requestQuestionFocus()
                // Guards against a stale position, for example a click on position 3 after the
                // provider has shrunk to 3 items. The mismatch is logged and reported as a
                // non-fatal error instead of opening a preview.
                if (position >= provider.attachments.size) {
                    val message =
                        "Clicked attachment position '" + position + "' is greater than list size '" + provider.attachments.size + "'"
                    LogUtils.log(AttachmentGalleryView::class.java, Level.ERROR, message)
                    Crashes.trackError(NonFatalException(message))
                    return
                }
                ActivityImagePreviewRequest.launch(
                    pageFragment.activity as AbstractFormActivity, question, position
                )
            }
        }
        adapter.onItemLongClickListener = object : ImageAdapter.OnItemLongClickListener {
            override fun onItemLongClick(position: Int): Boolean {
                if (question.isReadonly) {
                    return false
                }
                requestQuestionFocus()

                // An out-of-range position, including -1 during a layout update, gives null and
                // returns false, so the long press is not consumed.
                val attachment = provider.attachments.getOrNull(position) ?: return false
                DialogRemoveRequest.launch(
                    pageFragment.activity as AbstractFormActivity?,
                    question,
                    attachment.path
                )
                // Returning true consumes the long press, so no ordinary click follows it.
                return true
            }
        }
        this.attachmentsRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()
                    if (question != null && firstVisibleItemPosition != null) {
                        // onAnswerChanged reads this selection back to restore the scroll position
                        // after the list is reloaded.
                        provider.setSelection(firstVisibleItemPosition)
                    }
                }
            }
        })
        this.button = findViewById<Button?>(R.id.question_button)
        this.button?.setOnClickListener(View.OnClickListener {
            requestQuestionFocus()
            // Focuses the question first, as the item handlers do, then hands off to the subclass.
            launchRequest()
        })
    }

    override fun onQuestionChanged(question: QuestionWrapper) {
        super.onQuestionChanged(question)
        // A missing or empty label falls back to the defaultText supplied by the subclass.
        var attachmentButtonLabel = this.question!!.attachmentButtonLabel
        if (attachmentButtonLabel == null || attachmentButtonLabel.isEmpty()) {
            attachmentButtonLabel = this.defaultText
        }
        this.button?.text = attachmentButtonLabel
        this.button?.isEnabled = !question.isReadonly
    }

    override fun onAnswerChanged() {
        super.onAnswerChanged()
        // This is null only if the layout has no list view. In that case the reload is skipped,
        // and the scroll call below does nothing.
        val adapter: AttachmentImageAdapter? = this.adapter
        if (adapter != null) {
            val attachments = provider.attachments
            adapter.setItems(attachments)
        }

        this.attachmentsRecyclerView?.scrollToPosition(provider.selection)
    }

    override fun onAttributesChanged() {
        super.onAttributesChanged()

        if (this.button != null) {
            // Re-reads the read-only flag whenever attributes change, because onQuestionChanged
            // alone would leave a stale enabled state.
            this.button!!.isEnabled = !question.isReadonly
        }
    }

    /**
     * Recomputed on every access. It throws if no question is set or if the question's provider is
     * not an AttachmentAnswerProvider.
     */
    private val provider: AttachmentAnswerProvider
        get() {
            val question = this.question
            val answerProvider = question!!.answerProvider
            return answerProvider as AttachmentAnswerProvider
        }

    private val adapter: AttachmentImageAdapter?
        get() = this.attachmentsRecyclerView?.adapter as AttachmentImageAdapter?

    abstract fun launchRequest()

    /**
     * Attachments are loaded by path, and an attachment flagged in memory is read from the
     * in-memory store. Its createdTime becomes the Glide signature, so the thumbnail's cache key
     * changes whenever createdTime changes.
     */
    private class AttachmentImageAdapter(context: Context) : ImageAdapter<Attachment>(context) {
        override fun convertItemToPathHolder(item: Attachment): PathHolder {
            val path = item.path
            return PathHolder(path, true, item.isInMemory)
        }

        override fun getLastModified(item: Attachment): Long {
            return item.createdTime
        }
    }
}
