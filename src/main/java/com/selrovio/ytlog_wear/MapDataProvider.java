package com.selrovio.ytlog_wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks Chizroid, through its content provider, for map positions, zoom tables, the external map's
 * geometry and map images. Each answer is null when Chizroid does not answer.
 */
public class MapDataProvider {

    private static final Uri URI = Uri.parse("content://com.selrovio.chizroid.wear");

    /**
     * {lonE6, latE6, map mode} of the last map Chizroid showed.
     */
    public static int[] getLastPosition(Context context) {
        // Takes no arguments; an answer without "r" also gives null.
        Bundle b = call(context, "pos", new Bundle());
        return b == null ? null : b.getIntArray("r");
    }

    /**
     * The zooms of a map mode, largest first.
     */
    public static int[] getZoomTable(Context context, int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        Bundle b = call(context, "zoom", args);
        return b == null ? null : b.getIntArray("r");
    }

    /**
     * null only when Chizroid does not answer; keys missing from its answer read as 0.
     */
    public static MapGeometry getGeometry(Context context, int mode, int winX, int winY, int lon, int lat, int zoom) {
        Bundle b = call(context, "geom", request(mode, winX, winY, lon, lat, zoom));
        if (b == null) {
            return null;
        }
        MapGeometry geometry = new MapGeometry();
        geometry.width = b.getInt("w");
        geometry.height = b.getInt("h");
        geometry.lonSpan = b.getInt("lonSpan");
        geometry.latSpan = b.getInt("latSpan");
        geometry.scale = b.getFloat("scale");
        return geometry;
    }

    /**
     * A PNG of winX x winY pixels centred on lon, lat, for the mode and zoom.
     */
    public static byte[] getMapImage(Context context, int mode, int winX, int winY, int lon, int lat, int zoom) {
        Bundle b = call(context, "map", request(mode, winX, winY, lon, lat, zoom));
        return b == null ? null : b.getByteArray("r");
    }

    /**
     * The same six values for "geom" and "map", so both describe the same window.
     */
    private static Bundle request(int mode, int winX, int winY, int lon, int lat, int zoom) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("w", winX);
        args.putInt("h", winY);
        args.putInt("lon", lon);
        args.putInt("lat", lat);
        args.putInt("zoom", zoom);
        return args;
    }

    private static Bundle call(Context context, String method, Bundle args) {
        try {
            // The arguments go in the extras bundle; the string argument is null.
            return context.getContentResolver().call(URI, method, null, args);
        } catch (IllegalArgumentException e) {
            // No provider for the authority: Chizroid is not installed.
            return null;
        }
    }
}
