/*
 * Writes a Page holding a four-point polygon and a detection result through Java serialization,
 * reads it back from the bytes, and requires the copy to equal the original.
 */
package io.gallero.sdk.persistence;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import net.syvodor.snap.lib.detector.DetectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/** A page stored as a Serializable, for example as an intent extra, and read back. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Test
    public void pageWithPolygonSurvivesJavaSerialization() throws Exception {
        // The four points all lie in the 0 to 1 range.
        Page page = new Page("page-1", Arrays.asList(new PointF(0.1f, 0.2f), new PointF(0.9f, 0.1f),
                new PointF(0.8f, 0.9f), new PointF(0.1f, 0.9f)), DetectionResult.OK_BUT_TOO_SMALL);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(page);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // assertEquals relies on Page.equals, so the check covers only the fields that equals
            // compares.
            assertEquals(page, in.readObject());
        }
    }
}
