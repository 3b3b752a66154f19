package io.gallero.sdk.persistence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The polygon a page gets when nothing was detected: the whole image. */
@RunWith(RobolectricTestRunner.class)
public class PolygonHelperTest {

    @Test
    public void fullPolygonGivesTheFrameAspectRatio() {
        assertEquals(0.5f, PolygonHelper.approximatePolygonAspectRatio(PolygonHelper.getFulPolygon(), 100, 200, 0),
                0.0001f);
    }
}
