/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here; see BillingHelper.
 */
package com.selrovio.ytlog_wear.billing;

import com.selrovio.ytlog_wear.PurchaseInfo;

public class Inventory {
    private final PurchaseInfo purchase;

    public Inventory(PurchaseInfo purchase) {
        this.purchase = purchase;
    }

    /** The purchase of the sku, null when the user owns none. */
    public PurchaseInfo getPurchase(String sku) {
        return purchase != null && purchase.getSku().equals(sku) ? purchase : null;
    }
}
