/*
 * Static utilities shared across the app. Two getters return Pass.decrypt of fixed strings;
 * notEmpty and validateUserName check strings. checkGooglePlayServices reports availability and
 * shows a resolution dialog when one exists. isTestUser looks at the installer package and
 * CMTools. The network checks are layered: isInternetAvailable combines isWifiNetAvailable and
 * isNetAvailable.
 */
package com.jalbeza.app.cupcake_maker_salon.tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tellato.android.common.tools.CMTools;
import com.tellato.gallery_library.helpers.Pass;
import com.jalbeza.app.cupcake_maker_salon.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Tools implements Const{

    public static String getA() {
        return Pass.decrypt("AgQaDAMRdB5hHgsQdHsbAQ4PEh4=");
    }

    public static String getB() {
        return Pass.decrypt("OygdAyA0GT4lIgYzDwAqHCg1KDYZOWIxLxYdOWIrCBkEfT0sMRsjDw==");
    }

    /**
     * Returns false for null and for "", but true for " ", since only the length is checked.
     */
    public static boolean notEmpty(String in) {
        return in != null && in.length() > 0;
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows Google's dialog with request
     * code 1 and returns false; any other error is logged and also returns false.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result,1).show();
                return false;
            }

            Log.i("Unity CupcakeMakerSalon", "This device is not supported.");
            return false;
        }
        return true;
    }

    /**
     * Returns false if the name contains any of . # $ [ ] or a space. For example, "ann.b" fails
     * and "ann_b" passes; an empty name passes, and the name must not be null.
     */
    public static boolean validateUserName(String userName) {
        final String[] illegalSigns = {".", "#", "$", "[", "]", " "};

        for (String sign : illegalSigns) {
            if(userName.contains(sign)) return false;
        }

        return true;
    }

    /**
     * Either condition is enough: a match on the installer package name, or CMTools recognising
     * the device.
     */
    public static boolean isTestUser(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "io.crash.air".equals(installer) || CMTools.isCMTestDevice(context);
    }

    /**
     * Checks whether the Wi-Fi or the mobile network is connected.
     */
    public static Boolean isNetAvailable(Context activity) {
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) activity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Any exception here, including one from a null NetworkInfo, is caught below and
            // reported as no connection.
            final NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return wifiNetwork.isConnected() || mobileNetwork.isConnected();
        } catch (Exception e ) {
            Log.e("Unity CupcakeMakerSalon", "Error checking connection", e);
            return false;
        }
    }


    public static Boolean isWifiNetAvailable(Context activity) {
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) activity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetwork.isConnected();
        } catch (Exception e ) {
            Log.e("Unity CupcakeMakerSalon", "Error checking connection", e);
            return false;
        }
    }


    public static Boolean isInternetAvailable(Context context) {
        // Returns false only when both checks fail. isNetAvailable looks at Wi-Fi again, so with
        // Wi-Fi down the mobile network decides the result.
        if (!isWifiNetAvailable(context) && !isNetAvailable(context)) {
            Log.e("Unity CupcakeMakerSalon", "No internet connection");
            return false;
        }
        return true;
    }
}
