package net.syvodor.snap.init;

import io.gallero.sap.SapManager;

/** Older name of the SDK's licence manager holder (missing SDK class): hands on to SapManagerHolder. */
public final class SapSingleton {

    private SapSingleton() {
    }

    public static SapManager getInstance() {
        return SapManagerHolder.getInstance();
    }
}
