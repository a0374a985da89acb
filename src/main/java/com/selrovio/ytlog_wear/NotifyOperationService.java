/*
 * Handles notification action intents one at a time on the IntentService worker thread. Each of
 * the five recognized actions sends one command through a new MobileMessenger and clears a
 * notification. The first two actions cancel a fixed notification id before sending; the tracking
 * and pause actions send first, then call WMainAct.cancelNotification. Any other action is
 * ignored.
 */
package com.selrovio.ytlog_wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.selrovio.ytlog_wear.data.MobileMessenger;

public class NotifyOperationService extends IntentService {
    /**
     * Refreshed from ContextHelper on every intent; it controls whether logDebug writes anything.
     */
    private static boolean debugEnabled;

    public NotifyOperationService() {
        super("NotifyOperationService");
    }

    public NotifyOperationService(String name) {
        super(name);
    }

    private static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwearW NotifyOperationService", msg);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ac = getBaseContext();
        debugEnabled = ContextHelper.isDebugEnabled(ac);
        logDebug("onHandleIntent");
        // Actions are compared by exact string equality, so an intent with a null action matches
        // no branch.
        if ("com.selrovio.ytlog_w.ACT_ASI".equals(intent.getAction())) {
            NotificationManagerCompat.from(ac).cancel(100);
            new MobileMessenger(ac, true).sendAlarmStop();
        } else if ("com.selrovio.ytlog_w.ACT_BRCI".equals(intent.getAction())) {
            NotificationManagerCompat.from(ac).cancel(1002);
            new MobileMessenger(ac, true).sendBookmarkCancel();
        } else if ("com.selrovio.ytlog_w.ACT_YSTART".equals(intent.getAction())) {
            new MobileMessenger(ac, true).sendTrackingSwitch(true);
            WMainAct.cancelNotification(ac);
        } else if ("com.selrovio.ytlog_w.ACT_YSTOP".equals(intent.getAction())) {
            new MobileMessenger(ac, true).sendTrackingSwitch(false);
            WMainAct.cancelNotification(ac);
        } else if ("com.selrovio.ytlog_w.ACT_YPAUSE".equals(intent.getAction())) {
            new MobileMessenger(ac, true).sendPauseToggle();
            WMainAct.cancelNotification(ac);
        }
    }
}
