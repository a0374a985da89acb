package com.selrovio.ytlog_wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MapUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored. The cast assumes the receiver is registered by WMapAct2.
        if ("com.selrovio.ytlog_wear.MAPUPDATE".equals(action)) {
            WMapAct2 act = (WMapAct2) context;
            act.handleUpdate(intent);
        }
    }
}
