/*
 * Logs the message, then posts a notification with the platform's stock error icon, a fixed title
 * and the message as its text. Posting again with the same id replaces the earlier notification
 * instead of adding another one.
 */
package main.app.core.network.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import lib.common.base.tools.helpers.AppUtils;

/**
 * Tells the device's user about a failure in the background, as a notification.
 */
public class ErrorNotifier {
    private final Context context;

    public ErrorNotifier(Context context) {
        this.context = context;
    }

    public void notifyUser(int id, String message) {
        AppUtils.log("notifyUser: " + message, true);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Simeio")
                .setContentText(message)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
