package com.wellatra.mytravelnote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notification.helper.NotificationHelper;

/**
 * Receives the close button of the ongoing trip notification and removes the notification.
 */
public class QuickControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("close_notification".equals(intent.getAction())) {
            NotificationHelper.cancelNotification(context);
        }
    }
}
