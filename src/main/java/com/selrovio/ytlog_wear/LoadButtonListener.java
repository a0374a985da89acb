package com.selrovio.ytlog_wear;

import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

/**
 * Click handler that shows a loading state on the button and asks the paired device via
 * MobileMessenger for the speed page.
 */
class LoadButtonListener implements View.OnClickListener {

    final WSpeedPrepareAct activity;
    final CircledImageView button;

    LoadButtonListener(WSpeedPrepareAct act, CircledImageView btn) {
        this.activity = act;
        this.button = btn;
    }

    @Override
    public void onClick(View view) {
        WSpeedPrepareAct.logDebug("imgBtn click");
        int color = Color.parseColor("#1ce8b5");
        // Disabled first so repeated taps cannot send the request twice.
        this.button.setEnabled(false);
        this.button.setCircleBorderColor(color);
        this.button.setCircleColor(color);
        TextView txt = (TextView) this.activity.findViewById(R.id.txtAlarmBottom);
        txt.setText(R.string.wspa_loading);
        VibrationHelper.startShortVibration(this.activity);
        MobileMessenger messenger = new MobileMessenger(this.activity, true);
        messenger.sendOpenSpeedPage();
    }
}
