package com.selrovio.ytlog_wear;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.selrovio.storage.bookmark.BookmarkLoader;
import com.selrovio.ytlog_wear.data.MobileDataListenerService;
import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.io.IOException;

/**
 * The phone's GPS for the watch's requests: one fix for a bookmark, one fix to open the map at,
 * or fixes for the map to follow, until cancel(). A new request replaces the one running.
 */
public class BookmarkManager {

    /**
     * Shared by all requests; at most one listener is registered at a time, under the class lock.
     */
    private static LocationManager locationManager;
    private static LocationListener current;

    /**
     * Only fixes matter; status and provider changes are ignored.
     */
    private abstract static class FixListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * False when GPS is off.
     */
    private static synchronized boolean start(Context context, LocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        // The running request is removed before the new one is registered, so fixes from both
        // never arrive together.
        cancel();
        locationManager = lm;
        current = listener;
        // No minimum time or distance, so every fix is delivered; the callbacks run on the main
        // thread.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        return true;
    }

    public static synchronized void cancel() {
        // Does nothing when no request runs, so it may be called more than once.
        if (current != null) {
            locationManager.removeUpdates(current);
            current = null;
        }
    }

    /**
     * Stores a bookmark with the title at the first fix and answers the request on path.
     */
    public static boolean startGpsFromPath(final Context context, final String path, final String title) {
        return start(context, new FixListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels first, so one request stores one bookmark even if more fixes are already
                // queued.
                cancel();
                boolean ok = true;
                try {
                    // Degrees times 1E6, truncated toward zero; e.g. 12.3456789 becomes 12345678.
                    BookmarkLoader.add(context, (int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6), title);
                } catch (IOException e) {
                    ok = false;
                }
                new MobileMessenger(context, true).sendBookmarkResult(path, ok);
            }
        });
    }

    /**
     * The map that asked is open: with isFirst, the first fix gives it a new image centred there;
     * otherwise each fix, at most one every waitMs, moves the map and its GPS mark there.
     */
    public static boolean startGpsWithOptions(final Context context, final int mode, final int winX, final int winY,
                                              final int zoom, final String name, final boolean isFirst, final int waitMs) {
        return start(context, new FixListener() {
            // 0 until the first fix is sent, so that one goes out at once.
            long lastSent;

            @Override
            public void onLocationChanged(Location location) {
                int lon = (int) (location.getLongitude() * 1e6);
                int lat = (int) (location.getLatitude() * 1e6);
                if (isFirst) {
                    cancel();
                    MobileDataListenerService.sendLogPointRecorded(context, false, mode, winX, winY, lon, lat, zoom, lon, lat, name);
                } else if (lastSent == 0 || SystemClock.elapsedRealtime() >= lastSent + waitMs) {
                    lastSent = SystemClock.elapsedRealtime();
                    MobileDataListenerService.sendLogPoint(context, false, mode, winX, winY, lon, lat, zoom, lon, lat, name);
                }
            }
        });
    }
}
