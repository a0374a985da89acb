/*
 * Gesture handler for devices below SDK 5 that reports no gesture: no pointers, no pinch, scale 1,
 * rotation 0 and focus 0,0. Every setter does nothing, and since startPinch always returns false,
 * a pinch never starts.
 */
package com.selrovio.ytlog_wear;

import android.util.Pair;
import android.view.MotionEvent;

class NoOpGestureHandler implements MapGestureHandler {
    @Override
    public int getPointerCount(MotionEvent event) {
        // Returns 0 even while fingers touch, so pointer-count checks never see a second finger.
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setScaleLimits(float min, float max) {
    }

    @Override
    public void setFocus(Pair<Integer, Integer> focus) {
    }

    @Override
    public boolean isPointerDown(int action) {
        return false;
    }

    @Override
    public int getRotationDegrees() {
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getFocus(MotionEvent event) {
        // Returns null rather than a pair, so callers must check it before reading first or
        // second.
        return null;
    }

    @Override
    public boolean isPointerUp(int action) {
        return false;
    }

    @Override
    public void finishPinch() {
    }

    @Override
    public void updateScale(MotionEvent event) {
    }

    @Override
    public void clearPinchFinished() {
    }

    @Override
    public boolean startPinch(MotionEvent event) {
        return false;
    }

    @Override
    public void updateAngle(MotionEvent event) {
    }

    @Override
    public boolean isPinchFinished() {
        return false;
    }

    @Override
    public boolean isPinching() {
        return false;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public int getFocusX() {
        return 0;
    }

    @Override
    public int getFocusY() {
        return 0;
    }
}
