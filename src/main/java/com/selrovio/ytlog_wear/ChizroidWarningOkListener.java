package com.selrovio.ytlog_wear;

import android.content.DialogInterface;

/**
 * OK on the Chizroid warning goes on to the YTLog Gold check.
 */
class ChizroidWarningOkListener implements DialogInterface.OnClickListener {
    final MainAct activity;

    ChizroidWarningOkListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed by the OK button itself; this only starts the next check.
        activity.checkGoldVersion();
    }
}
