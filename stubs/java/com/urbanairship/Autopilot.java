package com.urbanairship;

import android.content.Context;

/**
 * Stands in for Urban Airship's take-off hook (the push service is not served): the app's subclass
 * overrides these; nothing here takes off on its own.
 */
public class Autopilot {

    public void onAirshipReady(UAirship airship) {
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }
}
