/*
 * Click handler for the map's GPS button that calls toggleTracking on the activity held by the
 * MapWatchViewListener.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class MapGpsClickListener implements View.OnClickListener {
    final MapWatchViewListener mapListener;

    MapGpsClickListener(MapWatchViewListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void onClick(View v) {
        mapListener.activity.toggleTracking();
    }
}
