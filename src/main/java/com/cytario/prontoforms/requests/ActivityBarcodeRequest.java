/*
 * Scans a barcode through an external scanner app started by an explicit intent. onLaunch checks a
 * device feature and that the scanner app is present. It then limits scanning to the formats
 * matching the question's allowed encodings and starts the scan. onResult stores the returned
 * format and text on the question's barcode answer provider.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.BarcodeAnswerProvider;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.BarcodeUtil;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.ArrayList;

import org.slf4j.event.Level;

public class ActivityBarcodeRequest extends AbstractRequest {
    /**
     * Setting this package on the intent lets only that one app handle the scan action.
     */
    private static final String BARCODE_APP_PACKAGE = "com.google.zxing.client.android";
    private static final String BARCODE_APP_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String BARCODE_APP_NAME = "Barcode Scanner";
    /**
     * These extra keys are exchanged with the scanner app, so their spelling must match what that
     * app reads and writes.
     */
    private static final String SCAN_FORMATS = "SCAN_FORMATS";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    public static RequestFactory createFactory() {
        return (activity, dataRecordWrapper) -> new ActivityBarcodeRequest(activity, dataRecordWrapper);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_ACTIVITY_BARCODE, null);
    }

    // ------------------------------------------------------------------------
    //
    // ------------------------------------------------------------------------

    private ActivityBarcodeRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper) {
        super(activity, dataRecordWrapper);
    }

    // ------------------------------------------------------------------------
    // Implementing AbstractRequest
    // ------------------------------------------------------------------------

    @Override
    public void onLaunch(QuestionWrapper question, Bundle extras) {
        Intent intent = new Intent(BARCODE_APP_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(BARCODE_APP_PACKAGE);

        // The scan starts only when both checks pass. On any failure no activity is started, so
        // onResult is not called for this launch.
        if (FeatureUtils.ensureFeature(getActivity(), 1)) {
            if (FeatureUtils.ensureApplication(getActivity(), intent,
                    BARCODE_APP_NAME, BARCODE_APP_PACKAGE)) {
                String[] strings = ((BarcodeAnswerProvider) question.getAnswerProvider()).getEncodings();
                // When the question lists no encodings, SCAN_FORMATS is left off and the intent
                // carries no format limit.
                if (strings != null) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (String s : strings) {
                        // Encodings that BarcodeUtil does not recognize are skipped. If none are
                        // recognized, the extra is still put, built from an empty list.
                        if (BarcodeUtil.contains(s)) {
                            arrayList.add(BarcodeUtil.getEncoding(s));
                        }
                    }

                    // The recognized format names are joined with commas; for example, two formats
                    // A and B are sent as "A,B".
                    intent.putExtra(SCAN_FORMATS, StringUtil.join(arrayList, ","));
                }

                LogUtils.log(ActivityBarcodeRequest.class, Level.INFO, "Leaving PF starting BarCode Scanner Activity");
                getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_BARCODE);
            }
        }
    }

    @Override
    public void onResult(QuestionWrapper question, int resultCode, Intent data) {
        // This is logged before the result code is checked, so cancelled scans are logged as well.
        LogUtils.log(ActivityBarcodeRequest.class, Level.INFO, "Leaving BarCode Scanner Activity returned to PF");

        // Only a successful scan changes the answer. The format string is passed through
        // BarcodeUtil.ensureFormat before it is stored with the scanned text.
        if (resultCode == Activity.RESULT_OK) {
            ((BarcodeAnswerProvider) question.getAnswerProvider()).setBarcodeAnswer(BarcodeUtil.ensureFormat(data.getStringExtra(SCAN_RESULT_FORMAT)), data.getStringExtra(SCAN_RESULT));
        }
    }
}
