/*
 * Stand-in for the Android support library's NotificationCompat (not served by a reachable
 * registry). Only the members this app calls; each hands on to the platform's Notification.Builder
 * and Notification.WearableExtender.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Passes each call straight to the platform Notification.Builder and
 * Notification.WearableExtender, so unlike the support library it gives no compatibility for
 * Android versions that lack those platform methods.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder extend(WearableExtender extender) {
            builder.extend(extender.extender);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public static class WearableExtender {
        final Notification.WearableExtender extender = new Notification.WearableExtender();

        public WearableExtender setDisplayIntent(PendingIntent intent) {
            extender.setDisplayIntent(intent);
            return this;
        }

        public WearableExtender setCustomSizePreset(int sizePreset) {
            extender.setCustomSizePreset(sizePreset);
            return this;
        }

        public WearableExtender setHintHideIcon(boolean hintHideIcon) {
            extender.setHintHideIcon(hintHideIcon);
            return this;
        }

        public WearableExtender addPage(Notification page) {
            extender.addPage(page);
            return this;
        }
    }
}
