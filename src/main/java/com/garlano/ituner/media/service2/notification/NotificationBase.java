/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.garlano.ituner.media.service2.notification;

public abstract class NotificationBase {
}
