/*
 * Posted work that updates the GPS button of WMapAct2, passing the opposite of refresh. It acts
 * only while tracking is on and the activity is not finishing.
 */
package com.selrovio.ytlog_wear;

class MapRefreshRunnable implements Runnable {

    final WMapAct2 activity;
    final boolean refresh;

    MapRefreshRunnable(WMapAct2 activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (activity.tracking) {
            if (!activity.isFinishing()) {
                activity.updateGpsButton(!refresh);
            }
        }
    }
}
