/*
 * Static typed getters and setters over one SharedPreferences file, the one named by Keys.Prefs,
 * opened with MODE_MULTI_PROCESS on every call. Each getter returns the stored value, or the given
 * default when the key is missing. Each setter writes with apply(), which updates memory at once
 * and writes to disk later. The private constructor means the class is used only through its
 * static methods. PublicGalleryPreviewActivity also passes Keys.Prefs to PublicGalleryTools, so
 * both read the same file.
 */
package com.jalbeza.app.cupcake_maker_salon.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static class Keys {
        /**
         * Not final: reassigning it sends every later read and write to a different preferences
         * file.
         */
        public static String Prefs = "cupcake-prefs";
    }

    private Preferences() {
    }

    /**
     * Like every getter here, the third argument is the default for a missing key;
     * SharedPreferences throws ClassCastException if the key holds another type.
     */
    public static int getInteger(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(key, value);
    }

    public static void putInteger(Context context, String key, int value) {
        // apply() returns before the disk write, yet a get right after it in the same process
        // already sees the new value.
        context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, value);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS).edit().putString(key, value).apply();
    }

    /**
     * The Boolean default is unboxed for getBoolean, so it must not be null.
     */
    public static Boolean getBoolean(Context context, String key, Boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, value);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        // The Boolean is unboxed here as well, so a null value cannot be stored.
        context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a boxed Long made from the primitive result; the same holds for getFloat.
     */
    public static Long getLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return prefs.getLong(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS).edit().putLong(key, value).apply();
    }

    public static Float getFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return prefs.getFloat(key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS).edit().putFloat(key, value).apply();
    }
}
