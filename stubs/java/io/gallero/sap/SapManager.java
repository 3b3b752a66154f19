package io.gallero.sap;

import android.content.Context;

/**
 * Stands in for the SDK's licence engine (native code, not in the tree). There is no licence
 * engine here and no key is made: a key given to install is accepted and ignored, the licence is
 * never active and no feature is ever enabled, so every licence check of the SDK stays in force.
 */
public class SapManager {

    public void install(Context context, byte[] key) {
        // Accepted and ignored: nothing here can validate a key.
    }

    public boolean isLicenseActive() {
        return false;
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
