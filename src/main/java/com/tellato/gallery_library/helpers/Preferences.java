/*
 * Reads and writes single strings and booleans in a named SharedPreferences file. Writes use
 * apply, which updates memory at once and saves to disk in the background, so a read right after a
 * put sees the new value.
 */
package com.tellato.gallery_library.helpers;

import android.content.Context;

/**
 * Static helpers over a preferences file that each call names.
 */
public class Preferences {

    private Preferences() {
    }

    public static String getString(Context context, String key, String value, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).getString(key, value);
    }

    public static void putString(Context context, String key, String value, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).edit().putString(key, value).apply();
    }

    /**
     * getBoolean takes a primitive default, so a null default throws on unboxing.
     */
    public static Boolean getBoolean(Context context, String key, Boolean value, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).getBoolean(key, value);
    }

    public static void putBoolean(Context context, String key, Boolean value, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).apply();
    }
}
