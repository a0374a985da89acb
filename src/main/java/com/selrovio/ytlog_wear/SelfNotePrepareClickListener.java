/*
 * Two-state button of WSelfNotePrepareAct, with the state read from the bottom text. The first tap
 * turns the button into a cancel button, shows the searching text and calls saveSelfNote. A tap
 * while the cancel text shows starts NotifyOperationService with a fixed action and sends a
 * tracking query.
 */
package com.selrovio.ytlog_wear;

import android.content.Intent;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class SelfNotePrepareClickListener implements  View.OnClickListener{

    final WSelfNotePrepareAct activity;
    final CircledImageView button;

    SelfNotePrepareClickListener(WSelfNotePrepareAct activity, CircledImageView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // The screen text is the only state. The cancel branch runs only when the bottom view
        // shows exactly the wsna_cancel string, which the other branch sets at the end of its tap.
        boolean isCancelShown = activity.getString(R.string.wsna_cancel).equals(((TextView) (activity.findViewById(R.id.txtAlarmBottom))).getText());

        if (isCancelShown) {
            WSelfNotePrepareAct.log("imgBtn click:2");

            VibrationHelper.startShortVibration(activity);

            Intent intent = new Intent(activity, NotifyOperationService.class);
            intent.setAction("com.selrovio.ytlog_w.ACT_BRCI");
            activity.startService(intent);

            MobileMessenger ms = new MobileMessenger(activity, true);
            ms.sendTrackingQuery();

        } else {
            WSelfNotePrepareAct.log("imgBtn click:1");

            VibrationHelper.startShortVibration(activity);

            int color = Color.parseColor("#ff5151");
            button.setCircleBorderColor(color);
            button.setCircleColor(color);
            button.setImageResource(R.drawable.btn_cancel);

            TextView t = (TextView) activity.findViewById(R.id.txtAlarmTitle);
            t.setText(R.string.wsna_searching);

            TextView b = (TextView) activity.findViewById(R.id.txtAlarmBottom);
            b.setText(R.string.wsna_cancel);

            WSelfNoteAct.saveSelfNote(activity, true, null);

        }

    }
}
