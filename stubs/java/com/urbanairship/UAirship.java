package com.urbanairship;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

/**
 * Stands in for the Urban Airship push service (not served by any registry): a plain local
 * instance, ready at once, that never registers a channel and never receives a push.
 */
public class UAirship {

    private static final UAirship INSTANCE = new UAirship();

    private final AirshipChannel mChannel = new AirshipChannel();
    private final NamedUser mNamedUser = new NamedUser();
    private final PushManager mPushManager = new PushManager();

    /** Never blocks: there is no take-off to wait for. */
    public static UAirship shared() {
        return INSTANCE;
    }

    public AirshipChannel getChannel() {
        return mChannel;
    }

    public NamedUser getNamedUser() {
        return mNamedUser;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
