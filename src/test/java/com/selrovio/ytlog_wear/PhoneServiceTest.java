/*
 * Drives the phone's side of the data layer from the watch's end. Each test installs a host setup
 * through Hosts, sends a request with a fresh MobileMessenger, then waits for the phone's answer
 * as Probe records it on a short path such as p102. awaitLast ties these together by counting
 * answers on one path, so every assertion states how many that path has carried by then. GPS
 * fixes, clock advances and started services are pushed through Hosts between steps.
 */
package com.selrovio.ytlog_wear;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.selrovio.storage.bookmark.BookmarkLoader;
import com.selrovio.ytlog_wear.data.MobileMessenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The phone's answers to the watch: YTLog Gold's tracking, GPS bookmarks, and YTLog Gold's alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {
    private final Application app = Hosts.app();

    @After
    public void tearDown() {
        Hosts.finish();
    }

    /** What the watch sends the phone. */
    private MobileMessenger watch() {
        return new MobileMessenger(app, true);
    }

    /**
     * Blocks until Probe holds exactly count payloads on path, then returns the newest; with count
     * 2 it returns the second answer. The wait is on equality, so count is the running total on
     * that path, not the number of new answers.
     */
    private static String awaitLast(String path, int count) {
        Hosts.await(() -> Probe.on(path).size() == count);
        List<String> seen = Probe.on(path);
        return seen.get(seen.size() - 1);
    }

    /**
     * Creates missing parent directories first, then overwrites the file with the text's UTF-8
     * bytes; try-with-resources closes the stream even when the write throws.
     */
    private static void write(String path, String text) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void trackingStateIsFreeNoGoldOrYtlogGoldsState() {
        // The same query is answered "3" before becoming premium and "4" after; that later answer
        // is the path's second payload, hence count 2.
        Hosts.install(false, true);
        watch().sendTrackingQuery();
        assertEquals("3", awaitLast("p102", 1));
        Hosts.becomePremium();
        watch().sendTrackingQuery();
        assertEquals("4", awaitLast("p102", 2));

        // After installing again with the flags swapped, p102 is counted from 1 again, so the
        // record starts over with the install.
        Hosts.install(true, false);
        watch().sendTrackingQuery();
        assertEquals("0", awaitLast("p102", 1));
        Hosts.await(() -> app.getString(R.string.wma_stop_t).equals(Hosts.title(1010)));
        watch().sendTrackingRequest(1);
        assertEquals("0\n1\n1", awaitLast("p111", 1));
    }

    @Test
    public void trackingControlStartsPausesResumesAndStopsYtlogGold() throws Exception {
        Hosts.install(true, true);
        watch().sendTrackingSwitch(true);
        assertEquals("1", awaitLast("p102", 1));
        // Only one fix is given, so the p109 summary shows zeros in its first two lines and the
        // minute advanced at the next step as its time.
        Hosts.gps(35.0, 139.0, 0);

        // Each toggle adds one p102 answer: "5" after the first, "2" after the second.
        watch().sendPauseToggle();
        assertEquals("5", awaitLast("p102", 2));
        watch().sendPauseToggle();
        assertEquals("2", awaitLast("p102", 3));

        Hosts.advance(60);
        watch().sendTrackingSwitch(false);
        assertEquals("0.0\n0\n0:01:00", awaitLast("p109", 1));
        Hosts.await(() -> "0".equals(GoldClient.command(app, "state")));
        Hosts.advance(3);
        Hosts.await(() -> "0m 0:01:00".equals(Hosts.title(1020)));
    }

    @Test
    public void speedCardShowsYtlogGoldsCurrentLog() {
        Hosts.install(true, true);
        WSpeedPrepareAct card = Robolectric.buildActivity(WSpeedPrepareAct.class).setup().get();
        card.findViewById(R.id.imgAlarmButton).performClick();
        assertEquals("-\n0\n-:--:--", awaitLast("p103", 1));

        watch().sendTrackingSwitch(true);
        awaitLast("p102", 1);
        Hosts.gps(35.0, 139.0, 0);
        // Ten minutes separate two fixes 0.009 degrees of latitude apart, about 1,000 m, so the
        // expected speed is 6.0: one kilometre in a sixth of an hour.
        Hosts.advance(600);
        Hosts.gps(35.009, 139.0, 0);
        float[] d = new float[1];
        // The expected distance comes from Location.distanceBetween on the same points, rounded,
        // rather than from a fixed number.
        Location.distanceBetween(35.0, 139.0, 35.009, 139.0, d);

        watch().sendOpenSpeedPage();
        assertEquals("6.0\n" + Math.round(d[0]) + "\n0:10:00", awaitLast("p103", 2));
        Hosts.await(() -> Hosts.pages(1010).contains("WSpeedAct"));
    }

    @Test
    public void bookmarksAreStoredAtAFixAndListedNearestFirst() throws Exception {
        Hosts.install(true, true);
        // The bookmark waits for a fix: only once the GPS service runs and a fix arrives does p101
        // answer "1" and notification 101 show wdls_regist_ok.
        watch().sendBookmark("Home", false);
        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.0, 139.0, 0);
        assertEquals("1", awaitLast("p101", 1));
        Hosts.await(() -> app.getString(R.string.wdls_regist_ok).equals(Hosts.title(101)));

        // With the flag true the answer comes on p108 instead, followed by one p5 message.
        watch().sendBookmark("Park", true);
        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.1, 139.0, 2);
        assertEquals("1", awaitLast("p108", 1));
        awaitLast("p5", 1);
        assertEquals(2, BookmarkLoader.load(app).size());

        watch().sendOpenBookmarkDistance();
        // Nearest comes first: Park, at the last fix, shows 0, and Home, 0.1 degree south and
        // about 11.1 km away, matches 1109x in the distance field; the patterns leave the last
        // digit free.
        String[] lines = awaitLast("p113", 1).split("\n");
        assertEquals("Park\tS\t0\t0\t-", lines[0]);
        assertTrue(lines[1], lines[1].matches("Home\tS\t1109\\d\t554\\d\t-"));
        Hosts.await(() -> Hosts.pages(1010).contains("WBookmarkDistAct"));
    }

    @Test
    public void bookmarkWithGpsOffFailsAndACancelledOneIsNotStored() throws Exception {
        Hosts.install(true, true);
        Hosts.gpsOff();
        // With GPS off the bookmark fails as soon as the GPS service runs, answering "0" on p101.
        watch().sendBookmark("Home", false);
        Hosts.runStartedService(GpsControlService.class);
        assertEquals("0", awaitLast("p101", 1));
        Hosts.await(() -> app.getString(R.string.wdls_regist_ng).equals(Hosts.title(101)));

        Hosts.gpsOn();
        watch().sendBookmark("Park", false);
        Hosts.runStartedService(GpsControlService.class);
        // The cancel is answered on p4; the fix that comes later, between two settles, must add no
        // p101 answer and store nothing.
        watch().sendBookmarkCancel();
        awaitLast("p4", 1);
        Hosts.settle();
        Hosts.gps(35.0, 139.0, 0);
        Hosts.settle();
        assertEquals(1, Probe.on("p101").size());
        assertEquals(0, BookmarkLoader.load(app).size());

        watch().sendOpenBookmarkDistance();
        assertEquals("NODATA", awaitLast("p113", 1));
    }

    @Test
    public void ytlogGoldAlarmReachesTheWatchUntilItsFileIsGone() throws Exception {
        Hosts.install(true, true);
        Hosts.becomePremium();
        // The text written at arm2bPath is what reaches the watch on p100.
        write(YtAlarmService.arm2bPath, "Take a break");

        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_ARM"));
        Hosts.runStartedService(YtAlarmService.class);
        assertEquals("Take a break", awaitLast("p100", 1));
        Hosts.awaitNotification(100);
        // The alarm leaves file rf1 in the cache directory, which the test watches to see the
        // alarm end.
        assertTrue(new File(app.getCacheDir(), "rf1").exists());

        new File(YtAlarmService.arm2bPath).delete();
        // Deleting the file alone makes the phone send an empty alarm and remove rf1, with no new
        // broadcast.
        assertEquals("", awaitLast("p100", 2));
        Hosts.await(() -> !new File(app.getCacheDir(), "rf1").exists());
    }

    @Test
    public void alarmNamesTheCheckpointFromArm1OrADefault() throws Exception {
        Hosts.install(true, true);
        Hosts.becomePremium();
        // arm2b is removed so the message is built from arm1 and arm2 instead.
        new File(YtAlarmService.arm2bPath).delete();
        // A blank line is passed over.
        write(YtAlarmService.arm1Path, "35500000\t139500000\tStation\n\n35600000\t139600000\tBridge\n");

        // A point at 35.6, 139.6 is answered with the Bridge line's name; deleting the point file
        // then brings a second p100 payload, awaited before the next case.
        write(YtAlarmService.arm2Path, "35.6\t139.6\n");
        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_ARM"));
        Hosts.runStartedService(YtAlarmService.class);
        assertEquals("Approaching Bridge", awaitLast("p100", 1));
        new File(YtAlarmService.arm2Path).delete();
        awaitLast("p100", 2);

        // A point matching no arm1 line falls back to the word checkpoint.
        write(YtAlarmService.arm2Path, "36.0\t140.0\n");
        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_ARM"));
        Hosts.runStartedService(YtAlarmService.class);
        assertEquals("Approaching checkpoint", awaitLast("p100", 3));
        new File(YtAlarmService.arm2Path).delete();
        awaitLast("p100", 4);
    }

    @Test
    public void checkpointBroadcastsNeedPremiumAndYtlogGold() {
        Hosts.install(true, true);
        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_CPms"));
        Hosts.runStartedService(YtAlarmService.class);
        // Settling first gives any answer time to arrive, so the empty p105 list shows that none
        // was sent without premium.
        Hosts.settle();
        assertEquals(asList(), Probe.on("p105"));

        Hosts.becomePremium();
        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_CPms"));
        Hosts.runStartedService(YtAlarmService.class);
        awaitLast("p105", 1);
        // With premium, the same broadcast is answered on p105 and leaves the watch's tracking
        // state at 2.
        Hosts.await(() -> WatchPrefs.getTrackingState(app) == 2 && app.getString(R.string.wma_start_t).equals(Hosts.title(1010)));

        app.sendBroadcast(new Intent("com.selrovio.ytlog_g.ACT_CPme"));
        Hosts.runStartedService(YtAlarmService.class);
        assertEquals("0", awaitLast("p102", 1));
    }
}
