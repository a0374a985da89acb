package com.selrovio.ytlog_wear;

/**
 * The external map's geometry (mode 7): its size in pixels, the longitude and latitude it spans
 * in degrees times 1E6, and its scale.
 */
public class MapGeometry {
    /** Width in pixels. */
    public int width;
    /** Height in pixels. */
    public int height;
    /** Longitude span, degrees times 1E6. */
    public int lonSpan;
    /** Latitude span, degrees times 1E6. */
    public int latSpan;
    /**
     * Scale as Chizroid reports it; 0 when its answer lacks it.
     */
    public float scale;
}
