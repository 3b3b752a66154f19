package com.urbanairship.push;

/**
 * Stands in for Urban Airship's named user (the push service is not served): there is no service
 * to tell, so the id is dropped.
 */
public class NamedUser {

    public void setId(String id) {
    }
}
