/*
 * Posted by GcCheckTask after the screen settles; once (prefLevel − 2) seconds have passed since
 * the view's last update, it finishes the map activity, or calls scrollMap(0, 0) instead while a
 * search or tracking is in progress.
 */
package com.selrovio.ytlog_wear;

class FinishCheckTask implements Runnable {

    final GcCheckTask parent;

    FinishCheckTask(GcCheckTask p) {
        this.parent = p;
    }

    @Override
    public void run() {
        if (parent.view.mapActivity == null) {
            return;
        }
        // Example: prefLevel 5 puts the threshold 3000 ms after lastUpdateTime.
        long threshold = parent.view.lastUpdateTime + (parent.view.mapActivity.prefLevel - 2) * 1000;
        if (System.currentTimeMillis() > threshold && parent.view.mapActivity != null && !parent.view.mapActivity.isFinishing()) {
            if (!parent.view.mapActivity.searchInProgress && !parent.view.mapActivity.tracking) {
                parent.view.mapActivity.finish();
            } else {
                parent.view.scrollMap(0, 0);
            }
        }
    }
}
