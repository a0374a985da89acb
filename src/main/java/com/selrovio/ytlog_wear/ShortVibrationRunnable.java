/*
 * Vibrates once for 80 ms. vibrate returns at once, so run ends before the vibration does.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.os.Vibrator;

final class ShortVibrationRunnable implements Runnable {
    final Context context;

    ShortVibrationRunnable(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(80);
    }
}
