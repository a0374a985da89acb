/*
 * Posted runnable that calls the map view's scrollMap with a zero offset.
 */
package com.selrovio.ytlog_wear;

class ViewUpdateTask implements Runnable {

    final CyberJpMapView view;

    ViewUpdateTask(CyberJpMapView v) {
        this.view = v;
    }

    @Override
    public void run() {
        view.scrollMap(0, 0);
    }
}
