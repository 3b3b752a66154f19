package net.syvodor.snap.util.log;

import android.content.Context;
import android.util.Log;

/** The SDK's debug logger (missing SDK class): writes to android.util.Log under "GalleroSDK". */
public class DebugLog implements Logger {

    private static final String TAG = "GalleroSDK";

    public DebugLog(Context context) {
    }

    @Override
    public void logMethod() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 3) {
            Log.v(TAG, trace[3].getClassName() + "." + trace[3].getMethodName());
        }
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    @Override
    public void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
