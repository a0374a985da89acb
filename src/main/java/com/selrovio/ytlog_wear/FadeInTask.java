/*
 * Throttles fade-in work on the map view: it acts at most once per 500 ms, unless the tile loader
 * has no pending requests. When the last frame is more than 150 ms newer than the last update, it
 * takes the loader's saved URL, registers it in fadingTiles once and refreshes the fades. Every
 * run that acts ends with scrollMap(0, 0).
 */
package com.selrovio.ytlog_wear;

class FadeInTask implements Runnable {

    final CyberJpMapView view;

    FadeInTask(CyberJpMapView v) {
        this.view = v;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Example: last fade at 10,000 ms and now 10,300 ms, so it acts only if no requests are
        // pending; at 10,500 ms it acts regardless.
        boolean canFade = now >= view.lastFadeTime + 500
                || (view.tileLoader != null && view.tileLoader.getPendingCount() <= 0);
        if (canFade) {
            view.lastFadeTime = now;
            if (view.tileLoader != null && view.lastFrameTime > view.lastUpdateTime + 150) {
                // takeSavedUrl also clears the URL, so each saved download is handled by only one
                // run.
                String url = view.tileLoader.takeSavedUrl();
                if (url != null) {
                    boolean shouldUpdate = true;
                    // A URL that is already fading is not restarted and does not trigger
                    // updateFadeIns.
                    if (!view.fadingTiles.containsKey(url)) {
                        view.fadingTiles.put(url, 1);
                        CyberJpMapView.logDebug("start fadein:" + url);
                    } else {
                        shouldUpdate = false;
                    }
                    if (shouldUpdate) {
                        view.updateFadeIns();
                    }
                }
            }
            view.scrollMap(0, 0);
        }
    }
}
