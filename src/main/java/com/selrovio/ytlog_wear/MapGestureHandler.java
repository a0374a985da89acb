package com.selrovio.ytlog_wear;

import android.util.Pair;
import android.view.MotionEvent;

/**
 * Map pan, drag and zoom operations driven by touch events.
 */
public interface MapGestureHandler {
	
	/**
	 * The position is a latitude/longitude pair in degrees × 1E6.
	 */
	public void setPosition(Pair<Integer,Integer> centerLatLonE6);
	public void scrollBy(float dx, float dy);
	
	public void handleDrag(MotionEvent event);
	public void startDrag();
	public void stopDrag();
	public void reset();
	
	public boolean onTap(MotionEvent event);
	public void onRelease(MotionEvent event);
	
	public float getScale();
	
	public boolean canZoomTo(int targetZoomLevel);
	public boolean isEnabledAt(int newZoom);
	
	public boolean isDragging();
	public boolean isZooming();
	
	public int getCenterX();
	public int getCenterY();
	public int getZoomLevel();
	
	public Pair<Integer,Integer> getTouchPoint(MotionEvent event);
	public int getTouchIndex(MotionEvent event);

}
