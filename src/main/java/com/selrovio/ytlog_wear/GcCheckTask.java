/*
 * Runs when the map may have settled. If more than a second has passed since the last update, and
 * that update is newer than the last recorded event, it marks the update as handled and forces a
 * garbage collection. When prefLevel is positive, it also schedules a FinishCheckTask prefLevel
 * seconds later.
 */
package com.selrovio.ytlog_wear;

class GcCheckTask implements Runnable {

    final CyberJpMapView view;

    GcCheckTask(CyberJpMapView v) {
        this.view = v;
    }

    @Override
    public void run() {
        if (view.tileLoader == null || view.mapActivity == null || view.handler == null) {
            return;
        }
        long current = System.currentTimeMillis();
        if (current > view.lastUpdateTime + 1000 && view.lastUpdateTime > view.lastEventTime) {
            CyberJpMapView.logDebug("EX: calledScreenStable");
            // Copying lastUpdateTime into lastEventTime makes the second test false until another
            // update arrives, so each settle triggers this block only once.
            view.lastEventTime = view.lastUpdateTime;
            CyberJpMapView.logDebug("force GC");
            System.gc();
            if (view.handler != null && view.mapActivity != null && view.mapActivity.prefLevel > 0) {
                view.handler.postDelayed(new FinishCheckTask(this), view.mapActivity.prefLevel * 1000);
            }
            view.scrollMap(0, 0);
        }
    }
}
