package com.jalbeza.app.cupcake_maker_salon;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import firebase.server.FirebaseServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android and the device do before the app runs: storage permission granted, Google Play
 * services installed, the Facebook SDK's provider created, and the gallery's server up and empty.
 */
final class Device {
    private Device() {
    }

    static FirebaseServer prepare(Application app) throws IOException {
        ShadowLog.clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FirebaseServer server = FirebaseServer.start(Uri.parse(app.getString(R.string.public_gallery_server_url)).getPort());
        server.clear();
        return server;
    }

    /** The texts a person sees in a view and its children, on screen. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView shown : shownTextViews(view)) {
            texts.add(shown.getText().toString());
        }
        return texts;
    }

    /** The views among a view and its children that show a text on screen, in order. */
    static List<TextView> shownTextViews(View view) {
        List<TextView> shown = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            shown.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(shownTextViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }
}
