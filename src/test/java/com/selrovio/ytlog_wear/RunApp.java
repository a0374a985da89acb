package com.selrovio.ytlog_wear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import com.selrovio.chizroid.MapProvider;
import com.selrovio.ytlog_g.TrackingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, which stands for Android here: `mvn -q test -Dtest=RunApp`.
 * It does the host's part only: installs and registers the YTLog Gold and Chizroid stand-ins,
 * starts the phone's main screen and the watch's launcher, lets the two halves talk, and prints
 * what each shows. It asserts nothing and is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.selrovio.ytlog_g", "com.selrovio.chizroid"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Robolectric.setupContentProvider(TrackingProvider.class, TrackingProvider.AUTHORITY);
        Robolectric.setupContentProvider(MapProvider.class, MapProvider.AUTHORITY);

        MainAct phone = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        System.out.println("Phone: " + phone.getTitle());
        for (int id : new int[]{R.id.btnMainSetting, R.id.btnMainPurchase}) {
            Button b = phone.findViewById(id);
            System.out.println("  button \"" + b.getText() + "\"" + (b.isShown() ? "" : " (hidden)"));
        }

        Robolectric.buildActivity(WMainAct.class).setup();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Watch notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            Notification.WearableExtender first = new Notification.WearableExtender(n);
            printPage(first);
            for (Notification page : first.getPages()) {
                printPage(new Notification.WearableExtender(page));
            }
        }
    }

    private static void printPage(Notification.WearableExtender page) {
        Intent intent = shadowOf(page.getDisplayIntent()).getSavedIntent();
        String title = intent.getStringExtra("p1");
        System.out.println("  page: " + intent.getComponent().getShortClassName() + (title == null ? "" : " \"" + title + "\""));
    }

    /** Lets the main looper and the data layer's threads run until the halves have talked. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
