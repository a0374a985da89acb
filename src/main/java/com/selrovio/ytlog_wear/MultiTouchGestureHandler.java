/*
 * Tracks a two-finger pinch on the map and reports either a scale factor or a rotation. startPinch
 * records the starting distance and angle of the first two pointers, and updateScale and
 * updateAngle compare each move against them. finishPinch marks the end of a pinch until
 * clearPinchFinished is called. A scale change past 30 percent zeroes the reported rotation, a
 * turn past 10 degrees holds the scale at 1, and setScaleLimits clamps the scale.
 */
package com.selrovio.ytlog_wear;

import android.annotation.TargetApi;
import android.util.Pair;
import android.view.MotionEvent;

@TargetApi(5)
class MultiTouchGestureHandler implements MapGestureHandler {

    /**
     * Distance between the first two pointers when the pinch began, and the divisor in
     * updateScale.
     */
    float startSpan = 0;
    private float startAngle;
    private float currentAngle;
    private boolean rotated;
    private boolean scaleChanged;
    boolean pinchFinished;
    float scale = 1;
    int focusX;
    int focusY;
    float minScale;
    float maxScale;
    boolean pinching;

    /**
     * Straight-line distance between pointers 0 and 1, or 0 when only one pointer is down.
     */
    private float spanOf(MotionEvent event) {
        float span = 0;
        if (event.getPointerCount() > 1) {
            float deltaX = event.getX(0) - event.getX(1);
            float deltaY = event.getY(0) - event.getY(1);
            span = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        }
        return span;
    }

    private void computeFocus(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            focusX = (int) (0.5f * (event.getX(0) + event.getX(1)));
            focusY = (int) (0.5f * (event.getY(0) + event.getY(1)));
        } else {
            focusX = (int) (event.getX(0));
            focusY = (int) (event.getY(0));
        }
    }

    /**
     * Angle in radians, from -pi to pi, of the line from pointer 1 to pointer 0. It reads index 1,
     * so it expects at least two pointers.
     */
    private float angleOf(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.atan2(deltaY, deltaX);
    }


    @Override
    public int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    @Override
    public void reset() {
        // 0 means "no limit" in the clamps used by updateScale and getScale.
        minScale = 0;
        maxScale = 0;
    }

    @Override
    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    @Override
    public void setFocus(Pair<Integer, Integer> focus) {
        focusX = focus.first;
        focusY = focus.second;
    }

    @Override
    public boolean isPointerDown(int action) {
        // The mask drops the pointer index packed into the action, so a down of any extra finger
        // matches.
        return (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN;
    }

    /**
     * For example, startAngle 3.0 and currentAngle -3.0 differ by 6.0 radians. The remainder turns
     * that into about -0.28, giving -16 degrees rather than 343.
     */
    @Override
    public int getRotationDegrees() {
        // ラジアン差を度に変換 (taken into -180 to 180, as the angles wrap at plus and minus pi)
        return scaleChanged ? 0 : (int) (57.29578F * Math.IEEEremainder(startAngle - currentAngle, 2 * Math.PI));
    }

    @Override
    public Pair<Integer, Integer> getFocus(MotionEvent event) {
        // Unlike computeFocus, this returns a new pair and leaves focusX and focusY unchanged.
        if (event.getPointerCount() > 1) {
            return new Pair<>((int) (0.5f * (event.getX(0) + event.getX(1))),
                    (int) (0.5f * (event.getY(0) + event.getY(1))));
        } else {
            return new Pair<>((int) (event.getX(0)), (int) (event.getY(0)));
        }
    }

    @Override
    public boolean isPointerUp(int action) {
        return (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
    }

    @Override
    public void finishPinch() {
        pinching = false;
        pinchFinished = true;
    }

    @Override
    public void updateScale(MotionEvent event) {
        // startSpan is set by startPinch; a value of 0 would make this infinite or NaN.
        scale = spanOf(event) / startSpan;
        // The 0.7 to 1.3 band is checked before clamping. With startSpan 100 and a span of 140 the
        // scale is 1.4, so scaleChanged latches and getRotationDegrees then returns 0.
        if (scale >= 1.3 || scale <= 0.7) {
            scaleChanged = true;
        }
        if (minScale != 0 && scale < minScale) {
            scale = minScale;
        }
        if (maxScale != 0 && scale > maxScale) {
            scale = maxScale;
        }
    }

    @Override
    public void clearPinchFinished() {
        pinchFinished = false;
    }

    @Override
    public boolean startPinch(MotionEvent event) {

        startAngle = angleOf(event);
        rotated = false;
        scaleChanged = false;
        startSpan = spanOf(event);

        // A pinch needs the fingers more than 50 pixels apart. Below that it returns false and
        // leaves pinching as it was, though rotated and scaleChanged are already reset.
        if (startSpan > 50) {
            computeFocus(event);
            pinching = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateAngle(MotionEvent event) {
        currentAngle = angleOf(event);
        // 10度以上回転したか
        if (!rotated && Math.abs(Math.IEEEremainder(currentAngle - startAngle, 2 * Math.PI)) > 0.17453292F) {
            rotated = true;
        }
    }

    @Override
    public boolean isPinchFinished() {
        return pinchFinished;
    }

    @Override
    public boolean isPinching() {
        return pinching;
    }

    @Override
    public float getScale() {
        // During a rotation the scale is always 1, whatever the distance between the fingers.
        if (rotated) {
            return 1;
        }
        // Clamped again because setScaleLimits may have set new limits after the last drag.
        float value = scale;
        if (minScale != 0 && value < minScale) {
            value = minScale;
        }
        if (maxScale != 0 && value > maxScale) {
            value = maxScale;
        }
        return value;
    }

    @Override
    public int getFocusX() {
        return focusX;
    }

    @Override
    public int getFocusY() {
        return focusY;
    }
}
