/*
 * Cancels a GPS search from the map: it sends the cancel message, clears searchInProgress and
 * refreshes the buttons.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

import com.selrovio.ytlog_wear.data.MobileMessenger;

class MapStopSearchClickListener implements View.OnClickListener {
    final MapWatchViewListener mapListener;

    MapStopSearchClickListener(MapWatchViewListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void onClick(View v) {
        MobileMessenger ms = new MobileMessenger(mapListener.activity, true);
        ms.sendGpsCancel();
        // The flag is cleared before updateButtons so the buttons are built from the new state.
        mapListener.activity.searchInProgress = false;
        mapListener.activity.updateButtons();
    }
}
