/*
 * Shows a single-choice dropdown for a question and applies the chosen index. onLaunch gives the
 * dialog the choices and the current index. Before the dialog is shown, the question is placed in
 * the activity-scoped DropdownDialogViewModel so the two share it. onResult reads the chosen index
 * back from the dialog's result.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.DropdownDialog;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.viewmodels.DropdownDialogViewModel;

public class DialogDropdownRequest extends AbstractRequest {

    private DialogDropdownRequest(@NonNull AbstractFormActivity activity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    public static RequestFactory createFactory() {
        return DialogDropdownRequest::new;
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_DIALOG_DROPDOWN, null);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper question, @Nullable Bundle args) {
        // The cast requires an ExclusiveChoiceAnswerProvider, and onResult depends on the same
        // type.
        ExclusiveChoiceAnswerProvider answerProvider = (ExclusiveChoiceAnswerProvider) question.getAnswerProvider();
        DropdownDialog dialog = DropdownDialog.newInstance(question.getPath(), REQUEST_DIALOG_DROPDOWN, answerProvider.getChoices(), answerProvider.getSelectedIndex());
        // ViewModelProviders.of(activity) scopes the view model to the activity, so a dialog that
        // reads it from the same activity gets this instance.
        DropdownDialogViewModel viewModel = ViewModelProviders.of(getActivity()).get(DropdownDialogViewModel.class);
        viewModel.setQuestion(question);
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, question.getId());
    }

    @Override
    public void onResult(@NonNull QuestionWrapper question, int resultCode, @NonNull Intent data) {

        // the selection is only applied when the dialog returns RESULT_OK
        if (resultCode == Activity.RESULT_OK) {
            ExclusiveChoiceAnswerProvider answerProvider = (ExclusiveChoiceAnswerProvider) question.getAnswerProvider();
            // The current index is passed as the fallback value when the dialog's result is read.
            answerProvider.setSelectedIndex(DropdownDialog.getSelectedIndexExtra(data, answerProvider.getSelectedIndex()));
        }
    }
}
