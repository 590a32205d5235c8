/*
 * Runs a foreground service that keeps showing notifications while the app is away. On first use,
 * a start command creates a NotifyController and one background MessageThread. Every start then
 * passes the activity class name and the notification JSON from the intent extras to the
 * controller and reposts the foreground notification. Every 30 seconds the thread shows due local
 * notifications and polls the server address for new ones. onDestroy cancels the notifications and
 * stops the thread.
 */
package com.brarotra.desktopnotify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyService extends Service {
    /**
     * Extra keys shared with NotifyBridge: Info carries the notification JSON and MainClass the
     * activity class name.
     */
    public static final String Info = "info";
    public static final String MainClass = "main";
    public static final String StartTime = "startTime";
    public static final String ServerNotificationRespInfo = "notis";
    private MessageThread msgThread;
    private int WaitTime = 30000;
    private NotifyController notifyController;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (notifyController == null) {
            notifyController = new NotifyController(this);
            msgThread = new MessageThread();
            msgThread.start();
        }
        if (intent.hasExtra(MainClass)) {
            String mainActivityName = intent.getStringExtra(MainClass);
            notifyController.setMainActivityName(mainActivityName);
        }
        if (intent.hasExtra(Info)) {
            String info = intent.getStringExtra(Info);
            notifyController.addNewNotification(info);
        }
        notifyController.CreateInitNotification();
        // The system restarts the service after it is killed and delivers the last intent again,
        // so that intent's schedule entry is added again.
        return Service.START_REDELIVER_INTENT;
    }

    public String inputStream2String(InputStream in) throws IOException {
        // Lines are appended without separators, which leaves a JSON body intact but joins
        // multi-line text into one line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer out = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        return out.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notifyController != null) {
            notifyController.finish();
            notifyController = null;
            // The flag ends the loop after the current round, and the interrupt wakes a sleeping
            // thread so run returns at once.
            msgThread.isRunning = false;
            msgThread.interrupt();
            msgThread = null;
        }
    }

    private class MessageThread extends Thread {
        private static final int TimeOut = 30;
        private boolean isRunning = true;

        @Override
        public void run() {
            while (isRunning) {
                try {
                    Thread.sleep(WaitTime);
                } catch (InterruptedException e) {
                    return;
                }
                // onDestroy sets the controller to null, so each round reads it once and checks it.
                NotifyController controller = notifyController;
                if (controller != null) {
                    controller.checkLocalNotification();
                    syncServer();
                }
            }
        }

        private synchronized void syncServer() {
            HttpURLConnection connection = null;
            try {
                // Until a url entry arrives, the address is the empty initial value, which fails
                // to parse and is only printed by the catch.
                URL url = new URL(notifyController.GetServerNotifyUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TimeOut * 1000);
                connection.setReadTimeout(TimeOut * 1000);
                connection.setDoInput(true);
                // With output enabled, Android's connection would send this GET as a POST.
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                // Any status other than 200 is ignored. A 200 body must be a JSON object whose
                // "notis" array holds the entries.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String jsonString = inputStream2String(connection.getInputStream());
                    JSONObject jsResp = new JSONObject(jsonString);
                    if (notifyController != null) {
                        JSONArray datas = jsResp.optJSONArray(ServerNotificationRespInfo);
                        if (null != datas)
                            notifyController.showServerNotification(datas);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }
}
