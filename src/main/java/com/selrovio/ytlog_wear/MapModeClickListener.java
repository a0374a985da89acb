/*
 * Click handler for the map-mode button that calls switchMapMode on the activity held by the
 * MapWatchViewListener.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class MapModeClickListener implements View.OnClickListener {
    final MapWatchViewListener mapListener;

    MapModeClickListener(MapWatchViewListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
	public void onClick(View v) {
        mapListener.activity.switchMapMode();
	}
}
