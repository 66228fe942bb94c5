/*
 * Stand-in for the ads library's AdColony interstitial type; only the class is named.
 */
package com.tellato.android.ads.interstitials;

public class AdColonyInterstitial {
}
