/*
 * Handles the result of the inventory query. A verified premium purchase sets the stored flag and
 * refreshes the activity's title; a failed query changes nothing.
 */
package com.selrovio.ytlog_wear;

import com.selrovio.ytlog_wear.billing.BillingResult;
import com.selrovio.ytlog_wear.billing.Inventory;
import com.selrovio.ytlog_wear.billing.InventoryFinishedListener;

/**
 * A verified purchase already in the user's inventory makes the user premium.
 */
class InventoryListener implements InventoryFinishedListener {
    final MainAct activity;

    InventoryListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        MainAct.logDebug("inventory:" + result.getMessage());
        if (result.isFailure()) {
            return;
        }
        PurchaseInfo purchase = inventory.getPurchase(MainAct.SKU_PREMIUM);
        // An owned purchase counts only if verifyPurchase also accepts it.
        if (purchase != null && activity.verifyPurchase(purchase)) {
            // Storing the flag lets AppFlags.isPremium report premium after this activity is gone.
            AppFlags.setPremium(activity, true);
            activity.premium = true;
            activity.updateTitle();
        }
    }
}
