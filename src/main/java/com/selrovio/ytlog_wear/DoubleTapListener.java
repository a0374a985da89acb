/*
 * Turns a double tap on the map view into a zoom request to its activity. Mode 7 changes the scale
 * directly; other modes ask for a zoom step.
 */
package com.selrovio.ytlog_wear;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap zooms the map in one step, as the zoom-in button does.
 */
class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    final CyberJpMapView view;

    DoubleTapListener(CyberJpMapView mapView) {
        this.view = mapView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // Without an attached activity the tap is not consumed.
        if (this.view.mapActivity == null) {
            return false;
        }
        // Mode 7 has a free scale, so the view's current zoom is raised by 0.5 instead of
        // stepping.
        if (this.view.mapActivity.mapMode == 7) {
            this.view.mapActivity.setMapScale(this.view.zoom + 0.5f);
        } else {
            this.view.mapActivity.requestZoom(-1);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }
}
