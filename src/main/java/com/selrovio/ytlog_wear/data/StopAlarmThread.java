package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.az;
import android.support.v4.app.bm;
import android.support.v4.app.cb;

import com.selrovio.ytlog_wear.R;
import com.selrovio.ytlog_wear.VibrationHelper;
import com.selrovio.ytlog_wear.WNotifyAct;

import java.io.File;
import java.io.IOException;

/**
 * Alarm loop that repeats the vibration and the stop-alarm notification until the flag file "rf1"
 * is removed from the cache directory.
 */
class StopAlarmThread extends Thread {
    final WearDataListenerService service;
    final Context context;
    final String title;

    StopAlarmThread(WearDataListenerService service, Context context, String title) {
        this.service = service;
        this.context = context;
        this.title = title;
    }

    @Override
    public void run() {
        File f = new File(this.context.getCacheDir(), "rf1");
        try {
            // If the file already exists, this does nothing and the loop still runs, so two
            // threads can share one flag.
            f.createNewFile();
            cb nm = cb.a(this.context);
            // Repeats the alarm until the flag file is removed
            while (f.exists()) {
                WearDataListenerService.logDebug("INS");
                VibrationHelper.startLongVibration(this.context);
                bm action = WNotifyAct.buildNotification(this.context, this.title, this.context.getString(R.string.wdls_stopalarm), "com.selrovio.ytlog_w.ACT_ASI", R.drawable.btn_pause, Color.parseColor("#2878ff"));
                nm.a(100, new az(this.context).a(R.drawable.ic_launcher).a(this.title).a(true).a(action).b());
                // Each round lasts about 3 seconds, then notification 100 is cancelled and posted
                // again.
                SystemClock.sleep(3000);
                nm.a(100);
            }
        } catch (IOException e) {
            WearDataListenerService.logDebug(e.toString());
        }
    }
}
