package com.selrovio.ytlog_wear;

/**
 * The external map's geometry (mode 7): its size in pixels, the longitude and latitude it spans
 * in degrees times 1E6, and its scale.
 */
public class TrackSummary {
    /** Width in pixels. */
    public int sumLon;
    /** Height in pixels. */
    public int sumLat;
    /** Longitude span, degrees times 1E6. */
    public int countLon;
    /** Latitude span, degrees times 1E6. */
    public int countLat;
    public float scale;
}
