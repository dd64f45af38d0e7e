/*
 * Registers one low-importance notification channel with the system NotificationManager, using a
 * fixed id and the display name Notifications.
 */
package com.garlano.ituner.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationUtils {

    /**
     * Creates a basic default notification channel
     **/
    public static void createDefaultChannel(Context context) {
        // Low importance means notifications posted to this channel make no sound.
        int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level

        // Notifications are later posted to this channel by its id string. Registering the same id
        // again does not add a second channel.
        NotificationChannel notificationChannel = new NotificationChannel("DEFAULT_NOTIFICATION_CHANNEL", "Notifications", importance);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
