/*
 * Parcelable base result of a step, holding that step plus captured and video-frame pages, which
 * are null until assigned.
 */
package io.gallero.sdk.ui.entity.workflow

import android.os.Parcelable

import io.gallero.sdk.persistence.Page

abstract class WorkflowStepResult(
        open val step: WorkflowStep,
        open var capturedPage: Page? = null,
        open var videoFramePage: Page? = null
) : Parcelable
