/*
 * Zoom-in button. In map mode 7 it raises the map view's zoom by 0.5 through setMapScale; in any
 * other mode it calls requestZoom with -1.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class MapZoomInClickListener implements View.OnClickListener {
    final MapWatchViewListener mapListener;

    MapZoomInClickListener(MapWatchViewListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void onClick(View v) {
        if (mapListener.activity.mapMode == 7) {
            float f = mapListener.activity.mapView.zoom + 0.5f;
            mapListener.activity.setMapScale(f);
        } else {
            mapListener.activity.requestZoom(-1);
        }
    }
}
