/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here. Setup succeeds, the inventory holds no purchase and a purchase flow ends unpaid; only a
 * test's own call to givePurchase puts a purchase in the store. It checks no key.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selrovio.ytlog_wear.billing.BillingResult;
import com.selrovio.ytlog_wear.billing.Inventory;
import com.selrovio.ytlog_wear.billing.InventoryFinishedListener;
import com.selrovio.ytlog_wear.billing.PurchaseFinishedListener;
import com.selrovio.ytlog_wear.billing.SetupFinishedListener;

public class BillingHelper {

    /** The user's purchase in the store; null unless a test gave one. */
    private static PurchaseInfo storePurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    static void givePurchase(PurchaseInfo purchase) {
        storePurchase = purchase;
    }

    public void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(storePurchase);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Ends at once: with the store's purchase of this sku if there is one, else unpaid.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        if (debugLogging) Log.d("BillingHelper", "launchPurchaseFlow:" + sku);
        final PurchaseInfo purchase = storePurchase != null && storePurchase.getSku().equals(sku) ? storePurchase : null;
        final BillingResult result = purchase != null
                ? new BillingResult(BillingResult.OK, "Success")
                : new BillingResult(BillingResult.USER_CANCELED, "Purchase not completed.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * No store activity is started, so no result is ever this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
