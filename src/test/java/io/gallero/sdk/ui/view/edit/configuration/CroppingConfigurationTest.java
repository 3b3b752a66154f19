/*
 * A CroppingConfiguration holding a four-corner page, a polygon colour and a done-button title is
 * written to a Parcel with writeParcelable. The parcel is rewound and read back with the test's
 * class loader. Each value is then checked under its CroppingConfigurationParams key in the copy's
 * edit-polygon map.
 */
package io.gallero.sdk.ui.view.edit.configuration;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.os.Parcel;

import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.process.ImageFilterType;

import net.syvodor.snap.lib.detector.DetectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The crop screen's configuration as it travels in an intent: parcelled and read back. */
@RunWith(RobolectricTestRunner.class)
public class CroppingConfigurationTest {

    @Test
    public void pageAndSettingsSurviveParcel() {
        // The copy read from the parcel is a new Page object, so assertEquals below relies on
        // Page.equals comparing values.
        Page page = new Page("page-1", Arrays.asList(new PointF(0.1f, 0.1f), new PointF(0.9f, 0.1f),
                new PointF(0.9f, 0.9f), new PointF(0.1f, 0.9f)), DetectionResult.OK, ImageFilterType.NONE,
                new Page.Size());
        CroppingConfiguration configuration = new CroppingConfiguration();
        configuration.setPage(page);
        configuration.setPolygonColor(0xff00ff00);
        configuration.setDoneButtonTitle("Done");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(configuration, 0);
        // setDataPosition(0) rewinds the parcel so the read starts at the configuration just
        // written. The class loader lets readParcelable find CroppingConfiguration's creator.
        parcel.setDataPosition(0);
        CroppingConfiguration read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        assertEquals(page, read.getEditPolygonConfiguration().get(CroppingConfigurationParams.PAGE.getKey()));
        assertEquals(0xff00ff00, read.getEditPolygonConfiguration().get(CroppingConfigurationParams.POLYGON_COLOR.getKey()));
        assertEquals("Done", read.getEditPolygonConfiguration().get(CroppingConfigurationParams.DONE_BUTTON_TITLE.getKey()));
    }
}
