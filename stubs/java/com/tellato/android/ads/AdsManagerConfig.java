/*
 * Stand-in for the ads library's downloaded configuration; nothing loads one here.
 */
package com.tellato.android.ads;

public class AdsManagerConfig {
    private String admobBannerId;
    private String fbBannerId;

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getFbBannerId() {
        return fbBannerId;
    }
}
