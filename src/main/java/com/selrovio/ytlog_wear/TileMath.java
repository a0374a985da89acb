/*
 * Converts between coordinates in degrees × 1E6 and Mercator pixel coordinates whose size doubles
 * with each zoom level. geoToPixel and pixelToGeo are inverses and write their two results into an
 * int array the caller supplies. getLatScaleFactor widens a base of 300 by 1/cos of a latitude.
 */
package com.selrovio.ytlog_wear;

import com.selrovio.ytlog_wear.data.TileLayout;

public class TileMath {
	
	/**
	 * Holds 2^0 to 2^18, 19 entries, because TileLayout.zoomLevels[0] is 18; a zoomLevel above 18
	 * runs past the end.
	 */
	public static final int[] zoomScales = new int[TileLayout.zoomLevels[0]+1];

	static {
		for (int i=0; i<zoomScales.length; i++)
			zoomScales[i] = (int) Math.pow(2, i);
	}
	
	public static int getLatScaleFactor(int lat) {
		// Example: lat 60000000 (60°) gives 300 / 0.5 = 600; lat 0 gives 300.
		return (int) (300.0 / Math.cos((float) (lat * Math.PI / 180.0 / 1E06)));
	}
	
	//ピクセル座標(ズームレベル考慮)から緯度経度(1E6倍)を求める
	public static void pixelToGeo(int result[], float ax, float ay, int zoomLevel) {
		final float pixelsPerRadian = 40.743664f;

        final float scaledX = ax / zoomScales[zoomLevel];
        final float rLat = (float) Math.atan(Math.sinh((128.0f - ay / zoomScales[zoomLevel]) / pixelsPerRadian));
		
		// Example at zoom 0: ax 128 and ay 128 give scaledX / pixelsPerRadian = π and rLat 0, so
		// both results are 0.
		result[0] = (int) ((float) (scaledX / pixelsPerRadian - Math.PI) * 5.729578E07f + 0.5);
		result[1] = (int) (rLat * 5.729578E07f + 0.5);
	}
	
	//緯度経度(1E6倍)からピクセル座標(ズームレベル考慮)を求める
	public static void geoToPixel(int[] result, int lngInt, int latInt, int zoomLevel) {
		final float pixelsPerRadian = 40.743664f;

		float theta = latInt / 5.729578E07f;
		float ty = (float) (-20.3718318939209 * Math.log((Math.sin(theta) + 1.0) / (1.0 - Math.sin(theta))) + 128.0);
		float tx = (float) (pixelsPerRadian * (lngInt / 5.729578E07f + Math.PI));

		// Example at zoom 0: lng 0 and lat 0 give tx = ty = 128, the inverse of the pixelToGeo
		// trace.
		result[0] = (int)(tx*zoomScales[zoomLevel] + 0.5);
		result[1] = (int)(ty*zoomScales[zoomLevel] + 0.5);
	}
}
