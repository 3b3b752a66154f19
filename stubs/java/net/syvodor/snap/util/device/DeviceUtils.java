package net.syvodor.snap.util.device;

import android.app.ActivityManager;
import android.content.Context;

/** Device facts the SDK's composers choose by (missing SDK class). */
public class DeviceUtils {

    private final Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    /** True on devices the system marks as low on RAM. */
    public boolean isLowRamDevice() {
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }
}
