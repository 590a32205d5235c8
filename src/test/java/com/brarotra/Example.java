/*
 * Runs the plug-in end to end without a device and prints what happens for a person to read,
 * asserting nothing. The device reports come first. Then each payload line goes through
 * NotifyBridge and straight on to AndroidHost, so the service receives the start intents in file
 * order. After the wait it lists each posted notification, and a final empty payload stops
 * everything.
 */
package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.brarotra.desktopnotify.AndroidHost;
import com.brarotra.desktopnotify.NotifyBridge;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=Example -Dpayloads=FILE. Plays Unity's part (the current activity,
 * the calls into the plug-in, one per line of FILE) and Android's (AndroidHost), waits a little
 * over one 30 s poll, prints what was posted, then stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Must be set before any bridge call, because without a current activity the bridge starts
        // and stops no service.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("== GetAndroidOSInfo" + DeviceInfo.GetAndroidOSInfo());
        System.out.println("== GetAndroidCPUInfo" + DeviceInfo.GetAndroidCPUInfo());

        AndroidHost host = new AndroidHost();
        // The payloads system property must be given. Each line of that file is one payload, and a
        // blank line is an empty payload, which stops the service.
        for (String payload : Files.readAllLines(Paths.get(System.getProperty("payloads")))) {
            System.out.println("== activeNotification " + payload);
            NotifyBridge.activeNotification(payload);
            // Robolectric only records the start intent, so the host must deliver it before the
            // next payload arrives.
            host.deliver();
        }
        System.out.println("== waiting 32 s for one poll");
        Thread.sleep(32000);

        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // Silent means the default sound bit is clear. Opens names the activity class that the
            // notification's content intent starts.
            System.out.println("id " + posted.getId()
                    + " | title " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | text " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | " + ((notification.defaults & Notification.DEFAULT_SOUND) == 0 ? "silent" : "sound and lights")
                    + " | opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        System.out.println("== activeNotification \"\"");
        // An empty payload cancels every notification and stops the service, so the count printed
        // below should be zero.
        NotifyBridge.activeNotification("");
        host.deliver();
        System.out.println("notifications left: " + manager.getActiveNotifications().length);
    }
}
