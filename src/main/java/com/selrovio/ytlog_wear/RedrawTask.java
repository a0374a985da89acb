/*
 * Posted runnable that tells the map view to refresh its tile fade-ins.
 */
package com.selrovio.ytlog_wear;

class RedrawTask implements Runnable {

    final CyberJpMapView view;

    RedrawTask(CyberJpMapView v) {
        this.view = v;
    }

    @Override
    public void run() {
        view.updateFadeIns();
    }
}
