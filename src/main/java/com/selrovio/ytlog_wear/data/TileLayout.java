/*
 * Holds per-zoom tile spans in degrees × 1E6 and in degrees. computeLayout turns a map centre, a
 * zoom level and a screen size into a TileInfo of edge offsets and spans for mode 0 or mode 4, and
 * gives null for any other mode. Mode 0 measures the span by projecting through TileMath; mode 4
 * reads the tile tables.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;

import com.selrovio.ytlog_wear.TileMath;

public class TileLayout {
	/**
	 * 14 levels from 18 down to 5; TileMath sizes zoomScales from the first entry.
	 */
	public static final int[] zoomLevels = new int[]{18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5};

	
	/**
	 * Indexed directly by zoom level, so levels 0–21 are valid. Entries 0–4 are placeholders, not
	 * real widths. Values are degrees × 1E6.
	 */
	public static final float[] tileWidths  = new float[] {0,1,2,3,4,26296320,13148160,6574080,3287040,1643520,821760,410880 ,205440,102720,51360,25680 ,12840,6420,3220,1610,805  ,403  };
	
	/**
	 * Also 22 entries, index for index with tileWidths; the degree tables built below follow both
	 * lengths.
	 */
	public static final float[] tileHeights = new float[] {0,1,2,3,4,26320000,13160000,6580000,3290000,1645000,824320,412160 ,206080,103040,51520,25760     ,12880,6440,3220,1610,805  ,402.6f};

	static public final double[] tileWidthsDeg, tileHeightsDeg;
 	static {
 		int i;
 	 	tileWidthsDeg = new double[tileWidths.length];
		for(i=0; i<tileWidths.length; i++) {
			// Example: tileWidths[5], 26296320, becomes 26.29632 degrees.
			tileWidthsDeg[i] = tileWidths[i] / 1E06;
		}
		
	 	tileHeightsDeg = new double[tileHeights.length];
	 	for(i=0; i<tileHeights.length; i++) {
	 		tileHeightsDeg[i] = tileHeights[i] / 1E06;
		}
		
	}
	
	public static TileInfo computeLayout(Context ctx, int ltoolsMode, int fullWidth, int fullHeight, int ltoolsLat, int ltoolsLon, int zoomLevel){
		TileInfo tl=null;

		if (ltoolsMode==0){
			tl = new TileInfo();
			int mp[] = new int[2];
			// Projects the centre to pixels, steps fullWidth pixels along both axes and converts
			// back, so each difference divided by fullWidth below is the coordinate change per
			// pixel.
			TileMath.geoToPixel(mp, ltoolsLat, ltoolsLon, zoomLevel);
			TileMath.pixelToGeo(mp, mp[0] + fullWidth, mp[1] + fullWidth, zoomLevel);
			double sa_lat_dd = (double) (mp[0] - ltoolsLat) / fullWidth;
			double sa_lon_dd = (double) (mp[1] - ltoolsLon) / fullWidth;
			// Steps back half the screen width or height, in per-pixel units, from the centre.
			int leftEdgeLat = (int)(ltoolsLat - sa_lat_dd*(fullWidth/2.0));
			int topEdgeLon = (int) (ltoolsLon - sa_lon_dd*(fullHeight/2.0));
		
			tl.centerLatOffset = leftEdgeLat;
			// Equals 2 × (ltoolsLat − leftEdgeLat), the span across the full width.
			tl.centerTxScaleX = ltoolsLat - leftEdgeLat + (ltoolsLat - leftEdgeLat);
			tl.imageWidth = fullWidth;
			tl.centerTxOffset = 0;
			
			tl.centerLonOffset = topEdgeLon;
			// Simplifies to 2 × (topEdgeLon − ltoolsLon).
			tl.centerTyScaleY = topEdgeLon - (ltoolsLon - topEdgeLon + ltoolsLon);
			tl.imageHeight = fullHeight;
			tl.centerTyOffset = 0;

			tl.inSampleSize = 1.0f;

		} else if (ltoolsMode==4) {
			tl = new TileInfo();
			int fullHalfWidth = fullWidth / 2;
			int fullHalfHeight = fullHeight / 2;
			
			double degPerWidth = tileWidthsDeg[zoomLevel];
			double degPerHeight = tileHeightsDeg[zoomLevel];
			float pixPerWidth = tileWidths[zoomLevel];
			float pixPerHeight = tileHeights[zoomLevel];

			// Example at zoom 15: 300 / 0.02568 gives 11682; with fullWidth 320, half is 160 and
			// 1E06 × 160 / 11682 gives 13696, so the left edge is ltoolsLat + 12840 − 13696 and
			// centerTxScaleX is 27392.
			int reducedScaleLat = (int) (300 / degPerWidth);
			// Uses getLatScaleFactor of ltoolsLon in place of 300, so the vertical scale grows by
			// 1/cos of that value.
			int reducedScaleLon = (int) (TileMath.getLatScaleFactor(ltoolsLon) / degPerHeight);

			//タイル幅・高さの半分
			int localpngtileW = (int) (pixPerWidth / 2);
			int localpngtileH = (int) (pixPerHeight / 2);
			
			// Each edge is the centre shifted by half a tile, plus or minus half the screen
			// converted to degrees × 1E6.
			int leftEdgeLat = ltoolsLat + localpngtileW - (int) (1E06 * fullHalfWidth / reducedScaleLat);
			int rightEdgeLat = ltoolsLat + localpngtileW + (int) (1E06 * fullHalfWidth / reducedScaleLat);
			int topEdgeLon = ltoolsLon + localpngtileH + (int) (1E06 * fullHalfHeight / reducedScaleLon);
			int bottomEdgeLon = ltoolsLon + localpngtileH - (int) (1E06 * fullHalfHeight / reducedScaleLon);
			
			//トリミング情報を代入
			tl.imageWidth = fullWidth;
			tl.centerLatOffset = leftEdgeLat;
			tl.centerTxOffset = localpngtileW;
			tl.centerTxScaleX = (rightEdgeLat - leftEdgeLat);
			tl.imageHeight = fullHeight;
			tl.centerLonOffset = topEdgeLon;
			tl.centerTyOffset = localpngtileH;
			tl.centerTyScaleY = (topEdgeLon - bottomEdgeLon);	

			tl.inSampleSize = 1.0f;

		}
		
		// Null for any mode other than 0 and 4.
		return tl;
		
	}

}
