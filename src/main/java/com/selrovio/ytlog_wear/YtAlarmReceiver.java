/*
 * Receives three broadcast actions and forwards each to YtAlarmService by retargeting the same
 * intent, so the service sees the original action and extras. The alarm action is forwarded only
 * when arm2 or arm2b exists on external storage, both checkpoint actions are forwarded
 * unconditionally, and any other action is ignored.
 */
package com.selrovio.ytlog_wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class YtAlarmReceiver extends BroadcastReceiver {

    private static boolean debugEnabled = false;

    private static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwear YtAlarmReceiver", msg);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshed on each broadcast, since nothing else here sets the flag.
        debugEnabled = ContextHelper.isDebugEnabled(context);

        String action = intent.getAction();
        logDebug("onReceive:" + action);

        if ("com.selrovio.ytlog_g.ACT_ARM".equals(action)) {
            //Armデータがあるときだけサービスを起動する
            File f1 = new File(YtAlarmService.arm2Path);
            File f2 = new File(YtAlarmService.arm2bPath);
            if (f1.exists() || f2.exists()) {
                // setClass makes the intent explicit while keeping its action, which the service
                // uses to choose its branch.
                intent.setClass(context, YtAlarmService.class);
                context.startService(intent);
            }
        } else if ("com.selrovio.ytlog_g.ACT_CPms".equals(action)) {
            //CP通過
            intent.setClass(context, YtAlarmService.class);
            context.startService(intent);
        } else if ("com.selrovio.ytlog_g.ACT_CPme".equals(action)) {
            //CP通過
            intent.setClass(context, YtAlarmService.class);
            context.startService(intent);
        }
    }

}
