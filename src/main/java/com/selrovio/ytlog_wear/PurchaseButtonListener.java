package com.selrovio.ytlog_wear;

import android.view.View;

/**
 * Shows the processing state and starts the purchase, with the payload that verifyPurchase
 * checks.
 */
class PurchaseButtonListener implements View.OnClickListener {
    final MainAct activity;

    PurchaseButtonListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The processing state is set before the flow starts; PurchaseListener clears it once the
        // flow finishes, whether it failed or not.
        activity.setPurchasing(true);
        activity.iabHelper.launchPurchaseFlow(activity, MainAct.SKU_PREMIUM, 10001, activity.purchaseListener,
                AppFlags.computeHash(activity, "true", "mHelper".getBytes()));
    }
}
