/*
 * Tests NotifyController directly, with no bridge and no polling thread. Each poll is one call to
 * checkLocalNotification after Robolectric's clock is moved, so days of scheduling run at once. A
 * NotifyService is built only to give the controller a context and a notification manager. Shown
 * reads the texts of every posted notification and then cancels them all, so each poll's result
 * holds only what that poll posted.
 */
package com.brarotra.desktopnotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The scheduling and display rules of the notification controller, one poll at a time. The
 * package is instrumented so that the controller's System.currentTimeMillis follows Robolectric's
 * clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brarotra.desktopnotify")
public class NotifyRulesTest {
    private NotifyController controller;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The service is created but never sent a start command. It serves only as the
        // controller's context.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        controller = new NotifyController(service);
        // The content intent of each shown notification opens this class.
        controller.setMainActivityName(Activity.class.getName());
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /** Lets the time pass, polls, and returns the texts that the poll showed. */
    private Set<String> pollAfter(Duration time) {
        ShadowSystemClock.advanceBy(time);
        controller.checkLocalNotification();
        return shown();
    }

    private Set<String> shown() {
        Set<String> texts = new TreeSet<>();
        for (Notification notification : notifications.getAllNotifications())
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        manager.cancelAll();
        return texts;
    }

    @Test
    public void oneShotIsDroppedAfterShowingAndDailyMovesADayOn() {
        controller.addNewNotification("{\"id\": 2, \"con\": \"one shot\", \"tm\": 60}");
        controller.addNewNotification("{\"id\": 3, \"con\": \"every day\", \"tm\": 60, \"day\": true}");
        // At 30 s, the entries due at 60 s are not yet due.
        assertEquals(Set.of(), pollAfter(Duration.ofSeconds(30)));
        // At 90 s both entries are due and are shown together.
        assertEquals(Set.of("every day", "one shot"), pollAfter(Duration.ofMinutes(1)));
        // At 150 s nothing shows. The one-shot was removed after showing, and the daily entry
        // moved on to 60 s plus one day.
        assertEquals(Set.of(), pollAfter(Duration.ofMinutes(1)));
        // At one day plus 150 s, the daily entry is due again.
        assertEquals(Set.of("every day"), pollAfter(Duration.ofDays(1)));
    }

    @Test
    public void pastOneShotIsNotScheduledAndPastDailyWaitsForTheNextDay() {
        // A negative tm puts the due time 60 s in the past.
        controller.addNewNotification("{\"id\": 2, \"con\": \"past one shot\", \"tm\": -60}");
        controller.addNewNotification("{\"id\": 3, \"con\": \"past daily\", \"tm\": -60, \"day\": true}");
        // At 60 s nothing shows. The past one-shot is never scheduled, and the past daily entry
        // was pushed to one day minus 60 s.
        assertEquals(Set.of(), pollAfter(Duration.ofMinutes(1)));
        // The clock now reads one day plus 60 s, past the daily entry's time.
        assertEquals(Set.of("past daily"), pollAfter(Duration.ofDays(1)));
    }

    @Test
    public void oneShotThirtyDaysAheadIsKeptUntilItIsDue() {
        // A tm of 2592000 s is 30 days, so the entry is not due after 29 days and is due once 31
        // days have passed.
        controller.addNewNotification("{\"id\": 2, \"con\": \"a month on\", \"tm\": 2592000}");
        assertEquals(Set.of(), pollAfter(Duration.ofDays(29)));
        assertEquals(Set.of("a month on"), pollAfter(Duration.ofDays(2)));
    }

    @Test
    public void sameIdReplacesTheEarlierEntry() {
        controller.addNewNotification("{\"id\": 4, \"con\": \"first text\", \"tm\": 60}");
        controller.addNewNotification("{\"id\": 4, \"con\": \"second text\", \"tm\": 60}");
        // Only the later text shows, so the second entry with id 4 overwrote the first.
        assertEquals(Set.of("second text"), pollAfter(Duration.ofMinutes(2)));
    }

    @Test
    public void urlPayloadsTextThatIsNotJsonAndShortMessagesShowNothing() {
        // A payload with url sets the server url and schedules nothing, even though it also
        // carries id and con.
        controller.addNewNotification("{\"id\": 5, \"con\": \"url only\", \"url\": \"http://127.0.0.1:9/notis\"}");
        // Text that is not JSON is ignored and does not throw.
        controller.addNewNotification("this is not json");
        // Both texts are due at 60 s, but only the three-character one is shown.
        controller.addNewNotification("{\"id\": 6, \"con\": \"ab\", \"tm\": 60}");
        controller.addNewNotification("{\"id\": 7, \"con\": \"abc\", \"tm\": 60}");
        assertEquals("http://127.0.0.1:9/notis", controller.GetServerNotifyUrl());
        assertEquals(Set.of("abc"), pollAfter(Duration.ofMinutes(2)));
    }

    @Test
    public void serverEntriesWithoutIdOrIseAreSkippedAndAMissingTitleIsTheAppName() throws Exception {
        // Calls the server path directly with a parsed array, with no HTTP fetch. The entry
        // without id and the one without ise are skipped. The one without t is still shown.
        controller.showServerNotification(new JSONArray("["
                + "{\"id\": 31, \"c\": \"full entry\", \"t\": \"News\", \"ise\": false},"
                + "{\"c\": \"no id\", \"ise\": false},"
                + "{\"id\": 33, \"c\": \"no ise\", \"t\": \"News\"},"
                + "{\"id\": 34, \"c\": \"no title\", \"ise\": true}]"));
        assertEquals("News", notifications.getNotification(31).extras.getString(Notification.EXTRA_TITLE));
        // A missing t falls back to the app name, Desktop Notify.
        assertEquals("Desktop Notify", notifications.getNotification(34).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Set.of("full entry", "no title"), shown());
    }
}
