/*
 * Once billing setup succeeds, starts the inventory query with the activity's inventory listener.
 * A failed setup is only logged.
 */
package com.selrovio.ytlog_wear;

import com.selrovio.ytlog_wear.billing.BillingResult;
import com.selrovio.ytlog_wear.billing.SetupFinishedListener;

/**
 * Once billing is set up, asks for the user's purchases.
 */
class BillingSetupListener implements SetupFinishedListener {
    final MainAct activity;

    BillingSetupListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        MainAct.logDebug("setup:" + result.getMessage());
        // The helper can be null by the time setup finishes, so the query is skipped then.
        if (result.isSuccess() && activity.iabHelper != null) {
            activity.iabHelper.queryInventoryAsync(activity.inventoryListener);
        }
    }
}
