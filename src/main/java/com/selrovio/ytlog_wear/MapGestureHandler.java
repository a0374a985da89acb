/*
 * Declares, without implementing, what a pinch-and-rotate gesture tracker offers the map:
 * starting, updating and finishing a pinch from MotionEvents, reading the scale, rotation and
 * focus point, and setting scale limits.
 */
package com.selrovio.ytlog_wear;

import android.util.Pair;
import android.view.MotionEvent;

public interface MapGestureHandler {
	
	/**
	 * The focus is a screen point in pixels.
	 */
	public void setFocus(Pair<Integer,Integer> focus);
	public void setScaleLimits(float min, float max);
	
	public void updateScale(MotionEvent event);
	public void finishPinch();
	public void clearPinchFinished();
	public void reset();
	
	/**
	 * Returns a boolean, so a caller can tell whether the event actually began a pinch.
	 */
	public boolean startPinch(MotionEvent event);
	public void updateAngle(MotionEvent event);
	
	public float getScale();
	
	public boolean isPointerDown(int action);
	public boolean isPointerUp(int action);
	
	public boolean isPinchFinished();
	public boolean isPinching();
	
	public int getFocusX();
	public int getFocusY();
	public int getRotationDegrees();
	
	public Pair<Integer,Integer> getFocus(MotionEvent event);
	public int getPointerCount(MotionEvent event);

}
