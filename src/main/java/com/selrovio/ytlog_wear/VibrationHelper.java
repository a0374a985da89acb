/*
 * Runs each vibration on a new thread so that callers such as click handlers return at once. Calls
 * made close together give overlapping patterns.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;

public class VibrationHelper {

    public static void startShortVibration(Context context) {
        new Thread(new ShortVibrationRunnable(context)).start();
    }

    public static void startLongVibration(final Context context) {
        new Thread(new LongVibrationRunnable(context)).start();
    }

}
