/*
 * One literal dimension id plus the notification image corner radius id from R.dimen.
 */
package com.tordato.countryradios;

public abstract class DimenRes {
    public static int dimenA = 2131166149;
    public static int notificationImageCornerRadius = R.dimen.notification_image_corner_radius;
}
