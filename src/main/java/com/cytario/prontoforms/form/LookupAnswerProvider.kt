/*
 * Base answer provider for lookup questions. It builds LookupMetadata from the question's select
 * data and writes the shared select type and display value into answer metadata. For an upload, it
 * strips empty-lookup validation errors, and subclasses decide which empty answers are removed.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.DataSourceRow
import com.cytario.forms.LookupMetadata
import com.cytario.forms.QuestionWrapper
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer

abstract class LookupAnswerProvider(questionWrapper: QuestionWrapper) : BasicAnswerProvider(questionWrapper) {

    val lookupMetadata: LookupMetadata

    init {
        // The !! throws NullPointerException when selectData is null, so construction fails for
        // questions without select data.
        this.lookupMetadata = LookupMetadata(questionWrapper.controlConfiguration.selectData!!)
    }

    open fun fillMetadata(answerMetadata: AnswerMetadata, selectedRow: DataSourceRow?) {
        // The type is set before the null check, so it is recorded even when no row is selected.
        answerMetadata.selectDataType = "Shared"
        if (selectedRow == null) {
            return
        }

        if (lookupMetadata.displayColumnIndex != null) {
            answerMetadata.display = selectedRow.getValue(lookupMetadata.displayColumnIndex)
        }
    }

    override fun toUploadQuestionAnswer(): QuestionAnswer {
        val answer = super.toUploadQuestionAnswer()
        val validationError = error
        // Only an EMPTY_LOOKUP_ANSWER error is cleared from the upload answer, together with its
        // view-state error flag. Any other error is uploaded unchanged.
        if (validationError != null && validationError.type == ValidationError.ValidationErrorType.EMPTY_LOOKUP_ANSWER) {
            removeEmptyAnswersWithMetadata(answer)
            answer.errorMessage = null
            val viewState = answer.viewState
            if (viewState != null) {
                viewState.error = false
            }
        }
        return answer
    }

    /**
     * Called only while the empty-lookup error is being cleared. It should remove the empty
     * answers from the given upload answer.
     */
    abstract fun removeEmptyAnswersWithMetadata(questionAnswer: QuestionAnswer)

    companion object {
        const val METADATA_HEADER_ROW_ID = "_rowid_"
    }
}
