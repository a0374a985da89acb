/*
 * Posted after an asset save to announce the new map file. If the file exists, the p107 path opens
 * WMapAct2 directly and any other path broadcasts the MAPUPDATE action, both carrying name as p1
 * and the absolute file path as p2.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.content.Intent;

import com.selrovio.ytlog_wear.WMapAct2;

import java.io.File;

class MapUpdateNotifier implements Runnable {
    final WearDataListenerService service;
    final File file;
    final String path;
    final Context context;
    final String name;

    MapUpdateNotifier(WearDataListenerService service, File file, String path, Context context, String name) {
        this.service = service;
        this.file = file;
        this.path = path;
        this.context = context;
        this.name = name;
    }

    @Override
    public void run() {
        // A failed or skipped save leaves no file, so nothing is announced.
        if (this.file.exists()) {
            if ("/com.selrovio.ytlog_wear.p107".equals(this.path)) {
                Intent intent = new Intent(this.context, WMapAct2.class);
                intent.setAction("com.selrovio.ytlog_wear.MAPUPDATE");
                intent.putExtra("p1", this.name);
                intent.putExtra("p2", this.file.getAbsolutePath());
                // Needed because the activity is started from a service, not from an activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.service.startActivity(intent);
                return;
            }
            Intent intent2 = new Intent("com.selrovio.ytlog_wear.MAPUPDATE");
            intent2.putExtra("p1", this.name);
            intent2.putExtra("p2", this.file.getAbsolutePath());
            this.service.sendBroadcast(intent2);
        }
    }
}
