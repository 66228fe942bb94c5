/*
 * Calls the OverridenActivity methods the Unity side uses for the menu and final scene. Their
 * effects are checked through Robolectric shadows and the base class's records of toasts, started
 * intents, Unity messages, and Answers and Firebase logs. Each test starts the app afresh. The
 * permission test denies storage before startApp, so the app sees the denial from the start.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallpaper, Facebook photo share, menu buttons, analytics, paths and time for Unity. */
public class MenuTest extends AppTestBase {

    @Test
    public void setWallpaperMakesTheImageTheWallpaper() throws Exception {
        final OverridenActivity activity = startApp();
        final String path = picture("cake.png", 40, 60).getPath();

        // The game calls from its own player thread.
        final Throwable[] failure = new Throwable[1];
        Thread player = new Thread(new Runnable() {
            public void run() {
                try {
                    activity.setWallpaper(path);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        player.start();
        player.join();
        // After join, idle runs the work the call posted to the main looper, such as the toast.
        idle();

        assertNull(failure[0]);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A width of 40 matches the 40 by 60 picture, showing the wallpaper came from path.
        assertEquals(40, wallpaper.getWidth());
        assertEquals("Wallpaper changed!", latestToast());
        assertEquals(path, Preferences.getString(app, "WallpaperKey", null));
    }

    @Test
    public void sharePhotoForFBLaunchesTheShareDialogAndTheShareIsLogged() throws Exception {
        OverridenActivity activity = startApp();
        // sharePhotoForFB is private, so it is reached by reflection.
        Method share = OverridenActivity.class.getDeclaredMethod("sharePhotoForFB", String.class, String.class);
        share.setAccessible(true);

        share.invoke(activity, picture("cake.png", 1080, 1920).getPath(), "My cupcake");
        idle();
        activity.shareImageComplete();

        // The FacebookActivity intent is read only after idle has run the posted work and
        // shareImageComplete has been called.
        Intent started = nextStarted(activity);
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        assertTrue(logs("Answers").contains("share {method=Photo share}"));
    }

    @Test
    public void aPictureThatCannotBeDecodedIsNotShared() throws Exception {
        OverridenActivity activity = startApp();
        // With invalid image data not allowed, the shadow BitmapFactory yields no bitmap for the
        // missing file, so there is nothing to share.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        invoke(activity, "sharePhotoForFB", new File(app.getCacheDir(), "missing.png").getPath(), "My cupcake");

        assertNull(nextStarted(activity));
        assertEquals("Unable to send picture, try to set proper time on device", latestToast());
    }

    @Test
    public void menuButtonsGoOnWhenStorageMayBeWritten() {
        OverridenActivity activity = startApp();

        // Storage permission is not denied here, so each button sends its Unity message with no
        // request.
        activity.buttonStartClickedCheckPermissions();
        activity.buttonGalleryClickedCheckPermissions();
        activity.buttonPublicGalleryClickedCheckPermissions();

        assertTrue(unityMessages().contains("MenuManager.ButtonStartClick()"));
        assertTrue(unityMessages().contains("MenuManager.ButtonGalleryClick()"));
        assertTrue(unityMessages().contains("MenuManager.ButtonPublicGalleryClick()"));
        assertTrue(logs("Answers").contains("custom {event=Launcher clicks, click=Start Click}"));
    }

    @Test
    public void menuButtonsAskForStorageAndGoOnOnlyWhenGranted() {
        // Denied before startApp, so the gallery button finds no write permission and asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OverridenActivity activity = startApp();

        activity.buttonGalleryClickedCheckPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(unityMessages().contains("MenuManager.ButtonGalleryClick()"));

        // The grant result decides: PERMISSION_GRANTED lets the pending gallery click go on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(unityMessages().contains("MenuManager.ButtonGalleryClick()"));

        activity.buttonStartClickedCheckPermissions();
        request = shadowOf(activity).getLastRequestedPermission();
        // A denial sends PermissionsNotGranted and a toast, and the start click is dropped.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(unityMessages().contains("MenuManager.PermissionsNotGranted()"));
        assertFalse(unityMessages().contains("MenuManager.ButtonStartClick()"));
        assertEquals("Cannot use application without write permission.", latestToast());
    }

    @Test
    public void analyticsFromUnityReachAnswersAndFirebase() {
        OverridenActivity activity = startApp();

        activity.buttonFunnyAppsClicked();
        activity.finalSceneSendAnalytics("BtnShare");
        // Four calls give three Firebase events, so one of them logs nothing there; BtnShare maps
        // to Share click.
        activity.finalSceneSendAnalytics("BtnUnknown");
        activity.gameFlowSendAnalytics("Decorating");

        assertTrue(logs("Answers").contains("custom {event=Launcher clicks, click=Funny apps Click}"));
        assertTrue(logs("Answers").contains("custom {event=Final scene clicks, click=Share click}"));
        assertTrue(logs("Answers").contains("custom {event=Game flow, scene launch=Decorating}"));
        assertTrue(logs("FirebaseAnalytics").contains("select_content content_type=Share click"));
        assertEquals(3, logs("FirebaseAnalytics").size());
    }

    @Test
    public void pathsAndTimeForUnity() {
        OverridenActivity activity = startApp();
        long before = System.currentTimeMillis();

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, activity.getExternalDataPath());
        // The public gallery path ends in a slash, and the directory exists once the path has been
        // asked for.
        assertEquals(root + "/Cupcake/.public_temp/", activity.getExternalPublicGalleryPath());
        assertTrue(new File(activity.getExternalPublicGalleryPath()).isDirectory());
        // The time comes as a decimal string and must fall between before and the current time.
        long millis = Long.parseLong(activity.getCurrentTimeMillis());
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertNotNull(activity.getUnityPlayer());
    }
}
