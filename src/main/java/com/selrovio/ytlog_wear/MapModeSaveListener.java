/*
 * On OK, saves the checks in SettingAct.mapModeChecked that MapModeOnClickListener has been
 * ticking while the dialog was open.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.DialogInterface;

class MapModeSaveListener implements DialogInterface.OnClickListener {
    final Activity activity;

    MapModeSaveListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobilePrefs.saveMapModeChecks(activity, SettingAct.mapModeChecked);
    }
}
