/*
 * Receives the phone's Wearable messages, picks an action by path and usually answers through
 * MobileMessenger. Tracking queries and controls go to YTLog Gold through GoldClient, and the
 * speed summary is parsed from Gold's "cur" output. Map requests run openMapPage, then fixMode and
 * fixZoom, then either GpsControlService or sendLogPoint/sendLogPointRecorded, both of which build
 * the reply in buildAndSend. Two static fields are shared: debugEnabled, set on each message and
 * read by debugLog, and zoomTables, a per-mode cache that fixZoom fills as needed.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.selrovio.bookmark.DistanceText;
import com.selrovio.storage.bookmark.BookmarkLoadException;
import com.selrovio.storage.bookmark.BookmarkLoader;
import com.selrovio.ytlog_wear.AppFlags;
import com.selrovio.ytlog_wear.BookmarkManager;
import com.selrovio.ytlog_wear.ContextHelper;
import com.selrovio.ytlog_wear.GoldClient;
import com.selrovio.ytlog_wear.GpsControlService;
import com.selrovio.ytlog_wear.ImageLoader;
import com.selrovio.ytlog_wear.MapDataProvider;
import com.selrovio.ytlog_wear.MobilePrefs;
import com.selrovio.ytlog_wear.ScaleBar;
import com.selrovio.ytlog_wear.MapGeometry;
import com.selrovio.ytlog_wear.YtAlarmService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//
// スマホ側から送られてくるメッセージの受信口
//
public class MobileDataListenerService extends WearableListenerService {
	/**
	 * Static, so the static senders log according to the value from the last message; it is false
	 * until the first message arrives.
	 */
	public static boolean debugEnabled;

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String payload, path;
		Context ctx = getBaseContext();
		// Read again on every message, so a change to the debug setting applies from the next
		// message.
		debugEnabled = ContextHelper.isDebugEnabled(ctx);

		path = messageEvent.getPath();
		// Data that is null becomes an empty payload, so the comparisons and parsing below always
		// get a String; the bytes are decoded with the platform default charset.
		byte[] bytes = messageEvent.getData();
		if (bytes == null) {
			payload = "";
		} else {
			payload = new String(bytes);
		}

		// A path that matches no branch is ignored and gets no reply.
		if ("/com.selrovio.ytlog_wear.p2".equals(path)) {
			debugLog("alarm stop");
			YtAlarmService.sendActivationBroadcast(ctx);
		} else if ("/com.selrovio.ytlog_wear.p3".equals(path) || "/com.selrovio.ytlog_wear.pa".equals(path)) {
			// ****スマホ Bookmark
			debugLog("bookmark regist");
			debugLog("posName:" + payload);
			// Both paths go to the same call, and the path is passed on so GpsControlService can
			// tell them apart.
			GpsControlService.startGpsByPath(ctx, path, payload);
		} else if ("/com.selrovio.ytlog_wear.p4".equals(path)) {
			// ****スマホ Bookmark Cancel
			debugLog("bookmark cancel");
			BookmarkManager.cancel();
		} else if ("/com.selrovio.ytlog_wear.p5".equals(path) || "/com.selrovio.ytlog_wear.pe".equals(path)) {
			// ****スマホ START Query
			debugLog("query yttracking");
			// If Gold does not answer, getTrackingState throws and no state is sent at all.
			try {
				int trackingState;
				// Reported state 3 means a free user and 4 means YTLog Gold is missing; only when both
				// checks pass is the live state from YTLog Gold sent.
				if (!AppFlags.isPremium(ctx)) {
					trackingState = 3;
				} else {
					if (!AppFlags.isGoldInstalled(ctx)) {
						trackingState = 4;
					} else {
						trackingState = GoldClient.getTrackingState(ctx);
					}
				}
				MobileMessenger mm = new MobileMessenger(ctx, true);
				// The map-page query also sends the payload back, together with the countdown
				// preference.
				if ("/com.selrovio.ytlog_wear.pe".equals(path)) {
					// mappage用 Query
					mm.sendTrackingStateForMap(trackingState, payload, MobilePrefs.isCountdownRequired(ctx));
				} else {
					mm.sendTrackingState(trackingState);
				}
			} catch (GoldClient.NotAnsweringException e) {
				// ignore
			}
		} else if ("/com.selrovio.ytlog_wear.p6".equals(path)) {
			// ****スマホ START Control
			debugLog("control yttracking:" + payload);
			// Payload "1" replies with state 1 only when YTLog Gold answers "1" to "c1"; any
			// other answer sends no reply.
			if ("1".equals(payload)) {
				String r = GoldClient.command(ctx, "c1");
				debugLog("r=" + r);
				if ("1".equals(r)) {
					MobileMessenger mm = new MobileMessenger(ctx, true);
					mm.sendTrackingState(1);
				}
			} else if ("0".equals(payload)) {
				// Payload "0" sends the summary before the "c2" command, so the summary reflects the
				// log before it stops.
				sendSummary(ctx, true);
				// Gold's answer to "c2" is only logged; no tracking state is sent back for a stop.
				String r = GoldClient.command(ctx, "c2");
				debugLog("r=" + r);
			} else if ("2".equals(payload)) {
				// Payload "2" switches between states 2 and 5: in state 5 it sends "c3x" and
				// reports 2, and in state 2 it sends "c3_" plus the pause minutes (30 minutes
				// gives "c3_30") and reports 5. Any other state sends nothing.
				try {
					int trackingState = GoldClient.getTrackingState(ctx);
					if (trackingState == 5) {
						GoldClient.command(ctx, "c3x");
						MobileMessenger mm = new MobileMessenger(ctx, true);
						mm.sendTrackingState(2);
					} else if (trackingState == 2) {
						GoldClient.command(ctx, "c3_" + MobilePrefs.getPauseMinutes(ctx));
						MobileMessenger mm = new MobileMessenger(ctx, true);
						mm.sendTrackingState(5);
					}
				} catch (GoldClient.NotAnsweringException e) {
					// ignore
				}
			}
		} else if ("/com.selrovio.ytlog_wear.p7".equals(path)) {
			debugLog("open speedpage");
			// ****スマホ speedpage
			sendSummary(ctx, false);
		} else if ("/com.selrovio.ytlog_wear.p8".equals(path)) {
			debugLog("open mappage");
			// ****スマホ mappage
			openMapPage(ctx, payload, false, true);
		} else if ("/com.selrovio.ytlog_wear.p9".equals(path)) {
			debugLog("open mappage gps");
			// ****スマホ mappage GPS ON
			openMapPage(ctx, payload, true, true);
		} else if ("/com.selrovio.ytlog_wear.pc".equals(path)) {
			// ****スマホ maplocation GPS ON
			debugLog("open maplocation gps");
			// The two flags for openMapPage are (GPS, first): p8 sends (false, true), p9 (true,
			// true), pc (true, false) and pd (false, false).
			openMapPage(ctx, payload, true, false);
		} else if ("/com.selrovio.ytlog_wear.pd".equals(path)) {
			// ****スマホ mapparam 問い合わせ
			debugLog("query mapparam");
			openMapPage(ctx, payload, false, false);
		} else if ("/com.selrovio.ytlog_wear.pb".equals(path)) {
			// ****スマホ mappage GPS ON キャンセル
			debugLog("open mappage gps cancel");
			BookmarkManager.cancel();
		} else if ("/com.selrovio.ytlog_wear.pf".equals(path)) {
			// ****スマホ 全設定画面から
			debugLog("query generalset");
			// The reply has the form "<page order>:<1|0>", where the last digit is the all-notify
			// setting.
			String r = MobilePrefs.getPageOrderText(ctx);
			String s = r + ":"
					+ (MobilePrefs.isAllNotifyOn(ctx) ? "1" : "0");
			MobileMessenger mm = new MobileMessenger(ctx, true);
			mm.sendGeneralSettings(s);
		} else if ("/com.selrovio.ytlog_wear.pg".equals(path)) {
			// ****スマホ bkdistpage
			debugLog("open bkdistpage");
			sendCurrentData(ctx);
		}
	}

	/**
	 * Sends only the parameter string through sendMapParam; sendLogPointRecorded below differs
	 * only by also sending the map image.
	 */
	public static void sendLogPoint(Context ctx, boolean isDefaultConfig,
									int modeNew, int winX, int winY,
									int lon, int lat, int mapZoom,
									int gpsLon, int gpsLat,
									String placeName) {
		buildAndSend(ctx, isDefaultConfig, modeNew, winX, winY,
				lon, lat, mapZoom, gpsLon, gpsLat,
				placeName,
				false);
	}

	public static void sendLogPointRecorded(Context ctx, boolean isDefaultConfig,
									   int modeNew, int winX, int winY,
									   int lon, int lat, int mapZoom,
									   int gpsLon, int gpsLat,
									   String placeName) {
		buildAndSend(ctx, isDefaultConfig, modeNew, winX, winY,
				lon, lat, mapZoom, gpsLon, gpsLat,
				placeName,
				true);
	}

	/**
	 * Builds a single comma-separated reply. curTileZoom and tileImagePath carry the scale bar's
	 * pixel length and label, and halfMapSizeDot holds the geometry offsets used in mode 7.
	 */
	private static void buildAndSend(Context ctx, boolean isDefaultConfig,
									int modeNew, int winX, int winY,
									int lon, int lat, int mapZoom,
									int gpsLon, int gpsLat,
									String placeName,
									boolean isRecord) {

		String tileImagePath;
		int curTileZoom;
		int halfMapSizeDotX;
		int halfMapSizeDotY;
		String rates = "";

		// A scale bar is computed only when the preference is on and the mode is 0, 4 or 7; every
		// other case sends zero, an empty label and zero offsets.
		if (MobilePrefs.isScaleBarShown(ctx)) {
			if (modeNew == 0) {

				// Modes 0 and 4 measure the bar at the map's centre and send no half-map offsets.
				ScaleBar scaleBar = new ScaleBar(lat, ImageLoader.getImagePerDegree(ctx, modeNew, lon, lat, mapZoom)[0], winX);
				curTileZoom = scaleBar.pixels;
				tileImagePath = scaleBar.label;

				halfMapSizeDotX = 0;
				halfMapSizeDotY = 0;

			} else if (modeNew == 4) {

				ScaleBar scaleBar = new ScaleBar(lat, ImageLoader.getImagePerDegree(ctx, modeNew, lon, lat, mapZoom)[0], winX);
				curTileZoom = scaleBar.pixels;
				tileImagePath = scaleBar.label;

				halfMapSizeDotX = 0;
				halfMapSizeDotY = 0;

			} else if (modeNew == 7) {

				MapGeometry ts =
						MapDataProvider.getGeometry(ctx, modeNew, winX, winY, lon, lat, mapZoom);
				// Both spans must be non-zero before dividing; a null geometry or zero span falls
				// back to an empty tile path with zoom 0.
				if (ts != null && ts.lonSpan != 0 && ts.latSpan != 0) {
					// 読込めたときだけ
					int lonCenter = (int) (ts.width * 1e6f / ts.lonSpan);
					int latCenter = (int) (ts.height * 1e6f / ts.latSpan);
					ScaleBar scaleBar = new ScaleBar(lat, lonCenter * mapZoom / 10.0f, winX);
					curTileZoom = scaleBar.pixels;
					tileImagePath = scaleBar.label;
					// The offsets are the per-degree values multiplied by the geometry's scale and
					// truncated toward zero by the int cast.
					halfMapSizeDotX = (int) (lonCenter * ts.scale);
					halfMapSizeDotY = (int) (latCenter * ts.scale);
				} else {
					// 読込み失敗時
					curTileZoom = 0;
					tileImagePath = "";
					halfMapSizeDotX = 0;
					halfMapSizeDotY = 0;
				}
			} else {
				tileImagePath = "";
				curTileZoom = 0;
				halfMapSizeDotX = 0;
				halfMapSizeDotY = 0;
			}
		} else {
			tileImagePath = "";
			curTileZoom = 0;
			halfMapSizeDotX = 0;
			halfMapSizeDotY = 0;
		}

		if (isDefaultConfig) {
			boolean autoGpsOnOpen = MobilePrefs.isAutoGpsOnOpen(ctx);
			boolean zoomButtonShown = MobilePrefs.isZoomButtonShown(ctx);
			boolean gpsButtonShown = MobilePrefs.isGpsButtonShown(ctx);
			int mapOffSeconds = MobilePrefs.getMapOffSeconds(ctx);
			// Single mode is true when zero or one map modes are enabled. For example, auto GPS
			// on, zoom buttons off, GPS button on, 30 seconds and single mode give "1:0:1:30:1".
			boolean isSingleMode = MobilePrefs.getModeSet(ctx).size() <= 1;
			// Rates are the watch's five colon-separated map settings: GPS search on opening, zoom
			// buttons, GPS button, map off seconds, single mode. They stay empty unless the map is
			// opened with the default settings.
			rates = (autoGpsOnOpen ? "1" : "0") + ":" +
					(zoomButtonShown ? "1" : "0") + ":" +
					(gpsButtonShown ? "1" : "0") + ":" +
					mapOffSeconds + ":" +
					(isSingleMode ? "1" : "0");
		}

		//--送信用
		String commaStr = winX + "," + winY + "," + modeNew + "," + mapZoom + "," +
				lon + "," + lat + "," + gpsLon + "," + gpsLat + "," +
				"0,0," + curTileZoom + "," + tileImagePath + "," + rates + "," + halfMapSizeDotX + "," + halfMapSizeDotY + "," +
				placeName;

		// commaStr holds 16 fields in a fixed order, with two literal zeros after gpsLat. Rates
		// use colons, so they stay inside one field.
		MobileMessenger mm = new MobileMessenger(ctx, true);
		if (isRecord) {
			// The map image is fetched only on the recorded path, so parameter-only replies avoid
			// loading it.
			mm.sendMapPage(isDefaultConfig, commaStr, MapDataProvider.getMapImage(ctx, modeNew,
					winX, winY, lon, lat, mapZoom));
		} else {
			mm.sendMapParam(commaStr);
		}
	}

	/**
	 * Returns the cached GPS fix, or null when there is none; openMapPage then keeps the saved
	 * position.
	 */
	private static Location getLastGpsLocation(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm.getLastKnownLocation("gps");
	}

	/**
	 * An empty distance text is sent as "NODATA". If loading the bookmarks throws, the text stays
	 * "" and that empty string is still sent.
	 */
	private static void sendCurrentData(Context ctx) {
		String text = "";
		try {
			text = DistanceText.build(ctx, BookmarkLoader.load(ctx));
			if (TextUtils.isEmpty(text)) {
				text = "NODATA";
			}
		} catch (BookmarkLoadException e) {
			// ignore
		}
		new MobileMessenger(ctx, true).sendBookmarkDistance(text);
	}

	/**
	 * isOpenOnly chooses the reply: the stop command from p6 uses sendSpeedResult, and the
	 * speedpage request from p7 uses sendSpeedPage.
	 */
	public static void sendSummary(Context ctx, boolean isOpenOnly) {
		String avgSpd = "-";
		String avgCnt = "0";
		String nowCnt = "-:--:--";

		String rfn2 = GoldClient.command(ctx, "cur");
		// Line 1 of YTLog Gold's current log is read as "count,periodSec,flag"; anything shorter,
		// or a flag other than "1", is shown as empty.
		debugLog("Load finished ytlog data:" + rfn2.length());

		boolean isEmpty = false;
		// Example: "hdr\n1500,600,1" gives count "1500", time formatTimeOffset(600) = "+0:10:00"
		// with the sign removed, "0:10:00", and speed formatSpeed(1500 * 3.6 / 600 = 9.0) = "9.0".
		String[] rl = rfn2.split("\n");
		if (rl.length <= 1) {
			isEmpty = true;
		} else {
			String[] para = rl[1].split(",");
			if (para.length <= 2) {
				isEmpty = true;
			} else {
				if ("1".equals(para[2])) {
					// A non-numeric count or period throws NumberFormatException, which this
					// method does not catch.
					int cnt = Integer.parseInt(para[0]);
					int period = Integer.parseInt(para[1]);//sec

					avgCnt = String.valueOf(cnt);

					// When the period is zero or negative, the count is still reported but speed
					// and time keep "-" and "-:--:--"; this also avoids dividing by zero.
					if (period > 0) {
						nowCnt = formatTimeOffset(period).substring(1);
						avgSpd = formatSpeed(cnt * 3.6f / period);
					}
				} else {
					isEmpty = true;
				}
			}
		}

		if (isEmpty) {
			avgCnt = "0";
			avgSpd = "-";
			nowCnt = "-:--:--";
		}

		MobileMessenger mm = new MobileMessenger(ctx, true);
		if (isOpenOnly) {
			mm.sendSpeedResult(avgSpd, avgCnt, nowCnt);
		} else {
			mm.sendSpeedPage(avgSpd, avgCnt, nowCnt);
		}
	}

	// HH:mm:ss
	public static String formatTimeOffset(int timedifsec) {
		// Days appear only when there is at least one, and hours are not padded. For example,
		// -90061 gives 1 day, 1 hour, 1 minute and 1 second, shown as "-1:1:01:01".
		String posneg;
		if (timedifsec >= 0) {
			posneg = "+";
		} else {
			posneg = "-";
			timedifsec = -timedifsec;
		}

		int dd, hh, mm, s;
		dd = timedifsec / 86400;
		timedifsec -= dd * 86400;
		hh = timedifsec / 3600;
		timedifsec -= hh * 3600;
		mm = timedifsec / 60;
		timedifsec -= mm * 60;
		s = timedifsec;

		String res;
		if (dd > 0) {
			res = posneg + dd + ":"; // 5:12:04:00 みたいな
		} else {
			res = posneg;
		}
		return res + hh + ":" + padTwoDigits(mm) + ":" + padTwoDigits(s);
	}

	/**
	 * Only called with minutes and seconds from 0 to 59, so one leading zero is enough.
	 */
	private static String padTwoDigits(int n) {
		String r;
		if (n < 10) {
			r = "0" + n;
		} else {
			r = String.valueOf(n);
		}
		return r;
	}

	/**
	 * Adding 0.05 and then cutting after one decimal digit rounds a non-negative speed half-up to
	 * one decimal: 12.34 gives "12.3" and 12.36 gives "12.4".
	 */
	public static String formatSpeed(float speed) {
		// 丸め
		String s = String.valueOf(speed + 0.05);
		int p = s.indexOf(".");
		if (p < 0) {
			s = s + ".0";
		} else {
			s = s.substring(0, p + 2);
		}
		return s;
	}

	private static void debugLog(String s) {
		if (debugEnabled) {
			Log.d("**ytwear MobileDataL", s);
		}
	}

	/**
	 * The payload is either "winX,winY" or at least 13 fields. Anything with 3 to 12 fields fails
	 * with an out-of-range index, and any non-numeric field fails when parsed. An incompatible
	 * setup or a null payload returns without a reply.
	 */
	private static void openMapPage(Context ctx, String smConfigFromMobile,
									boolean isFromGps, boolean isFirst) {
		if (!AppFlags.isChizroidCompatible(ctx) || smConfigFromMobile == null) {
			return;
		}

		String val[] = TextUtils.split(smConfigFromMobile, ",");
		int winX = Integer.parseInt(val[0]);
		int winY = Integer.parseInt(val[1]);
		int gpsLon = 0;
		int gpsLat = 0;
		String placeName = "";
		int levelOrig;
		int mapZoom;
		int lon;
		int lat;
		int levelSaved;
		boolean isDefaultConfig;
		int zoomDif;
		if (val.length > 2) {
			levelOrig = Integer.parseInt(val[2]);
			mapZoom = Integer.parseInt(val[3]);
			lon = Integer.parseInt(val[4]);
			lat = Integer.parseInt(val[5]);
			zoomDif = Integer.parseInt(val[6]);
			// 7,8番目は値を使わず形式の確認のみ
			Integer.parseInt(val[7]);
			Integer.parseInt(val[8]);
			gpsLon = Integer.parseInt(val[9]);
			gpsLat = Integer.parseInt(val[10]);
			levelSaved = Integer.parseInt(val[11]);
			placeName = val[12];
			isDefaultConfig = false;
		} else {
			// 値がない場合は保存済みの位置から表示
			int[] pos = MapDataProvider.getLastPosition(ctx);
			// With no saved position there is nothing to show, so no reply is sent.
			if (pos == null) {
				return;
			}
			lon = pos[0];
			lat = pos[1];

			// A cached GPS fix replaces the saved position, converted to millionths of a degree;
			// 35.5 becomes 35,500,000.
			Location locg = getLastGpsLocation(ctx);
			if (locg != null) {
				lon = (int) (locg.getLongitude() * 1e6);
				lat = (int) (locg.getLatitude() * 1e6);
			}
			levelOrig = -1;
			levelSaved = MobilePrefs.getMapMode(ctx, pos[2]);
			isDefaultConfig = true;
			zoomDif = 0;
			mapZoom = 0;
		}

		int modeNew;
		// In the default-config branch levelOrig is -1, so the saved mode always goes through
		// fixMode unless the saved mode is itself -1. Switching into mode 7 forces zoom 10, and
		// switching out of it forces 15.
		if (levelOrig != levelSaved) {
			modeNew = fixMode(ctx, levelSaved);
			if (modeNew == 7) {
				mapZoom = 10;
			} else if (levelOrig == 7) {
				mapZoom = 15;
			}
		} else {
			modeNew = levelOrig;
		}

		if (mapZoom == 0) {
			if (modeNew == 7) {
				mapZoom = 10;
			} else {
				mapZoom = MobilePrefs.getMapZoom(ctx);
			}
		}

		// A zoom of 15 is used if no zoom has been found yet. fixZoom returns -1 when no table
		// exists or the step leaves its range, and then nothing is saved or sent.
		int zoom = fixZoom(ctx, modeNew, mapZoom == 0 ? 15 : mapZoom, zoomDif);
		if (zoom >= 0) {
			MobilePrefs.saveMapZoom(ctx, zoom);
			MobilePrefs.saveMapMode(ctx, modeNew);
			if (isFromGps) {
				// The wait is GPS wait seconds times 1000 only for requests that are not the
				// first; a first request waits 0.
				GpsControlService.startGpsWithOptions(ctx, isDefaultConfig, modeNew, winX, winY, lon, lat, zoom,
						placeName, isFirst, !isFirst ? MobilePrefs.getGpsWaitSec(ctx) * 1000 : 0);
			} else if (isFirst) {
				sendLogPointRecorded(ctx, isDefaultConfig, modeNew, winX, winY, lon, lat, zoom,
						gpsLon, gpsLat, placeName);
			} else {
				sendLogPoint(ctx, isDefaultConfig, modeNew, winX, winY, lon, lat, zoom,
						gpsLon, gpsLat, placeName);
			}
		}
	}

	// 利用できない地図モードは次のモードへ、どれも使えなければ0
	private static int fixMode(Context ctx, int mode) {
		// Set entries 0, 1 and 2 allow modes 0, 4 and 7. The checks run in order, so mode 0 with
		// set {2} goes 0, then 4, then 7 and returns 7. Values other than 0, 4 and 7 come back
		// unchanged.
		Set<Integer> modeSet = MobilePrefs.getModeSet(ctx);
		if (mode == 0 && !modeSet.contains(0)) mode = 4;
		if (mode == 4 && !modeSet.contains(1)) mode = 7;
		if (mode == 7 && !modeSet.contains(2))
			mode = 0;
		return mode;
	}

	/**
	 * A table that comes back null is not cached, so it is asked for again next time. Example:
	 * table [10,12,14,16], zoom 15, dif +1: the nearest entry is at index 2 (14), moving one step
	 * gives index 3, so 16 is returned. A dif of -3 goes out of range and returns -1.
	 */
	private static int fixZoom(Context ctx, int mode, int zoom, int dif) {
		debugLog("fixZoomByMapMode:" + mode + "," + zoom + "," + dif);
		if (zoomTables.get(mode) == null) {
			int table[] = MapDataProvider.getZoomTable(ctx, mode);
			if (table != null) {
				zoomTables.put(mode, table);
				debugLog(Arrays.toString(table));
			}
		}
		int table[] = (int[]) zoomTables.get(mode);
		if (table != null) {
			int i = findIndex(table, zoom);
			i += dif;
			if (i >= 0 && i < table.length) {
				zoom = table[i];
				debugLog(" ->" + zoom);
				return zoom;
			}
		}
		return -1;
	}

	/**
	 * The index of zoom in the table, or of the nearest entry when the table does not hold it.
	 */
	private static int findIndex(int[] table, int zoom) {
		int best = 0;
		for (int i = 1; i < table.length; i++) {
			if (Math.abs(table[i] - zoom) < Math.abs(table[best] - zoom)) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * Raw map from an Integer mode to an int[] zoom table. It is static, so cached tables are
	 * shared by every later fixZoom call in the process.
	 */
	private static Map zoomTables = new HashMap();
}
