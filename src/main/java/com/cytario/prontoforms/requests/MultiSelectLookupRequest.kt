/*
 * Connects a question that has a multi-select lookup answer provider to the data source viewer,
 * and writes the rows picked there back into the question. launch passes the question path and
 * this request's code to the form activity. onLaunch starts the viewer with the provider's
 * metadata and current selection. onResult then loads the returned row ids from the data source on
 * an IO coroutine and applies them on the main thread.
 */
package com.cytario.prontoforms.requests

import android.content.Intent
import android.os.Bundle

import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.DataSourceRow
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.form.LookupAnswerProvider
import com.cytario.prontoforms.form.LookupMultiSelectAnswerProvider
import com.cytario.prontoforms.ui.DataSourceViewerActivity
import com.cytario.prontoforms.ui.form.AbstractFormActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances are made only through the factory returned by
 * createFactory.
 */
class MultiSelectLookupRequest private constructor(activity: AbstractFormActivity, dataRecordWrapper: DataRecordWrapper?) :
    AbstractRequest(activity, dataRecordWrapper) {

    override fun onLaunch(question: QuestionWrapper, argument: Bundle?) {
        // The cast throws if the question's provider is of another type, so only questions backed
        // by a LookupMultiSelectAnswerProvider may be routed here.
        val provider = question.answerProvider as LookupMultiSelectAnswerProvider
        val intent = DataSourceViewerActivity.makeMultiSelectLookupIntent(activity, provider.lookupMetadata, provider.getSelectedRows())
        addInMemoryExtras(intent)
        // Request code REQUEST_LOOKUP_MULTISELECT must match the key this class is registered under
        // in RequestFactories and the code passed in launch, so the result is routed back to this
        // request.
        activity.startActivityForResult(intent, AbstractRequest.REQUEST_LOOKUP_MULTISELECT)
    }

    /**
     * resultCode is not read; the selection changes whenever the returned intent carries selected
     * row ids, and nothing happens when the intent is null or yields no id list.
     */
    override fun onResult(question: QuestionWrapper, resultCode: Int, intent: Intent?) {
        // use the data here to run a query and display the lookup
        val selectedRows : List<String>? = intent?.let { DataSourceViewerActivity.getSelectedRowIds(it) }
        selectedRows?.let {
           CoroutineScope(Dispatchers.IO).launch {
               val lookupProvider : LookupAnswerProvider = question.answerProvider as LookupAnswerProvider
               val lookupMetadata = lookupProvider.lookupMetadata
               // The helper is looked up by the lookup's dataSourceId, so the rows are read from
               // the same data source the viewer was opened on.
               val dataSourceOpenHelper = ApplicationStore.getInstance().getDataSourceOpenHelper(lookupMetadata.dataSourceId)
               val rows : List<DataSourceRow> = dataSourceOpenHelper.queryLookupRows(selectedRows.toTypedArray())
               withContext(Dispatchers.Main) { // switch to UI thread
                   val multiSelectLookupAnswerProvider : LookupMultiSelectAnswerProvider = question.answerProvider as LookupMultiSelectAnswerProvider
                   // Replaces the provider's selection with a mutable copy of the queried rows,
                   // passing null as the second argument.
                   multiSelectLookupAnswerProvider.setSelectedRows(rows.toMutableList(), null)
               }
           }
        }
    }

    companion object {
        fun createFactory(): AbstractRequest.RequestFactory {
            return object : AbstractRequest.RequestFactory {
                override fun newInstance(
                    activity: AbstractFormActivity,
                    dataRecordWrapper: DataRecordWrapper
                ): AbstractRequest {
                    // The factory always receives a non-null record wrapper, even though the
                    // constructor also accepts null.
                    return MultiSelectLookupRequest(activity, dataRecordWrapper)
                }
            }
        }

        fun launch(activity: AbstractFormActivity, question: QuestionWrapper) {
            // Code REQUEST_LOOKUP_MULTISELECT selects this class's factory from
            // RequestFactories.FACTORIES.
            activity.launchRequest(question.path, AbstractRequest.REQUEST_LOOKUP_MULTISELECT, null)
        }
    }
}
