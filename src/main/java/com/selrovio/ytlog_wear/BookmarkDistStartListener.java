/*
 * Tap handler for WBookmarkDistAct that gives a short vibration and sends the same
 * open-bookmark-distance message as the prepare screen, leaving every view unchanged.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class BookmarkDistStartListener implements View.OnClickListener {
    final WBookmarkDistAct activity;

    BookmarkDistStartListener(WBookmarkDistAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        VibrationHelper.startShortVibration(activity);

        MobileMessenger ms = new MobileMessenger(activity, true);
        ms.sendOpenBookmarkDistance();
    }
}
