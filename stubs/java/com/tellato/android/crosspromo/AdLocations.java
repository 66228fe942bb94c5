/*
 * Stand-in for the cross promotion library's ad placements.
 */
package com.tellato.android.crosspromo;

public enum AdLocations {
    launcher, native_ads, wallapaper_settings, offerwall
}
