/*
 * Stand-in for YTLog Gold, the GPS logger that the phone app drives (a host app, not rebuilt
 * here). Its content provider keeps a log: "state" answers 0 stopped, 1 recording without a fix,
 * 2 recording, 5 paused; "c1" starts (answers "1" when it started), "c2" stops, "c3x" resumes,
 * "c3_<minutes>" pauses for that long; "cur" answers the log as text whose second line is
 * "metres,seconds,flag": the distance between the GPS fixes while recording, the time since the
 * start less pauses, and 1 while a log runs. The host registers it for its authority.
 */
package com.selrovio.ytlog_g;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

public class TrackingProvider extends ContentProvider implements LocationListener {
    public static final String AUTHORITY = "com.selrovio.ytlog_g.wear";

    private int state;
    private long startedAt;
    private long pausedAt;
    private long pausedTotal;
    private long pauseUntil;
    private float meters;
    private Location lastFix;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        long now = SystemClock.elapsedRealtime();
        if (state == 5 && now >= pauseUntil) {
            resume(now);
        }
        String r;
        if ("state".equals(method)) {
            r = String.valueOf(state);
        } else if ("c1".equals(method)) {
            r = state == 0 ? start(now) : "0";
        } else if ("c2".equals(method)) {
            r = state != 0 ? stop() : "0";
        } else if ("c3x".equals(method)) {
            r = state == 5 ? resume(now) : "0";
        } else if (method.startsWith("c3_")) {
            r = state == 1 || state == 2 ? pause(now, Integer.parseInt(method.substring(3))) : "0";
        } else if ("cur".equals(method)) {
            long seconds = state == 0 && startedAt == 0 ? 0
                    : (now - startedAt - pausedTotal - (state == 5 ? now - pausedAt : 0)) / 1000;
            r = "YTLog\n" + Math.round(meters) + "," + seconds + "," + (state != 0 ? "1" : "0") + "\n";
        } else {
            return null;
        }
        Bundle b = new Bundle();
        b.putString("r", r);
        return b;
    }

    private LocationManager locationManager() {
        return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private String start(long now) {
        state = 1;
        startedAt = now;
        pausedTotal = 0;
        meters = 0;
        lastFix = null;
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        return "1";
    }

    private String stop() {
        state = 0;
        locationManager().removeUpdates(this);
        return "1";
    }

    private String pause(long now, int minutes) {
        state = 5;
        pausedAt = now;
        pauseUntil = now + minutes * 60000L;
        return "1";
    }

    private String resume(long now) {
        pausedTotal += now - pausedAt;
        state = lastFix != null ? 2 : 1;
        lastFix = null;
        return "1";
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (state == 1 || state == 2) {
            if (lastFix != null) {
                meters += lastFix.distanceTo(location);
            }
            lastFix = location;
            state = 2;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
