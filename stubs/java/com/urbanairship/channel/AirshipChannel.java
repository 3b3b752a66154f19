package com.urbanairship.channel;

/**
 * Stands in for Urban Airship's channel (the push service is not served): no channel is ever
 * registered, so the id is null, as it is before a real registration.
 */
public class AirshipChannel {

    public String getId() {
        return null;
    }
}
