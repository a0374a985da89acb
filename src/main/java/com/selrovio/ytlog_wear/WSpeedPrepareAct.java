/*
 * Prepare screen for the speed page. It reuses the show_alarm layout, clears the title, shows the
 * detail text at the bottom, and gives the round button the detail image and a LoadButtonListener.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.widget.TextView;

public class WSpeedPrepareAct extends Activity {

    /**
     * Static, so the flag read in onCreate also governs logDebug calls made without an instance.
     */
    private static boolean debugEnabled;

    static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwearW WSpeedPrepareAct", msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugEnabled = ContextHelper.isDebugEnabled(this);

        // getString does not need the layout, so it can run before setContentView, unlike the
        // findViewById calls.
        String detail = getString(R.string.wma_detail_b);

        setContentView(R.layout.show_alarm);

        TextView txtAlarmTitle = (TextView) findViewById(R.id.txtAlarmTitle);
        txtAlarmTitle.setText("");

        TextView txtAlarmBottom = (TextView) findViewById(R.id.txtAlarmBottom);
        txtAlarmBottom.setText(detail);

        CircledImageView button = (CircledImageView) findViewById(R.id.imgAlarmButton);
        button.setImageResource(R.drawable.btn_detail);
        button.setOnClickListener(new LoadButtonListener(this, button));

    }
}
