package com.selrovio.ytlog_wear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.selrovio.chizroid.MapProvider;
import com.selrovio.ytlog_g.TrackingProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The hosts' part in tests: the companion apps, Android starting what the app asks it to start,
 * GPS fixes, and time passing while the data layer's threads work.
 */
final class Hosts {
    /** Exceptions that ended a thread; on Android each would end the app's process. */
    private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    static {
        // The handler is set once, when the class loads, and covers every thread; finish() fails
        // the test with the first recorded exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            // Robolectric's decode failures are left out, because on Android the same file gives
            // null and no crash.
            if (!robolectricDecode(e)) crashes.add(e);
        });
    }

    /**
     * Whether Robolectric's BitmapFactory threw: it throws on a tile file still being written,
     * where Android's returns null.
     */
    private static boolean robolectricDecode(Throwable e) {
        // Any frame counts, so a throw from anywhere inside ShadowBitmapFactory is matched.
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals("org.robolectric.shadows.ShadowBitmapFactory")) return true;
        }
        return false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs YTLog Gold and Chizroid (their packages and their stand-ins) and the probe. */
    static void install(boolean gold, boolean chizroid) {
        // Each package is installed together with its content provider, so the app finds both the
        // package and its data.
        if (gold) {
            installPackage("com.selrovio.ytlog_g");
            Robolectric.setupContentProvider(TrackingProvider.class, TrackingProvider.AUTHORITY);
        }
        if (chizroid) {
            installPackage("com.selrovio.chizroid");
            Robolectric.setupContentProvider(MapProvider.class, MapProvider.AUTHORITY);
        }
        // The probe is registered on every install, even when neither app is installed.
        Probe.register(app());
    }

    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper and the app's threads until the condition holds. */
    static void await(BooleanSupplier condition) {
        // At most 500 rounds of about 20 ms each, so a condition has roughly ten seconds before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            // Main-looper work is run before each check, so callbacks posted from worker threads
            // are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("condition not reached");
    }

    /**
     * Ends what the test left running, as the end of the app's process would, so that none of it
     * reaches the next test: GPS requests, alarms, the data layer's threads and deliveries, and the
     * static state that a new process starts without.
     */
    static void finish() {
        // The alarm files and the cache file rf1 are deleted, so the next test starts without
        // them.
        BookmarkManager.cancel();
        new File(YtAlarmService.arm2Path).delete();
        new File(YtAlarmService.arm2bPath).delete();
        new File(app().getCacheDir(), "rf1").delete();
        // The app counts as done only after five quiet rounds in a row (about 100 ms). Any busy
        // round resets the count, and 1000 rounds in all fail the test.
        for (int i = 0, quiet = 0; quiet < 5; i++) {
            if (i == 1000) fail("the app's threads did not end");
            shadowOf(Looper.getMainLooper()).idle();
            quiet = working() ? 0 : quiet + 1;
            sleep();
        }
        // Crashes are checked only after the threads end, so a late crash is still charged to this
        // test. The list is cleared first, so the next test does not fail on the same crash.
        if (!crashes.isEmpty()) {
            Throwable first = crashes.get(0);
            crashes.clear();
            throw new AssertionError("a thread ended with an exception", first);
        }
        // Static state is reset after the threads have stopped, so none of them can write it back.
        BillingHelper.givePurchase(null);
        WMapAct2.zoomRequested = false;
        WMapAct2.modeChangeRequested = false;
        CyberJpMapView.lastTouchTime = 0;
    }

    /**
     * Whether a delivery of the data layer is pending or running, or a thread is in the app's code,
     * except the map's loader threads waiting for work.
     */
    private static boolean working() {
        // Queued work on any looper other than the main one counts as busy; the main looper is run
        // by the callers.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            // The test's own thread is skipped, because its stack holds this code.
            if (t == Thread.currentThread()) continue;
            boolean loader = t instanceof ImageLoader || t instanceof QueueRunner;
            // A thread of one of the app's own classes counts as busy even with no app frame on
            // its stack, unless it is a loader.
            if (!loader && t.getClass().getName().startsWith("com.selrovio.")) return true;
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                // A loader counts as idle in a frame of its own run method; any other app or Play
                // services frame means it is at work.
                boolean waiting = loader && "run".equals(frame.getMethodName()) && c.equals(t.getClass().getName());
                if (!waiting && (c.startsWith("com.selrovio.") || c.startsWith("com.google.android.gms."))) return true;
            }
        }
        return false;
    }

    /** Lets the app's threads finish what they are doing. */
    static void settle() {
        // Fifteen rounds of about 20 ms give the threads roughly 300 ms without waiting on a
        // condition.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    static void advance(int seconds) {
        // Moves the main looper's clock forward, running what falls due, then gives the threads
        // time to act on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private static void sleep() {
        try {
            // A real sleep, so the app's worker threads get time to run.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to ask for a service of the class, and starts it as Android does. */
    static <T extends Service> T runStartedService(Class<T> cls) {
        Intent intent = awaitStarted(cls, true);
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Waits for the app to start an activity of the class, and starts it. */
    static <T extends Activity> T startedActivity(Class<T> cls) {
        return Robolectric.buildActivity(cls, awaitStarted(cls, false)).setup().get();
    }

    /** The intent with which the app started an activity or service of the class; others are passed over. */
    static Intent awaitStarted(Class<?> cls, boolean service) {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            // Each started intent is taken off the queue as it is read, so intents for other
            // classes are dropped and a later call will not see them.
            while (found[0] == null && (i = service ? shadowOf(app()).getNextStartedService()
                    : shadowOf(app()).getNextStartedActivity()) != null) {
                // An intent without a component never matches.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean broadcast(String action) {
        // Every broadcast sent so far counts, including those from earlier steps of the same test.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Waits for notification id, which a loop may be posting and cancelling. */
    static Notification awaitNotification(int id) {
        final Notification[] n = new Notification[1];
        // The assignment keeps the notification found at the moment the condition held, because it
        // may be cancelled again right after.
        await(() -> (n[0] = notification(id)) != null);
        return n[0];
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    static String title(int id) {
        Notification n = notification(id);
        // Gives null when the notification is absent, and the string "null" when it has no title.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The activity each page of notification id opens, first page first. */
    static String pages(int id) {
        Notification.WearableExtender first = new Notification.WearableExtender(notification(id));
        StringBuilder sb = new StringBuilder(page(first));
        for (Notification page : first.getPages()) {
            sb.append(' ').append(page(new Notification.WearableExtender(page)));
        }
        return sb.toString();
    }

    static Intent pageIntent(Notification n, int index) {
        Notification.WearableExtender first = new Notification.WearableExtender(n);
        // Index 0 is the notification itself; index n is entry n-1 of getPages(), which does not
        // include the first page.
        Notification.WearableExtender page = index == 0 ? first : new Notification.WearableExtender(first.getPages().get(index - 1));
        return shadowOf(page.getDisplayIntent()).getSavedIntent();
    }

    private static String page(Notification.WearableExtender page) {
        // For a class in the app's package, the short name starts with a dot, which substring(1)
        // drops.
        return shadowOf(page.getDisplayIntent()).getSavedIntent().getComponent().getShortClassName().substring(1);
    }

    /** The user buys premium in the store, and MainAct finds the purchase. */
    static void becomePremium() {
        // The payload is computed the same way as in PurchaseButtonListener, so verifyPurchase
        // accepts it.
        BillingHelper.givePurchase(new PurchaseInfo(MainAct.SKU_PREMIUM,
                AppFlags.computeHash(app(), "true", "mHelper".getBytes())));
        Robolectric.buildActivity(MainAct.class).setup();
        await(() -> AppFlags.isPremium(app()));
    }

    static void gps(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        // Both the time and the elapsed realtime are set, because Android counts a location
        // without them as incomplete.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Gives the listeners time to handle the fix before the test checks it.
        settle();
    }

    static void gpsOff() {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    static void gpsOn() {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }
}
