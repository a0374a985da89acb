/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here; see BillingHelper.
 */
package com.selrovio.ytlog_wear.billing;

public interface InventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
