package com.selrovio.ytlog_wear;

import android.preference.Preference;

import com.selrovio.ytlog_wear.data.MobileMessenger;

/**
 * Sends the watch its general settings with the new all-notify value, as the answer to pf does.
 */
class AllNotifyChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingAct activity;

    AllNotifyChangeListener(SettingAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The listener runs before the preference stores newValue, so the value is taken from the
        // argument; e.g. "1,2,3,4,5,6:1".
        String s = MobilePrefs.getPageOrderText(activity) + ":" + (Boolean.TRUE.equals(newValue) ? "1" : "0");
        new MobileMessenger(activity, true).sendGeneralSettings(s);
        // True lets the preference store the new value.
        return true;
    }
}
