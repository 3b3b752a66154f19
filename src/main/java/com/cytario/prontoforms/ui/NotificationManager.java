/*
 * Posts the reconcile notifications on the NOTIFICATION_CHANNEL_ID_RECONCILE channel. While a
 * reconcile runs, updateNotification replaces a progress notification under
 * RECONCILING_NOTIFICATION_ID. Afterwards, the counts stored through the three setters become a
 * completion summary under a separate ID, so the two notifications do not replace each other.
 */
package com.cytario.prontoforms.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;

public class NotificationManager {
    public static final int RECONCILING_NOTIFICATION_ID = 1;
    private static final int RECONCILE_COMPLETED_NOTIFICATION_ID = 2;
    private final NotificationManagerCompat mNotificationManagerCompat;
    /**
     * Item counts for the completion summary; they are not reset after the summary is shown.
     */
    private int mFormItemsCount;
    private int mDispatchedItemsCount;
    private int mDataSourceItemsCount;

    public NotificationManager(Context context) {
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
    }

    public void showReconcileCompletedNotification(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each positive count adds "label: n ". For example, forms 3, inbox 0 and data sources 2
        // give "<forms label>: 3 <data sources label>: 2 ". If no count is positive, nothing is
        // posted.
        if (mFormItemsCount > 0) {
            stringBuilder.append(Constants.getString(R.string.forms)).append(": ").append(mFormItemsCount).append(' ');
        }
        if (mDispatchedItemsCount > 0) {
            stringBuilder.append(Constants.getString(R.string.inbox)).append(": ").append(mDispatchedItemsCount).append(' ');
        }
        if (mDataSourceItemsCount > 0) {
            stringBuilder.append(Constants.getString(R.string.data_sources)).append(": ").append(mDataSourceItemsCount).append(' ');
        }
        if (stringBuilder.length() == 0) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // Tapping the notification opens HomeActivity in a fresh task, clearing the existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_RECONCILE");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(pendingIntent);
        builder.setOnlyAlertOnce(true);
        // On API 23 only, the app name becomes the title and the summary appears as inbox lines.
        // On other versions, the completed title and big text are used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            builder.setContentTitle(Constants.getString(R.string.app_name));
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.addLine(Constants.getString(R.string.completed_notification_title));
            style.addLine(stringBuilder.toString());
            builder.setStyle(style);
        } else {
            builder.setContentTitle(Constants.getString(R.string.completed_notification_title));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(stringBuilder.toString());
            builder.setStyle(bigStyle);
        }

        mNotificationManagerCompat.notify(RECONCILE_COMPLETED_NOTIFICATION_ID,
                builder.build());
    }

    public Notification buildNotification(Context context, String message, int totalItems, int currentItem) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_RECONCILE");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(message);
        // A determinate bar at currentItem out of totalItems; setOnlyAlertOnce keeps repeated
        // updates silent.
        builder.setProgress(totalItems, currentItem, false);
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }

    public void updateNotification(Context context, String message, int totalCount, int currentCount) {

        mNotificationManagerCompat.notify(RECONCILING_NOTIFICATION_ID,
                buildNotification(context, message, totalCount, currentCount));
    }

    public void setDispatchedItemsCount(int dispatchedCount) {
        mDispatchedItemsCount = dispatchedCount;
    }

    public void setFormItemsCount(int count) {
        mFormItemsCount = count;
    }

    public void setDataSourceItemsCount(int count) {
        mDataSourceItemsCount = count;
    }
}
