/*
 * Connects the Unity game to Android services. onCreate starts ads, analytics, event tracking and
 * the public gallery, and the game calls public methods here to set the wallpaper, check storage
 * permission, share pictures and buy items. Billing runs through one IabHelper: setup registers a
 * purchase-update receiver and queries the inventory, and each owned or newly bought SKU writes an
 * unlock flag into a SharedPreferences file named after the package. Results go back to the game
 * through UnitySendMessage on the "MenuManager" and "RemoveAdsButton" objects. The isPremium and
 * removedAds fields mirror two of those flags and are rewritten by the purchase, inventory and
 * consume callbacks. The public gallery section makes the user pick a name before a picture and
 * its thumbnail are uploaded.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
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

import com.tellato.android.common.billing.IabBroadcastReceiver;
import com.tellato.android.common.billing.IabHelper;
import com.tellato.android.common.billing.IabResult;
import com.tellato.android.common.billing.Inventory;
import com.tellato.android.common.billing.Purchase;
import com.tellato.android.common.billing.SkuDetails;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.event_grabber.EventGrabber;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.tellato.unity.AppAdsManager;
import com.jalbeza.app.cupcake_maker_salon.listeners.OnPurchaseCompleted;
import com.jalbeza.app.cupcake_maker_salon.listeners.OnRemoteConfigFetch;
import com.jalbeza.app.cupcake_maker_salon.tool.Analytics;
import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.jalbeza.app.cupcake_maker_salon.tool.Tools;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IAB_Items, RC_REQUEST and CacheExpire are not declared in this class, so they come from Const or
 * the Unity superclass. The billing code loops over IAB_Items and treats it as the full list of
 * SKUs the game sells.
 */
public class OverridenActivity extends UnityPlayerActivity implements Const, IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Unity scene objects that receive UnitySendMessage calls. A message sent to a name with no
     * matching object in the running scene is not delivered, so these strings must match the game.
     */
    private static String UNITY_MENU_MANAGER_OBJECT = "MenuManager";
    private static String UNITY_REMOVE_ADS_OBJECT = "RemoveAdsButton";

    /**
     * Stays null when the user is already premium at startup, because setupInAppPayment is then
     * skipped. It is set back to null in onDestroy, which is why the billing callbacks check it
     * before use.
     */
    protected IabHelper iabHelper;
    protected IabBroadcastReceiver iabBroadcastReceiver;
    /**
     * Reassigned by checkPremium and by every purchase, inventory and consume branch. Each
     * assignment opens the same prefsName file, so the reads and writes all share one store.
     */
    private SharedPreferences packagePrefs;
    /**
     * Package name plus ".v2.playerprefs". For an application id of com.example.app the file is
     * com.example.app.v2.playerprefs.
     */
    private String prefsName;

    private Context context;
    private final int REQUEST_CODE_LIVE_WALLPAPER = 146;
    /**
     * Integer mirrors of the stored "cupcake-premium" and "cupcake-no-ads" flags. 1 means owned
     * and 0 means not owned; no other values are written.
     */
    protected int isPremium, removedAds;

    private FirebaseAnalytics mFirebaseAnalytics;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Starts as "buy_premium". setupRemoteConfig and fetchRemoteConfig overwrite it with the
     * remote "cupcake_inapp_key" value.
     */
    protected String Current_SKU = "buy_premium";

    /**
     * Created once in onCreate. It is shown while a user name is being checked and dismissed from
     * the availability callback and after an upload.
     */
    private ProgressDialog progressBar;

    /**
     * The order of steps matters. The premium flags decide whether billing is set up,
     * callbackManager must exist before any activity result is forwarded to it, and the public
     * gallery is initialised last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppAdsManager.initAds(this);
        CMLog.setLoggerEnabled(false);
        context = this;

        prefsName = context.getPackageName() + ".v2.playerprefs";
        // Both branches of the version test give the same MODE_PRIVATE constant, so this always
        // opens the private player-prefs file.
        SharedPreferences sp = context.getSharedPreferences(prefsName, (Build.VERSION.SDK_INT > 11 ? MODE_PRIVATE : Context.MODE_PRIVATE));

        // onActivityResult forwards every result to this manager, so it has to exist before a
        // share dialog can return.
        callbackManager = CallbackManager.Factory.create();

        isPremium = sp.getInt("cupcake-premium", 0);
        removedAds = sp.getInt("cupcake-no-ads", 0);
        // Reads the same two flags a second time into the fields and tells the ads manager about
        // an earlier purchase before any ad can load.
        checkPremium();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // For a premium user iabHelper stays null. launchPurchaseFlow then does nothing, and a
        // tester reset fails inside its catch block.
        if (isPremium == 0) {
            setupInAppPayment();
        }
        progressBar = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);

        // A launch from a notification can carry a long "sent_id" extra. When it is missing
        // notification_id stays null and no notification_open event is sent.
        Bundle extras = getIntent().getExtras();
        Long notification_id = null;
        if (extras != null) {
            if (extras.containsKey("sent_id")) notification_id = extras.getLong("sent_id");
        }
        // The third argument tells the event tracker whether this is a test device, so test
        // sessions can be marked.
        EventGrabber.getInstance().init(this, "1.0.3.152", CMTools.isCMTestDevice(this));
        EventGrabber.getInstance().setPremiumUser(isPremium != 0);
        EventGrabber.getInstance().sendAppEvent("SELECT_CONTENT", "App start");
        if(notification_id != null) {
            EventGrabber.getInstance().sendAppEvent("notification_open", notification_id);
        }

        initPB();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setWallpaper(String newFilePath) {

        // Goes through putString, so the key lands in the Preferences.Keys.Prefs file and not in
        // the player-prefs file.
        putString(context, "WallpaperKey", newFilePath);

        Log.d("UNITY", "check path: " + newFilePath);
        // The display size in pixels is passed to suggestDesiredDimensions, which asks for a
        // wallpaper exactly one screen in size. On a 1080x1920 screen the suggestion is 1080 by
        // 1920.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // ARGB_8888 keeps full colour and alpha. No sampling is set, so the whole image is held in
        // memory at its stored resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap imageMap = BitmapFactory.decodeFile(newFilePath, options);

        WallpaperManager wm = WallpaperManager.getInstance(this);
        // Zero offset steps together with a screen-sized dimension ask the launcher not to page
        // the wallpaper across several screens.
        wm.setWallpaperOffsetSteps(0, 0);
        wm.suggestDesiredDimensions(width, height);
        try {
            // The success toast is shown only when setBitmap does not throw. An IOException is
            // only logged. The game calls this from its own thread, so the toast is made on the UI
            // thread.
            wm.setBitmap(imageMap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Wallpaper changed!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("Unity CupcakeMakerSalon", "onActivityResult handled by IABUtil.");
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes to the Preferences.Keys.Prefs file with MODE_MULTI_PROCESS. apply queues the write,
     * and commit on the same editor then writes synchronously, so the value is on disk when the
     * method returns.
     */
    public static void putString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(Preferences.Keys.Prefs, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value).apply();
        editor.commit();
    }

    /**
     * Entry point for the game's buy buttons. On a tester device that already has "cupcake-no-ads"
     * stored as 1, asking for "buy_no_ads" opens the reset dialog instead of a purchase.
     * packagePrefs is assigned in checkPremium during onCreate, so it is set by the time the game
     * can call this.
     */
    public void launchPurchase(String sku) {
        Log.d("Unity CupcakeMakerSalon", " launchPurchase");
        if (sku.equals("buy_no_ads") && CMTools.isCMTestDevice(OverridenActivity.this) && packagePrefs.getInt("cupcake-no-ads", 0) == 1) {
            consumeAllPayments();
        } else {
            // The follow-up action is empty. Everything the game needs after a purchase is sent
            // through UnitySendMessage inside launchPurchaseFlow.
            launchPurchaseFlow(sku, new OnPurchaseCompleted() {
                @Override
                public void postPurchaseAction() {

                }
            });
        }
    }

    private CallbackManager callbackManager;

    /**
     * Kept in a field because the success callback, which runs after the dialog closes, recycles
     * it.
     */
    private Bitmap bitmapFBShare;

    /**
     * Decodes the picture at full size. If that runs out of memory, it retries at half width and
     * half height, so a 1440x2560 file is decoded as 720x1280. A picture wider than 720 pixels is
     * then scaled to exactly 720x1280 whatever its shape: 1080x1920 keeps its proportions, while
     * 1000x1000 is stretched.
     */
    private void sharePhotoForFB(String path, String captionText) {
        Log.d("Unity CupcakeMakerSalon", " sharePhotoForFB");
        try {
            bitmapFBShare = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmapFBShare = BitmapFactory.decodeFile(path, options);
            } catch (Exception ex) {
                // Logs both messages, the first out-of-memory error and the failure of the sampled
                // retry. bitmapFBShare then stays null and the check below ends the share.
                Log.d("Unity CupcakeMakerSalon", "try-catch: " + e.getMessage() + " " + ex.getMessage());
            }
        }
        // A path that cannot be decoded leaves no bitmap to share.
        if (bitmapFBShare == null) {
            showToast("Unable to send picture, try to set proper time on device");
            return;
        }
        if (bitmapFBShare.getWidth() > 720) {
            bitmapFBShare = Bitmap.createScaledBitmap(bitmapFBShare, 720, 1280, false);
        }

        Log.d("Unity CupcakeMakerSalon", "preparing client " + captionText);

        try {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmapFBShare)
                    .setCaption(captionText)
                    .build();

            final SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            // The share dialog needs the UI thread, while the game calls this from its own thread.
            // The photo content is built beforehand so that only the dialog work is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Unity CupcakeMakerSalon", "launch FB intent");
                    ShareDialog shareDialog = new ShareDialog(OverridenActivity.this);
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.d("Unity CupcakeMakerSalon", "fb share: ok");
                            // The bitmap is recycled only after a successful share. After a cancel
                            // or an error it stays in the field until the next share replaces it.
                            bitmapFBShare.recycle();
                            Analytics.logShareEvent(OverridenActivity.this, "Facebook share success");
                        }

                        @Override
                        public void onCancel() {
                            Log.d("Unity CupcakeMakerSalon", "fb share: cancel");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("Unity CupcakeMakerSalon", "fb share: error: " + error.toString() + " " + error.getMessage());
                        }
                    });
                    // Show through the same dialog instance so the registered callback receives the result
                    shareDialog.show(content);
                }
            });
        } catch (Exception e) {
            showToast("Unable to send picture, try to set proper time on device");
        }
    }

    /**
     * Only logs an analytics event. The game calls it once its own share flow has finished.
     */
    public void shareImageComplete() {
        Analytics.logShareEvent(OverridenActivity.this, "Photo share");
    }

    /**
     * Can be called from the game thread because the toast is posted to the UI thread. The
     * application context is used, so a queued toast does not hold on to this activity.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OverridenActivity.this.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Three separate codes let onRequestPermissionsResult pick which menu action to repeat once
     * the permission has been granted.
     */
    private final int REQUEST_CODE_WRITE_GALLERY_PERMISSIONS = 123;
    private final int REQUEST_CODE_WRITE_GAME_PERMISSIONS = 124;
    private final int REQUEST_CODE_WRITE_PUBLIC_GALLERY_PERMISSIONS = 125;

    /**
     * On API 23 and above without storage permission, this only starts the request and returns.
     * The "ButtonStartClick" message is then sent from onRequestPermissionsResult if the user
     * grants it. On older versions the permission comes with installation, so the action goes
     * straight through. The analytics event is logged only on this direct path and not after a
     * grant.
     */
    public void buttonStartClickedCheckPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_GAME_PERMISSIONS);
                return;
            }
        }
        Analytics.logLauncherClick(OverridenActivity.this, "Start Click");
        UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonStartClick", "");
    }

    /**
     * Follows the same pattern as the start button, with its own request code so the gallery
     * action is the one repeated after a grant.
     */
    public void buttonGalleryClickedCheckPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_GALLERY_PERMISSIONS);
                return;
            }
        }
        Analytics.logLauncherClick(OverridenActivity.this, "Local Gallery Click");
        UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonGalleryClick", "");
    }

    /**
     * Sends no message to the game; it only records the click.
     */
    public void buttonFunnyAppsClicked() {
        Analytics.logLauncherClick(OverridenActivity.this, "Funny apps Click");
    }

    /**
     * Turns the game's button names into readable analytics labels. A name not listed here is
     * ignored without logging anything.
     */
    public void finalSceneSendAnalytics(String callName) {
        switch (callName) {
            case "BtnSaveJPG":
                Analytics.logFinalSceneClick(OverridenActivity.this, "Save to phone gallery click");
                break;
            case "BtnShare":
                Analytics.logFinalSceneClick(OverridenActivity.this, "Share click");
                break;
            case "BtnShareToPublicGallery":
                Analytics.logFinalSceneClick(OverridenActivity.this, "Share to public gallery click");
                break;
            case "BtnSaveToGallery":
                Analytics.logFinalSceneClick(OverridenActivity.this, "Save to local gallery click");
                break;
            case "BtnBackToMenu":
                Analytics.logFinalSceneClick(OverridenActivity.this, "Back to menu click");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the game's string through unchanged as the analytics value.
     */
    public void gameFlowSendAnalytics(String callName) {
        Analytics.logGameFlow(OverridenActivity.this, callName);
    }

    /**
     * Follows the same permission-then-message pattern for the public gallery button.
     */
    public void buttonPublicGalleryClickedCheckPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_PUBLIC_GALLERY_PERMISSIONS);
                return;
            }
        }
        Analytics.logLauncherClick(OverridenActivity.this, "Public Gallery Click");
        UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonPublicGalleryClick", "");
    }

    /**
     * Absolute path of the external storage root, which the game uses as the base for its own
     * files.
     */
    public String getExternalDataPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Makes sure the hidden ".public_temp" folder under "Cupcake" exists, then returns its path
     * with a trailing slash so the game can add a file name directly. With a root of /sdcard the
     * result is /sdcard/Cupcake/.public_temp/. The result of mkdirs is not checked, so the path is
     * returned even when the folder could not be created.
     */
    public String getExternalPublicGalleryPath() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cupcake/.public_temp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cupcake/.public_temp/";
    }

    /**
     * Returns the epoch milliseconds as a decimal string, so 1500000000123 becomes
     * "1500000000123".
     */
    public String getCurrentTimeMillis() {
        long millis = System.currentTimeMillis();
        return millis + "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_GALLERY_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonGalleryClick", "");
                } else {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "PermissionsNotGranted", "");
                    Toast.makeText(this, "Cannot load gallery without write permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_WRITE_GAME_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonStartClick", "");
                } else {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "PermissionsNotGranted", "");
                    Toast.makeText(this, "Cannot use application without write permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_WRITE_PUBLIC_GALLERY_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "ButtonPublicGalleryClick", "");
                } else {
                    UnityPlayer.UnitySendMessage(UNITY_MENU_MANAGER_OBJECT, "PermissionsNotGranted", "");
                    Toast.makeText(this, "Cannot use application without write permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resumes the event tracker, the ads and the public gallery after super.onResume, which
     * resumes the Unity player.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventGrabber.getInstance().resume(this);
        AppAdsManager.adsManager.onResume(this);
        PublicGallery.getInstance().onResume(this, false);
    }

    /**
     * The receiver is unregistered before iabHelper is cleared. It exists only when billing setup
     * succeeded, so it is null in every other case. After that, receivedBroadcast cannot run
     * against the cleared helper. Billing callbacks still pending find iabHelper null and return
     * early.
     */
    @Override
    public void onDestroy() {
        AppAdsManager.adsManager.onDestroy(this);
        if (iabBroadcastReceiver != null) {
            unregisterReceiver(iabBroadcastReceiver);
        }
        Log.d("Unity CupcakeMakerSalon", "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
        PublicGallery.getInstance().onPublicGalleryExit();
        super.onDestroy();
    }

    /**
     * Ads are paused before super.onPause, which pauses the Unity player.
     */
    @Override
    protected void onPause() {
        AppAdsManager.adsManager.onPause(this);
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException npe) {
            Log.e("Unity CupcakeMakerSalon", "Failed to startActivityForResult..", npe);
        }
    }

    /**
     * Exposes the Unity player field inherited from UnityPlayerActivity.
     */
    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * Must run after prefsName is set. It assigns packagePrefs, which launchPurchase later reads.
     * Either flag set to 1 makes the ads manager treat the user as premium. For example premium 0
     * with no-ads 1 still turns ads off.
     */
    private void checkPremium() {
        packagePrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        isPremium = packagePrefs.getInt("cupcake-premium", 0);
        removedAds = packagePrefs.getInt("cupcake-no-ads", 0);

        if (isPremium == 1 || removedAds == 1) {
            AppAdsManager.adsManager.savePremium(this, Boolean.TRUE);
        }

        if (isPremium == 0) {

            // Assigned only for non-premium users; for premium users the field stays null.
            onPurchaseCompletedInventoryCheck = new OnPurchaseCompleted() {
                @Override
                public void postPurchaseAction() {
                }
            };
        }
    }

    /**
     * Creates the helper with the app's public key and starts setup asynchronously. If setup fails
     * the method returns quietly: no receiver is registered and no inventory is read, but
     * iabHelper stays non-null. The null check covers an activity destroyed while setup was still
     * running.
     */
    private void setupInAppPayment() {
        Log.d("IAB", "Creating IAB helper.");
        iabHelper = new IabHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        iabHelper.enableDebugLogging(false);
        Log.d("IAB", "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("IAB", "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }
                if (iabHelper == null) return;

                // Play sends PURCHASES_UPDATED when a purchase changes outside this screen. The
                // receiver passes that to receivedBroadcast, which queries the inventory again.
                iabBroadcastReceiver = new IabBroadcastReceiver(OverridenActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(iabBroadcastReceiver, broadcastFilter);
                Log.d("IAB", "Setup successful. Querying inventory.");
                try {
                    // The true argument also asks for SKU details, which mGotInventoryListener
                    // needs in order to store prices. An operation already in progress shows an
                    // error dialog.
                    iabHelper.queryInventoryAsync(true, Arrays.asList(IAB_Items), null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Logs the error and shows it in a dialog. Because alert builds an AlertDialog on this
     * activity, it has to be called on the UI thread while the activity is still alive.
     */
    void complain(String message) {
        Log.e("Unity CupcakeMakerSalon", "Setup Payment Error: " + message);
        alert("Error: " + message);
    }

    /**
     * A dialog with one neutral OK button that only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("Unity CupcakeMakerSalon", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Reads "cupcake_inapp_key" from values already active, whether cached or default, without
     * fetching anything. Developer mode is off, so the toasts in fetchRemoteConfig never show.
     */
    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        Current_SKU = mFirebaseRemoteConfig.getString("cupcake_inapp_key");
    }

    /**
     * Must run after setupRemoteConfig, which assigns mFirebaseRemoteConfig. Premium users skip
     * the fetch and the callback is never called. For everyone else Current_SKU is read again and
     * the callback is called whether the fetch succeeded or failed. After a failure the value is
     * the previously active one.
     */
    protected void fetchRemoteConfig(final OnRemoteConfigFetch onRemoteConfigFetch) {
        if (isPremium == 0) {

            mFirebaseRemoteConfig.fetch(CacheExpire)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
                                    Toast.makeText(OverridenActivity.this, "Fetch Succeeded",
                                            Toast.LENGTH_SHORT).show();
                                // Only activated values are visible to getString, so without this
                                // call a successful fetch would not change Current_SKU.
                                mFirebaseRemoteConfig.activateFetched();
                            } else {
                                if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
                                    Toast.makeText(OverridenActivity.this, "Fetch Failed",
                                            Toast.LENGTH_SHORT).show();
                            }
                            Current_SKU = mFirebaseRemoteConfig.getString("cupcake_inapp_key");
                            if (onRemoteConfigFetch != null) {
                                onRemoteConfigFetch.remoteConfigFetched();
                            }
                        }
                    });
        }
    }

    protected void launchPurchaseFlow(String sku, final OnPurchaseCompleted onPurchaseCompleted) {

        packagePrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        isPremium = packagePrefs.getInt("cupcake-premium", 0);
        if (isPremium == 0) {
            Log.d("Unity CupcakeMakerSalon", "Starting purchase flow " + sku);
            Analytics.logIABClick(OverridenActivity.this, sku);
            if (iabHelper != null) {
                // Clears the helper's in-progress mark, so an earlier async operation that never
                // finished cannot block this purchase.
                iabHelper.flagEndAsync();
                try {
                    // RC_REQUEST is the request code IabHelper matches in handleActivityResult. A
                    // result must reach onActivityResult with this code for the listener to fire.
                    iabHelper.launchPurchaseFlow(OverridenActivity.this, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                Log.d("Unity CupcakeMakerSalon", "onIabPurchaseFinished: " + result.getMessage());
                                // The activity was destroyed while the purchase screen was open,
                                // so the result is dropped.
                                if (iabHelper == null) return;


                                if (result.isFailure()) {
                                    Log.d("Unity CupcakeMakerSalon", "Error: " + result.getMessage());
                                    UnityPlayer.UnitySendMessage(UNITY_REMOVE_ADS_OBJECT, "PurchaseFailed", "");
                                    return;
                                } else if (result.isSuccess()) {
                                    // Analytics and the "PurchaseComplete" message both need a
                                    // SKU. A SKU that is not in the switch still sends
                                    // "PurchaseComplete" but stores nothing.
                                    if (info.getSku() != null) {
                                        Analytics.logIABPurchase(OverridenActivity.this, info.getSku());
                                        switch (info.getSku()) {
                                            case "buy_premium":
                                                // The file is opened again with MODE_MULTI_PROCESS
                                                // added; it is the same prefsName file as before.
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("cupcake-premium", 1).apply();
                                                // Only the premium purchase shows a thank-you
                                                // dialog. Removing ads sets the same premium switch
                                                // in the ads manager but shows nothing.
                                                alert("Thank you for upgrading to premium!");
                                                isPremium = 1;
                                                AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.TRUE);
                                                break;

                                            case "buy_no_ads":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("cupcake-no-ads", 1).apply();

                                                removedAds = 1;

                                                AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.TRUE);
                                                break;
                                            // The stored key names do not always follow the SKU
                                            // name: buy_shape sets cups_unlocked and buy_plates
                                            // sets trays_unlocked. These same keys appear in the
                                            // inventory and consume switches, and all three
                                            // switches must agree for the game to read them.
                                            case "buy_flour":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("flours_unlocked", 1).apply();
                                                break;
                                            case "buy_cookies":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("cookies_unlocked", 1).apply();
                                                break;
                                            case "buy_shape":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("cups_unlocked", 1).apply();
                                                break;
                                            case "buy_candy":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("candies_unlocked", 1).apply();
                                                break;
                                            case "buy_fruits":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("fruits_unlocked", 1).apply();
                                                break;
                                            case "buy_topping":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("topping_unlocked", 1).apply();
                                                break;
                                            case "buy_plates":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("trays_unlocked", 1).apply();
                                                break;
                                            case "buy_creams":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("creams_unlocked", 1).apply();
                                                break;
                                            case "buy_tablecloth":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("tablecloths_unlocked", 1).apply();
                                                break;
                                            case "buy_backgrounds":
                                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                                packagePrefs.edit().putInt("backgrounds_unlocked", 1).apply();
                                                break;
                                            default:
                                                break;
                                        }
                                        UnityPlayer.UnitySendMessage(UNITY_REMOVE_ADS_OBJECT, "PurchaseComplete", info.getSku());
                                    }

                                    // Called after any successful result, even when getSku
                                    // returned null and no unlock was stored.
                                    if(onPurchaseCompleted != null){
                                        onPurchaseCompleted.postPurchaseAction();
                                    }
                                }
                            }
                        });

                } catch (Exception e) {
                    Log.e("Unity CupcakeMakerSalon", "Purchase error", e);
                    UnityPlayer.UnitySendMessage(UNITY_REMOVE_ADS_OBJECT, "PurchaseFailed", "");
                }
            } else {
                Log.d("Unity CupcakeMakerSalon", "Payments not initialised");
                UnityPlayer.UnitySendMessage(UNITY_REMOVE_ADS_OBJECT, "PurchaseFailed", "");
            }
        }
    }

    /**
     * Runs after billing setup and after every purchase-update broadcast. For each SKU in
     * IAB_Items, an owned purchase sets its flag to 1, and the localised price is stored whenever
     * the SKU has details. This listener only ever writes 1; the consume listener is the only code
     * that writes 0.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("IAB", "Query inventory finished.");
            if (iabHelper == null) return;

            if (result.isFailure()) {
                Log.d("Unity CupcakeMakerSalon", "Failed to query inventory: " + result);
                return;
            }

            Log.d("Unity CupcakeMakerSalon", "Query inventory was successful.");

            // Purchases and details are looked up separately for each key. A SKU can therefore get
            // its price stored without being owned, or be owned without having a price.
            for (String key : IAB_Items) {

                Purchase sphremiumPurchase = inventory.getPurchase(key);
                if (sphremiumPurchase != null) {
                    Log.d("Unity CupcakeMakerSalon", "Sku owned: " + sphremiumPurchase.getSku());

                    switch (key) {
                        case "buy_premium":
                            // The same writes as in a live purchase, so a purchase made on another
                            // device or before a reinstall unlocks again here.
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cupcake-premium", 1).apply();
                            isPremium = 1;
                            AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.TRUE);
                            break;
                        case "buy_no_ads":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cupcake-no-ads", 1).apply();
                            removedAds = 1;
                            AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.TRUE);
                            break;
                        case "buy_flour":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("flours_unlocked", 1).apply();
                            break;
                        case "buy_cookies":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cookies_unlocked", 1).apply();
                            break;
                        case "buy_shape":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cups_unlocked", 1).apply();
                            break;
                        case "buy_candy":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("candies_unlocked", 1).apply();
                            break;
                        case "buy_fruits":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("fruits_unlocked", 1).apply();
                            break;
                        case "buy_topping":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("topping_unlocked", 1).apply();
                            break;
                        case "buy_plates":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("trays_unlocked", 1).apply();
                            break;
                        case "buy_creams":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("creams_unlocked", 1).apply();
                            break;
                        case "buy_tablecloth":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("tablecloths_unlocked", 1).apply();
                            break;
                        case "buy_backgrounds":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("backgrounds_unlocked", 1).apply();
                            break;
                        default:
                            break;
                    }
                }

                // Details are present only when the query asked for them. The setup query did; the
                // single-argument query in receivedBroadcast goes by IabHelper's default.
                SkuDetails skuDetails = inventory.getSkuDetails(key);
                if (skuDetails != null) {
                    String price = skuDetails.getPrice();
                    Log.d("Unity CupcakeMakerSalon", " Price: " + price);

                    if (price != null) {
                        // Map the SKU to the slot of its stored price key
                        int priceSlot = -1;
                        switch (key) {
                            case "buy_premium":
                                priceSlot = 0;
                                break;
                            case "buy_no_ads":
                                priceSlot = 1;
                                break;
                            case "buy_flour":
                                priceSlot = 2;
                                break;
                            case "buy_cookies":
                                priceSlot = 3;
                                break;
                            case "buy_shape":
                                priceSlot = 4;
                                break;
                            case "buy_candy":
                                priceSlot = 5;
                                break;
                            case "buy_topping":
                                priceSlot = 6;
                                break;
                            case "buy_fruits":
                                priceSlot = 7;
                                break;
                            case "buy_plates":
                                priceSlot = 8;
                                break;
                            case "buy_creams":
                                priceSlot = 9;
                                break;
                            case "buy_tablecloth":
                                priceSlot = 10;
                                break;
                            case "buy_backgrounds":
                                priceSlot = 11;
                                break;
                            default:
                                break;
                        }

                        switch (priceSlot) {
                            case 0:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_premium", price).apply();
                                break;
                            case 1:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_no_ads", price).apply();
                                break;
                            case 2:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_flours", price).apply();
                                break;
                            case 3:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_cookies", price).apply();
                                break;
                            case 4:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_cups", price).apply();
                                break;
                            case 5:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_candies", price).apply();
                                break;
                            case 6:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_topping", price).apply();
                                break;
                            case 7:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_fruits", price).apply();
                                break;
                            case 8:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_trays", price).apply();
                                break;
                            case 9:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_creams", price).apply();
                                break;
                            case 10:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_tablecloths", price).apply();
                                break;
                            case 11:
                                packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                                packagePrefs.edit().putString("price_sku_backgrounds", price).apply();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // After a restore the premium state was just written, so the toast confirms that ads
            // are now off.
            if (isPremium == 1) {
                Toast.makeText(OverridenActivity.this, "Premium access detected, removing ads", Toast.LENGTH_SHORT).show();
            }

            // Clears the in-progress mark so that the next purchase or query is not refused.
            iabHelper.flagEndAsync();
            Log.d("IAB", "Initial inventory query finished");
        }
    };

    @Override
    public void receivedBroadcast() {
        Log.d("Unity CupcakeMakerSalon", "Received broadcast notification. Querying inventory.");

        try {
            iabHelper.flagEndAsync();
            iabHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("Unity CupcakeMakerSalon", "catch: " + e.getMessage());
            complain("Error querying inventory. Another async operation in progress.");
        }
    }


    /**
     * Set to an empty action in checkPremium when the user is not premium; otherwise it stays
     * null.
     */
    protected OnPurchaseCompleted onPurchaseCompletedInventoryCheck;

    /**
     * For each owned SKU this starts a consume and at once resets that SKU's stored flag to 0,
     * without waiting for the consume to finish. If the helper refuses the consume because another
     * operation is running, the exception is printed and the flag is still reset. A final toast
     * tells the tester to restart and clear the app data.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerConsumer = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Unity CupcakeMakerSalon", "Query inventory finished.");

            if (iabHelper == null) return;

            if (result.isFailure()) {
                Log.d("Unity CupcakeMakerSalon", "Failed to query inventory: " + result);
                return;
            }
            for (String key : IAB_Items) {

                Purchase sphremiumPurchase = inventory.getPurchase(key);
                if (sphremiumPurchase != null) {

                    try {
                        iabHelper.consumeAsync(inventory.getPurchase(key), new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                if (result.isSuccess()) {
                                    Log.d("Unity CupcakeMakerSalon", "resultSuccess key: " + key);
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    switch (key) {
                        case "buy_premium":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cupcake-premium", 0).apply();
                            isPremium = 0;
                            // Ads are switched back on for both premium and no-ads. When both were
                            // owned, the second reset repeats the FALSE.
                            AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.FALSE);
                            break;
                        case "buy_no_ads":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cupcake-no-ads", 0).apply();
                            removedAds = 0;
                            AppAdsManager.adsManager.savePremium(OverridenActivity.this, Boolean.FALSE);
                            break;
                        case "buy_flour":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("flours_unlocked", 0).apply();
                            break;
                        case "buy_cookies":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cookies_unlocked", 0).apply();
                            break;
                        case "buy_shape":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("cups_unlocked", 0).apply();
                            break;
                        case "buy_candy":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("candies_unlocked", 0).apply();
                            break;
                        case "buy_fruits":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("fruits_unlocked", 0).apply();
                            break;
                        case "buy_topping":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("topping_unlocked", 0).apply();
                            break;
                        case "buy_plates":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("trays_unlocked", 0).apply();
                            break;
                        case "buy_creams":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("creams_unlocked", 0).apply();
                            break;
                        case "buy_tablecloth":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("tablecloths_unlocked", 0).apply();
                            break;
                        case "buy_backgrounds":
                            packagePrefs = context.getSharedPreferences(prefsName, MODE_PRIVATE | MODE_MULTI_PROCESS);
                            packagePrefs.edit().putInt("backgrounds_unlocked", 0).apply();
                            break;
                        default:
                            break;
                    }
                }
            }
            Toast.makeText(OverridenActivity.this, "Restart app and clear app data", Toast.LENGTH_SHORT).show();
            Log.d("Unity CupcakeMakerSalon", "Initial inventory query finished");
        }
    };


    /**
     * Only a test device sees the confirmation. The dialog has no cancel button, so only back or
     * an outside tap closes it without resetting. Any exception, including a null iabHelper for a
     * premium user, is printed and the reset does not happen.
     */
    public void consumeAllPayments() {
        if (CMTools.isCMTestDevice(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Do you want to reset all payments");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        iabHelper.queryInventoryAsync(mGotInventoryListenerForTesters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Gathers every owned SKU into one list and consumes it in a single batch. The stored unlock
     * flags and the isPremium and removedAds fields are left unchanged, so the app still treats
     * the items as owned until its data is cleared.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerForTesters = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Unity CupcakeMakerSalon", "Query test inventory finished.");

            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d("Unity CupcakeMakerSalon", "Query inventory was successful.");
            List<Purchase> purchases = new ArrayList<>();
            for (String currentSKU : IAB_Items) {

                if(inventory.getPurchase(currentSKU) != null){
                    purchases.add(inventory.getPurchase(currentSKU));
                }

            }
            try {
                iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, final List<IabResult> results) {
                        // The toast appears once the batch finishes, and each consume result is
                        // logged so a tester can see which SKUs were reset.
                        Toast.makeText(OverridenActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
                        for (IabResult s : results) {
                            Log.d("Unity CupcakeMakerSalon", "result: " + s);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d("Unity CupcakeMakerSalon", "exception: " + e.toString());
                e.printStackTrace();
            }

            Log.d("Unity CupcakeMakerSalon", "Initial inventory query finished");
        }
    };


    // PUBLIC GALLERY SECTION

    private void initPB(){
        // The local directory "Cupcake" is the folder used by getExternalPublicGalleryPath. The
        // temp directory is capped at 10 MB and pages hold at most 200 records. The preferences
        // key is the one passed later to PublicGalleryTools.getUserName, so the stored user name
        // is read from that same file.
        PublicGallery.getInstance().init(this, new PublicGallery.PublicGalleryBuilder()
                .setAwsBucketName("jalbeza")
                .setFireBaseDirectory("cupcake_public")
                .setFireBasePaintingsDirectory("paintings")
                .setFireBaseUsersDirectory("users")
                .setLocalDirectory("Cupcake")
                .setLocalTempDirectorySizeMB(10)
                .setPageRecordsLimit(200)
                .setPreferencesGlobalKey(Preferences.Keys.Prefs)
                .setPersistenceEnabled(true)
        );
    }

    /**
     * Needs Play services, a network connection and a current enough app version, checked in that
     * order. With a stored user name it logs the event and opens PublicGalleryActivity. Without
     * one it opens the name dialog with null paths, and after a name is accepted that dialog calls
     * this method again.
     */
    private void launchPublicGallery() {
    if (Tools.checkGooglePlayServices(this)) {
        if (Tools.isNetAvailable(this)) {
            if (Tools.checkGooglePlayServices(this)) {
                if (PublicGallery.getInstance().isAppVersionUpToDate(10452)) {
                    String userName = PublicGalleryTools.getUserName(this, Preferences.Keys.Prefs);
                    if (userName != null) {
                        Bundle params = new Bundle();
                        params.putString("content_type", "button_public_gallery");
                        FirebaseAnalytics.getInstance(this).logEvent("select_content", params);

                        Intent galleryIntent = new Intent(this, PublicGalleryActivity.class);
                        startActivity(galleryIntent);
                    } else {
                        showUserNameDialog(null, null);
                    }
                } else {
                    Bundle params = new Bundle();
                    params.putString("content_type", "app_update_info");
                    FirebaseAnalytics.getInstance(this).logEvent("select_content", params);
                    showUpdateDialog();
                }
            } else {
                Toast.makeText(this, "Update Google Play Services", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * Reuses the info dialog layout. Its single button closes the dialog and opens this package's
 * store listing. If no activity can handle that link, the exception is logged and nothing else
 * happens.
 */
private void showUpdateDialog() {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OverridenActivity.this, R.style.FullHeightDialog);
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    LinearLayout mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.info_dialog, (ViewGroup) findViewById(R.id.info_dialog_root));
    Button infoDialogOk = (Button) mainLayout.findViewById(R.id.infoDialogYes);
    TextView title = (TextView) mainLayout.findViewById(R.id.info_dialog_title);
    TextView text = (TextView) mainLayout.findViewById(R.id.info_dialog_message);
    title.setText("Download latest version");
    text.setText("In orderd to use Public Gallery, you need to download " + getResources().getString(R.string.app_name) + " latest version.");
    final android.support.v7.app.AlertDialog alertDialog = builder.create();
    alertDialog.setView(mainLayout);
    infoDialogOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception e) {
                Log.d("Unity CupcakeMakerSalon", e.toString());
            }
        }
    });
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.show();
}

/**
 * Called by the game with the saved picture and thumbnail paths. Everything runs on the UI thread
 * because it builds dialogs. Without a stored user name the name dialog gets both paths, so the
 * upload continues once a name is registered.
 */
public void shareToPublicGallery(final String picturePath, final String thumbPath) {
    runOnUiThread(new Runnable() {
        public void run() {
            if (Tools.checkGooglePlayServices(OverridenActivity.this)) {
                if (Tools.isNetAvailable(OverridenActivity.this)) {
                    if (PublicGalleryTools.getUserName(OverridenActivity.this, Preferences.Keys.Prefs) != null) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.FullHeightDialog);
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        LinearLayout mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_share_public, (ViewGroup) findViewById(R.id.share_dialog_root));

                        final EditText name = (EditText) mainLayout.findViewById(R.id.projectName);
                        Button sendYes = (Button) mainLayout.findViewById(R.id.publicGalleryButtonSend);
                        Button sendNo = (Button) mainLayout.findViewById(R.id.publicGalleryButtonCancel);

                        final android.support.v7.app.AlertDialog alertDialog = builder.create();

                        sendNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        sendYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String dataName = name.getText().toString();
                                // The project name must be 3 to 12 characters: "ab" and a
                                // 13-character name are rejected, and "abc" is accepted. A
                                // rejected name leaves the dialog open so it can be edited.
                                if (Tools.notEmpty(dataName) && dataName.length() > 2 && dataName.length() < 13) {
                                    alertDialog.dismiss();
                                    Log.d("Unity CupcakeMakerSalon", "PublicGalleryData: " + picturePath + " " + thumbPath + " " + PublicGalleryTools.getUserName(OverridenActivity.this, Preferences.Keys.Prefs) + " " + dataName + " " + Preferences.getString(OverridenActivity.this, "prefs-user-uuid", null));
                                    PublicGalleryData publicGalleryData = new PublicGalleryData();
                                    publicGalleryData.setTemplateFilePath(picturePath);
                                    publicGalleryData.setThumbFilePath(thumbPath);
                                    // There is no JSON file for the upload, only the picture and
                                    // its thumbnail. The author id comes from "prefs-user-uuid",
                                    // which is null when that key was never stored.
                                    publicGalleryData.setJsonFilePath(null);
                                    publicGalleryData.setAuthorName(PublicGalleryTools.getUserName(OverridenActivity.this, Preferences.Keys.Prefs));
                                    publicGalleryData.setProjectName(dataName);
                                    publicGalleryData.setAuthorUid(Preferences.getString(OverridenActivity.this, "prefs-user-uuid", null));
                                    PublicGallery.getInstance().sendDataToServer(publicGalleryData);
                                    Analytics.logShareEvent(OverridenActivity.this, "Public gallery share");
                                    // The confirmation dialog appears as soon as sendDataToServer
                                    // returns; this code does not wait for the upload result.
                                    progressBar.dismiss();
                                    showAfterPublicInfoDialog();
                                } else {
                                    showToast("Project name between 3 and 12 characters");
                                }
                            }
                        });

                        alertDialog.setView(mainLayout);
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.show();
                    } else {
                        showUserNameDialog(picturePath, thumbPath);
                    }
                } else {
                    showToast("No internet connection");
                }
            }
        }
    });
}

/**
 * Reuses the info dialog layout but sets only the message, so the title keeps whatever text the
 * layout supplies. It posts itself to the UI thread so it can be called from anywhere.
 */
private void showAfterPublicInfoDialog() {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OverridenActivity.this, R.style.FullHeightDialog);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.info_dialog, (ViewGroup) findViewById(R.id.info_dialog_root));
            Button infoDialogOk = (Button) mainLayout.findViewById(R.id.infoDialogYes);
            TextView title = (TextView) mainLayout.findViewById(R.id.info_dialog_title);
            TextView text = (TextView) mainLayout.findViewById(R.id.info_dialog_message);
            text.setText("Your painting is waiting for acceptance. Check status in Public Gallery");
            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.setView(mainLayout);
            infoDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
            Toast.makeText(OverridenActivity.this, "Picture sent", Toast.LENGTH_SHORT).show();
        }
    });
}


/**
 * The picture and thumbnail paths are either both set, to continue a pending upload, or both null,
 * to open the gallery after registration. The rules checkbox starts from the stored "prefs-rules"
 * value, so a user who accepted the rules before sees it already ticked.
 */
private void showUserNameDialog(final String picturePath, final String thumbnailPath) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OverridenActivity.this, R.style.FullHeightDialog);
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    LinearLayout mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_user_name, (ViewGroup) findViewById(R.id.dialog_user_name));
    final EditText userNameEditText = (EditText) mainLayout.findViewById(R.id.userName);
    Button sendYes = (Button) mainLayout.findViewById(R.id.userNameCreate);
    Button sendNo = (Button) mainLayout.findViewById(R.id.userNameCancel);
    final CheckBox rulesCheckbox = (CheckBox) mainLayout.findViewById(R.id.publicGalleryRulesCheckbox);
    TextView rulesLink = (TextView) mainLayout.findViewById(R.id.publicGalleryDialogRulesLayoutText);
    rulesCheckbox.setChecked(Preferences.getBoolean(OverridenActivity.this, "prefs-rules", false));
    // Underlining is the only visual cue that the rules text can be tapped to open the rules
    // dialog.
    rulesLink.setPaintFlags(rulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    final android.support.v7.app.AlertDialog alertDialog = builder.create();
    alertDialog.setView(mainLayout);
    rulesLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRulesDialog();
        }
    });
    sendNo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    });
    sendYes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (rulesCheckbox.isChecked()) {
                // Acceptance is saved before the name is validated, so it is kept even when the
                // name is then rejected.
                Preferences.putBoolean(OverridenActivity.this, "prefs-rules", true);
                final String userName = userNameEditText.getText().toString();

                // The name must be 3 to 10 characters and pass Tools.validateUserName. For example
                // "ab" fails the length check, "abc" passes it, and an 11-character name fails it.
                if (Tools.notEmpty(userName) && userName.length() > 2 && userName.length() < 11 && Tools.validateUserName(userName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Checking user name..");
                            progressBar.show();
                        }
                    });
                    // The name and the user's Firebase UID are checked on the server. The answer
                    // arrives in onUserDataChanged, and only that method of the callback acts.
                    PublicGallery.getInstance().checkUserNameAvailability(
                            userName,
                            PublicGalleryTools.getFirebaseUserUID(OverridenActivity.this, Preferences.Keys.Prefs),
                            new PublicGalleryCallback() {
                                @Override
                                public void onUserDataChanged(FirebaseUserData firebaseUserData) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.dismiss();
                                        }
                                    });
                                    // Non-null user data means the name was taken for this user.
                                    // It is stored under "prefs-user-name" and the action that
                                    // triggered registration is carried out. Null means the name
                                    // belongs to someone else, and the dialog stays open for
                                    // another try.
                                    if (firebaseUserData != null) {
                                        Preferences.putString(OverridenActivity.this, "prefs-user-name", firebaseUserData.getUserName());
                                        alertDialog.dismiss();
                                        if (picturePath != null && thumbnailPath != null) {
                                            shareToPublicGallery(picturePath, thumbnailPath);
                                        } else {
                                            launchPublicGallery();
                                        }
                                    } else {
                                        Toast.makeText(OverridenActivity.this, "User name is not available, try different name", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> firebasePaintingDataList) {

                                }

                                @Override
                                public void onPaintingsDataChanged(FirebasePaintingData firebasePaintingData) {

                                }
                            });
                } else {
                    Toast.makeText(OverridenActivity.this, "User name between 3 and 10 characters. Letters and digits only, no spaces", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(OverridenActivity.this, "You need to accept Terms and Conditions", Toast.LENGTH_SHORT).show();
            }
        }
    });
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.show();
}

/**
 * Shows the rules layout in a dialog whose single button only closes it. The checkbox in the name
 * dialog is not changed by viewing the rules.
 */
private void showRulesDialog() {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OverridenActivity.this, R.style.FullHeightDialog);
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    RelativeLayout mainLayout = (RelativeLayout) layoutInflater.inflate(R.layout.gallery_rules_dialog, (ViewGroup) findViewById(R.id.gallery_rules_root));
    Button infoDialogOk = (Button) mainLayout.findViewById(R.id.userRulesYes);
    final android.support.v7.app.AlertDialog alertDialog = builder.create();
    alertDialog.setView(mainLayout);
    infoDialogOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    });
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.show();
}
}
