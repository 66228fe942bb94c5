/*
 * Stand-in for the maker's tools. No device here is one of the maker's test devices unless a test's
 * own call marks it so.
 */
package com.tellato.android.common.tools;

import android.content.Context;

public class CMTools {
    private static final String PREFS = "cm-tools-standin";

    /** A test's own call: this device is a test device. */
    public static void markTestDevice(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("test-device", true).commit();
    }

    public static boolean isCMTestDevice(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("test-device", false);
    }
}
