/*
 * Main screen: shows a help page in a WebView, wires the setting and purchase buttons, and
 * reflects the premium flag in the title and purchase button. When not premium, onCreate assembles
 * a billing public key from stored parts and a literal, then starts billing setup with a listener
 * that is given this activity. The listener objects held in fields also receive this activity, and
 * the package-visible helpers below change the button state, title and dialogs and check a
 * purchase payload. Each onResume runs the version checks that may show a store dialog, results
 * returned to onActivityResult go to the billing helper first, and onDestroy disposes it.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selrovio.ytlog_wear.BillingHelper;
import com.selrovio.ytlog_wear.billing.InventoryFinishedListener;
import com.selrovio.ytlog_wear.billing.PurchaseFinishedListener;
import com.selrovio.ytlog_wear.PurchaseInfo;

public class MainAct extends Activity {

    public static boolean debugEnabled = false;

    /**
     * Read once in onCreate; the title, the purchase button's visibility and the Gold warning all
     * follow this field.
     */
    boolean premium;

    static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwear MainAct", msg);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugEnabled = ContextHelper.isDebugEnabled(this);

        logDebug("onCreate");
        setContentView(R.layout.main);

        final WebView wv = (WebView) findViewById(R.id.webMain);
        wv.loadUrl(getString(R.string.ma_helpindex));

        //Settingボタン
        final Button btnSetting = (Button) findViewById(R.id.btnMainSetting);
        btnSetting.setOnClickListener(new SettingButtonListener(this));

        //PurchaseＩＤボタン
        final Button btnPu = (Button) findViewById(R.id.btnMainPurchase);
        btnPu.setOnClickListener(new PurchaseButtonListener(this));

        //InAppBilling
        premium = AppFlags.isPremium(this);
        // Runs before billing setup so the title and button show the stored status at once.
        updateTitle();
        if (!premium) {
            // Billing is set up only when not already premium, so iabHelper stays null otherwise,
            // which the null checks in onActivityResult and onDestroy allow for.
            initBilling(AppFlags.getBillingContext(this), AppFlags.getBillingSuffix(this), AppFlags.getBillingPrefix(this),
                    "WrIpKxf+a+Gc8dLicIugn2zgqAm/iaWUUOLr372aMnV047cVTSMZVbkzKS6qHmtJ");
        }
    }

    private void checkVersion() {
        //クロイズバージョン怪しい
        if (!AppFlags.isChizroidCompatible(this)) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(R.string.ma_chizroid_version);
            ad.setPositiveButton(R.string.ma_googleplay, new StoreLinkListener(this, "com.selrovio.chizroid"));
            ad.setNeutralButton(R.string.dialog_ok, new ChizroidWarningOkListener(this));
            ad.create().show();
        } else {
            checkGoldVersion();
        }
    }

    //Gold版無いとき警告
    final void checkGoldVersion() {
        // Only a premium user without the Gold app is warned; a non-premium user sees nothing
        // here.
        if (premium) {
            if (!AppFlags.isGoldInstalled(this)) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setMessage(R.string.ma_ytgold_version);
                ad.setPositiveButton(R.string.ma_googleplay, new StoreLinkListener(this, "com.selrovio.ytlog_g"));
                ad.setNeutralButton(R.string.dialog_ok, null);
                ad.create().show();
            }
        }
    }

    final void showMessage(String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(msg);
        ad.setNeutralButton(R.string.dialog_ok, null);
        ad.create().show();
    }

    final void updateTitle() {
        // The title is the app name alone, or the app name, a space and the premium label; the
        // purchase button is hidden for premium users.
        setTitle(getString(R.string.app_name) + (premium ? " " + getString(R.string.ma_premium) : ""));
        final Button btnPu = (Button) findViewById(R.id.btnMainPurchase);
        btnPu.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    //
    // InAppBilling
    //

    static final String SKU_PREMIUM = "premium";

    PurchaseFinishedListener purchaseListener = new PurchaseListener(this);
    InventoryFinishedListener inventoryListener = new InventoryListener(this);
    BillingHelper iabHelper;

    boolean verifyPurchase(PurchaseInfo pi) {
        String payloadS = pi.getPayload();
        // A purchase counts only when its stored payload equals this value, recomputed from the
        // same fixed inputs on every check.
        String payloadC = AppFlags.computeHash(this, "true", "mHelper".getBytes());

        boolean pr = payloadC.equals(payloadS);

        logDebug("match=" + pr);
        return pr;
    }

    private void initBilling(Context ctx, String flgS, String flgC1, String flgC2) {

        // The key is the prefix argument, the second argument, a literal middle and the suffix
        // argument, joined in that order; any change of order yields a different key.
        String base64EncodedPublicKey = flgC1 + flgC2
                + "UnnLccCCm70asILngcUKKerX7kdd03Iw3hi8201Qpn51ArfPR1L5iiuFxubi00rLHEfBmqWJZrqYErl5Q1JaA2S5XtNMLa0evLTME4XHLq1ssVM/E9t6qJqgr9bMdQj+IKsk9o7L4FSUuuoHZk10vz3oudw9MOckXf+J6xNO7JiLqdWG1EZSp8holBY+snED9FJVzG4p4P162"
                + flgS;

        logDebug("C1");
        iabHelper = new BillingHelper(ctx, base64EncodedPublicKey);
        // debugEnabled was set earlier in onCreate, so helper logging follows the same flag as
        // this activity.
        iabHelper.setDebugLogging(debugEnabled);

        logDebug("S1");
        // The setup result goes to the listener, which is given this activity to report back to.
        iabHelper.startSetup(new BillingSetupListener(this));
    }

    /**
     * true disables the button and shows the processing text; false restores the label and hides
     * the button again if premium has been set meanwhile.
     */
    final void setPurchasing(boolean bl) {
        final Button btnPu = (Button) findViewById(R.id.btnMainPurchase);
        if (bl) {
            btnPu.setEnabled(false);
            btnPu.setText(R.string.ma_process);
        } else {
            btnPu.setEnabled(true);
            btnPu.setText(R.string.mx_btnPurchase);
            btnPu.setVisibility(premium ? View.GONE : View.VISIBLE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results are offered to the billing helper first and only unhandled ones reach the
        // default handling; with no helper neither path runs.
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                logDebug("onActivityResult handled by IABUtil.");
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();

        logDebug("onDestroy");

        if (iabHelper != null) {
            iabHelper.dispose();
            // Nulled so a later result or destroy skips the disposed helper.
            iabHelper = null;
        }

    }

    protected void onResume() {
        super.onResume();
        logDebug("onResume");

        // Runs on every resume, so a warning reappears each time the activity returns to the
        // foreground while its condition holds.
        checkVersion();
    }


}; //class
