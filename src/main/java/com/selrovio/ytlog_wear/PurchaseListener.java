/*
 * Receives the outcome of the billing flow. A failure's message is shown; a purchase that MainAct
 * verifies is saved as premium and retitles the screen. The processing state ends in every case.
 */
package com.selrovio.ytlog_wear;

import com.selrovio.ytlog_wear.billing.BillingResult;
import com.selrovio.ytlog_wear.billing.PurchaseFinishedListener;

/**
 * A verified purchase makes the user premium; a failed one is shown to the user.
 */
class PurchaseListener implements PurchaseFinishedListener {
    final MainAct activity;

    PurchaseListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
        if (result.isFailure()) {
            activity.showMessage(result.getMessage());
        } else if (activity.verifyPurchase(purchase)) {
            AppFlags.setPremium(activity, true);
            activity.premium = true;
            activity.updateTitle();
        }
        // This runs after every outcome, including a refused purchase, so the purchase button
        // comes back.
        activity.setPurchasing(false);
    }
}
