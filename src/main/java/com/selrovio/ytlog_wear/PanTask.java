package com.selrovio.ytlog_wear;

/**
 * Posted to scroll the view toward a point with damping.
 */
class PanTask implements Runnable {

    final CyberJpMapView view;
    final int pointX;
    final int pointY;

    PanTask(CyberJpMapView v, int x, int y) {
        this.view = v;
        this.pointX = x;
        this.pointY = y;
    }

    @Override
    public void run() {
        view.dampScroll(pointX, pointY);
    }
}
