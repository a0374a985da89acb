/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here; see BillingHelper.
 */
package com.selrovio.ytlog_wear;

public class PurchaseInfo {
    private final String sku;
    private final String payload;

    public PurchaseInfo(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }
}
