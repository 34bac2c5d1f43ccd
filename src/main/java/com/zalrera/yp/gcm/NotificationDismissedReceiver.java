/*
 * Logs a Flurry event when the received intent carries the extra notification_dismiss equal to
 * "Dismiss", starting a Flurry session with the application type's key first.
 */
package com.zalrera.yp.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrera.yp.Directory;
import com.zalrera.yp.flurry.FlurryEvents;
import com.flurry.android.FlurryAgent;

import utilities.log.Dlog;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras() or the extra can be null; the NullPointerException that follows is
            // caught and printed below.
            if (intent.getExtras().getString("notification_dismiss").equals("Dismiss")) {
                Dlog.d("MainActivity", "User Dismiss Push Notification");
                FlurryAgent.onStartSession(context, Directory.APPLICATION_TYPE.getFlurryKey());
                FlurryAgent.logEvent(FlurryEvents.USER_DISMISS_REMOTE_NOTIFICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
