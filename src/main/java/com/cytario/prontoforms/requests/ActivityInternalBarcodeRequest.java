/*
 * Runs the in-app barcode scanner for a question and stores the scanned value and its format as
 * that question's answer. launch asks the form activity to run this request for the question path.
 * onLaunch turns the question's allowed encodings into scanner format codes and starts the
 * scanning activity under REQUEST_ACTIVITY_INTERNAL_BARCODE. onResult reads the format and value
 * back from the returned intent. Only camera permission is handed to the base class.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.barcode.fragments.BarcodeScanningFragment;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.camera.CaptureConfigs;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.BarcodeAnswerProvider;
import com.cytario.prontoforms.ui.BarcodeScanningActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.BarcodeUtil;
import com.cytario.prontoforms.utils.StringUtil;

import java.util.ArrayList;

import org.slf4j.event.Level;

/**
 * Launches internal barcode scanner.
 */
public class ActivityInternalBarcodeRequest extends AbstractRequest {
    /**
     * The only permission this request asks the base class for; no storage access is requested.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    /**
     * The constructor reference lets the caller create a request from just the form activity and
     * data record wrapper, since the constructor itself is private.
     */
    public static RequestFactory createFactory() {
        return ActivityInternalBarcodeRequest::new;
    }

    /**
     * No options bundle is passed; the question path alone tells the form activity which question
     * gets the answer.
     */
    public static void launch(@NonNull AbstractFormActivity formActivity, @NonNull QuestionWrapper question) {
        // The request code REQUEST_ACTIVITY_INTERNAL_BARCODE must match the one passed to
        // startActivityForResult in onLaunch so the result is routed back to this request.
        formActivity.launchRequest(question.getPath(), REQUEST_ACTIVITY_INTERNAL_BARCODE, null);
    }

    private ActivityInternalBarcodeRequest(@NonNull AbstractFormActivity formActivity, @NonNull DataRecordWrapper dataRecordWrapper) {
        super(formActivity, dataRecordWrapper, PERMISSIONS);
    }

    @Override
    public void onLaunch(@NonNull QuestionWrapper questionWrapper, @NonNull Bundle options) {
        // Scanner mode still gets a directory and extension: the attachments directory and the
        // JPEG extension.
        CaptureConfigs captureConfigs = new CaptureConfigs
                .Builder(CaptureConfigs.CaptureMode.BARCODE_SCANNER, AttachmentStore.getInstance().getAttachmentsDirectory().getPath(), Constants.JPEG_EXT)
                .build();
        // The cast assumes a barcode question; any other answer provider type throws
        // ClassCastException here.
        String[] formats = ((BarcodeAnswerProvider) questionWrapper.getAnswerProvider()).getEncodings();
        ArrayList<Integer> barcodeFormats = new ArrayList<>();
        // When the question lists no encodings, an empty format list is passed to the scanner.
        if (formats != null) {
            for (String format : formats) {
                // Names BarcodeUtil doesn't recognise are skipped; addAll is used because one name
                // can map to several scanner codes.
                if (BarcodeUtil.contains(format)) {
                    barcodeFormats.addAll(BarcodeUtil.getFirebaseVisionEncoding(format));
                }
            }
        }

        LogUtils.log(ActivityBarcodeRequest.class, Level.INFO, "Starting camera to scan barcode");
        getActivity().startActivityForResult(BarcodeScanningActivity.makeIntent(getActivity(), captureConfigs, barcodeFormats), REQUEST_ACTIVITY_INTERNAL_BARCODE);
    }

    @Override
    public void onResult(@NonNull QuestionWrapper questionWrapper, int resultCode, @Nullable Intent data) {
        LogUtils.log(ActivityBarcodeRequest.class, Level.INFO, "Barcode scanned with result: " + resultCode);
        // Any other result code leaves the existing answer as it was.
        if (resultCode == Activity.RESULT_OK) {
            BarcodeAnswerProvider answerProvider = (BarcodeAnswerProvider) questionWrapper.getAnswerProvider();
            BarcodeScanningFragment.Companion companion = BarcodeScanningFragment.Companion;

            String format = companion.getScanResultFormat(data);
            // The scanner may report the format as a numeric code, so it is turned into a format
            // name before it is normalised.
            if (StringUtil.isNumber(format)) {
                format = BarcodeUtil.convertToString(Integer.parseInt(format));
            }
            format = BarcodeUtil.ensureFormat(format);
            answerProvider.setBarcodeAnswer(format, companion.getScanResult(data));
        }
    }

}
