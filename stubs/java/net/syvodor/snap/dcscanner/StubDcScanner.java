package net.syvodor.snap.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.model.DateRecord;
import io.gallero.dcscanner.model.DisabilityCertificateInfoBox;
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

import java.util.Collections;

/**
 * The certificate scanner used when the DC feature is not licensed (missing SDK class): every
 * recognition fails.
 */
public class StubDcScanner implements DCScanner {

    private static DisabilityCertificateRecognizerResultInfo nothing() {
        return new DisabilityCertificateRecognizerResultInfo(false, null,
                Collections.<DisabilityCertificateInfoBox>emptyList(),
                Collections.<DateRecord>emptyList(), null);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] data, int width,
            int height, int orientation) {
        return nothing();
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap,
            int orientation) {
        return nothing();
    }
}
