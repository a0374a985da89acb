package com.selrovio.ytlog_wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MapUpdateReceiver extends BroadcastReceiver {

    final WMapAct2 activity;

    MapUpdateReceiver(WMapAct2 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored. The update goes to the WMapAct2 that registered the receiver.
        if ("com.selrovio.ytlog_wear.MAPUPDATE".equals(action)) {
            activity.handleUpdate(intent);
        }
    }
}
