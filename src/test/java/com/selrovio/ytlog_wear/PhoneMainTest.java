/*
 * Builds MainAct under Robolectric with chosen companion apps installed and checks its screen: the
 * help page, the settings button, the purchase flow through the purchase given to BillingHelper,
 * and the warnings shown when Chizroid or YTLog Gold is absent. Each test installs its own apps.
 */
package com.selrovio.ytlog_wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The phone's main screen: the help page, the purchase and the companion apps' warnings.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMainTest {
    private final Application app = Hosts.app();

    @After
    public void tearDown() {
        // Stops what each test left running and clears the purchase given to BillingHelper, so the
        // tests stay independent.
        Hosts.finish();
    }

    private MainAct main() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Lets posted work and the app's threads run before the test reads the screen.
        Hosts.settle();
        return main;
    }

    @Test
    public void mainShowsTheHelpPageAndThePurchaseButtonWhileUnpaid() {
        // Both companion apps are installed, so no warning dialog may appear.
        Hosts.install(true, true);
        MainAct main = main();

        assertEquals("YTLog Wear", main.getTitle().toString());
        assertEquals("file:///android_asset/help/index.html", shadowOf((WebView) main.findViewById(R.id.webMain)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMainPurchase).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.findViewById(R.id.btnMainSetting).performClick();
        assertEquals(SettingAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidPurchaseShowsProcessingThenLeavesTheUserFree() {
        Hosts.install(true, true);
        MainAct main = main();
        Button purchase = main.findViewById(R.id.btnMainPurchase);

        // Right after the click, the button is disabled and shows the processing text. Nothing was
        // given to BillingHelper, so once settled the flow ends in failure.
        purchase.performClick();
        assertFalse(purchase.isEnabled());
        assertEquals(app.getString(R.string.ma_process), purchase.getText().toString());

        Hosts.settle();
        assertTrue(purchase.isEnabled());
        assertEquals(app.getString(R.string.mx_btnPurchase), purchase.getText().toString());
        assertFalse(AppFlags.isPremium(app));
        // The failure's message reaches an alert dialog, and the button returns to its purchase
        // text.
        assertEquals("Purchase not completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void verifiedPurchaseMakesThePremiumUser() {
        Hosts.install(true, true);
        MainAct main = main();
        // The payload is computed as PurchaseButtonListener computes it, so verifyPurchase accepts
        // the purchase.
        BillingHelper.givePurchase(new PurchaseInfo(MainAct.SKU_PREMIUM, AppFlags.computeHash(app, "true", "mHelper".getBytes())));

        main.findViewById(R.id.btnMainPurchase).performClick();
        Hosts.settle();

        assertTrue(AppFlags.isPremium(app));
        assertEquals("YTLog Wear (Premium)", main.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnMainPurchase).getVisibility());
    }

    @Test
    public void purchaseWithAnotherPayloadIsRefused() {
        Hosts.install(true, true);
        MainAct main = main();
        // The same SKU, but with a payload that differs from the computed one.
        BillingHelper.givePurchase(new PurchaseInfo(MainAct.SKU_PREMIUM, "forged"));

        main.findViewById(R.id.btnMainPurchase).performClick();
        Hosts.settle();
        // A second MainAct is built after the refusal; premium stays off, and the first screen
        // keeps its plain title and an enabled button.
        main();

        assertFalse(AppFlags.isPremium(app));
        assertEquals("YTLog Wear", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.btnMainPurchase).isEnabled());
    }

    @Test
    public void missingChizroidIsWarnedAndItsOkGoesOnToTheGoldCheck() {
        Hosts.install(false, false);
        // becomePremium builds its own MainAct to find the given purchase; main() then builds
        // another, which shows the Chizroid warning.
        Hosts.becomePremium();
        main();
        AlertDialog chizroid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ma_chizroid_version), shadowOf(chizroid).getMessage().toString());

        // The positive button starts a view of Chizroid's market page.
        chizroid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.settle();
        assertEquals(Uri.parse("market://details?id=com.selrovio.chizroid"), shadowOf(app).getNextStartedActivity().getData());

        // The neutral button leads on to the YTLog Gold warning, which is the latest dialog after
        // settling.
        chizroid.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Hosts.settle();
        assertEquals(app.getString(R.string.ma_ytgold_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
