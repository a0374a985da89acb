package com.selrovio.ytlog_wear;

import android.content.DialogInterface;

/**
 * Ticks and unticks the map modes the dialog shows; OK saves them.
 */
class MapModeOnClickListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the dialog index 0, 1 or 2, as getModeSet uses it; the shared array is stored
        // only when OK is pressed.
        SettingAct.mapModeChecked[which] = isChecked;
    }
}
