/*
 * Stand-in for the maker's logger: Android's log, switched on or off.
 */
package com.tellato.android.common.tools;

import android.util.Log;

public class CMLog {
    private static boolean enabled = true;

    public static void setLoggerEnabled(boolean loggerEnabled) {
        enabled = loggerEnabled;
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
