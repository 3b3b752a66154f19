/*
 * Lets the user choose a row for a lookup question in a data source viewer, then writes the choice
 * back to the question. launch asks the form activity to run REQUEST_LOOKUP with no extra data.
 * onLaunch builds the viewer intent from the question's lookup metadata and current selection.
 * onResult loads the chosen row on an IO coroutine, then moves back to the main thread to change
 * the answer.
 */
package com.cytario.prontoforms.requests

import android.content.Intent
import android.os.Bundle
import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.LookupMetadata
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.form.LookupAnswerProvider
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider
import com.cytario.prontoforms.ui.DataSourceViewerActivity
import com.cytario.prontoforms.ui.form.AbstractFormActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookupRequest private constructor(activity: AbstractFormActivity, dataRecordWrapper: DataRecordWrapper) : AbstractRequest(activity, dataRecordWrapper) {
    override fun onLaunch(question: QuestionWrapper, argument: Bundle?) {
        val metadata: LookupMetadata? = (question.answerProvider as LookupAnswerProvider).lookupMetadata
        // The same provider is cast twice, so onLaunch requires the question's provider to be a
        // LookupSingleSelectAnswerProvider.
        val currentRowId = (question.answerProvider as LookupSingleSelectAnswerProvider).selectedRow

        val intent = DataSourceViewerActivity.makeLookupIntent(activity, metadata, currentRowId)

        // The in-memory extras are added before the activity starts, so the viewer receives them.
        addInMemoryExtras(intent)

        // Request code REQUEST_LOOKUP matches the one used in launch.
        activity.startActivityForResult(intent, AbstractRequest.REQUEST_LOOKUP)
    }

    override fun onResult(question: QuestionWrapper?, resultCode: Int, intent: Intent?) {

            // There is no result code check: a missing intent or an unselected row gives a null
            // id, and nothing changes.
            val rowId = if(intent != null) { DataSourceViewerActivity.getSelectedRowId(intent) } else { null }
            if(rowId != null) {
                val metadata: LookupMetadata? = (question?.answerProvider as? LookupAnswerProvider)?.lookupMetadata
                val dataSourceId = metadata?.dataSourceId

                // The database lookup runs off the main thread, and the answer is changed only
                // inside the Main block below.
                CoroutineScope(Dispatchers.IO).launch {
                    // Try to find the row in the database; it may not be there.
                    val row = ApplicationStore.getInstance().getDataSourceOpenHelper(dataSourceId).queryLookupRow(rowId)
                    // Back on the main thread, which the dialog launch and the provider update
                    // need.
                    withContext(Dispatchers.Main) {
                        val provider = question?.answerProvider as LookupSingleSelectAnswerProvider
                        // Lookups that push into a repeat add their rows through a dialog
                        if (provider.lookupMetadata.pushesIntoRepeat()) {
                            DialogAddRepeatRowsRequest.launch(activity, question, row, false)
                        } else if (row != null) {
                            // actually this is the singleselect case
                            provider.setSelectedRow(row, null)
                        }
                    }
                }
            }
    }

    companion object {
        /**
         * No Bundle is passed, because onLaunch reads everything it needs from the question.
         */
        fun launch(activity: AbstractFormActivity, question: QuestionWrapper) {
            activity.launchRequest(question.path, AbstractRequest.REQUEST_LOOKUP, null)
        }

        fun createFactory(): AbstractRequest.RequestFactory {
            return object: AbstractRequest.RequestFactory{
                override fun newInstance(activity: AbstractFormActivity, dataRecordWrapper: DataRecordWrapper): AbstractRequest {
                    return LookupRequest(activity, dataRecordWrapper)
                }
            }
        }
    }
}
