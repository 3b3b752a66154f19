/*
 * Shows a single-select lookup question as one button whose text is the provider's display value,
 * or a default prompt when there is none. Tapping the button starts a lookup request for the
 * question. Clearing either clears the answer directly, or opens the add-repeat-rows dialog when
 * the lookup's metadata pushes values into a repeat.
 */
package com.cytario.prontoforms.ui.form.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.LookupAnswerProvider;
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider;
import com.cytario.prontoforms.requests.DialogAddRepeatRowsRequest;
import com.cytario.prontoforms.requests.LookupRequest;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

class LookupDropDownView extends QuestionView implements View.OnClickListener {

    private Button button;
    private String defaultText;

    public LookupDropDownView(ViewGroup parent) {
        super(parent);
        initializeLookupView();
    }

    private void initializeLookupView() {
        addContentView(R.layout.question_dropdown);

        Context context = getContext();
        // Loaded once and passed to getDisplayValue on every answer change as the fallback text.
        defaultText = context.getString(R.string.DefaultMultiselectText);

        button = findViewById(R.id.question_button);
        // The button is the only view registered for clicks, so onClick does not check which view
        // was tapped.
        button.setOnClickListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // Assumes a single-select lookup provider; onClearClicked relies only on the broader
        // LookupAnswerProvider type.
        LookupSingleSelectAnswerProvider provider = (LookupSingleSelectAnswerProvider)
                question.getAnswerProvider();
        button.setText(provider.getDisplayValue(defaultText));
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        // Read-only questions keep their displayed value but cannot start a new lookup.
        button.setEnabled(!question.isReadonly());
    }

    @Override
    public void onClearClicked() {
        // The keyboard is hidden before either branch, so it does not stay open over the dialog or
        // after the clear.
        ViewUtils.hideKeyboard(this);

        LookupAnswerProvider provider =
                (LookupAnswerProvider) question.getAnswerProvider();

        // When the lookup feeds a repeat, clearing goes through the repeat-rows dialog instead of
        // calling clearAnswer here.
        if (provider.getLookupMetadata().pushesIntoRepeat()) {
            DialogAddRepeatRowsRequest.launch((AbstractFormActivity) getActivity(),
                    question, null, true);
        } else {
            clearAnswer();
        }
    }

    @Override
    public void onClick(View v) {
        LookupRequest.Companion.launch((AbstractFormActivity) pageFragment.getActivity(), question);
    }

    /**
     * Maps the LOOKUP_DROPDOWN question type to this view.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.LOOKUP_DROPDOWN);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new LookupDropDownView(parent);
        }
    }
}
