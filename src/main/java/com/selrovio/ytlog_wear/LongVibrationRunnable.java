/*
 * Plays three 100 ms vibrations with pauses between them. Its sleeps block the thread that runs
 * it, and VibrationHelper gives it a new thread.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.os.Vibrator;

final class LongVibrationRunnable implements Runnable {
    final Context context;

    LongVibrationRunnable(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        // vibrate returns at once, so this 600 ms sleep leaves about 500 ms of quiet after the
        // first pulse. An interrupt only cuts a pause short, and the pattern goes on.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
        }

        vibrator.vibrate(100);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        vibrator.vibrate(100);
    }
}
