/*
 * Starts, updates or stops the notification service from the Unity player's current activity.
 * Non-empty info is sent with the activity's class name in a foreground-service start, while null
 * or empty info stops the service. Nothing happens when no activity is set.
 */
package com.brarotra.desktopnotify;

import android.content.ComponentName;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class NotifyBridge {
    private NotifyBridge() {
    }

    public static void activeNotification(String info) {
        if (UnityPlayer.currentActivity != null) {
            String serviceName = NotifyService.class.getName();
            Intent intent = new Intent(serviceName);
            intent.setPackage(NotifyService.class.getPackage().getName());
            intent.setComponent(new ComponentName(UnityPlayer.currentActivity.getPackageName(), serviceName));
            if (info != null && info.length() > 0)
            {
                intent.putExtra(NotifyService.Info, info);
                intent.putExtra(NotifyService.MainClass, UnityPlayer.currentActivity.getClass().getName());
                UnityPlayer.currentActivity.startForegroundService(intent);
            }
            else {
                UnityPlayer.currentActivity.stopService(intent);
            }
        }
    }
}
