/*
 * Checks the watch's screens, notifications and countdown, and what each sends to the phone
 * through the data layer. setUp installs the same host setup before every test and tearDown clears
 * it after. Screens are built with Robolectric intents carrying p1 to p3 extras, and messages are
 * read back from Probe by path. The main looper is advanced by hand where timing matters, as in
 * the countdown.
 */
package com.selrovio.ytlog_wear;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The watch's screens and notifications, each reaching the phone through the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final Application app = Hosts.app();

    @Before
    public void setUp() {
        Hosts.install(true, true);
    }

    @After
    public void tearDown() {
        Hosts.finish();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launchPostsTheControlNotificationInPageOrderAndAsksThePhone() {
        MobilePrefs.savePageOrder(app, asList(2, 1, 3, 4, 5, 6));
        // The order is saved on both sides, so the launch sends "2,1,3,4,5,6:0" on p112 and
        // notification 1010 lists its pages in that saved order.
        WatchPrefs.setSettingString(app, "2,1,3,4,5,6:0");

        Robolectric.buildActivity(WMainAct.class).setup();

        Hosts.await(() -> app.getString(R.string.wma_free_t).equals(Hosts.title(1010)));
        assertEquals(asList(""), Probe.on("pf"));
        assertEquals(asList(""), Probe.on("p5"));
        assertEquals(asList("2,1,3,4,5,6:0"), Probe.on("p112"));
        assertEquals(asList("3"), Probe.on("p102"));
        assertEquals("WSelfNotePrepareAct WMapPrepareAct", Hosts.pages(1010));
    }

    @Test
    public void fitnessTrackSendsZeroForAnActiveStatusAndOneOtherwise() {
        // An ActiveActionStatus is answered "0" on pe; any other status, as here
        // CompletedActionStatus, gives "1".
        Robolectric.buildActivity(WMainAct.class, new Intent("vnd.google.fitness.TRACK")
                .putExtra("actionStatus", "ActiveActionStatus")).setup();
        Hosts.await(() -> Probe.on("pe").size() == 1);
        Robolectric.buildActivity(WMainAct.class, new Intent("vnd.google.fitness.TRACK")
                .putExtra("actionStatus", "CompletedActionStatus")).setup();
        Hosts.await(() -> Probe.on("p111").size() == 2);

        assertEquals(asList("0", "1"), Probe.on("pe"));
        // Both p111 answers must be present, but their order is not asserted.
        assertTrue(Probe.on("p111").containsAll(asList("3\n0\n1", "3\n1\n1")));
        // The fitness launch also starts the countdown screen with p1 at 3 and p3 true.
        Intent countdown = Hosts.awaitStarted(WCountdownControlAct.class, false);
        assertEquals(3, countdown.getIntExtra("p1", -1));
        assertTrue(countdown.getBooleanExtra("p3", false));
    }

    @Test
    public void controlCardStartsLoggingThroughThePhone() {
        WMainAct.showNotification(app, 0, null);
        // Page 2 of notification 1010 holds the intent for WControlAct.
        Intent card = Hosts.pageIntent(Hosts.notification(1010), 2);
        WControlAct act = Robolectric.buildActivity(WControlAct.class, card).setup().get();
        assertEquals(app.getString(R.string.wma_stop_t), text(act, R.id.txtAlarmTitle));

        act.findViewById(R.id.imgAlarmButton).performClick();
        // The click starts NotifyOperationService, which the test runs; only then do p6 and p102
        // each carry "1".
        Hosts.runStartedService(NotifyOperationService.class);

        Hosts.await(() -> app.getString(R.string.wma_nofix_t).equals(Hosts.title(1010)));
        assertEquals(asList("1"), Probe.on("p6"));
        assertEquals(asList("1"), Probe.on("p102"));
    }

    @Test
    public void alarmCardStopsTheAlarmOnThePhone() {
        new MobileMessenger(app, true).sendAlarm("Wake up");
        Intent card = Hosts.pageIntent(Hosts.awaitNotification(100), 0);
        // Page 0 of alarm notification 100 opens WNotifyAct, and the alarm leaves rf1 in the cache
        // directory.
        assertTrue(new File(app.getCacheDir(), "rf1").exists());

        WNotifyAct act = Robolectric.buildActivity(WNotifyAct.class, card).setup().get();
        assertEquals("Wake up", text(act, R.id.txtAlarmTitle));
        act.findViewById(R.id.imgAlarmButton).performClick();
        Hosts.runStartedService(NotifyOperationService.class);
        // Stopping both sends the ACT_AS broadcast and an empty message on p2.
        Hosts.await(() -> Hosts.broadcast("com.selrovio.chizroid.ACT_AS"));
        assertEquals(asList(""), Probe.on("p2"));

        // An empty alarm text ends the alarm: rf1 is removed and notification 100 is gone.
        new MobileMessenger(app, true).sendAlarm("");
        Hosts.await(() -> !new File(app.getCacheDir(), "rf1").exists());
        Hosts.settle();
        assertNull(Hosts.notification(100));
    }

    private WCountdownControlAct countdown(int waitMode, int targetState, boolean showScreen) {
        return Robolectric.buildActivity(WCountdownControlAct.class, new Intent(app, WCountdownControlAct.class)
                .putExtra("p1", waitMode).putExtra("p2", targetState).putExtra("p3", showScreen)).setup().get();
    }

    @Test
    public void countdownSendsItsActionAfterFourSeconds() {
        // Mode 0 with target 0 counts down as "Starting(n)" from 4.
        WCountdownControlAct act = countdown(0, 0, true);
        assertEquals("Starting(4)", text(act, R.id.txtAlarmTitle));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Starting(1)", text(act, R.id.txtAlarmTitle));
        // After three seconds the count reads 1 and no service has been started yet.
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fourth second starts the service with ACT_YSTART and closes the screen.
        assertEquals("com.selrovio.ytlog_w.ACT_YSTART", shadowOf(app).getNextStartedService().getAction());
        assertTrue(act.isFinishing());
    }

    @Test
    public void countdownCancelStopsIt() {
        WCountdownControlAct act = countdown(2, 1, true);
        assertEquals("Stopping(4)", text(act, R.id.txtAlarmTitle));

        // The button cancels: five seconds later nothing has been started and the screen is
        // finishing.
        act.findViewById(R.id.imgAlarmButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(act.isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void countdownIsSkippedWhenNothingIsToChangeOrNoScreenIsWanted() {
        // Mode 2 with target 0, mode 0 with target 1 and mode 3 finish at once and start nothing.
        assertTrue(countdown(2, 0, true).isFinishing());
        assertTrue(countdown(0, 1, true).isFinishing());
        assertTrue(countdown(3, 0, true).isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());

        // Without a screen the countdown is skipped but mode 2 with target 1 still sends
        // ACT_YSTOP.
        assertTrue(countdown(2, 1, false).isFinishing());
        assertEquals("com.selrovio.ytlog_w.ACT_YSTOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void speedPagesShowTheirIntentAndReload() {
        Intent speed = new Intent(app, WSpeedAct.class).putExtra("p1", "12.3").putExtra("p2", "12345").putExtra("p3", "1:02:03");
        WSpeedAct act = Robolectric.buildActivity(WSpeedAct.class, speed).setup().get();
        assertEquals("12.3", text(act, R.id.txtSpeedSpeed));
        // p2 is metres: 12345 is shown as "12.3" with unit km.
        assertEquals("12.3", text(act, R.id.txtSpeedDistance));
        assertEquals("km", text(act, R.id.txtSpeedDistanceUnit));
        assertEquals("1:02:03", text(act, R.id.txtSpeedTime));

        // Reload sends one p7 message, answered once on p103.
        act.findViewById(R.id.imgSpeedReloadButton).performClick();
        Hosts.await(() -> Probe.on("p103").size() == 1);
        assertEquals(asList(""), Probe.on("p7"));

        Intent finish = new Intent(app, WSpeedForFinishAct.class).putExtra("p1", "4.0").putExtra("p2", "99").putExtra("p3", "0:01:30");
        WSpeedForFinishAct fin = Robolectric.buildActivity(WSpeedForFinishAct.class, finish).setup().get();
        // A distance under a kilometre, 99, stays in metres, and the finish page hides its close
        // and reload buttons.
        assertEquals("99", text(fin, R.id.txtSpeedDistance));
        assertEquals("m", text(fin, R.id.txtSpeedDistanceUnit));
        assertEquals(View.GONE, fin.findViewById(R.id.imgSpeedCloseButton).getVisibility());
        assertEquals(View.GONE, fin.findViewById(R.id.imgSpeedReloadButton).getVisibility());
    }

    private WBookmarkDistAct distances(String p1) {
        return Robolectric.buildActivity(WBookmarkDistAct.class, new Intent(app, WBookmarkDistAct.class).putExtra("p1", p1)).setup().get();
    }

    @Test
    public void bookmarkPageShowsNoneOneOrTwoRecordsAndReloads() {
        WBookmarkDistAct none = distances("NODATA");
        assertEquals(app.getString(R.string.wbda_nodata), text(none, R.id.txtBkLabel1));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.item2).getVisibility());

        // Records are tab-separated lines; a trailing newline still gives one record, so the
        // second row stays hidden.
        WBookmarkDistAct one = distances("Home\tS\t12345\t3900\t-\n");
        assertEquals("Home", text(one, R.id.txtBkLabel1));
        // S reads "straight" and 3900 seconds is shown as "+01:05", 65 minutes; 12345 m shows as
        // 12.3km.
        assertEquals("12.3km straight\n+01:05", text(one, R.id.txtBkDistance1));
        // The time field is an hour and minutes, checked only by pattern.
        assertTrue(text(one, R.id.txtBkTime1).matches("\\d{1,2}:\\d{2}"));
        assertEquals(View.INVISIBLE, one.findViewById(R.id.item2).getVisibility());

        WBookmarkDistAct two = distances("Home\tS\t12345\t0\t-\nPark\tR\t800\t0\t-\n");
        assertEquals(View.VISIBLE, two.findViewById(R.id.item2).getVisibility());
        assertEquals("Park", text(two, R.id.txtBkLabel2));
        // R reads "by route", and 800 stays in metres.
        assertEquals("800m by route", text(two, R.id.txtBkDistance2));
        // A 0 in the fourth field leaves the time empty.
        assertEquals("", text(two, R.id.txtBkTime2));

        // Reload sends one pg message, answered once on p113.
        two.findViewById(R.id.imgBkReloadButton).performClick();
        Hosts.await(() -> Probe.on("p113").size() == 1);
        assertEquals(asList(""), Probe.on("pg"));
    }

    @Test
    public void prepareCardsShowLoadingAndAskThePhone() {
        WSpeedPrepareAct speed = Robolectric.buildActivity(WSpeedPrepareAct.class).setup().get();
        speed.findViewById(R.id.imgAlarmButton).performClick();
        WBookmarkDistPrepareAct dist = Robolectric.buildActivity(WBookmarkDistPrepareAct.class).setup().get();
        dist.findViewById(R.id.imgAlarmButton).performClick();

        // After its click the speed card's button is disabled while the loading text shows.
        assertFalse(speed.findViewById(R.id.imgAlarmButton).isEnabled());
        assertEquals(app.getString(R.string.wspa_loading), text(speed, R.id.txtAlarmBottom));
        assertEquals(app.getString(R.string.wspa_loading), text(dist, R.id.txtAlarmBottom));
        Hosts.await(() -> Probe.on("p7").size() == 1 && Probe.on("pg").size() == 1);
    }

    @Test
    public void selfNoteBookmarksThePlaceOnThePhone() {
        Robolectric.buildActivity(WSelfNoteAct.class, new Intent("com.google.android.gms.actions.NOTE_TO_SELF")
                .putExtra(Intent.EXTRA_TEXT, "Station")).setup();
        // The note is held under notification 1002 until a fix arrives.
        assertEquals(app.getString(R.string.wsna_searching), Hosts.title(1002));

        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.5, 139.5, 0);
        Hosts.await(() -> Hosts.notification(101) != null);

        // The fix sends the note text on p3, shows wdls_regist_ok on 101 and removes 1002.
        assertEquals(asList("Station"), Probe.on("p3"));
        assertEquals(app.getString(R.string.wdls_regist_ok), Hosts.title(101));
        assertNull(Hosts.notification(1002));

        Robolectric.buildActivity(WSelfNoteAct.class).setup();
        Hosts.await(() -> Probe.on("p3").size() == 2);
        // A note with no text is sent as the time in year-month-day hour:minute:second form.
        assertTrue(Probe.on("p3").get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void noteWithALineBreakOrTabStaysOneBookmark() {
        Robolectric.buildActivity(WSelfNoteAct.class, new Intent("com.google.android.gms.actions.NOTE_TO_SELF")
                .putExtra(Intent.EXTRA_TEXT, "Nijo\nMarket\tEast")).setup();
        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.5, 139.5, 0);
        Hosts.await(() -> Hosts.notification(101) != null);

        Robolectric.buildActivity(WBookmarkDistPrepareAct.class).setup().get().findViewById(R.id.imgAlarmButton).performClick();
        Hosts.await(() -> Probe.on("p113").size() == 1);
        // The line break and tab become spaces, so the name cannot split the tab and newline
        // separated record.
        assertEquals(asList("Nijo Market East\tS\t0\t0\t-\n"), Probe.on("p113"));
    }

    @Test
    public void selfNotePrepareCardSendsPaThenCancels() {
        WSelfNotePrepareAct act = Robolectric.buildActivity(WSelfNotePrepareAct.class).setup().get();
        View button = act.findViewById(R.id.imgAlarmButton);
        button.performClick();
        assertEquals(app.getString(R.string.wsna_searching), text(act, R.id.txtAlarmTitle));
        assertEquals(app.getString(R.string.wsna_cancel), text(act, R.id.txtAlarmBottom));
        // The first click shows searching and cancel texts and sends pa once.
        Hosts.await(() -> Probe.on("pa").size() == 1);

        button.performClick();
        Hosts.runStartedService(NotifyOperationService.class);
        // The second click, through NotifyOperationService, cancels: one p4 and one p5 message.
        Hosts.await(() -> Probe.on("p4").size() == 1 && Probe.on("p5").size() == 1);
    }
}
