/*
 * Runs the watch map screen, which the phone drives. applyIntent takes each incoming record apart
 * into the map center, the latest GPS fix, zoom, mode, scale bar and button preferences, and hands
 * them to the map view. Zoom and mode changes set static pending flags when they send a query. A
 * later record clears a flag when it reports a changed zoom or mode, and while either flag is set,
 * GPS requests and turning tracking on return early. Pausing always finishes the activity.
 * Stopping cancels GPS tracking if it was on and stops the compass controller.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * Map screen for the watch. Map data arrives as MAPUPDATE broadcasts whose "p1" extra is a
 * comma-separated record, and requests go out through MobileMessenger.
 */
public class WMapAct2 extends Activity {

	/**
	 * Set from ContextHelper in onCreate. It is static so the static log helper can read it, and
	 * it is shared by every instance.
	 */
	public static boolean debugEnabled;

    CyberJpMapView mapView;

    public int screenWidth, screenHeight;

    public CompassController mapController;

    private boolean showZoomButtons, showGpsButton;
    private boolean hideMapModeButton;

    /**
     * The map center as it was when the last record with a non-empty "p2" extra reset the base
     * map.
     */
    public int prevXe6, prevYe6;

    public boolean searchInProgress;
    
    /**
     * Read from WatchPrefs in onCreate, then again at most once every 10 seconds in
     * updateGpsButton.
     */
    public int trackingState;
    /**
     * Scale bar length in pixels, from record field 10. With a value of 0 or less, updateMapInfo
     * hides the bar and its label.
     */
    private int scaleSpanPixel;
    private String scaleSpanDesc;
    
    public boolean tracking;

    private MapUpdateReceiver mapUpdateReceiver;

    public Semaphore mapLock;

    /**
     * The mode and zoom the map shows now. Each record is compared with them to decide whether
     * setMapMode must run again.
     */
    int mapMode;
    int zoomLevel;

    /**
     * True when the last record's field 6 or 7 was non-zero, so a fix at exactly (0, 0) counts as
     * no fix.
     */
    private boolean hasNewGps;


    /**
     * First flag of the colon-separated preference field 12.
     */
    boolean requireInitialGpsSearch;

    /**
     * Map center scaled by one million, sent back with every map or GPS request.
     */
    int centerXe6;

    int centerYe6;

    /**
     * Time of the last tracking-state read, used to throttle WatchPrefs reads to one per 10
     * seconds.
     */
    private long lastStatusTime;

    /**
     * Static, so onCreate resets both. Each is set when a zoom or mode query goes out and cleared
     * when a record arrives whose zoom or mode differs from the current one.
     */
    public static boolean zoomRequested, modeChangeRequested;
    public int gpsXe6;
    public int gpsYe6;
    /**
     * Earlier fixes, newest first: index 0 holds the fix that gpsXe6/gpsYe6 held before the latest
     * update. onCreate gives each ten slots.
     */
    public int[] gpsXHistory, gpsYHistory;

    /**
     * Finds the cache file for a record without touching activity state. Field 2 chooses the cache
     * area, and the key is built from tile coordinates and zoom. When field 15 is empty, the key
     * uses tile (0, 0) and field 3's zoom. Otherwise ImageLoader.parseCoords fills tile x, tile y
     * and a zoom that replaces field 3's. A record with fewer than 16 fields fails with an index
     * exception.
     */
    public static File getMapFile(Context context1, String ms) {
        String mapModeInfo[] = TextUtils.split(ms, ",");
        int mapMode = Integer.parseInt(mapModeInfo[2]);
        int zoomLevel = Integer.parseInt(mapModeInfo[3]);
        String options = mapModeInfo[15];
        int tileX = 0;
        int tileY = 0;
        if (!TextUtils.isEmpty(options)) {
            int arr[] = new int[3];
            ImageLoader.parseCoords(options, arr);
            tileX = arr[0];
            tileY = arr[1];
            zoomLevel = arr[2];
        }
        String key = ImageLoader.mapImageKey(tileX, tileY, zoomLevel);

        String path = ImageCacheStorage.getCacheFilePath(context1, key, mapMode);
        return new File(path);
    }

    /**
     * True when the record's field 15, the option string that selects a tile source, is non-empty.
     * It needs at least 16 fields.
     */
    public static boolean hasMapOptions(String mapMessage) {
        String vals[] = TextUtils.split(mapMessage, ",");
        return !TextUtils.isEmpty(vals[15]);
    }

    /**
     * Updated only when the mode is 7 and both fields 13 and 14 are non-zero. Any other record
     * leaves the previous values in place.
     */
    public int imgWidthPerDegree;
	public int imgHeightPerDegree;

    /**
     * Fourth value of preference field 12. It is parsed as an integer, so a non-numeric value
     * throws.
     */
    public int prefLevel;

    /**
     * Applies one record in a fixed order. It parses the fields, refreshes the buttons and shifts
     * the GPS history. Then exactly one of three branches may change the tiles, mode or zoom, a
     * new fix pans the map, and the tile callback and info texts are refreshed. Fields 2 to 7, 10,
     * 13 and 14 must be integers.
     */
    void applyIntent(final Intent ai, boolean isUpdate) {
        // A reply ends any search that startMapRequest started. The vibration marks that, and
        // updateButtons below shows the buttons again.
        if(searchInProgress) {
            VibrationHelper.startShortVibration(this);
            searchInProgress = false;
        }

        String p1 = ai.getStringExtra("p1");
        String mapModeInfo[] = TextUtils.split(p1, ",");

        int mode = Integer.parseInt(mapModeInfo[2]);
        int zoom = Integer.parseInt(mapModeInfo[3]);

        centerXe6 = Integer.parseInt(mapModeInfo[4]);
        centerYe6 = Integer.parseInt(mapModeInfo[5]);

        int newGpsXe6 = Integer.parseInt(mapModeInfo[6]);
        int newGpsYe6 = Integer.parseInt(mapModeInfo[7]);

        scaleSpanPixel = Integer.parseInt(mapModeInfo[10]);
        scaleSpanDesc = mapModeInfo[11];

        String preferenceValues = mapModeInfo[12];
        // An empty field 12 keeps the earlier preferences. A non-empty one must hold at least five
        // colon-separated values.
        if(!TextUtils.isEmpty(preferenceValues)) {
            String vals2[] = TextUtils.split(preferenceValues, ":");
            requireInitialGpsSearch = "1".equals(vals2[0]);
            showZoomButtons = "1".equals(vals2[1]);
            showGpsButton = "1".equals(vals2[2]);
            prefLevel = Integer.parseInt(vals2[3]);
            hideMapModeButton = "1".equals(vals2[4]);
        }

        int w = Integer.parseInt(mapModeInfo[13]);
        int h = Integer.parseInt(mapModeInfo[14]);

        if (w != 0 && h != 0 && mode == 7) { // 外部マップ用度数/pixelが渡ってきた場合
        	imgWidthPerDegree = Integer.parseInt(mapModeInfo[13]);
            imgHeightPerDegree = Integer.parseInt(mapModeInfo[14]);
        }

        String options = mapModeInfo[15];

        if(debugEnabled) {
            log("mapMode=" + mode + ",level=" + zoom + ",xe6=" + centerXe6 + ",ye6=" + centerYe6);
            log("newGpsXe6=" + newGpsXe6 + ",newGpsYe6=" + newGpsYe6);
            log("scaleSpanPixel=" + scaleSpanPixel + ",scaleSpanDesc=" + scaleSpanDesc + ",requireInitialGpsSearch=" + requireInitialGpsSearch);
            log("imgWidthPerDegreeForExternal=" + imgWidthPerDegree + ",imgHeightPerDegreeForExternal=" + imgHeightPerDegree);
            log("preferenceValues=" + preferenceValues + ",options=" + options);
        }

        updateButtons();

        hasNewGps = newGpsXe6 != 0 || newGpsYe6 != 0;
        // Example: after fixes A, B and C arrive in that order, gpsXe6/gpsYe6 hold C, index 0
        // holds B and index 1 holds A. The oldest entry falls off index 9.
        if (hasNewGps) {
            // 直近10件の位置履歴をずらし，先頭に前回の位置を入れる
            for (int i = 9; i > 0; i--) {
                gpsXHistory[i] = gpsXHistory[i - 1];
                gpsYHistory[i] = gpsYHistory[i - 1];
            }
            gpsXHistory[0] = gpsXe6;
            gpsYHistory[0] = gpsYe6;
            gpsXe6 = newGpsXe6;
            gpsYe6 = newGpsYe6;
        }

        String p2 = ai.getStringExtra("p2");
        // Options win over a base update, which wins over the mode and zoom comparison. A record
        // with a new fix but without options or "p2" changes neither mode nor zoom and leaves the
        // pending flags set.
        boolean baseUpdated = !TextUtils.isEmpty(p2);
        if(!TextUtils.isEmpty(options)) {
            mapLock.release();
            // 外部マップが選択された
            mapView.setTileSource(options);
        } else if(baseUpdated) {
            prevXe6 = centerXe6;
            prevYe6 = centerYe6;
            log("initbase");
            // setMapMode receives the record's mode and zoom, as the fields are updated only after
            // this call.
            mapView.setMapMode(mode, zoom);

            mapMode = mode;
            zoomLevel = zoom;
        } else if(!hasNewGps) {
            boolean reqMap = false;

            // Clearing the flag only when the zoom really changed is what lets startMapRequest and
            // toggleTracking run again.
            if (zoom != zoomLevel) {
                reqMap = true;
                log("lv.old2=" + zoomLevel);

                zoomRequested = false;
                zoomLevel = zoom;
            }

            if (mode != mapMode) {
                reqMap = true;
                log("mm.old2=" + mapMode);

                modeChangeRequested = false;
                mapMode = mode;
            }

            if(reqMap) {
                mapView.setMapMode(mapMode, zoomLevel);
            }
        }

        // Only a record carrying a fix may move the map to the current position.
        if(hasNewGps) {
            tryPanTo();
        }

        // Runs for every record, whatever branch ran above.
        mapView.tileCallback.run();

        updateMapInfo();
    }

    private void tryPanTo() {
        // 直近3秒以内に触られていなければ現在地へ移動
        if(CyberJpMapView.lastTouchTime < System.currentTimeMillis()-3000) {
            // Coordinates are stored scaled by one million, so, for example, 35500000 becomes
            // 35.5.
            mapView.panTo(gpsXe6 / 1e6f, gpsYe6 / 1e6f, true);
        }
    }

    /**
     * firstFixOnly picks sendGpsSearch over sendGpsFollow. Both send the screen size plus a
     * 30-pixel margin (320 x 320 becomes 350 x 350), and in mode 7 they send zoom 10 in place of
     * zoomLevel.
     */
    void startMapRequest(boolean firstFixOnly) {
        if(zoomRequested || modeChangeRequested) {
            log("blocked");
            return;
        }

        MobileMessenger messenger = new MobileMessenger(this, true);
        int margin = 30;
        if(firstFixOnly) {
            messenger.sendGpsSearch(this,
                            screenWidth + margin, screenHeight + margin, mapMode,
                            centerXe6, centerYe6, (mapMode == 7) ? 10 : zoomLevel,
                            0,0,0
            );
        } else {
            messenger.sendGpsFollow(this,
                            screenWidth + margin, screenHeight + margin, mapMode,
                            centerXe6, centerYe6, (mapMode == 7) ? 10 : zoomLevel,
                            0,0,0
            );
        }
        // Buttons stay hidden and the searching panel stays shown until applyIntent handles the
        // next record.
        searchInProgress = true;

        updateButtons();
    }

    /**
     * Buttons that the preferences turn off are GONE. Buttons that are on become INVISIBLE during
     * a search, so they keep their place in the layout. The GPS button's icon follows the tracking
     * flag.
     */
    final void updateButtons() {
        if(showZoomButtons) {
            ((Button)findViewById(R.id.btnMapZoomIn)).setVisibility(searchInProgress?View.INVISIBLE:View.VISIBLE);
            ((Button)findViewById(R.id.btnMapZoomOut)).setVisibility(searchInProgress?View.INVISIBLE:View.VISIBLE);
        } else {
            ((Button)findViewById(R.id.btnMapZoomIn)).setVisibility(View.GONE);
            ((Button)findViewById(R.id.btnMapZoomOut)).setVisibility(View.GONE);
        }

        if(showGpsButton) {
            ((Button)findViewById(R.id.btnMapGps)).setVisibility(searchInProgress?View.INVISIBLE:View.VISIBLE);
            ((Button)findViewById(R.id.btnMapGps)).setBackgroundResource((tracking?R.drawable.sw_gps_r:R.drawable.sw_gps));
        } else {
            ((Button)findViewById(R.id.btnMapGps)).setVisibility(View.GONE);
        }

        if(hideMapModeButton) {
            ((Button)findViewById(R.id.btnMapMapMode)).setVisibility(View.GONE);
        } else {
            ((Button)findViewById(R.id.btnMapMapMode)).setVisibility(searchInProgress?View.INVISIBLE:View.VISIBLE);
        }
        findViewById(R.id.llMapSearching).setVisibility(searchInProgress?View.VISIBLE:View.GONE);
    }

    void updateGpsButton(boolean updateRequired) {
        ((Button)findViewById(R.id.btnMapGps)).setBackgroundResource(updateRequired?R.drawable.sw_gps_r:R.drawable.sw_gps_y);
        long now =System.currentTimeMillis();
        // With lastStatusTime still 0, the first call reads the tracking state at once. Later
        // calls read it at most every 10 seconds.
        if(now > lastStatusTime+10000) {
            lastStatusTime = now;
            trackingState = WatchPrefs.getTrackingState(this);
            if(trackingState == LocationProvider.AVAILABLE) {
                // Only set to true here, never back to false.
                mapView.kanseiEnabled = true;
            }
        }
        // While tracking and not finishing, a MapRefreshRunnable is posted 500 ms later with the
        // same flag. Once tracking is off, the icon goes back to the plain one.
        if(tracking && !isFinishing()) {
            Handler handler=new Handler();
            handler.postDelayed(new MapRefreshRunnable(this, updateRequired), 500);
        } else {
            ((Button)findViewById(R.id.btnMapGps)).setBackgroundResource(R.drawable.sw_gps);
        }
    }

    private static void log(String msg) {
        if(debugEnabled) Log.d("**ytwearW WMapAct2", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugEnabled = ContextHelper.isDebugEnabled(this);
        log("onCreate");

        // One permit. applyIntent releases it when a record selects a tile source.
        mapLock = new Semaphore(1);

        zoomRequested = false;
        modeChangeRequested = false;
        gpsXHistory = new int[10];
        gpsYHistory = new int[10];

        // The layout must exist before any handler calls findViewById.
        setContentView(R.layout.map2);

        mapUpdateReceiver = new MapUpdateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrovio.ytlog_wear.MAPUPDATE");
        registerReceiver(mapUpdateReceiver, intentFilter);

        DisplayMetrics metrics = ContextHelper.getDisplayMetrics(this);
        // Stored statically and used by updateMapInfo to turn dp into pixels.
        density = metrics.density;
        log("density=" + density);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        trackingState = WatchPrefs.getTrackingState(this);

        mapController = new CompassController(this);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.mapViewStub);
        stub.setOnLayoutInflatedListener(new MapWatchViewListener(this));

    }

    @Override
    protected void onDestroy() {
        log("onDestroy");
        unregisterReceiver(mapUpdateReceiver);

        // Every cached image is dropped each time the screen is destroyed.
        ImageLoader.clearDiskCache(this);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        log("onStop");
        // Tracking is cancelled on the phone only if this screen had turned it on.
        if (tracking) {
            new MobileMessenger(this, true).sendGpsCancel();
            log("stop tracking");
        }

        // The listener is detached before stop.
        mapController.setListener(null);
        mapController.stop();

        super.onStop();
    }

    @Override
    protected void onPause() {
        log("onPause");

        // Each pause sends a tracking query and ends the activity, so resuming never returns to
        // this instance.
        new MobileMessenger(this, true).sendTrackingQuery();

        finish();

        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
    }

    public void updateMapInfo() {
        // The label needs the map view, which may not exist yet. The scale bar below does not
        // depend on it.
        if(mapView != null) {
            String info = mapView.getModeLabel(this, mapMode, zoomLevel);

            ((TextView) findViewById(R.id.txtMapMode)).setText(info);
        }

        View viewMapScale = findViewById(R.id.viewMapScale);
        TextView txtMapScale = (TextView)findViewById(R.id.txtMapScale);

        if(scaleSpanPixel > 0) {
            // 外部マップではピンチ倍率を縮尺バーに反映する
            int tmp = (mapMode == 7 && mapView != null) ? (int)(scaleSpanPixel * mapView.zoom) : scaleSpanPixel;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tmp, 4);
            // A 5 dp margin, e.g. 10 px at density 2.0.
            lp.leftMargin=(int)(5f * density);
            viewMapScale.setLayoutParams(lp);

            viewMapScale.setVisibility(View.VISIBLE);
            txtMapScale.setText(scaleSpanDesc);
            txtMapScale.setVisibility(View.VISIBLE);
        } else {
            viewMapScale.setVisibility(View.GONE);
            txtMapScale.setVisibility(View.GONE);
        }

    }

    public static float density;

    void setMapScale(float pinchRatio) {
        mapView.setZoom(pinchRatio);
    }
    
    /**
     * Sends a map query with actualIndex and the current mode as the target mode. The pending
     * flags do not block it; it sets zoomRequested itself.
     */
    public void requestZoom(int actualIndex) {
        VibrationHelper.startShortVibration(this);

        zoomRequested = true;

        MobileMessenger messenger = new MobileMessenger(this, true);
        int margin = 30;
        messenger.sendMapQuery(this, screenWidth + margin, screenHeight + margin, mapMode,
                centerXe6, centerYe6, (mapMode == 7) ? 10 : zoomLevel,
                actualIndex,0,0,0,0,
                mapMode
        );
    }

    /**
     * Turning tracking off cancels it on the phone without any flag check. Turning it on is
     * refused while a zoom or mode query is pending. Otherwise it sends a follow request and
     * starts the GPS button refresh loop.
     */
    final void toggleTracking() {
        if(tracking) {
            // 解除リクエスト
            VibrationHelper.startShortVibration(this);

            tracking = false;

            updateButtons();

            new MobileMessenger(this, true).sendGpsCancel();
        } else {
            if(zoomRequested || modeChangeRequested) {
                log("blocked");
                return;
            }

            VibrationHelper.startShortVibration(this);

            tracking = true;

            updateButtons();
            sendMapUpdate();

            updateGpsButton(true);
        }
    }

    /**
     * The same follow request as in startMapRequest, but without entering the searching state.
     */
    private void sendMapUpdate() {
        int margin = 30;
        new MobileMessenger(this, true).sendGpsFollow(this,
                screenWidth + margin, screenHeight + margin, mapMode,
                centerXe6, centerYe6, (mapMode==7)?10:zoomLevel,
                0,0,0
        );
    }

    /**
     * Asks for the next mode in the cycle and sets modeChangeRequested until a record reports the
     * new mode.
     */
    final void switchMapMode() {
        VibrationHelper.startShortVibration(this);

        // 0 -> 4 -> 7 -> 0 の順に切り替える
        int newMapMode;
        switch(mapMode) {
            case 0: newMapMode = 4; break;
            case 4: newMapMode = 7; break;
            case 7: newMapMode = 0; break;
            // A mapMode outside 0, 4 and 7 stops the switch with an exception.
            default:
                throw new IllegalStateException("CMM:" + mapMode);
        }

        modeChangeRequested = true;

        MobileMessenger messenger = new MobileMessenger(this, true);
        int margin = 30;
        // The query carries the current mode and, as its last argument, the target mode.
        messenger.sendMapQuery(this, screenWidth+margin, screenHeight+margin, mapMode,
                centerXe6, centerYe6, (mapMode==7)?10:zoomLevel,
                0, 0,0,0,0,
                newMapMode);
    }

    /**
     * Runs applyIntent, then updates the compass declination from the latest fix if one has been
     * received.
     */
    public void handleUpdate(Intent ai) {
        log("updateMap");
        applyIntent(ai, false);

        if(gpsXe6 != 0 || gpsYe6 != 0) {
            mapController.updateDeclination(gpsXe6/1e6f, gpsYe6/1e6f, 10f);
        }
    }

}
