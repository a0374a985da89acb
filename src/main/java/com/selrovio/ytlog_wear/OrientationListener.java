/*
 * Turns accelerometer and magnetometer readings into a compass bearing held in the shared
 * CompassController. Each reading stores its latest copy in the controller. Once both kinds are
 * present and a new magnetic reading has arrived, the listener computes a rotation matrix and
 * orientation and keeps the azimuth in degrees. At most every 400 ms it notifies the controller's
 * listener, and only when getBearing differs from the last reported value by 4 degrees or more.
 */
package com.selrovio.ytlog_wear;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class OrientationListener implements SensorEventListener {

    final CompassController state;

    OrientationListener(CompassController ctrl) {
        this.state = ctrl;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // Cloned because Android may reuse an event's values array for later events.
                    this.state.geomagnetic = event.values.clone();
                    // Only a magnetic reading sets ready, so orientation is recomputed at most
                    // once per magnetometer event, not on every accelerometer event.
                    this.state.ready = true;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    this.state.gravity = event.values.clone();
                    break;
            }
            float values[] = null;
            if (this.state.geomagnetic != null && this.state.gravity != null && this.state.ready) {
                this.state.ready = false;
                SensorManager.getRotationMatrix(this.state.rotationTemp, this.state.inclinationMatrix, this.state.gravity, this.state.geomagnetic);
                values = new float[3];
                SensorManager.getOrientation(this.state.rotationTemp, values);
            }
            if (values != null) {
                // The first result fills the whole orientation array; later results replace only
                // the azimuth at index 0 and also store it in angle.
                if (this.state.orientation == null) {
                    this.state.orientation = values.clone();
                    this.state.orientation[0] = (float) Math.toDegrees(this.state.orientation[0]);
                    CompassController.logDebug("force set mValues");
                } else {
                    this.state.angle = (float) Math.toDegrees(values[0]);
                    this.state.orientation[0] = this.state.angle;
                }
                long now = System.currentTimeMillis();
                if (now >= this.state.lastTime + 400) {
                    float newVal = this.state.getBearing();
                    // A change under 4 degrees returns before lastTime is updated, so the next
                    // event is compared again without waiting another 400 ms.
                    if (Math.abs(this.state.smoothed - newVal) < 4.0f) return;
                    this.state.smoothed = newVal;
                    this.state.lastTime = now;
                    if (this.state.listener != null) {
                        this.state.listener.onHeadingChanged();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and that event is dropped.
            CompassController.logDebug(e.toString());
            if (WMapAct2.debugEnabled) e.printStackTrace();
        }
    }
}
