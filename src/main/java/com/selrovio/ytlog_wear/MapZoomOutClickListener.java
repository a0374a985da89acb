/*
 * Zoom-out button. In map mode 7 it lowers the map view's zoom by 0.5 through setMapScale; in any
 * other mode it calls requestZoom with 1.
 */
package com.selrovio.ytlog_wear;

import android.view.View;

class MapZoomOutClickListener implements View.OnClickListener {

    final MapWatchViewListener mapListener;

    MapZoomOutClickListener(MapWatchViewListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void onClick(View v) {
        if (mapListener.activity.mapMode == 7) {
            float f = mapListener.activity.mapView.zoom - 0.5f;
            mapListener.activity.setMapScale(f);
        } else {
            mapListener.activity.requestZoom(1);
        }
    }
}
