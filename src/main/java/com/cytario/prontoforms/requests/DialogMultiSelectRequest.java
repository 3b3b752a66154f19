/*
 * Shows a multi-select dialog for a multiple-choice question and writes the user's ticks back to
 * its answer provider. onLaunch fills the dialog with the provider's choices and their current
 * selection flags, and stores the question in the activity's DropdownDialogViewModel. onResult
 * copies the returned flags back onto the provider by index.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.MultiSelectDialog;
import com.cytario.prontoforms.viewmodels.DropdownDialogViewModel;

public final class DialogMultiSelectRequest extends AbstractRequest {
    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new DialogMultiSelectRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_MULTI_SELECT, null);
    }

    private DialogMultiSelectRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle extras) {
        // The cast requires the question's answer provider to be a MultipleChoiceAnswerProvider;
        // any other type throws ClassCastException.
        MultipleChoiceAnswerProvider provider = (MultipleChoiceAnswerProvider) question.getAnswerProvider();

        MultiSelectDialog dialog = MultiSelectDialog.newInstance(question.getPath(), REQUEST_DIALOG_MULTI_SELECT, provider.getChoices(), getSelections(provider));
        // The view model is obtained for the activity, so the question stored here is shared with
        // anything else in that activity that reads DropdownDialogViewModel.
        DropdownDialogViewModel viewModel = ViewModelProviders.of(getActivity()).get(DropdownDialogViewModel.class);
        viewModel.setQuestion(question);
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {
        MultipleChoiceAnswerProvider provider = (MultipleChoiceAnswerProvider)question.getAnswerProvider();
        boolean[] selections = MultiSelectDialog.getSelections(data);
        // A null result leaves every current selection unchanged.
        if (selections == null) {
            return;
        }

        // Each flag is written whether it is true or false, so the returned array replaces the
        // whole selection state. Index i refers to the i-th choice.
        for (int i=0; i<selections.length; i++) {
            provider.setSelected(i, selections[i]);
        }
    }

    /**
     * Builds one flag per choice from the provider. For example, three choices with only the
     * second one selected give {false, true, false}.
     */
    private boolean[] getSelections(MultipleChoiceAnswerProvider provider) {
	    CharSequence[] choices = provider.getChoices();
	    boolean[] selections = new boolean[choices.length];

	    for (int i=0; i<choices.length; i++) {
	        selections[i] = provider.getSelected(i);
        }

	    return selections;
    }
}
