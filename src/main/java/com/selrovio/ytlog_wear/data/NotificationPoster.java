package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.support.v4.app.az;
import android.support.v4.app.cb;

/**
 * Replaces notification 1020 with the one built by the given builder.
 */
class NotificationPoster implements Runnable {
    final WearDataListenerService service;
    final Context context;
    final az builder;

    NotificationPoster(WearDataListenerService service, Context context, az builder) {
        this.service = service;
        this.context = context;
        this.builder = builder;
    }

    @Override
    public void run() {
        cb notificationManager = cb.a(this.context);
        // Cancelling first makes the new notification post fresh, not update the old one in place.
        notificationManager.a(1020);
        notificationManager.a(1020, this.builder.b());
    }
}
