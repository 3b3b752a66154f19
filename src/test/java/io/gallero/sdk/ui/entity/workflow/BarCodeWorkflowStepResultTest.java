/*
 * Checks under Robolectric that a barcode step result keeps its scanned barcode text and format
 * after being written to an Android Parcel and read back.
 */
package io.gallero.sdk.ui.entity.workflow;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A barcode step result as it travels in an intent: parcelled and read back. */
@RunWith(RobolectricTestRunner.class)
public class BarCodeWorkflowStepResultTest {

    @Test
    public void barcodesSurviveParcel() {
        // The two null arguments are passed as they are; only the one-element barcode list is
        // checked after the round trip.
        BarCodeWorkflowStepResult result = new BarCodeWorkflowStepResult(new ScanBarCodeWorkflowStep(), null, null,
                Collections.singletonList(new BarcodeScanningResult("4006381333931", null, null, BarcodeFormat.EAN_13)));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(result, 0);
        // Rewinding is required, since otherwise the read would start after the written data.
        parcel.setDataPosition(0);
        BarCodeWorkflowStepResult read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        assertEquals("4006381333931", read.getBarcodeResults().get(0).getText());
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeResults().get(0).getBarcodeFormat());
    }
}
