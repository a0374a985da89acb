/*
 * Click handler for a WBookmarkDistAct view that calls WMainAct.showNotification with that
 * activity, 2 and null, and does nothing else.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class BookmarkDistOpenListener implements View.OnClickListener {
    final WBookmarkDistAct activity;

    BookmarkDistOpenListener(WBookmarkDistAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WMainAct.showNotification(activity, 2, null);
    }
}
