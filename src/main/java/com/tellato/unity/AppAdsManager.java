/*
 * Exposes static entry points that a Unity game calls to show interstitial, rewarded and banner
 * ads, read cross-promo ads, open a public gallery and share to Facebook, and it reports outcomes
 * back by sending messages to a Unity GameObject. Every ad method uses the shared AdsManager that
 * initAds creates, so initAds has to run before any of them, and bannerContainer holds the latest
 * banner view for hideBanner. Ad display and banner loading are posted to the activity's UI
 * thread. The gallery path runs initPublicGallery first, then launchPublicGallery, which either
 * opens the gallery activity or asks for a user name and calls itself again once the name is
 * accepted.
 */
package com.tellato.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.AdsManager;
import com.tellato.android.ads.interstitials.AdColonyInterstitial;
import com.tellato.android.ads.interstitials.ApplovinInterstitial;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.jalbeza.app.cupcake_maker_salon.PublicGalleryActivity;
import com.jalbeza.app.cupcake_maker_salon.tool.Analytics;
import com.jalbeza.app.cupcake_maker_salon.tool.Tools;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AppAdsManager {

    /**
     * Unity routes each UnitySendMessage call by this GameObject name plus a method name, so the
     * name must match an object in the running scene or every callback below is dropped.
     */
    private static String UNITY_GAME_OBJECT_NAME = "cc_ads_manager";

    /**
     * Ad type keys passed from Unity; only the AppLovin and AdColony keys are matched by the typed
     * showInterstitial overload.
     */
    public static final String AD_ADMOB = "AD_ADMOB";
    public static final String AD_FB = "AD_FB";
    public static final String AD_APPLOVIN = "AD_APPLOVIN";
    public static final String AD_ADCOLONY = "AD_ADCOLONY";
    public static final String AD_STARTAPP = "AD_STARTAPP";
    public static final String AD_APPNEXT = "AD_APPNEXT";
    public static final String AD_VUNGLE = "AD_VUNGLE";
    public static final String AD_SUPERSONIC = "AD_SUPERSONIC";

    /* Google Tag Manager container id */

    public static final String TAG_CONTAINER_ID = "GTM-XXXXXXX";

    /**
     * Shared by every ad method and null until initAds assigns it.
     */
    public static AdsManager adsManager;
    public static final int TIMEOUT = 2;

    /**
     * Creates the manager, then sends AdsInitComplete with an empty payload so the game knows ad
     * calls can now be made.
     */
    public static void initAds(Activity activity) {
        adsManager = new AdsManager(activity);
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "AdsInitComplete", "");
    }

    public static void showInterstitial(final Activity activity){
        CMLog.i("Unity CupcakeMakerSalon", "showInterstial invoked");
        // Showing an ad touches views, so the work is posted to the UI thread instead of running
        // on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adsManager.showInterstitial(activity, new ActionAdListener() {
                        @Override
                        public void startAction() {
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "InterstitialEnded", "");
                        }
                    });
                } catch(Exception e) {
                    // InterstitialEnded is also sent when the call throws, for example when
                    // initAds has not run yet, so the game never waits for an ad that will not
                    // appear.
                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "InterstitialEnded", "");
                }
            }
        });
    }

    /**
     * Maps the type key to an interstitial class; for any other key, including the admob or
     * facebook keys, nothing is posted and no message reaches Unity.
     */
    public static void showInterstitial(final Activity activity, String type){
        CMLog.i("Unity CupcakeMakerSalon", "showInterstial invoked: " + type);
        Class adType = null;
        switch(type){
            case AD_APPLOVIN:
                adType = ApplovinInterstitial.class;
                break;
            case AD_ADCOLONY:
                adType = AdColonyInterstitial.class;
                break;
        }
        if(adType != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsManager.showInterstitial(activity, new ActionAdListener() {
                        @Override
                        public void startAction() {
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "InterstitialEnded", "");
                        }
                    });
                }
            });
        }
    }

    /**
     * Location keys Unity may pass to loadCrossPromo; note that the settings key is spelled
     * "wallapaper_settings" to match the AdLocations constant.
     */
    public static final String CROSS_NATIVE_ADS = "native_ads";
    public static final String CROSS_LAUNCHER = "launcher";
    public static final String CROSS_SETTINGS = "wallapaper_settings";
    public static final String CROSS_OFFERWALL = "offerwall";

    /**
     * Maps the location key to an AdLocations value, falling back to launcher for an unknown key,
     * reads the ads already stored on the device for that location and returns them as a JSON
     * string. For example, "offerwall" selects AdLocations.offerwall, while "xyz" selects
     * AdLocations.launcher.
     */
    public static String loadCrossPromo(Activity activity, String location){
        CMLog.i("Unity CupcakeMakerSalon", "loadCrossPromo invoked: " + location);
        AdLocations adLocation = AdLocations.launcher;
        switch(location){
            case CROSS_NATIVE_ADS:
                adLocation = AdLocations.native_ads;
                break;
            case CROSS_LAUNCHER:
                adLocation = AdLocations.launcher;
                break;
            case CROSS_SETTINGS:
                adLocation = AdLocations.wallapaper_settings;
                break;
            case CROSS_OFFERWALL:
                adLocation = AdLocations.offerwall;
                break;
        }
        Gson gson = new Gson();
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(activity, adLocation);
        List adList = downloadAdsTask.loadLocalAds();
        for(int i=0; i<adList.size(); i++) {
            CMLog.i("Unity CupcakeMakerSalon", "loadCrossPromo Cross AD: " + adList.size());
        }
        // An empty list serializes to "[]", so the caller always gets a JSON array when loading
        // succeeds.
        String json = gson.toJson(adList);
        CMLog.i("Unity CupcakeMakerSalon", "loadCrossPromo json: " + json);
        return json;
    }

    /**
     * Only logs the event name; nothing is forwarded anywhere.
     */
    public static void sendCrossPromoEvent(String event){
        CMLog.i("Unity CupcakeMakerSalon", "send CrossPromo event: " + event);
    }

    public static void showCrossPromo(Activity activity){
        CMLog.i("Unity CupcakeMakerSalon", "showCrossPromo invoked");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs on the caller's thread and returns a value directly. Without a network connection it
     * returns false without querying the manager; otherwise it returns the manager's answer. A
     * toast explains either negative result.
     */
    public static boolean isVideoAdAvailable(Activity activity){
        CMLog.i("Unity CupcakeMakerSalon", "checkAvailableAdRewarded invoked");
        boolean availableAdVidForReward = false;
        if(Tools.isNetAvailable(activity)) {
            availableAdVidForReward = adsManager.checkAdRewardAvailability(activity);
            if (!availableAdVidForReward) {
                Toast.makeText(activity, "No ads. Try later", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return availableAdVidForReward;
    }

    /**
     * Returns null when either the config or its AdMob banner id is missing, so the caller must
     * handle null.
     */
    public static String getAdmobBannerUnitId(){
        if(adsManager.getAdsManagerConfig() != null &&
                adsManager.getAdsManagerConfig().getAdmobBannerId() != null) {
            return adsManager.getAdsManagerConfig().getAdmobBannerId();
        } else {
            return null;
        }
    }

    /**
     * Same null rule as the AdMob getter, applied to the Facebook banner id.
     */
    public static String getFacebookBannerUnitId(){
        if(adsManager.getAdsManagerConfig() != null &&
                adsManager.getAdsManagerConfig().getFbBannerId() != null) {
            return adsManager.getAdsManagerConfig().getFbBannerId();
        } else {
            return null;
        }
    }

    /**
     * Only the container from the most recent loadBanner call; earlier containers are no longer
     * reachable through this field.
     */
    public static RelativeLayout bannerContainer;

    /**
     * Creates a full-width, black container 100 pixels high (LayoutParams sizes are in pixels). It
     * stays GONE until a banner reports that it has loaded.
     */
    public static void initBannerContainer(Activity activity){
        bannerContainer = new RelativeLayout(activity);
        bannerContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                100);
        bannerContainer.setLayoutParams(layoutParams);
        bannerContainer.setBackgroundColor(Color.BLACK);
    }

    public static void loadBanner(final Activity activity, final boolean top){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh container is built on every call, so a second call replaces
                // bannerContainer before the first banner has finished loading.
                initBannerContainer(activity);
                // Each load's listener shows its own container, even after a later call replaced
                // bannerContainer.
                final RelativeLayout container = bannerContainer;
                if(bannerContainer != null) {
                    // Both branches pass the same container and the same listener behavior, so the
                    // top flag does not change the result in this code.
                    if (top) {
                        adsManager.loadAdmobBanner(activity, bannerContainer, new AdListener(){
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                // A failed load is only logged; the container stays GONE and Unity
                                // is not told.
                                Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // The container becomes visible only once an ad has actually
                                // loaded, so an empty black strip never shows.
                                container.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        adsManager.loadAdmobBanner(activity, bannerContainer, new AdListener(){
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                container.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Affects only the latest container and does nothing before the first loadBanner call.
     */
    public static void hideBanner(){
        if(bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When noAds is true the premium reward flow is used, otherwise the normal one. Success logs
     * an analytics event and sends VideoAdSucceeded carrying the item name. A failure callback or
     * a thrown exception sends VideoAdFailed.
     */
    public static void showVideoAd(final Activity activity, final boolean noAds){
        CMLog.i("Unity CupcakeMakerSalon", "showVideoAd invoked");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Tools.isNetAvailable(activity)) {
                    if(noAds) {
                        try {
                            adsManager.showAdRewardPremium(activity, new ActionAdRewardListener() {
                                @Override
                                public void startActionSuccess(String itemName, int itemNumber) {
                                    Analytics.logAdrewards(activity, "Adreward video complete");
                                    // Only itemName reaches Unity; itemNumber is not forwarded.
                                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdSucceeded", itemName);
                                }

                                @Override
                                public void startActionFailed() {
                                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdFailed", "");
                                }
                            });
                        } catch(Exception e) {
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdFailed", "");
                        }
                    } else {
                        try {
                            adsManager.showAdReward(activity, new ActionAdRewardListener() {
                                @Override
                                public void startActionSuccess(String itemName, int itemNumber) {
                                    Analytics.logAdrewards(activity, "Adreward video complete");
                                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdSucceeded", itemName);
                                }

                                @Override
                                public void startActionFailed() {
                                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdFailed", "");
                                }
                            });
                        } catch(Exception e) {
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "VideoAdFailed", "");
                        }
                    }
                } else {
                    // Without a network connection only a toast is shown, and neither
                    // VideoAdSucceeded nor VideoAdFailed is sent to Unity.
                    Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /* PublicGallery library Part */

    /* PublicGallery preferences global key */
    final static String PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY = "prefs-public-key";

    /**
     * The tableName argument becomes the Firebase root directory and bucketName becomes the local
     * directory, while the AWS bucket name is fixed. The configured singleton is the one that
     * showUserNameDialog later asks for name availability.
     */
    public static void initPublicGallery(Activity activity, String tableName, String bucketName){

        PublicGallery.PublicGalleryBuilder builder = new PublicGallery.PublicGalleryBuilder()
                .setAwsBucketName("example-bucket") // AWS bucket name
                .setFireBaseDirectory(tableName) // Firebase root directory name
                .setFireBasePaintingsDirectory("paintings") // Firebase paintings directory name
                .setFireBaseUsersDirectory("users") // Firebase user directory name
                .setLocalDirectory(bucketName) // Local root directory name
                .setLocalTempDirectorySizeMB(10) // Files Container temp directory size in MB
                .setPageRecordsLimit(200) // Records limit per page
                .setPreferencesGlobalKey(PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY) // Preferences global key
                .setPersistenceEnabled(true); // enable persistence

        //initialize the PublicGallery object
        PublicGallery.getInstance().init(activity, builder);

    }

    /**
     * Checks three gates in order: network, then Google Play Services, then a stored user name.
     * Only when all three pass is the gallery activity started; a missing name opens the name
     * dialog instead.
     */
    public static void launchPublicGallery(Activity activity){
        //Launch the gallery Activity
        if (Tools.isNetAvailable(activity)) {
            if (Tools.checkGooglePlayServices(activity)) {
                if (PublicGalleryTools.getUserName(activity, PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY) != null) {
                    Intent intent = new Intent(activity, PublicGalleryActivity.class);
                    activity.startActivity(intent);
                } else {
                    showUserNameDialog(activity);
                }
            } else {
                Toast.makeText(activity, "Update Google Play Services", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the name dialog. Its rules checkbox starts from the saved rules flag, and the Create
     * button validates the name locally before asking the gallery for availability asynchronously.
     */
    public static void showUserNameDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullHeightDialog);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_user_name, (ViewGroup) activity.findViewById(R.id.dialog_user_name));
        final EditText userName = (EditText) layout.findViewById(R.id.userName);
        Button userNameCreate = (Button) layout.findViewById(R.id.userNameCreate);
        Button userNameCancel = (Button) layout.findViewById(R.id.userNameCancel);
        final CheckBox rules = (CheckBox) layout.findViewById(R.id.publicGalleryRulesCheckbox);
        TextView galleryRulesLink = (TextView) layout.findViewById(R.id.publicGalleryDialogRulesLayoutText);

        // Restores an earlier acceptance, so a returning user does not have to tick the rules box
        // again.
        rules.setChecked(Preferences.getBoolean(activity, "prefs-rules", false, PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY));

        //Underline gallery rules link
        galleryRulesLink.setPaintFlags(galleryRulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(layout);

        galleryRulesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesDialog(activity);
            }
        });

        userNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        userNameCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rules.isChecked()) {
                    // Acceptance is saved before the name is validated, so it is remembered even
                    // when the name is then rejected.
                    Preferences.putBoolean(activity, "prefs-rules", true, PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY);
                    String name = userName.getText().toString();
                    // The length must be between 3 and 10: "ab" (length 2) and "abcdefghijk"
                    // (length 11) are rejected before any network call, while "abc" goes on to
                    // validateUserName.
                    if (Tools.notEmpty(name) && name.length() > 2 && name.length() < 11 && Tools.validateUserName(name)) {
                        PublicGallery.getInstance().checkUserNameAvailability(name,
                                PublicGalleryTools.getFirebaseUserUID(activity, PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY),
                                new PublicGalleryCallback() {
                            @Override
                            public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> data) {

                            }

                            @Override
                            public void onUserDataChanged(FirebaseUserData data) {
                                // Non-null data means the name was accepted. It is stored under
                                // the user name key, so the launchPublicGallery call below now
                                // passes the name gate and opens the gallery.
                                if (data != null) {
                                    Preferences.putString(activity, "prefs-user-name", data.getUserName(), PUBLIC_GALLERY_PREFERENCES_GLOBAL_KEY);
                                    alertDialog.dismiss();
                                    launchPublicGallery(activity);
                                } else {
                                    // Null data means the name is taken, and the dialog stays open
                                    // for another try.
                                    Toast.makeText(activity, "User name is not available, try different name", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPaintingsDataChanged(FirebasePaintingData data) {

                            }

                        });
                    } else {
                        Toast.makeText(activity, "User name between 3 and 10 characters. Letters and digits only, no spaces", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "You need to accept Terms and Conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Requested before show(), because window features must be set before the dialog's content
        // is created.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Displays the gallery rules; its only button closes the dialog and does not change the rules
     * flag.
     */
    public static void showRulesDialog(final Activity activity){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullHeightDialog);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.gallery_rules_dialog, (ViewGroup) activity.findViewById(R.id.gallery_rules_root));
        Button userRulesYes = (Button) layout.findViewById(R.id.userRulesYes);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(layout);
        userRulesYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    public static void showFBShareDialog(Activity activity){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cm_entertainment, options);
            // Any image wider than 720 is forced to 720x1280 regardless of its shape: 1080x1920
            // keeps its 9:16 shape, but 1440x1440 is stretched. Passing false skips bilinear
            // filtering.
            if(shareBitmap.getWidth() > 720){
                int width = 720, height = 1280;
                shareBitmap = Bitmap.createScaledBitmap(shareBitmap, width, height, false);
            }
            Log.d("FB dialog", "preparing fb intent");

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(shareBitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog.show(activity, content);
        } catch(Exception e) {
            Log.d("FB share", "fb share: error", e);
        }
    }

}
