/*
 * Photo-capture question view: it reuses the attachment gallery with the default capture button
 * text and, when its request fires, opens the camera-launch dialog for this question.
 */
package com.cytario.prontoforms.ui.form.views

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.cytario.forms.QuestionType
import com.cytario.prontoforms.R
import com.cytario.prontoforms.requests.DialogLaunchCameraRequest
import com.cytario.prontoforms.ui.form.AbstractFormActivity

/**
 * View to show gallery for photo captures
 */
@SuppressLint("ViewConstructor")
class PhotoCaptureView private constructor(parent: ViewGroup) :
    AttachmentGalleryView(
        parent,
        parent.context.getString(R.string.DefaultCaptureButtonText)
    ) {

    /**
     * A null activity passes on as null through the nullable cast.
     */
    override fun launchRequest() {
        DialogLaunchCameraRequest.launch(
            pageFragment.activity as AbstractFormActivity?,
            question
        )
    }

    /**
     * The only way to build this view, keyed to CAMERA questions.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.CAMERA) {
        public override fun newInstance(parent: ViewGroup): QuestionView {
            return PhotoCaptureView(
                parent
            )
        }
    }
}
