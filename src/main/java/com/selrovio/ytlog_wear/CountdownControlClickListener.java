/*
 * Click handler for WCountdownControlAct that vibrates briefly, asks the activity to open the map
 * and then finishes the activity.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class CountdownControlClickListener implements View.OnClickListener {
    final WCountdownControlAct activity;

    CountdownControlClickListener(WCountdownControlAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VibrationHelper.startShortVibration(activity);
        // Asks for the map before the activity finishes.
        activity.openMap();
        activity.finish();
    }
}
