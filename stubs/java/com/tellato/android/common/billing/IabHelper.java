/*
 * Stand-in for the billing helper over Google Play billing, which these machines do not have. It
 * answers unpaid: a purchase flow fails and the inventory owns nothing and has no prices, unless a
 * test's own call (markPaid, markOwned, setPrice) says otherwise. The public key is not checked.
 * Results come back on the main thread, as the real helper posts them.
 */
package com.tellato.android.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final String STORE = "play-store-standin";

    private final SharedPreferences store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** A test's own call: the user pays when this SKU's purchase flow runs. */
    public static void markPaid(Context context, String sku) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean("paid:" + sku, true).commit();
    }

    /** A test's own call: the SKU is already owned. */
    public static void markOwned(Context context, String sku) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean("owned:" + sku, true).commit();
    }

    /** A test's own call: the store lists the SKU at this price. */
    public static void setPrice(Context context, String sku, String price) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString("price:" + sku, price).commit();
    }

    /**
     * The flag is ignored here, whereas the real helper turns its debug log on or off with it.
     */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Setup always succeeds here, without binding to any billing service. The real helper throws
     * when setup was already done; this one does not.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Always false here, since the purchase flow ends through a posted callback. The real helper
     * returns true for its own request code and completes the purchase from that result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // Unlike the real helper, nothing checks here that setup has finished or that the helper
        // has not been disposed. The real helper throws in both cases.
        flagStartAsync("launchPurchaseFlow");
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                if (store.getBoolean("paid:" + sku, false)) {
                    store.edit().remove("paid:" + sku).putBoolean("owned:" + sku, true).commit();
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                }
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                Inventory inventory = new Inventory();
                for (String key : store.getAll().keySet()) {
                    if (key.startsWith("owned:")) {
                        inventory.addPurchase(new Purchase(key.substring(6)));
                    }
                }
                if (querySkuDetails) {
                    List<String> skus = new ArrayList<>(inventory.getAllOwnedSkus());
                    if (moreItemSkus != null) {
                        skus.addAll(moreItemSkus);
                    }
                    for (String sku : skus) {
                        String price = store.getString("price:" + sku, null);
                        if (price != null) {
                            inventory.addSkuDetails(new SkuDetails(sku, price));
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private IabResult consume(Purchase purchase) {
        store.edit().remove("owned:" + purchase.getSku()).commit();
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }
}
