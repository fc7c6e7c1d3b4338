/*
 * Turns a scheduled broadcast into a posted notification, reading the id, badge and message extras
 * that MyLocalNotification puts on the broadcast intent. Tapping the notification opens
 * SplashActivity with a FROM_NOTIFICATION extra set to true.
 */
package jp.co.ixvomex.solitaire.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.activities.SplashActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to 1 when the extra is missing. Posting under an id that is already showing
        // replaces that notification.
        int notificationId = intent.getIntExtra("notification_id", 1);
        int badge = intent.getIntExtra("badge", 0);
        String message = intent.getStringExtra("message");

        Log.i("mynotification", String.format("onReceive[%s]", message));

        Intent openAppIntent = new Intent(context, SplashActivity.class);
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        openAppIntent.putExtra("FROM_NOTIFICATION", true);

        // Every notification shares request code 0, so they all reuse one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, which are identical each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = context.getString(R.string.notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Icon, color, title, text, ticker and auto-cancel are set only for a non-empty message. A
        // null or empty message leaves the builder with none of them.
        if (message != null && message.length() > 0) {
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(0xfffa3378);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            builder.setTicker(message);
            builder.setAutoCancel(true);
        }

        // A badge of 0 or less leaves the notification's count unset.
        if (badge > 0) {
            builder.setNumber(badge);
        }

        int defaults = Notification.DEFAULT_ALL;
        builder.setDefaults(defaults);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }
}
