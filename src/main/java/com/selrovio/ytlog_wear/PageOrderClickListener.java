/*
 * Opens the activity's page order dialog when its preference is tapped, and returns true so the
 * click counts as handled.
 */
package com.selrovio.ytlog_wear;

import android.preference.Preference;

class PageOrderClickListener implements Preference.OnPreferenceClickListener {
    final SettingAct activity;

    PageOrderClickListener(SettingAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showPageOrderDialog();
        return true;
    }
}
