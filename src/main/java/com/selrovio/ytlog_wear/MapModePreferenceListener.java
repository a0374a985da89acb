/*
 * Opens the map mode dialog when its preference is tapped; returning true marks the click as
 * handled.
 */
package com.selrovio.ytlog_wear;

import android.preference.Preference;

class MapModePreferenceListener implements Preference.OnPreferenceClickListener {
    final SettingAct activity;

    MapModePreferenceListener(SettingAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingAct.showMapModeDialog(activity);
        return true;
    }
}
