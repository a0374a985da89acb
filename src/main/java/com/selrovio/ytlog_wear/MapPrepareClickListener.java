/*
 * Handles a tap on the map prepare screen's button. It locks and recolors the button, shows the
 * loading text, vibrates, and sends the open-map request with the screen size through a new
 * MobileMessenger.
 */
package com.selrovio.ytlog_wear;

import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class MapPrepareClickListener implements View.OnClickListener {

    final WMapPrepareAct activity;
    final CircledImageView button;

    MapPrepareClickListener(WMapPrepareAct activity, CircledImageView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        WMapPrepareAct.log("imgBtn click");

        int color = Color.parseColor("#1ce8b5");
        // A disabled button gets no further clicks, so a second request cannot be sent while
        // loading.
        button.setEnabled(false);
        button.setCircleBorderColor(color);
        button.setCircleColor(color);

        TextView txtAlarmBottom = (TextView) activity.findViewById(R.id.txtAlarmBottom);
        txtAlarmBottom.setText(R.string.wspa_loading);

        VibrationHelper.startShortVibration(activity);

        // 端末のサイズを送信
        DisplayMetrics metrics = ContextHelper.getDisplayMetrics(activity);
        // 30 pixels are added to each side, so a 320 by 320 screen sends 350 by 350.
        int w = metrics.widthPixels + 30;
        int h = metrics.heightPixels + 30;

        MobileMessenger ms = new MobileMessenger(activity, true);
        ms.sendOpenMap(activity, w, h);

    }
}
