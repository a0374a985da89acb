/*
 * Shows the prepared builder as notification id 1020 when this runnable is run.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

class NotificationPoster implements Runnable {
    final WearDataListenerService service;
    final Context context;
    final NotificationCompat.Builder builder;

    NotificationPoster(WearDataListenerService service, Context context, NotificationCompat.Builder builder) {
        this.service = service;
        this.context = context;
        this.builder = builder;
    }

    @Override
    public void run() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        // Cancelling first removes any earlier id 1020 notification, so the new one is posted
        // afresh instead of updating the old one in place.
        notificationManager.cancel(1020);
        notificationManager.notify(1020, this.builder.build());
    }
}
