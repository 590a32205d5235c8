/*
 * Schedules and shows notifications for the notification service. addNewNotification parses JSON
 * from the service intent and either records a server address or stores a timed entry in
 * notifyMap. checkLocalNotification, run periodically by the service thread, shows due entries and
 * then reschedules or drops them, and showServerNotification shows entries taken from a server
 * response. All of them end in showNotification, which builds each notification on one
 * high-importance channel with a tap intent to the activity named through setMainActivityName, so
 * that name must be set before any notification is built. finish cancels everything and clears the
 * schedule.
 */
package com.brarotra.desktopnotify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotifyController {
    private Bitmap largeIcon;
    private NotificationManager notificationManager;
    private NotifyService service;
    private String appName;
    /**
     * Pending local notifications keyed by message id; adding an entry with an existing id
     * replaces the earlier one.
     */
    private Map<Integer, NotifyData> notifyMap;
    private String mainActivityClass;
    private String serverNotifyUrl;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, well inside int range.
     */
    private static final int MilliSecondsOneDay = 1000 * 60 * 60 * 24;

    public NotifyController(NotifyService service) {
        appName = "";
        notifyMap = new HashMap<Integer, NotifyData>();
        serverNotifyUrl = "";
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // getIdentifier returns 0 when the package has no string named app_name, and getString
        // then throws, so construction requires that resource.
        appName = service.getString(getStringResource("app_name"));
    }

    public void checkLocalNotification() {
        if (notifyMap.size() > 0) {
            long curTime = System.currentTimeMillis();
            LinkedList<Integer> toRemovedList = null;
            for (Integer idx : notifyMap.keySet()) {
                NotifyData data = notifyMap.get(idx);
                if (data != null && data.notifyTime < curTime) {
                    showNotification(null, data.message, idx, false);
                    // Daily notifications are rescheduled, one-shot ones are dropped after showing
                    if (data.dailyNotify) {
                        data.notifyTime += MilliSecondsOneDay;
                    } else {
                        if (toRemovedList == null)
                            toRemovedList = new LinkedList<>();
                        toRemovedList.add(idx);
                    }
                }
            }

            // Due one-shot entries are removed only after the loop, because removing from the map
            // while iterating its keySet would throw ConcurrentModificationException.
            if (toRemovedList != null) {
                for (Integer idx : toRemovedList) {
                    notifyMap.remove(idx);
                }
            }
        }
    }

    /**
     * Each entry needs an int "id" and a boolean "ise". If either is missing, that entry throws
     * and is skipped while the rest are still shown. A missing "t" becomes null, so the app name
     * is used as the title.
     */
    public void showServerNotification(JSONArray datas) {
        if (null != datas) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.optJSONObject(i);
                if (null != data) {
                    try {
                        int msgId = data.getInt("id");
                        String msg = data.optString("c");
                        String title = data.optString("t", null);
                        boolean isSilent = data.getBoolean("ise");
                        showNotification(title, msg, msgId, isSilent);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    public void addNewNotification(String jsInfo) {
        NotifyData data = NotifyData.fromJSON(jsInfo);
        if (data != null) {
            // A JSON object carrying a url only sets the server address and schedules nothing.
            if (data.url != null)
                serverNotifyUrl = data.url;
            else {
                // For example, a daily entry with tm = -3600 is moved to 23 hours ahead, while a
                // one-shot entry in the past is dropped. A daily time more than a day back is
                // still past after this one step, so it fires at the next check.
                if (data.notifyTime < System.currentTimeMillis()) {
                    if (!data.dailyNotify)
                        return;
                    data.notifyTime += MilliSecondsOneDay;
                }
                notifyMap.put(data.msgId, data);
            }
        }
    }

    public String GetServerNotifyUrl() {
        return serverNotifyUrl;
    }

    public void finish() {
        largeIcon = null;
        if (notificationManager != null)
            notificationManager.cancelAll();

        notifyMap.clear();
    }

    public void setMainActivityName(String qualifiedName) {
        this.mainActivityClass = qualifiedName;
    }

    private void showNotification(String title, String msg, int msgId, boolean isSilent) {
        // Null messages and messages of two characters or fewer are dropped without notice. This
        // also filters the empty text that optString returns when "c" is missing.
        if (notificationManager != null && msg != null && msg.length() > 2) {
            Notification notification = createNotification(title, msg, msgId, isSilent);
            notificationManager.notify(msgId, notification);
        }
    }

    private Notification createNotification(String title, String msg, int msgId, boolean isSilent) {
        if (notificationManager != null && msg != null && msg.length() > 2) {
            String displayTitle = title == null ? appName : title;
            int smallIcon = getDrawableResource("aoz_notify_s");
            Intent intent = getIntent();
            // The request code is the message id, so each id keeps its own pending intent, and
            // FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(service, msgId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The large icon is decoded once and cached. A failed decode leaves it null, so
            // decoding is retried on the next notification and this one has no large icon.
            if (largeIcon == null) {
                try {
                    largeIcon = BitmapFactory.decodeResource(service.getResources(), getDrawableResource("app_icon"));
                } catch (Exception ignore) {
                }
            }
            String channelId = "channel";
            // The channel is registered before every build, and the builder uses the same
            // "channel" id as createMyNotificationChannel.
            createMyNotificationChannel();
            Notification.Builder builder = new Notification.Builder(service, channelId);
            // Silent notifications skip the default sound and lights; all others request both.
            if (!isSilent) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true).setContentTitle(displayTitle)
                    .setContentText(msg).setSmallIcon(smallIcon)
                    .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis());
            if (largeIcon != null)
                builder.setLargeIcon(largeIcon);

            return builder.build();
        }

        return null;
    }

    private Intent getIntent() {
        // Uses the class name from setMainActivityName; the explicit ACTION_MAIN intent reopens
        // that activity when the notification is tapped.
        ComponentName componentName = new ComponentName(service.getPackageName(), mainActivityClass);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(componentName);
        return intent;
    }

    private int getStringResource(String name) {
        return service.getResources().getIdentifier(name, "string", service.getPackageName());
    }

    private int getDrawableResource(String name) {
        return service.getResources().getIdentifier(name, "drawable", service.getPackageName());
    }

    private void createMyNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String channelId = "channel";
        String channelName = appName;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
    }

    public void CreateInitNotification() {
        // The foreground notification uses id 1, so a local or server entry with id 1 is shown
        // under the same id and replaces it.
        Notification notification = createNotification(appName, "尊敬的领主大人，您的城市正在等待您的指示！", 1, false);
        service.startForeground(1, notification);
    }

    private static class NotifyData {
        public String message;
        public int msgId;
        public long notifyTime;
        public boolean dailyNotify;
        public String url;

        /**
         * Missing keys default to id 1000, one-shot, no message, due now and no url. Text that is
         * not valid JSON returns null, which addNewNotification ignores.
         */
        public static NotifyData fromJSON(String jsInfo) {
            try {
                JSONObject js = new JSONObject(jsInfo);
                NotifyData data = new NotifyData();
                data.msgId = js.optInt("id", 1000);
                data.dailyNotify = js.optBoolean("day", false);
                data.message = js.optString("con", null);
                // "tm" is seconds from now, and the multiplication is done in long. For example, tm
                // = 3600 gives now + 3,600,000 ms, and 30 days stay 30 days ahead.
                data.notifyTime = System.currentTimeMillis() + js.optInt("tm", 0) * 1000L;
                data.url = js.optString("url", null);
                return data;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
