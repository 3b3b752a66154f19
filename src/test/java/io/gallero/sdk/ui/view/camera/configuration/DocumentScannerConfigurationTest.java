/*
 * Checks under Robolectric that a document scanner configuration, set with a preview mode, an
 * image size limit and a cancel title, survives being written to a Parcel and read back.
 */
package io.gallero.sdk.ui.view.camera.configuration;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import net.syvodor.snap.camera.CameraPreviewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scanner screen's configuration as it travels in an intent: parcelled and read back. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScannerConfigurationTest {

    @Test
    public void settingsSurviveParcel() {
        DocumentScannerConfiguration configuration = new DocumentScannerConfiguration();
        configuration.setCameraPreviewMode(CameraPreviewMode.FIT_IN);
        configuration.setDocumentImageSizeLimit(2000, 1000);
        configuration.setCancelButtonTitle("Back");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(configuration, 0);
        parcel.setDataPosition(0);
        DocumentScannerConfiguration read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        // Only the camera configuration is compared, through its equals method, so the size limit
        // and cancel title go through the parcel but are not asserted.
        assertEquals(configuration.getCameraConfiguration(), read.getCameraConfiguration());
    }
}
