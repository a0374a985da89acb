/*
 * Runs a repeating stop alarm. It creates the cache file rf1 as a flag, then, while that file
 * exists, it vibrates, shows notification 100 with the title and a stop action, waits 3 seconds
 * and cancels it. Nothing here deletes rf1, so the alarm ends only when other code removes the
 * file.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.selrovio.ytlog_wear.R;
import com.selrovio.ytlog_wear.VibrationHelper;
import com.selrovio.ytlog_wear.WNotifyAct;

import java.io.File;
import java.io.IOException;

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
            // If rf1 already exists, createNewFile returns false and the loop still runs. An
            // IOException here ends the thread before any vibration.
            f.createNewFile();
            NotificationManagerCompat nm = NotificationManagerCompat.from(this.context);
            // Repeats the alarm until the flag file is removed
            while (f.exists()) {
                WearDataListenerService.logDebug("INS");
                VibrationHelper.startLongVibration(this.context);
                NotificationCompat.WearableExtender action = WNotifyAct.buildNotification(this.context, this.title, this.context.getString(R.string.wdls_stopalarm), "com.selrovio.ytlog_w.ACT_ASI", R.drawable.btn_pause, Color.parseColor("#2878ff"));
                nm.notify(100, new NotificationCompat.Builder(this.context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(this.title).setAutoCancel(true).extend(action).build());
                // So each notification stays up for about 3 seconds per cycle before it is
                // cancelled.
                SystemClock.sleep(3000);
                nm.cancel(100);
            }
        } catch (IOException e) {
            WearDataListenerService.logDebug(e.toString());
        }
    }
}
