/*
 * Adapts the data-record search list to the inbox. It uses the inbox content URI and the inbox
 * tags clause sized to the tag count, and reports misses with the current filter and tags.
 */
package com.cytario.prontoforms.ui

import android.net.Uri
import com.cytario.prontoforms.DataRecordNotFoundException
import com.cytario.prontoforms.data.DataRecordsTable

class FindInboxListFragment : FindDataRecordListFragment() {
    override fun getContentUri(): Uri = DataRecordsTable.CONTENT_INBOX_URI

    override fun getTagsWhereClause(): String = DataRecordsTable.getInboxTagsWhereClause(
            mFilterTags.size)

    override fun createNotFoundException(): Exception = DataRecordNotFoundException.createByNameAndTags(true,
            this.filter, mFilterTags)

}
