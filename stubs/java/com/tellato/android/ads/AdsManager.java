/*
 * Stand-in for the ads library: no ad network answers here. An interstitial step goes straight on,
 * a banner gets no fill, and a rewarded video fails unless a test's own call makes one available.
 */
package com.tellato.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

public class AdsManager {
    private static final String PREFS = "ads-manager-standin";
    private static final int ERROR_CODE_NO_FILL = 3;

    public AdsManager(Activity activity) {
    }

    /** A test's own call: a rewarded video with this reward is ready to show. */
    public static void makeRewardAvailable(Context context, String itemName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("reward", itemName).commit();
    }

    public AdsManagerConfig getAdsManagerConfig() {
        return null;
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void savePremium(Context context, Boolean premium) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("premium", premium).apply();
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    public void loadAdmobBanner(Activity activity, ViewGroup container, AdListener listener) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean checkAdRewardAvailability(Activity activity) {
        return reward(activity) != null;
    }

    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        String item = reward(activity);
        if (item != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("reward").commit();
            listener.startActionSuccess(item, 1);
        } else {
            listener.startActionFailed();
        }
    }

    public void showAdRewardPremium(Activity activity, ActionAdRewardListener listener) {
        showAdReward(activity, listener);
    }

    private String reward(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reward", null);
    }
}
