package com.selrovio.ytlog_wear;

/**
 * Posted to go on with the inertial scroll, slowing it down.
 */
class PanTask implements Runnable {

    final CyberJpMapView view;
    final int speedX;
    final int speedY;

    PanTask(CyberJpMapView v, int x, int y) {
        this.view = v;
        this.speedX = x;
        this.speedY = y;
    }

    @Override
    public void run() {
        view.dampScroll(speedX, speedY);
    }
}
