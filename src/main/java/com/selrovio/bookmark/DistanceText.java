/*
 * Builds a tab-separated text of the bookmarks ranked by straight-line distance from the phone's
 * last GPS fix. build copies and sorts the list with a comparator that calls distance for both
 * sides of each comparison. It then formats one line per bookmark, with the travel time derived
 * from the fix's speed.
 */
package com.selrovio.bookmark;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.selrovio.storage.bookmark.BookmarkLoader.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The distances from the last GPS location to the bookmarks, nearest first, one tab-separated
 * line each: name, "S" (straight), metres, seconds at the current speed (0 when standing) and "-".
 */
public class DistanceText {

    public static String build(Context context, List<Bookmark> bookmarks) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no stored GPS fix there is nothing to measure from, so the result is empty rather
        // than a list with made-up distances.
        if (here == null) {
            return "";
        }
        // Sorting a copy leaves the caller's list in its own order.
        List<Bookmark> sorted = new ArrayList<Bookmark>(bookmarks);
        Collections.sort(sorted, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark a, Bookmark b) {
                return Float.compare(distance(here, a), distance(here, b));
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Bookmark b : sorted) {
            int meters = Math.round(distance(here, b));
            // getSpeed is metres per second; for example, 500 m at 2.0 m/s gives 250 s.
            int seconds = here.getSpeed() > 0 ? Math.round(meters / here.getSpeed()) : 0;
            sb.append(b.name).append("\tS\t").append(meters).append('\t').append(seconds).append("\t-\n");
        }
        return sb.toString();
    }

    private static float distance(Location here, Bookmark b) {
        float[] d = new float[1];
        // Stored coordinates are degrees times 1E6, so 35681236 becomes 35.681236 degrees.
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), b.latE6 / 1e6, b.lonE6 / 1e6, d);
        return d[0];
    }
}
