/*
 * One step of an animated pan: it moves the view to the start position plus each step scaled by
 * weights[weights.length − index], then calls animatePanTo with the same steps and weights and
 * index minus one. Example: with 4 weights and index 4 this step uses weights[0] and the next uses
 * weights[1], so index must stay between 1 and weights.length.
 */
package com.selrovio.ytlog_wear;

class OffsetTask implements Runnable {

    final CyberJpMapView view;
    final int startX;
    final int stepX;
    final float[] weights;
    final int index;
    final int startY;
    final int stepY;
    final int targetX;
    final int targetY;

    OffsetTask(CyberJpMapView v, int sx, int dx, float[] velScales, int n, int sy, int dy, int tx, int ty) {
        this.view = v;
        this.startX = sx;
        this.stepX = dx;
        this.weights = velScales;
        this.index = n;
        this.startY = sy;
        this.stepY = dy;
        this.targetX = tx;
        this.targetY = ty;
    }

    @Override
    public void run() {
        view.animatePanTo((int) (startX + stepX * weights[weights.length - index]), (int) (startY + stepY * weights[weights.length - index]), stepX, stepY, index - 1, targetX, targetY, weights);
    }
}
