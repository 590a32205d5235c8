package com.brarotra.desktopnotify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android's part for the example and the tests: each service intent that NotifyBridge starts
 * or stops is handed to NotifyService through Robolectric's ServiceController.
 */
public class AndroidHost {
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    private ServiceController<NotifyService> service;
    private int startId;

    public void deliver() {
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(NotifyService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = application.getNextStoppedService()) != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
    }
}
