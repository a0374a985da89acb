/*
 * Click handler for WSpeedAct that calls WMainAct.showNotification with the activity, 2 and null.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class SpeedOpenClickListener implements View.OnClickListener {
    final WSpeedAct activity;

    SpeedOpenClickListener(WSpeedAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WMainAct.showNotification(activity, 2, null);
    }
}
