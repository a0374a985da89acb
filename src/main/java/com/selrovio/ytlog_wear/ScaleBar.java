package com.selrovio.ytlog_wear;

/**
 * The map's scale bar: the longest round distance (1, 2 or 5 times a power of ten metres) whose
 * bar fits a third of the window width, as its length in pixels and its label.
 */
public class ScaleBar {
    public final int pixels;
    public final String label;

    /**
     * latE6 is the latitude the bar stands at, pixelsPerDegree the map's pixels per degree of
     * longitude there.
     */
    public ScaleBar(int latE6, float pixelsPerDegree, int width) {
        // A degree of longitude spans about 111320 m at the equator and shrinks with the cosine of
        // the latitude.
        double metersPerPixel = 111320.0 * Math.cos(Math.toRadians(latE6 / 1e6)) / pixelsPerDegree;
        double max = metersPerPixel * width / 3;
        double unit = Math.pow(10, Math.floor(Math.log10(max)));
        // For example, max 730 m gives unit 100 and a 500 m bar; max 1999 m gives a 1000 m bar
        // labelled 1km.
        double meters = max >= 5 * unit ? 5 * unit : max >= 2 * unit ? 2 * unit : unit;
        pixels = (int) Math.round(meters / metersPerPixel);
        label = meters >= 1000 ? Math.round(meters / 1000) + "km" : Math.round(meters) + "m";
    }
}
