/*
 * Stand-in for the cross promotion library's loader. loadLocalAds reads the ads stored on the device
 * for one location: a JSON list in files/crosspromo/<location>.json, none when no file was stored.
 */
package com.tellato.android.crosspromo;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadAdsTask {
    private final File adsFile;

    public DownloadAdsTask(Context context, AdLocations location) {
        adsFile = new File(new File(context.getFilesDir(), "crosspromo"), location.name() + ".json");
    }

    public List<Map<String, Object>> loadLocalAds() {
        List<Map<String, Object>> ads = new ArrayList<>();
        if (adsFile.exists()) {
            try (Reader reader = new FileReader(adsFile)) {
                Map<String, Object>[] stored = new Gson().fromJson(reader, Map[].class);
                for (Map<String, Object> ad : stored) {
                    ads.add(ad);
                }
            } catch (IOException e) {
                return ads;
            }
        }
        return ads;
    }
}
