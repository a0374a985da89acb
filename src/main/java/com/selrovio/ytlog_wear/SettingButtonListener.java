/*
 * Opens SettingAct from the main screen's settings button, using an explicit intent that names
 * that class.
 */
package com.selrovio.ytlog_wear;

import android.content.Intent;
import android.view.View;

class SettingButtonListener implements View.OnClickListener {
    final MainAct activity;

    SettingButtonListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingAct.class));
    }
}
