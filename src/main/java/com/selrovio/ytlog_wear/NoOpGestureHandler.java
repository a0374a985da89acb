package com.selrovio.ytlog_wear;

import android.util.Pair;
import android.view.MotionEvent;

/**
 * Handler that ignores every gesture: it never zooms or drags, keeps a scale of 1.0 and has a
 * center of (0, 0).
 */
class NoOpGestureHandler implements MapGestureHandler {
    @Override
    public int getTouchIndex(MotionEvent event) {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void scrollBy(float min, float max) {
    }

    @Override
    public void setPosition(Pair focus) {
    }

    @Override
    public boolean canZoomTo(int action) {
        return false;
    }

    @Override
    public int getZoomLevel() {
        return 0;
    }

    @Override
    public Pair getTouchPoint(MotionEvent event) {
        // Callers must handle a null touch point here.
        return null;
    }

    @Override
    public boolean isEnabledAt(int action) {
        return false;
    }

    @Override
    public void startDrag() {
    }

    @Override
    public void handleDrag(MotionEvent event) {
    }

    @Override
    public void stopDrag() {
    }

    @Override
    public boolean onTap(MotionEvent event) {
        return false;
    }

    @Override
    public void onRelease(MotionEvent event) {
    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public boolean isZooming() {
        return false;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public int getCenterX() {
        return 0;
    }

    @Override
    public int getCenterY() {
        return 0;
    }
}
