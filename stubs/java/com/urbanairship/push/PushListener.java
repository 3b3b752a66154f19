package com.urbanairship.push;

/**
 * Stands in for Urban Airship's push listener (the push service is not served): never called, as
 * no push arrives.
 */
public interface PushListener {

    void onPushReceived(PushMessage message, boolean notificationPosted);
}
