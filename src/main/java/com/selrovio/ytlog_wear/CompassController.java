/*
 * Draws a heading arrow on the map canvas of a WMapAct2 using the magnetometer and accelerometer.
 * start registers one OrientationListener for both sensors and stop unregisters it. getBearing
 * reads the orientation array, which stays null until something assigns it. updateDeclination adds
 * the local magnetic declination once, and draw rotates the arrow bitmap by getBearing around a
 * fixed point and places that point at the given pixel.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class CompassController {
    long lastTime;
    float angle;
    float smoothed;
    private Bitmap arrowBitmap;
    /**
     * Static, so all instances share these offsets, and each new controller overwrites them with
     * its own density scaling.
     */
    private static float arrowOffsetX;
    private static float arrowOffsetY;
    private SensorEventListener sensorListener;
    public boolean started;
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    public float[] orientation;
    float[] rotationTemp = new float[16];
    float[] inclinationMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] orientationValues = new float[16];
    private WMapAct2 activity;
    private SensorManager sensorManager;
    HeadingCallback listener;
    boolean ready;
    private Matrix drawMatrix = new Matrix();
    /**
     * Null until updateDeclination runs; getBearing treats null as 0.
     */
    public Float declination;

    public CompassController(WMapAct2 act) {
        logDebug("new CompassControler");
        activity = act;
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new OrientationListener(this);

        // With a density of 2 the offsets are -18 and -28 pixels, so bitmap point 18,28 becomes
        // the pivot of the arrow.
        arrowOffsetX = -9 * WMapAct2.density;
        arrowOffsetY = -14 * WMapAct2.density;

        arrowBitmap = BitmapFactory.decodeResource(
                act.getResources(), R.drawable.garrow);

    }

    static void logDebug(String msg) {
        if (WMapAct2.debugEnabled) {
            Log.d("**ytwearW CompassControler", msg);
        }
    }

    /**
     * Synchronized so two callers cannot run the registration at once. started becomes true only
     * when both a magnetic-field sensor and an accelerometer are found, and an already started
     * controller counts as success.
     */
    public synchronized void start() {
        boolean success = false;
        if (started) {
            logDebug("compass already started");
            success = true;
        } else {
            if (sensorManager == null) {
                sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
            }

            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (list.size() > 0) {
                sensorManager.registerListener(sensorListener,
                        list.get(0),
                        SensorManager.SENSOR_DELAY_NORMAL);
                logDebug("registered TYPE_MAGNETIC_FIELD sensor listener:" + sensorListener.hashCode());
                list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if (list.size() > 0) {
                    sensorManager.registerListener(sensorListener,
                            list.get(0),
                            SensorManager.SENSOR_DELAY_NORMAL);
                    logDebug("registered TYPE_ACCELEROMETER sensor listener:" + sensorListener.hashCode());
                    success = true;
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        }
        if (success) {
            started = true;
        } else {
            logDebug("Can't registered ORIENTATION sensor listener");
        }
    }

    /**
     * Only the first call computes the declination; later calls return at once even if the
     * position has moved. The parameters come in as lon, lat, while GeomagneticField takes
     * latitude first.
     */
    public void updateDeclination(float lon, float lat, float alt) {
        if (declination == null) {
            GeomagneticField gmf = new GeomagneticField(lat, lon, alt, System.currentTimeMillis());
            float f = gmf.getDeclination();
            logDebug("magneticDeclination=" + f);
            this.declination = f;
        }
    }

    public void draw(WMapAct2 act, Canvas canvas, int x, int y) {
        if (act == null) {
            return;
        }

        float bearing = getBearing();

        // The matrix is reused on every draw, so it is reset first. It then moves the pivot to the
        // origin, rotates by the bearing in degrees around it, and moves the pivot to x, y.
        drawMatrix.reset();
        drawMatrix.postTranslate(arrowOffsetX, arrowOffsetY);
        drawMatrix.postRotate(bearing);
        drawMatrix.postTranslate(x, y);
        canvas.drawBitmap(arrowBitmap, drawMatrix, null);

    }

    public void setListener(HeadingCallback listener) {
        this.listener = listener;
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        started = false;
        logDebug("unregistered all sensor listener:" + sensorListener.hashCode());
    }

    /**
     * Sums orientation[0] and the declination; for example, 40 and -7 give 33. With no orientation
     * yet the result is 0, and the declination is not added either.
     */
    public float getBearing() {

        float bearing = 0;

        float def = (declination == null) ? 0 : declination;

        if (orientation != null) {
            bearing += def + orientation[0];
        }

        return bearing;
    }


}
