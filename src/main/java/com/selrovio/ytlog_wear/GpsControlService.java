/*
 * Starts GPS through BookmarkManager from a service, with the request described by static fields
 * rather than intent extras. Each static start method writes the fields and startMode before
 * calling startService, and onStart reads them back, so a second start call before onStart runs
 * overwrites the first request's values. Mode 1 starts from a path and title, mode 2 from map
 * options, and a failed start in either mode is answered through the data classes instead.
 */
package com.selrovio.ytlog_wear;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selrovio.ytlog_wear.data.MobileDataListenerService;
import com.selrovio.ytlog_wear.data.MobileMessenger;
import com.selrovio.ytlog_wear.BookmarkManager;

public class GpsControlService extends Service {

    /**
     * Static and set in onCreate, so logging from the static start methods follows whatever value
     * the last created instance read.
     */
    private static boolean debugEnabled = false;

    private static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwear GpsControlService", msg);
        }
    }

    // onStartへ渡すパラメータ
    private static int startMode;
    private static String sPath, sTitle;
    private static boolean sDefaultConfig;
    private static int sMode, sWinX, sWinY, sLon, sLat, sZoom;
    private static String sName;
    private static boolean sFirst;
    private static int sWaitMs;

    public static void startGpsByPath(Context c, String path, String title) {
        sTitle = title;
        sPath = path;
        // 1 selects the path start and 2 the options start; any other value, including the initial
        // 0, makes onStart only log.
        startMode = 1;
        c.startService(new Intent(c, GpsControlService.class));
    }

    public static void startGpsWithOptions(Context c, boolean isDefaultConfig, int mode, int winX, int winY, int lon, int lat, int zoom,
                                           String name, boolean isFirst, int waitMs) {
        sDefaultConfig = isDefaultConfig;
        sMode = mode;
        sWinX = winX;
        sWinY = winY;
        sLon = lon;
        sLat = lat;
        sZoom = zoom;
        startMode = 2;
        sName = name;
        sFirst = isFirst;
        sWaitMs = waitMs;
        c.startService(new Intent(c, GpsControlService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getBaseContext();
        debugEnabled = ContextHelper.isDebugEnabled(context);
        logDebug("onCreate");
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        logDebug("onStart:" + startMode);

        // A null intent can arrive when the system restarts the service, and without a context
        // nothing can run; in both cases the service stops itself.
        if (intent == null || context == null) {
            logDebug("stopSelf");
            stopSelf();
            return;
        }

        if (startMode == 1) {
            boolean result = BookmarkManager.startGpsFromPath(context, sPath, sTitle);
            logDebug("startGps:" + result);
            if (!result) {
                // When GPS is off, the bookmark asked for on the path is answered as failed.
                new MobileMessenger(context, true).sendBookmarkResult(sPath, false);
            }
        } else if (startMode == 2) {
            // sLon and sLat are not passed to the start call; they are used only in the fallback
            // message below.
            boolean result = BookmarkManager.startGpsWithOptions(context, sMode,
                    sWinX, sWinY, sZoom, sName, sFirst, sWaitMs);
            logDebug("startGps:" + result);
            if (!result) {
                // On a failed options start the same values are sent as a log point instead, with
                // 0 and 0 in the two slots after zoom.
                MobileDataListenerService.sendLogPoint(context, sDefaultConfig, sMode, sWinX, sWinY, sLon, sLat, sZoom, 0, 0, sName);
            }
        }
    }

}
