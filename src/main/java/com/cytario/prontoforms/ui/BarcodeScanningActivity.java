/*
 * makeIntent builds an intent for CameraActivity itself, putting the capture configurations under
 * "CAPTURE_CONFIGURATIONS" and letting BarcodeScanningFragment add the scan formats.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;

import com.cytario.barcode.fragments.BarcodeScanningFragment;
import com.cytario.prontoforms.camera.CaptureConfigs;

import java.util.ArrayList;

/**
 * Holds barcode scanner as a form field
 */
public final class BarcodeScanningActivity extends CameraActivity {

    public static Intent makeIntent(Context context, CaptureConfigs configs, ArrayList<Integer> scanFormats) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("CAPTURE_CONFIGURATIONS", configs);
        BarcodeScanningFragment.Companion.putScanFormats(intent, scanFormats);
        return intent;
    }
}
