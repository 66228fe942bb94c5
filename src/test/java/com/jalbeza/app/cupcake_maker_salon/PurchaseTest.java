/*
 * Drives launchPurchase, the purchases-updated broadcast and the payment reset against IabHelper,
 * whose markPaid, markOwned and setPrice set what the billing calls report. Results are checked in
 * the player prefs counters and Unity messages. Premium stops further sales, and the reset dialog
 * appears only when CMTools has marked a test device.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tellato.android.common.billing.IabHelper;
import com.tellato.android.common.billing.IabResult;
import com.tellato.android.common.billing.Inventory;
import com.tellato.android.common.tools.CMTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying, purchases changed outside the app, and the payment reset on test devices. */
public class PurchaseTest extends AppTestBase {

    @Test
    public void aPaidContentItemIsUnlockedAndReported() {
        OverridenActivity activity = startApp();
        // markPaid lets this SKU's purchase succeed; without it, as in the next test, the same
        // call fails.
        IabHelper.markPaid(app, "buy_candy");

        activity.launchPurchase("buy_candy");
        idle();

        // Each content SKU keeps an unlock counter in the player prefs, here candies_unlocked.
        assertEquals(1, playerPrefs().getInt("candies_unlocked", 0));
        assertTrue(unityMessages().contains("RemoveAdsButton.PurchaseComplete(buy_candy)"));
    }

    @Test
    public void anUnpaidPurchaseFails() {
        OverridenActivity activity = startApp();

        activity.launchPurchase("buy_candy");
        idle();

        assertEquals(0, playerPrefs().getInt("candies_unlocked", 0));
        assertTrue(unityMessages().contains("RemoveAdsButton.PurchaseFailed()"));
    }

    @Test
    public void buyingPremiumThanksTheUserAndThenNothingMoreIsSold() {
        OverridenActivity activity = startApp();
        IabHelper.markPaid(app, "buy_premium");

        activity.launchPurchase("buy_premium");
        idle();

        assertEquals(1, playerPrefs().getInt("cupcake-premium", 0));
        assertTrue(unityMessages().contains("RemoveAdsButton.PurchaseComplete(buy_premium)"));
        assertEquals("Thank you for upgrading to premium!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After premium, buying cookies sends no Unity message and unlocks nothing, even when they
        // are paid for.
        int sent = unityMessages().size();
        IabHelper.markPaid(app, "buy_cookies");
        activity.launchPurchase("buy_cookies");
        idle();
        assertEquals(sent, unityMessages().size());
        assertEquals(0, playerPrefs().getInt("cookies_unlocked", 0));
    }

    @Test
    public void aPurchaseMadeOutsideTheAppIsPickedUpFromTheBroadcast() {
        startApp();
        IabHelper.markOwned(app, "buy_cookies");
        IabHelper.setPrice(app, "buy_cookies", "0,99 EUR");

        // Cookies are owned before the broadcast, which leads the app to count them as unlocked
        // and to store the price string unchanged.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();

        assertEquals(1, playerPrefs().getInt("cookies_unlocked", 0));
        assertEquals("0,99 EUR", playerPrefs().getString("price_sku_cookies", null));
    }

    @Test
    public void buyingNoAdsAgainOnATestDeviceResetsAllPayments() {
        // The test device and prior ownership are set before startApp, so startup already reports
        // no-ads as 1.
        CMTools.markTestDevice(app);
        IabHelper.markOwned(app, "buy_no_ads");
        IabHelper.markOwned(app, "buy_fruits");
        OverridenActivity activity = startApp();
        assertEquals(1, playerPrefs().getInt("cupcake-no-ads", 0));

        // On a test device, buying the already owned no-ads item offers a reset instead of a
        // purchase.
        activity.launchPurchase("buy_no_ads");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reset all payments", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Wait..", latestToast());
        // Confirming consumes every purchase, buy_fruits included.
        assertNull(queryInventory().getPurchase("buy_no_ads"));
        assertNull(queryInventory().getPurchase("buy_fruits"));
    }

    @Test
    public void paymentsCannotBeResetOffATestDevice() {
        OverridenActivity activity = startApp();

        activity.consumeAllPayments();
        idle();

        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Queries the inventory with a new helper; idle delivers the async callback, and an
     * in-progress error fails the test.
     */
    private Inventory queryInventory() {
        final AtomicReference<Inventory> found = new AtomicReference<>();
        try {
            new IabHelper(app, "").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    found.set(inventory);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        idle();
        assertNotNull(found.get());
        return found.get();
    }

    /**
     * Returns the ShadowAlertDialog so getTitle and getMessage can be read, as the file has no
     * static import of Shadows.shadowOf.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
