/*
 * Registers as a notification listener but ignores posted and removed notifications, since both
 * callbacks have empty bodies.
 */
package com.pelrelio.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationAssociateService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
