/*
 * Exercises the watch map under Robolectric with only Chizroid installed. Each test opens the map
 * through its card, acts through clicks, synthetic touches and simulated GPS fixes, and checks the
 * map's fields, its views and Probe's records. Hosts.await and Hosts.settle run the main looper
 * and let the app's threads work between steps, and Hosts.finish stops whatever a test left
 * running.
 */
package com.selrovio.ytlog_wear;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * The watch's map and the phone's side of it: Chizroid's images and zoom tables, the phone's GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Application app = Hosts.app();

    @Before
    public void setUp() {
        // Chizroid only, without YTLog Gold; install also registers the probe.
        Hosts.install(false, true);
    }

    @After
    public void tearDown() {
        // Fails the test if any app thread crashed, after stopping what the test left running.
        Hosts.finish();
    }

    /** The map card's button asks the phone for the map, which the watch then opens. */
    private WMapAct2 openMap() {
        WMapPrepareAct card = Robolectric.buildActivity(WMapPrepareAct.class).setup().get();
        // This click is what leads to WMapAct2 being started; startedActivity waits for that
        // request and builds the map from its intent.
        card.findViewById(R.id.imgAlarmButton).performClick();
        return Hosts.startedActivity(WMapAct2.class);
    }

    private static String text(WMapAct2 map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** The colour the view's background draws. */
    private static int color(View v) {
        // Only the centre pixel is read, so an 8 by 8 bitmap is enough; bounds are set first
        // because a drawable paints only inside them.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        v.getBackground().setBounds(0, 0, 8, 8);
        v.getBackground().draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    private static void tap(View v, int action, long time) {
        // One finger at (100, 100); downTime is always 0 and only the event time varies.
        MotionEvent e = MotionEvent.obtain(0, time, action, 100, 100, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    private static void doubleTap(View v) {
        // Each press lasts 50 ms, and the second press starts 100 ms after the first lift.
        long t = SystemClock.uptimeMillis();
        tap(v, MotionEvent.ACTION_DOWN, t);
        tap(v, MotionEvent.ACTION_UP, t + 50);
        tap(v, MotionEvent.ACTION_DOWN, t + 150);
        tap(v, MotionEvent.ACTION_UP, t + 200);
    }

    /** A touch by one finger or two, given as x, y pairs. */
    private static void touch(View v, int action, float... xy) {
        // There are half as many pointers as values; an odd last value is dropped by the integer
        // division, and ids follow the order of the pairs.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /** A surface whose canvas draws into a bitmap; Robolectric's own gives the map no canvas. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawnSurfaceView extends ShadowSurfaceView {
        /**
         * The bitmap is 800 by 800, large enough that the screen-centre pixel read by the GPS test
         * lies inside it.
         */
        final Bitmap screen = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Every lock wraps the same bitmap, so what the map draws stays there for the test
                // to read.
                return new Canvas(screen);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void mapOpensAtChizroidsPositionWithTheRecordsSettings() {
        // Written before openMap so that the map starts with SW_SZB and SW_PASG off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SW_SZB", false).putBoolean("SW_PASG", false).commit();

        WMapAct2 map = openMap();

        String record = Probe.on("p107").get(0);
        assertTrue(record, record.startsWith("350,500,0,15,139767000,35681000,0,0,0,0,52,200m,0:0:1:30:0,0,0,"));
        assertTrue(record.endsWith(" +png"));
        assertEquals(0, map.mapMode);
        assertEquals(15, map.zoomLevel);
        assertEquals(139767000, map.centerXe6);
        assertEquals("Map 15", text(map, R.id.txtMapMode));
        assertEquals("200m", text(map, R.id.txtMapScale));
        assertEquals(View.GONE, map.findViewById(R.id.btnMapZoomIn).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnMapGps).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnMapMapMode).getVisibility());
        assertEquals(350, map.mapView.tileLoader.getCachedBitmap(0, 0, 15).getWidth());
    }

    @Test
    public void missingTileIsAskedForAndLoadedWhenItsFileArrives() {
        WMapAct2 map = openMap();
        ImageLoader loader = map.mapView.tileLoader;

        // The tile is enqueued around the map's centre with the view's own callback; the await
        // holds until one p106 record exists.
        loader.enqueue(1, 0, 15, map.centerXe6, map.centerYe6, map.mapView.tileCallback);
        Hosts.await(() -> Probe.on("p106").size() == 1);

        // The last p8 entry, not the first, is the request for this tile, ending in the 1 0 15
        // given to enqueue.
        List<String> asked = Probe.on("p8");
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).endsWith(",0,1 0 15"));
        assertTrue(Probe.on("p106").get(0).endsWith(",1 0 15 +png"));
        // The watch announces the tile once its file is written; a half-written file fails to decode.
        Hosts.await(() -> Hosts.broadcast("com.selrovio.ytlog_wear.MAPUPDATE"));
        Hosts.await(() -> {
            // Enqueue is repeated on each poll, so an attempt that met a half-written file is
            // followed by another until the tile is cached; Hosts does not count Robolectric's
            // decode exception as a crash.
            loader.enqueue(1, 0, 15, map.centerXe6, map.centerYe6, map.mapView.tileCallback);
            return loader.getCachedImage(1, 0, 15) != null;
        });
    }

    @Test
    public void zoomButtonAndDoubleTapZoomInOneStep() {
        WMapAct2 map = openMap();

        // Button, then double tap, then zoom-out: the level goes 15, 16, 17 and back to 16, each
        // awaited before the next step.
        map.findViewById(R.id.btnMapZoomIn).performClick();
        Hosts.await(() -> map.zoomLevel == 16);
        assertEquals("Map 16", text(map, R.id.txtMapMode));

        doubleTap(map.mapView);
        Hosts.await(() -> map.zoomLevel == 17);

        map.findViewById(R.id.btnMapZoomOut).performClick();
        Hosts.await(() -> map.zoomLevel == 16);
        assertEquals(3, Probe.on("pd").size());
    }

    @Test
    public void pinchWithLevelFingersZoomsInOneStep() {
        WMapAct2 map = openMap();

        // The fingers' angle goes from just under -180 degrees to just under 180: no turn.
        touch(map.mapView, MotionEvent.ACTION_DOWN, 100, 300);
        touch(map.mapView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 301);
        // The gap between the fingers grows from about 100 to about 200 pixels, which doubles it,
        // and one step, 15 to 16, is expected.
        touch(map.mapView, MotionEvent.ACTION_MOVE, 50, 301, 250, 300);
        touch(map.mapView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 301, 250, 300);
        touch(map.mapView, MotionEvent.ACTION_UP, 50, 301);
        Hosts.await(() -> map.zoomLevel == 16);
    }

    @Test
    public void modeFourHasAScaleAtEachOfferedZoom() {
        // Same point in mode 4 at zoom 5 and 6: both zoom-5 values must be half the zoom-6 ones,
        // within 1 for rounding.
        int[] five = ImageLoader.getImagePerDegree(app, 4, 139767000, 35681000, 5);
        int[] six = ImageLoader.getImagePerDegree(app, 4, 139767000, 35681000, 6);
        assertEquals(six[0] / 2.0, five[0], 1);
        assertEquals(six[1] / 2.0, five[1], 1);
    }

    @Test
    @Config(shadows = ShadowDrawnSurfaceView.class)
    public void gpsPositionIsDrawnAtItsPlaceOnAZoomedExternalMap() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SW_PASG", false).commit();
        // With these ticks, one click of the mode button reaches mode 7, as the next test also
        // asserts.
        MobilePrefs.saveMapModeChecks(app, new boolean[]{true, false, true});
        WMapAct2 map = openMap();
        map.findViewById(R.id.btnMapMapMode).performClick();
        Hosts.await(() -> map.mapMode == 7);
        map.findViewById(R.id.btnMapZoomIn).performClick();

        map.findViewById(R.id.btnMapGps).performClick();
        Hosts.runStartedService(GpsControlService.class);
        // The fix is at the point where Chizroid centred the map (centerXe6 139767000 in the first
        // test), so the ball should be drawn at the screen centre.
        Hosts.gps(35.681, 139.767, 0);
        Hosts.await(() -> map.gpsXe6 == 139767000);
        Hosts.advance(1);
        map.mapView.scrollMap(0, 0);
        Bitmap screen = ((ShadowDrawnSurfaceView) Shadow.extract(map.mapView)).screen;
        Bitmap ballImage = BitmapFactory.decodeResource(app.getResources(), R.drawable.sw_ball_r);
        int ball = ballImage.getPixel(ballImage.getWidth() / 2, ballImage.getHeight() / 2);
        // The screen's centre pixel is compared with the centre pixel of the sw_ball_r image.
        assertEquals(ball, screen.getPixel(map.screenWidth / 2, map.screenHeight / 2));
    }

    @Test
    public void modeButtonSkipsUntickedModesAndModeSevenZoomsByScale() {
        MobilePrefs.saveMapModeChecks(app, new boolean[]{true, false, true});
        WMapAct2 map = openMap();

        map.findViewById(R.id.btnMapMapMode).performClick();
        Hosts.await(() -> map.mapMode == 7);
        assertEquals(10240, map.imgWidthPerDegree);
        assertEquals("External map 1.0", text(map, R.id.txtMapMode));

        map.findViewById(R.id.btnMapZoomIn).performClick();
        // This is asserted straight after the click without waiting: in mode 7 the zoom-in changes
        // the view's scale from 1.0 to 1.5.
        assertEquals(1.5f, map.mapView.zoom, 0f);
        Hosts.settle();
        assertEquals(1, Probe.on("pd").size());
    }

    @Test
    public void gpsButtonTracksEachFixUntilStopped() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SW_PASG", false).commit();
        WMapAct2 map = openMap();

        map.findViewById(R.id.btnMapGps).performClick();
        // The click alone sets tracking; fixes flow only after Hosts starts the GPS service as
        // Android would.
        assertTrue(map.tracking);
        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.6, 139.7, 0);
        Hosts.await(() -> map.gpsXe6 == 139700000);
        Hosts.advance(5);
        Hosts.gps(35.61, 139.71, 0);
        Hosts.await(() -> map.gpsXe6 == 139710000);
        assertEquals(139700000, map.gpsXHistory[0]);

        View gps = map.findViewById(R.id.btnMapGps);
        Set<Integer> blink = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Four samples taken 250 ms of looper time apart must show exactly these two colours,
            // so the button alternates between them while tracking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            blink.add(color(gps));
        }
        assertEquals(new HashSet<>(asList(Color.rgb(0xc6, 0x28, 0x28), Color.rgb(0x9e, 0x77, 0x00))), blink);

        map.findViewById(R.id.btnMapGps).performClick();
        assertFalse(map.tracking);
        // Stopping leaves one pb record; a fix after that must not add to the two p110 records the
        // earlier fixes left.
        Hosts.await(() -> Probe.on("pb").size() == 1);
        Hosts.advance(5);
        Hosts.gps(35.62, 139.72, 0);
        assertEquals(2, Probe.on("p110").size());
    }

    @Test
    public void searchOnOpeningMovesTheOpenMapToTheFix() {
        WMapAct2 map = openMap();
        assertTrue(map.searchInProgress);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llMapSearching).getVisibility());

        // A zoom while searching; the fix's map comes at the zoom that the search asked for.
        doubleTap(map.mapView);
        Hosts.await(() -> map.zoomLevel == 16);

        Hosts.runStartedService(GpsControlService.class);
        Hosts.gps(35.6, 139.7, 0);
        Hosts.await(() -> map.gpsXe6 == 139700000);
        assertTrue(Probe.on("p106").get(0).startsWith("350,500,0,15,139700000,35600000,139700000,35600000,"));
        // There is only one p107 record, the one from opening, and the searching panel is gone
        // once the fix has arrived.
        assertEquals(1, Probe.on("p107").size());
        assertFalse(map.searchInProgress);
        assertEquals(View.GONE, map.findViewById(R.id.llMapSearching).getVisibility());
        // The view draws and fetches at that zoom too.
        assertEquals("Map 15", text(map, R.id.txtMapMode));
        // A fresh request must be made at zoom 15, shown by the last p8 entry ending in 1 0 15.
        map.mapView.tileLoader.enqueue(1, 0, 15, map.centerXe6, map.centerYe6, map.mapView.tileCallback);
        Hosts.await(() -> Probe.on("p8").get(Probe.on("p8").size() - 1).endsWith(",1 0 15"));
    }

    @Test
    public void searchOnOpeningCanBeStopped() {
        WMapAct2 map = openMap();
        Hosts.runStartedService(GpsControlService.class);

        map.findViewById(R.id.btnMapStopSearch).performClick();
        Hosts.await(() -> Probe.on("pb").size() == 1);
        assertFalse(map.searchInProgress);
        assertEquals(View.GONE, map.findViewById(R.id.llMapSearching).getVisibility());
        Hosts.gps(35.6, 139.7, 0);
        assertEquals(asList(), Probe.on("p106"));
    }

    @Test
    public void searchWithGpsOffFallsBackToTheGivenPosition() {
        // GPS is disabled before the map opens, so the search starts with no GPS provider.
        Hosts.gpsOff();
        WMapAct2 map = openMap();

        Hosts.runStartedService(GpsControlService.class);
        Hosts.await(() -> Probe.on("p110").size() == 1);
        // The record starts with Chizroid's position and has 0,0 where the search test's p106
        // record carries the fix.
        assertTrue(Probe.on("p110").get(0).startsWith("350,500,0,15,139767000,35681000,0,0,"));
        Hosts.await(() -> !map.searchInProgress);
    }

    @Test
    public void longPressClosesTheMap() {
        WMapAct2 map = openMap();
        // A down with no up; one second of looper time makes it a long press, which finishes the
        // activity.
        tap(map.mapView, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(map.isFinishing());
    }

    @Test
    public void idleTimeClosesTheMapUnlessTracking() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SW_PASG", false).putString("SW_MOT", "3").commit();
        WMapAct2 map = openMap();
        assertEquals(3, map.prefLevel);

        map.findViewById(R.id.btnMapGps).performClick();
        // Real time passes here, not looper time; GcCheckTask then runs on the test thread, and
        // three looper seconds follow before the activity is checked.
        Thread.sleep(1100);
        new GcCheckTask(map.mapView).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(map.isFinishing());

        map.findViewById(R.id.btnMapGps).performClick();
        // The same sleep, check and wait are repeated with tracking off and markUpdated called
        // first; this time the map is finishing.
        map.mapView.markUpdated();
        Thread.sleep(1100);
        new GcCheckTask(map.mapView).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(map.isFinishing());
    }
}
