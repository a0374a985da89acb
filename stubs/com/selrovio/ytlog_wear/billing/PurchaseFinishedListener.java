/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here; see BillingHelper.
 */
package com.selrovio.ytlog_wear.billing;

import com.selrovio.ytlog_wear.PurchaseInfo;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
}
