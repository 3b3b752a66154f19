package io.gallero.mrzscanner.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An MRZ scan outcome as the scanner screen returns it in an intent: parcelled and read back. */
@RunWith(RobolectricTestRunner.class)
public class MRZRecognitionResultTest {

    @Test
    public void errorResultSurvivesParcel() {
        MRZRecognitionResult error = new MRZRecognitionResult(MRZRecognitionResult.ERROR_LICENSE_INVALID);

        Parcel parcel = Parcel.obtain();
        error.writeToParcel(parcel, 0);
        // Rewind before reading, or the creator reads from the end of what was written.
        parcel.setDataPosition(0);
        MRZRecognitionResult read = MRZRecognitionResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // An error result must stay unsuccessful, with no document type, after the trip.
        assertFalse(read.recognitionSuccessful);
        assertNull(read.travelDocType);
    }
}
