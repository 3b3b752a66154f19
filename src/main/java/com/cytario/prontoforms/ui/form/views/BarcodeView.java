/*
 * Shows a barcode question as a text field holding the scanned value and a button that starts a
 * scan. The user setting picks the external or built-in scanner. An existing answer is replaced
 * only after an overwrite dialog, unless the question's data type is ROUTER.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.BarcodeAnswer;
import com.cytario.prontoforms.form.BarcodeAnswerProvider;
import com.cytario.prontoforms.requests.AbstractRequest;
import com.cytario.prontoforms.requests.ActivityBarcodeRequest;
import com.cytario.prontoforms.requests.ActivityInternalBarcodeRequest;
import com.cytario.prontoforms.requests.DialogOverwriteRequest;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

public class BarcodeView extends QuestionView implements View.OnClickListener{

    private EditText display;
    private View button;

    public BarcodeView(ViewGroup parent) {
        super(parent);
        initializeBarcodeView();
    }

    private void initializeBarcodeView() {
        addContentView(R.layout.question_barcode);
        display = findViewById(R.id.question_value);
        button = findViewById(R.id.question_button);
        button.setOnClickListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();

        BarcodeAnswer barcodeAnswer = ((BarcodeAnswerProvider) getQuestion().getAnswerProvider()).getBarcodeAnswer();
        // A missing barcode answer clears the field.
        display.setText(barcodeAnswer == null ? null : barcodeAnswer.getBarcodeValue());
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        button.setEnabled(!getQuestion().isReadonly());
    }

    @Override
    public void onClick(View v) {
        // The setting is read once per click, so the direct launch and the dialog's request code
        // pick the same scanner.
        boolean useExternal = UserSettings.getInstance().useExternalBarcodeScanner();
        View.OnClickListener listener = view -> {
            if (useExternal)
                ActivityBarcodeRequest.launch((AbstractFormActivity)pageFragment.getActivity(), getQuestion());
            else
                ActivityInternalBarcodeRequest.launch((AbstractFormActivity)pageFragment.getActivity(), getQuestion());
        };

        // An empty answer or a ROUTER data type skips the dialog and scans directly. Otherwise the
        // dialog is given the request code of the chosen scanner to continue with.
        if (!QuestionDataType.ROUTER.isType(getQuestion().getDataType()) && !TextUtils.isEmpty(getQuestion().getAnswer())) {
            String message = getContext().getString(R.string.BarcodeOverwriteMessage);
            int requestCode = useExternal ? AbstractRequest.REQUEST_ACTIVITY_BARCODE : AbstractRequest.REQUEST_ACTIVITY_INTERNAL_BARCODE;
            DialogOverwriteRequest.launch((AbstractFormActivity)pageFragment.getActivity(), getQuestion(), message, requestCode);
        } else listener.onClick(v);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {

        public Factory() {
            super(QuestionType.BARCODE);
        }

        @Override
        public QuestionView newInstance(ViewGroup owner) {
            return new BarcodeView(owner);
        }
    }
}
