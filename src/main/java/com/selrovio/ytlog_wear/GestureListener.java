/*
 * Gesture callbacks for the map view in which only a long press has an effect: it finishes the map
 * activity. All other callbacks do nothing and return false where a result is needed, so they
 * report the gesture as not consumed.
 */
package com.selrovio.ytlog_wear;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener implements GestureDetector.OnGestureListener {

    final CyberJpMapView view;

    GestureListener(CyberJpMapView mapView) {
        this.view = mapView;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // With no activity attached, a long press is ignored.
        if (this.view.mapActivity != null) {
            this.view.mapActivity.finish();
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
