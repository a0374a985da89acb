/*
 * Handles a tap on the prepare screen's round button. It locks and recolors the button, shows the
 * loading text, vibrates briefly and sends the open-bookmark-distance message through a new
 * MobileMessenger.
 */
package com.selrovio.ytlog_wear;

import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class BookmarkDistPrepareClickListener implements View.OnClickListener{

    final WBookmarkDistPrepareAct activity;
    final CircledImageView button;

    BookmarkDistPrepareClickListener(WBookmarkDistPrepareAct activity, CircledImageView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        WBookmarkDistPrepareAct.log("imgBtn click");

        int color = Color.parseColor("#1ce8b5");
        // A disabled view gets no click events, so further taps cannot send the request again
        // while loading is shown.
        button.setEnabled(false);
        button.setCircleBorderColor(color);
        button.setCircleColor(color);

        TextView txtAlarmBottom = (TextView) activity.findViewById(R.id.txtAlarmBottom);
        txtAlarmBottom.setText(R.string.wspa_loading);

        VibrationHelper.startShortVibration(activity);

        MobileMessenger ms = new MobileMessenger(activity, true);
        ms.sendOpenBookmarkDistance();

    }

}
