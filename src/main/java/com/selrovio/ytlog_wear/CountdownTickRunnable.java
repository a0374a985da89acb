/*
 * One countdown step: lowers the activity's remainingSeconds by one and calls tick. It does
 * neither once the activity is finishing.
 */
package com.selrovio.ytlog_wear;

class CountdownTickRunnable implements Runnable {

    final WCountdownControlAct activity;

    CountdownTickRunnable(WCountdownControlAct activity) {
        this.activity = activity;
    }

    public void run() {
        if(!activity.isFinishing()){
            activity.remainingSeconds--;
            activity.tick();
        }
    }
}
