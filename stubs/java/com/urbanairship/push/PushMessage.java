package com.urbanairship.push;

/**
 * Stands in for Urban Airship's push message (the push service is not served): no push arrives,
 * so none is ever made; the app only names the type.
 */
public class PushMessage {
}
