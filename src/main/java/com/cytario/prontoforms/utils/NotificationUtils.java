/*
 * Cancels every notification this app has posted, through the NotificationManager got from the
 * given context.
 */
package com.cytario.prontoforms.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    public static void clearNotifications(final Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
