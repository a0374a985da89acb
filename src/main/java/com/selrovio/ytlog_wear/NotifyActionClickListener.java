/*
 * Click handler that vibrates briefly and starts NotifyOperationService with the intent action
 * fixed at construction, so each instance serves one action.
 */
package com.selrovio.ytlog_wear;

import android.content.Intent;
import android.view.View;

class NotifyActionClickListener implements View.OnClickListener {
    final WNotifyAct activity;
    final String action;

    NotifyActionClickListener(WNotifyAct activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        VibrationHelper.startShortVibration(activity);

        Intent intent = new Intent(activity, NotifyOperationService.class);
        intent.setAction(action);
        activity.startService(intent); // サービスを起動
    }
}
