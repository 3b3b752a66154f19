/*
 * Narrows a lookup multi-select answer to the selected rows that still pass a filter, and clears
 * the answer when no row remains.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.DataSourceRow;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupMultiSelectQuestionExpert extends BaseFilterLookupQuestionExpert {

    public FilterLookupMultiSelectQuestionExpert(DataRecordWrapper form, QuestionWrapper question) throws QuestionNotFoundException {
        super(form, question);
    }

    @Override
    void applyFilter(QuestionEvent event, Filter filter, String filterValue) {
        List<DataSourceRow> rows = new ArrayList<>();
        List<DataSourceRow> selectedRows = getProvider().getSelectedRows();
        for (DataSourceRow row : selectedRows) {
            String value = row.getValue(mLookupMetadata.getFilterColumnIndex(filter));
            // A row is kept when the filter value is empty, when its filter column value is null,
            // or when filterMatches accepts it. An empty filter therefore keeps every selection.
            if (TextUtils.isEmpty(filterValue) || value == null || filterMatches(value, filterValue, filter)) {
                rows.add(row);
            }
        }
        // With no surviving rows, the answer is reset instead of being set to an empty list. Both
        // paths use the EXPERT origin.
        if (rows.isEmpty()) {
            getQuestion().resetAnswer(AnswerProvider.AnswerOrigin.EXPERT);
        } else {
            getProvider().setSelectedRows(rows, AnswerProvider.AnswerOrigin.EXPERT);
        }
    }

    private LookupMultiSelectAnswerProvider getProvider() {
        // The cast expects the question's provider to be a LookupMultiSelectAnswerProvider. Any
        // other provider throws ClassCastException.
        return (LookupMultiSelectAnswerProvider) getQuestion().getAnswerProvider();
    }
}
