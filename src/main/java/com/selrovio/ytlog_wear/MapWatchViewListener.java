/*
 * Runs after the WatchViewStub has inflated its layout, since only then do the map view and
 * buttons exist. It wires the five buttons and restores map settings from the launching intent. It
 * then attaches and centers the map, starts the map controller and, when requireInitialGpsSearch
 * is set, starts the first GPS search.
 */
package com.selrovio.ytlog_wear;

import android.support.wearable.view.WatchViewStub;
import android.widget.Button;

class MapWatchViewListener implements WatchViewStub.OnLayoutInflatedListener {
    final WMapAct2 activity;

    MapWatchViewListener(WMapAct2 activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        activity.mapView = (CyberJpMapView) activity.findViewById(R.id.cymap);

        // ボタンを有効化
        Button btnMapZoomIn = (Button) activity.findViewById(R.id.btnMapZoomIn);
        btnMapZoomIn.setOnClickListener(new MapZoomInClickListener(this));

        Button btnMapZoomOut = (Button) activity.findViewById(R.id.btnMapZoomOut);
        btnMapZoomOut.setOnClickListener(new MapZoomOutClickListener(this));

        Button btnMapStopSearch = (Button) activity.findViewById(R.id.btnMapStopSearch);
        btnMapStopSearch.setOnClickListener(new MapStopSearchClickListener(this));

        Button btnMapGps = (Button) activity.findViewById(R.id.btnMapGps);
        btnMapGps.setOnClickListener(new MapGpsClickListener(this));

        Button btnMapMapMode = (Button) activity.findViewById(R.id.btnMapMapMode);
        btnMapMapMode.setOnClickListener(new MapModeClickListener(this));

        // mapModeなどのパラメータ値を引き継ぐ
        activity.applyIntent(activity.getIntent(), true);

        // This must follow applyIntent, which sets the mapMode, zoomLevel and center values read
        // here. The center is stored times one million, so 139700000 becomes 139.7.
        activity.mapView.attachMap(activity, activity.mapMode, activity.zoomLevel);
        activity.mapView.setCenterFloat(activity, activity.centerXe6 / 1000000f, activity.centerYe6 / 1000000f);

        activity.mapController.setListener(activity.mapView);
        activity.mapController.start();

        if (activity.requireInitialGpsSearch) {
            activity.startMapRequest(true);
        }
    }
}
