package com.selrovio.ytlog_wear.data;

/**
 * The part of a map image that TileLayout.computeLayout works out: its left and top edges, its
 * span in degrees times 1E6 and its size in pixels.
 */
public class TileInfo {
	/**
	 * The fields come in two groups of four: the first group holds the width, the second the
	 * height.
	 */
	public int centerLatOffset;
	public int centerTxScaleX;
	public int imageWidth;
	public int centerTxOffset;

	public int centerLonOffset;
	public int centerTyScaleY;
	public int imageHeight;
	public int centerTyOffset;

	public float inSampleSize;
}
