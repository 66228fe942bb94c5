package com.tellato.gallery_library.helpers;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class PublicGalleryTools {

    public static final String PREFS_USER_NAME = "prefs-user-name";
    public static final String PREFS_USER_UID = "prefs-user-uuid";

    /**
     * The gallery user name registered on this device, or null before one is registered.
     */
    public static String getUserName(Context context, String prefsName) {
        return Preferences.getString(context, PREFS_USER_NAME, null, prefsName);
    }

    /**
     * The uid that PublicGallery.init made for this device, or null before init ran with this
     * preferences file.
     */
    public static String getFirebaseUserUID(Context context, String prefsName) {
        return Preferences.getString(context, PREFS_USER_UID, null, prefsName);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Counts as shown in the list: 999 stays "999", 1500 becomes "1.5K", 2000000 becomes "2.0M".
     */
    public static String formatNumbers(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        } else if (number < 1000000) {
            return String.format(Locale.US, "%.1fK", number / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", number / 1000000.0);
    }
}
