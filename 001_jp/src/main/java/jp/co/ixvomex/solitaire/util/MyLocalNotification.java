/*
 * Schedules and cancels alarm-driven local notifications. scheduleNotification creates or
 * refreshes the notification channel on Android O and later, then builds a broadcast PendingIntent
 * aimed at LocalNotificationReceiver and sets an RTC_WAKEUP alarm. cancelNotifications rebuilds
 * the PendingIntent for each id in a range and cancels it. Both methods read
 * MyHelpers.currentActivity and do nothing while it is null.
 */
package jp.co.ixvomex.solitaire.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import jp.co.ixvomex.solitaire.R;

public class MyLocalNotification {

    /**
     * The range includes both ends, so (3, 5) cancels ids 3, 4 and 5. If fromId is greater than
     * toId, nothing is cancelled.
     */
    public static void cancelNotifications(int fromId, int toId)
    {
        Activity activity = MyHelpers.currentActivity;

        if (activity != null) {
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

            for (int notificationId=fromId; notificationId<=toId; ++notificationId) {
                // PendingIntent matching ignores extras, so a null message and badge 0 still match
                // the alarm scheduled with this id as its request code.
                PendingIntent pendingIntent = buildPendingIntent(null, notificationId, 0);
                if (pendingIntent != null) alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Needs MyHelpers.currentActivity to be non-null. The id doubles as the request code, so each id owns
     * one alarm, and rescheduling it replaces the extras.
     */
    private static PendingIntent buildPendingIntent(String message, int notificationId, int badge)
    {
        Activity activity = MyHelpers.currentActivity;
        Context context = activity.getApplicationContext();

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("message", message);
        intent.putExtra("badge", badge);

        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Scheduling again with an id that is already pending replaces that alarm rather than adding a
     * second one.
     */
    public static void scheduleNotification(double seconds, int notificationId, String message, int badge)
    {
        Activity activity = MyHelpers.currentActivity;

        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = activity.getString(R.string.notification_channel_id);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);

            String channelName = activity.getString(R.string.notification_channel_name);
            String description = activity.getString(R.string.notification_channel_description);

            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            // The channel is rebuilt when it is missing or when its name or description differs
            // from the current string resources. Calling createNotificationChannel on an existing
            // id updates those texts but keeps the importance it was first created with.
            if (channel == null || ! channelName.equals(channel.getName())
                                || ! description.equals(channel.getDescription())) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel newChannel = new NotificationChannel(channelId, channelName, importance);
                newChannel.setDescription(description);
                newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                newChannel.enableVibration(true);
                newChannel.enableLights(true);
                newChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(newChannel);
            }
        }

        PendingIntent pendingIntent = buildPendingIntent(message, notificationId, badge);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The cast truncates, so 90.9 seconds fires about 90 seconds from now, and 0.5 fires
        // immediately.
        calendar.add(Calendar.SECOND, (int)seconds);

        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact from API 19 onward, so the system may deliver the alarm somewhat later
        // than requested.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }
}
