/*
 * Drives the plug-in through its public entry point, NotifyBridge.activeNotification, with
 * AndroidHost delivering each resulting service intent. It then checks what lands in Robolectric's
 * notification manager. Polling runs on a real thread in real time, so tests that need a poll
 * sleep past one poll period instead of moving a clock. Each test starts with a fresh current
 * activity, and tearDown afterwards sends a null payload down the same path.
 */
package com.brarotra.desktopnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Starting and stopping notifications, joined as the game and Android join them: bridge, then
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyBridgeTest {
    /**
     * A little over the service's 30 s poll, so at least one poll has run by the time a sleep of
     * this length ends.
     */
    private static final int Poll = 32000;
    private final AndroidHost host = new AndroidHost();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Sends a null payload through bridge and host after every test, so any start or stop it
        // causes is delivered before the next test.
        send(null);
    }

    private void send(String payload) {
        NotifyBridge.activeNotification(payload);
        // The bridge only asks Android to start or stop the service. Deliver hands those intents
        // to NotifyService, and without it the service would never see the payload.
        host.deliver();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text null, so a wrong key shows up as an
        // assertion mismatch rather than a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void dueLocalNotificationIsShownAtThePoll() throws Exception {
        // A local entry: id 11, its text in con, and due tm = 1 second from now.
        send("{\"id\": 11, \"con\": \"Your troops are ready\", \"tm\": 1}");
        // Id 1 holds the notification the service posts as soon as it starts. Entry 11 is not
        // shown until a poll finds it due.
        Notification foreground = notifications.getNotification(1);
        assertEquals("Desktop Notify", text(foreground, Notification.EXTRA_TITLE));
        assertNull(notifications.getNotification(11));

        Thread.sleep(Poll);
        Notification shown = notifications.getNotification(11);
        assertEquals("Desktop Notify", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", text(shown, Notification.EXTRA_TEXT));
        // Tapping the shown notification opens the class of the current activity set in setUp.
        assertEquals(Activity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void serverEntriesAreShownAndSilentOnesHaveNoSoundOrLights() throws Exception {
        // Server entries use short keys: c for the text, t for the title, and ise true for a
        // silent entry.
        byte[] body = ("{\"notis\": [{\"id\": 21, \"c\": \"Server news\", \"t\": \"News\", \"ise\": false},"
                + " {\"id\": 22, \"c\": \"Quiet note\", \"t\": \"Quiet\", \"ise\": true}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port. The real port is read back when the
        // url payload is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notis", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            send("{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/notis\"}");
            // The server stays up for the whole poll, because the service fetches the url during
            // that poll.
            Thread.sleep(Poll);
        } finally {
            server.stop(0);
        }
        Notification loud = notifications.getNotification(21);
        Notification quiet = notifications.getNotification(22);
        assertEquals("News", text(loud, Notification.EXTRA_TITLE));
        assertEquals("Server news", text(loud, Notification.EXTRA_TEXT));
        // With ise false the entry gets both sound and lights. With ise true it gets no defaults
        // at all.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, loud.defaults);
        assertEquals("Quiet note", text(quiet, Notification.EXTRA_TEXT));
        assertEquals(0, quiet.defaults);
    }

    @Test
    public void stopCancelsAllNotificationsAndEndsPolling() throws Exception {
        send("{\"id\": 12, \"con\": \"Daily reward\", \"tm\": 60, \"day\": true}");
        // Only the service's own notification is present, because the daily entry is still a
        // minute away.
        assertEquals(1, notifications.size());

        send("");
        assertEquals(0, notifications.size());
        // Gives the polling thread time to see the stop and exit before the thread list is
        // checked.
        Thread.sleep(500);
        // The poller is found among all live threads by its class name,
        // NotifyService$MessageThread.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getName().endsWith("NotifyService$MessageThread")));
    }

    @Test
    public void bridgeDoesNothingWithoutACurrentActivity() {
        UnityPlayer.currentActivity = null;
        NotifyBridge.activeNotification("{\"id\": 13, \"con\": \"Never sent\", \"tm\": 1}");
        NotifyBridge.activeNotification("");
        // With no activity, the bridge queued neither a start intent nor a stop intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
