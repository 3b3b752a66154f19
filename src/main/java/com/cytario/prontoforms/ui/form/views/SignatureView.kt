/*
 * Signature question view built on the attachment gallery with the default signature button text.
 * Its request opens the signature activity when the question has no answer yet, and otherwise asks
 * for confirmation first through an overwrite dialog.
 */
package com.cytario.prontoforms.ui.form.views

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.cytario.forms.QuestionType
import com.cytario.prontoforms.R
import com.cytario.prontoforms.requests.AbstractRequest
import com.cytario.prontoforms.requests.ActivitySignatureRequest
import com.cytario.prontoforms.requests.DialogOverwriteRequest
import com.cytario.prontoforms.ui.form.AbstractFormActivity

/**
 * Wrapper for signature gallery view - provides appropriate text
 */
@SuppressLint("ViewConstructor")
class SignatureView private constructor(parent: ViewGroup) :
    AttachmentGalleryView(parent, parent.context.getString(R.string.DefaultSignatureButtonText)) {

    /**
     * The question's answered state picks the path: unanswered goes straight to capture, answered
     * shows the overwrite prompt.
     */
    override fun launchRequest() {
        when (question.isAnswered) {
            // New signature
            false -> ActivitySignatureRequest.launch(pageFragment.activity as AbstractFormActivity, question)
            // Overwrite signature
            true ->  {
                // The overwrite message comes from resources, and the signature request code
                // travels with the dialog so its result routes back to signature capture.
                val message = context.getString(R.string.SignatureOverwriteMessage)
                // REQUEST_ACTIVITY_SIGNATURE is passed along with the question so the overwrite
                // dialog's result can be matched back to it.
                DialogOverwriteRequest.launch(pageFragment.activity as AbstractFormActivity?,
                    question, message, AbstractRequest.REQUEST_ACTIVITY_SIGNATURE)
            }
        }
    }

    /**
     * The only way to build this view, keyed to SIGNATURE questions.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.SIGNATURE) {
        public override fun newInstance(parent: ViewGroup): QuestionView {
            return SignatureView(
                parent
            )
        }
    }
}
