/*
 * Sketch-pad question view: the attachment gallery with the default sketch-pad button text, whose
 * request opens the sketch-pad launch dialog for this question.
 */
package com.cytario.prontoforms.ui.form.views

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.cytario.forms.QuestionType
import com.cytario.prontoforms.R
import com.cytario.prontoforms.requests.DialogLaunchSketchPadRequest
import com.cytario.prontoforms.ui.form.AbstractFormActivity

/**
 * Wrapper for sketch pad view - provides appropriate text
 */
@SuppressLint("ViewConstructor")
class SketchPadView private constructor(parent: ViewGroup) :
    AttachmentGalleryView(parent, parent.context.getString(R.string.DefaultSketchPadButtonText)) {

    /**
     * The nullable cast hands null to the request when the fragment has no activity.
     */
    override fun launchRequest() {
        DialogLaunchSketchPadRequest.launch(pageFragment.activity as AbstractFormActivity?, question)
    }

    /**
     * The only way to build this view, keyed to SKETCHPAD questions.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.SKETCHPAD) {
        public override fun newInstance(parent: ViewGroup): QuestionView {
            return SketchPadView(parent)
        }
    }
}
