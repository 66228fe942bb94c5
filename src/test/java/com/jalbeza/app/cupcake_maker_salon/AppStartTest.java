/*
 * Checks what starting OverridenActivity does on the prepared device. The first test seeds billing
 * state through IabHelper before the start, then reads the results in Unity's PlayerPrefs, the
 * logs, external storage and the app's preferences. The second test starts the activity from an
 * intent carrying a notification id.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.content.Intent;
import android.os.Environment;

import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.tellato.android.common.billing.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsUnityRestoresPurchasesAndPricesAndInitialisesTheGallery() {
        // Each store SKU lands under a different PlayerPrefs key. Owning buy_flour sets
        // flours_unlocked to 1, while cookies_unlocked stays 0. The price of buy_shape goes to
        // price_sku_cups and the price of buy_plates to price_sku_trays. price_sku_premium has no
        // price set here, so it stays absent.
        IabHelper.markOwned(app, "buy_flour");
        IabHelper.setPrice(app, "buy_shape", "1,99 EUR");
        IabHelper.setPrice(app, "buy_plates", "2,49 EUR");

        OverridenActivity activity = startApp();

        assertTrue(activity.getUnityPlayer().isShown());
        assertTrue(unityMessages().contains("cc_ads_manager.AdsInitComplete()"));
        assertEquals(1, playerPrefs().getInt("flours_unlocked", 0));
        assertEquals(0, playerPrefs().getInt("cookies_unlocked", 0));
        assertEquals("1,99 EUR", playerPrefs().getString("price_sku_cups", null));
        assertEquals("2,49 EUR", playerPrefs().getString("price_sku_trays", null));
        assertNull(playerPrefs().getString("price_sku_premium", null));
        assertTrue(logs("EventGrabber").contains("SELECT_CONTENT: App start"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Cupcake/.public_temp").isDirectory());
        assertNotNull(Preferences.getString(activity, "prefs-user-uuid", null));
    }

    @Test
    public void startFromANotificationSendsItsId() {
        // The activity is built directly with this intent, because startApp builds one with no
        // intent. The long extra 42 must show up in the EventGrabber log line.
        Intent intent = new Intent(app, OverridenActivity.class).putExtra("sent_id", 42L);
        Robolectric.buildActivity(OverridenActivity.class, intent).setup();

        assertTrue(logs("EventGrabber").contains("notification_open: 42"));
    }
}
