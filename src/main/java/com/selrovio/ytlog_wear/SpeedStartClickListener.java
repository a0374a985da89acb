/*
 * Tap handler for WSpeedAct that vibrates briefly and sends the open-speed-page message through a
 * new MobileMessenger, without changing any view.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class SpeedStartClickListener implements View.OnClickListener {
    final WSpeedAct activity;

    SpeedStartClickListener(WSpeedAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        VibrationHelper.startShortVibration(activity);

        MobileMessenger ms = new MobileMessenger(activity, true);
        ms.sendOpenSpeedPage();
    }
}
