/*
 * Stand-in for Firebase Analytics: it logs each event with its parameters under the tag
 * "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
        public static final String PRESENT_OFFER = "present_offer";
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // The context is ignored.
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        // A null bundle throws here, whereas Firebase Analytics accepts an event without
        // parameters.
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
