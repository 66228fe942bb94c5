/*
 * Static helpers that send each event to two places: Answers and Firebase Analytics. Each method
 * builds an Answers event (ContentViewEvent, ShareEvent or CustomEvent), puts the caller's tag
 * into a Bundle under a Firebase parameter and logs a standard Firebase event. The methods differ
 * only in the Answers event type and fixed names, the Firebase parameter and the Firebase event.
 * The string constants are tag values that callers pass in, for example ShareFBPublicGallery from
 * the public gallery preview. No state is kept here; both library instances are fetched on every
 * call.
 */
package com.jalbeza.app.cupcake_maker_salon.tool;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * These three tags are static but not final, so code can reassign them at runtime, unlike the
     * constants below.
     */
    public static String Purchase_Click_Launcher = "Purchase_click_launcher";
    public static String Purchase_Click_Game = "Purchase_click_game";
    public static String Purchase_Completed = "Purchase_completed";
    //custom analytics tags
    public static final String StartClick = "Start Click";
    public static final String AdrewardComplete = "Adreward video complete";
    public static final String FunnyAppsClick = "Funny apps Click";
    public static final String ShareByFB = "Facebook share success";
    /**
     * Unlike the tags around it, this is a full sentence ending in a space rather than an event
     * name.
     */
    public static final String ShareText = "Great app, I highly recommend you. ";
    public static final String ShareLink = "https://share.example/app";
    public static final String LauncherShare = "Launcher share";
    public static final String LocalGalleryClick = "Local Gallery Click";
    public static final String PublicGalleryClick = "Public Gallery Click";


    public static final String FinalSceneSaveToGalleryClick = "Save to local gallery click";
    public static final String FinalSceneSaveToPhoneGalleryClick = "Save to phone gallery click";
    public static final String FinalSceneShareToPublicGalleryClick = "Share to public gallery click";
    public static final String FinalSceneShareClick = "Share click";
    public static final String FinalSceneBackToMenuClick = "Back to menu click";

    public static final String WallpaperShare = "Wallpaper share";
    public static final String AppShare = "App share";
    public static final String SharePhoto = "Photo share";
    public static final String ShareToPublicGallery = "Public gallery share";
    public static final String ShareFBPublicGallery = "Facebook share public gallery";



    /**
     * Sends an Answers content view with the fixed type "Application content category" and the tag
     * as its name, plus a Firebase select_content event with the tag as content_type. For example,
     * StartClick sends both with "Start Click".
     */
    public static void logEvent(Context context, String tag) {

        ContentViewEvent cwe = new ContentViewEvent()
                .putContentType("Application content category")
                .putContentName(tag);
        Answers.getInstance().logContentView(cwe);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        // getInstance is called each time instead of being cached, so the caller's Context only
        // has to be valid at the moment of the call.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The method string becomes the Answers share method and the Firebase content_type of a share
     * event; the public gallery preview passes ShareFBPublicGallery.
     */
    public static void logShareEvent(Context context, String method) {
        ShareEvent e = new ShareEvent()
                .putMethod(method);

        Answers.getInstance().logShare(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, method);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

    }

    /**
     * Same as logEvent except that the Answers content type is "Download content category"; the
     * builder is filled by separate statements instead of chaining.
     */
    public static void logContentSelectEvent(Context context, String tag) {
        ContentViewEvent e = new ContentViewEvent();
        e.putContentType("Download content category");
        e.putContentName(tag);

        Answers.getInstance().logContentView(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Here the tag is the Answers content type, and no content name is set.
     */
    public static void logDownloadContentEvent(Context context, String tag) {
        ContentViewEvent e = new ContentViewEvent()
                .putContentType(tag);
        Answers.getInstance().logContentView(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Unlike the other helpers, this puts the tag under Firebase item_id and logs present_offer.
     */
    public static void logInAppEvent(Context context, String tag) {

        ContentViewEvent e = new ContentViewEvent()
                .putContentType(tag);
        Answers.getInstance().logContentView(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PRESENT_OFFER, bundle);

    }

    /**
     * The Answers event has a fixed name and no attributes, so the tag reaches only Firebase.
     */
    public static void logAdrewards(Context context, String tag) {

        CustomEvent e = new CustomEvent("Adrewards Complete");
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Answers gets a "Game flow" custom event with the tag under the "scene launch" attribute;
     * Firebase gets select_content.
     */
    public static void logGameFlow(Context context,String tag) {

        CustomEvent e = new CustomEvent("Game flow")
                .putCustomAttribute("scene launch",tag);
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same pattern as logGameFlow, with the event "Launcher clicks" and the attribute "click".
     */
    public static void logLauncherClick(Context context,String tag) {

        CustomEvent e = new CustomEvent("Launcher clicks")
                .putCustomAttribute("click",tag);
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Same pattern, with the event "Final scene clicks"; the tag usually comes from the FinalScene
     * constants above.
     */
    public static void logFinalSceneClick(Context context,String tag) {
        CustomEvent e = new CustomEvent("Final scene clicks")
                .putCustomAttribute("click",tag);
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tag);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The Firebase side is logged as add_payment_info, not select_content.
     */
    public static void logIABClick(Context context,String click) {
        CustomEvent e = new CustomEvent("IAB clicks")
                .putCustomAttribute("click",click);
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, click);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }

    /**
     * The Firebase side is logged as ecommerce_purchase with the purchase tag as content_type.
     */
    public static void logIABPurchase(Context context,String buy) {
        CustomEvent e = new CustomEvent("IAB buys")
                .putCustomAttribute("buy",buy);
        Answers.getInstance().logCustom(e);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, buy);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }
}
