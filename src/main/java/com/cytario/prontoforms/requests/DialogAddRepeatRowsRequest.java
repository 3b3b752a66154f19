/*
 * Applies a lookup answer whose selection fills repeat sections, and first asks the user whenever
 * those target sections already have rows. launch stores the chosen row and a clear flag. onLaunch
 * resolves the target section of each additional repeat row through the question's pages
 * container; if any of them has a row it shows RemoveRepeatRowsDialog with the joined section
 * names, otherwise it applies the answer at once. The dialog's result reaches onResult with the
 * same two extras, and both paths end in updateQuestionAnswer.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.DataSourceRow;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.AdditionalRepeatRow;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.LookupAnswerProvider;
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.RemoveRepeatRowsDialog;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.event.Level;

public class DialogAddRepeatRowsRequest extends AbstractRequest {

    /**
     * Key to clear the question answer (value is a boolean)
     */
    public static final String EXTRA_CLEAR_ANSWER = "extra_clear_answer";

    /**
     * Key for the selected lookup row (value is a DataSourceRow)
     */
    public static final String EXTRA_LOOKUP_ROW = "extra_lookup_row";

    /**
     * Key for the names of the repeat sections that have rows meant to be removed
     */
    public static final String EXTRA_SECTIONS_NAME = "extra_sections_name";

    private DialogAddRepeatRowsRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return DialogAddRepeatRowsRequest::new;
    }

    /**
     * Launches this request
     *
     * @param question    the question
     * @param row         the selected lookup row
     * @param clearAnswer true if the question answer should be cleared
     */
    public static void launch(AbstractFormActivity activity, QuestionWrapper question, DataSourceRow row, boolean clearAnswer) {
        // The same public keys are read back from the dialog's result Intent in onResult.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_LOOKUP_ROW, row);
        args.putBoolean(EXTRA_CLEAR_ANSWER, clearAnswer);
        // The same request code REQUEST_DIALOG_ADD_REPEAT_ROWS is given to the dialog so that its
        // result comes back to onResult here.
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_ADD_REPEAT_ROWS, args);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        LookupAnswerProvider answerProvider = (LookupAnswerProvider) question.getAnswerProvider();
        // The cast requires a LookupAnswerProvider; any other provider type throws
        // ClassCastException here.
        List<AdditionalRepeatRow> additionalRepeatRows = answerProvider.getLookupMetadata().getAdditionalRepeatRows();
        // The map is keyed by section id, so two repeat rows that target the same section produce
        // one entry and one name in the dialog.
        Map<String, RepeatSectionWrapper> repeatSections = findRepeatSections(question, additionalRepeatRows);

        // Defaults to false when the key is missing.
        boolean clearAnswer = args.getBoolean(EXTRA_CLEAR_ANSWER, false);
        DataSourceRow row = args.getParcelable(EXTRA_LOOKUP_ROW);

        // if there is a repeat row for at least one section
        if (hasRepeatRow(repeatSections.values())) {
            String sectionsName = findRepeatSectionsName(repeatSections.values());
            // The row and clear flag are handed to the dialog so that they come back in its
            // result.
            RemoveRepeatRowsDialog dialog = RemoveRepeatRowsDialog.newInstance(question.getPath(), row, sectionsName, clearAnswer, REQUEST_DIALOG_ADD_REPEAT_ROWS);
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, RemoveRepeatRowsDialog.class.getSimpleName());

        } else {
            // No target section has a row, so there is nothing to confirm and the answer is
            // applied without a dialog.
            updateQuestionAnswer(question, clearAnswer, row);
        }
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {
        // Reads the values the dialog returns under the same keys that launch used. A missing flag
        // means false and a missing row means null.
        boolean clearAnswer = data.getBooleanExtra(EXTRA_CLEAR_ANSWER, false);
        DataSourceRow row = data.getParcelableExtra(EXTRA_LOOKUP_ROW);

        // either clears the answer or sets the selected lookup row
        updateQuestionAnswer(question, clearAnswer, row);
    }

    /**
     * Clearing takes precedence: when clearAnswer is true the row is ignored, even if it is not
     * null.
     */
    private void updateQuestionAnswer(QuestionWrapper question, boolean clearAnswer, DataSourceRow row) {
        if (clearAnswer) {
            Toast.makeText(getActivity(), R.string.AnswerClearedMessage, Toast.LENGTH_SHORT).show();
            LogUtils.log(DialogAddRepeatRowsRequest.class, Level.INFO, "Clearing answer");
            question.clearAnswer(null);
        } else {
            setLookupRow(question, row);
        }
    }

    private void setLookupRow(QuestionWrapper question, DataSourceRow row) {
        // A null row, or a provider that is not single-select, leaves the answer unchanged with no
        // message.
        if (row != null && question.getAnswerProvider() instanceof LookupSingleSelectAnswerProvider) {
            LookupSingleSelectAnswerProvider answerProvider = (LookupSingleSelectAnswerProvider) question.getAnswerProvider();
            answerProvider.setSelectedRow(row, null);
        }
    }

    /**
     * An empty list gives an empty map; hasRepeatRow then returns false, and onLaunch applies the
     * answer without a dialog.
     */
    private Map<String, RepeatSectionWrapper> findRepeatSections(QuestionWrapper question, List<AdditionalRepeatRow> additionalRepeatRows) {
        Map<String, RepeatSectionWrapper> repeatSections = new HashMap<>();

        for (AdditionalRepeatRow additionalRepeatRow : additionalRepeatRows) {
            RepeatSectionWrapper repeatSection = question.getPagesContainer().getRepeatSection(additionalRepeatRow.getSectionToFillId());
            repeatSections.put(additionalRepeatRow.getSectionToFillId(), repeatSection);
        }

        return repeatSections;
    }

    /**
     * For example, sections named "Parts" and "Labor" produce "Parts, Labor". The order follows
     * the HashMap's values, not the order in the metadata.
     */
    private String findRepeatSectionsName(Collection<RepeatSectionWrapper> repeatSections) {
        List<String> names = new ArrayList<>();
        for (RepeatSectionWrapper repeatSection : repeatSections) {
            names.add(repeatSection.getSection().getName());
        }

        return StringUtil.join(names, ", ");
    }

    /**
     * Stops at the first section with a row; an empty collection returns false.
     */
    private boolean hasRepeatRow(Collection<RepeatSectionWrapper> repeatSections) {
        for (RepeatSectionWrapper repeatSection : repeatSections) {
            if (!repeatSection.getRows().isEmpty()) {
                return true;
            }
        }

        return false;
    }
}
