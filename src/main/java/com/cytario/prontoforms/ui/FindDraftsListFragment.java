/*
 * Points the data-record search at drafts: the drafts content URI, a tag clause sized to the
 * number of selected tags, and a not-found exception built from the name filter and tags.
 */
package com.cytario.prontoforms.ui;

import android.net.Uri;

import com.cytario.prontoforms.DataRecordNotFoundException;
import com.cytario.prontoforms.data.DataRecordsTable;

/**
 * Drafts search for inter-app requests.
 */
public class FindDraftsListFragment extends FindDataRecordListFragment {

    @Override
    protected Uri getContentUri() {
        return DataRecordsTable.CONTENT_DRAFTS_URI;
    }

    @Override
    protected String getTagsWhereClause() {
        return DataRecordsTable.getDraftTagsWhereClause(mFilterTags.size());
    }

    @Override
    protected Exception createNotFoundException() {
        return DataRecordNotFoundException.Companion.createByNameAndTags(false, getFilter(), mFilterTags);
    }
}
