/*
 * Tests the public gallery as seen from the game. They cover choosing a user name, sharing a
 * painting for moderation, the conditions under which the gallery opens, and setting the gallery
 * up from Unity on another table and folder. Each test starts the app on an empty local gallery
 * server, writes or reads server data through put and get, and drives dialogs by typing and
 * clicking. Server answers arrive on other threads, so results that depend on them are awaited
 * with waitFor instead of a single idle().
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.tellato.unity.AppAdsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery user name, sharing a painting, opening the gallery, setting it up. */
public class GalleryAccessTest extends AppTestBase {

    /**
     * The started intent's component class is compared to this name to tell that the gallery was
     * opened.
     */
    private static final String GALLERY = PublicGalleryActivity.class.getName();

    private String startedClass(OverridenActivity activity) {
        // This consumes the next started intent. It returns null when nothing was started, and it
        // expects an explicit intent with a component.
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier matching toast followed by
                // another one does not count.
                return text.equals(latestToast());
            }
        });
    }

    private void submitName(View dialog, String name) {
        type(dialog, R.id.userName, name);
        click(dialog, R.id.userNameCreate);
    }

    @Test
    public void aUserNameMustFollowTheRulesAndBeFree() throws Exception {
        // A user named Taken is stored before start, so the app's availability check finds the
        // name already in use.
        put("cupcake_public/users/someone.json", "{\"userName\":\"Taken\",\"userUID\":\"someone\"}");
        final OverridenActivity activity = startApp();
        // No user name is saved yet, so launching the gallery shows the name dialog instead of
        // starting the gallery.
        invoke(activity, "launchPublicGallery");
        View dialog = dialogView();

        // The terms checkbox is not ticked yet, so even a valid name is refused with the terms
        // toast.
        submitName(dialog, "Baker");
        assertEquals("You need to accept Terms and Conditions", latestToast());
        // The rules text opens a second dialog. Its yes button closes it, and the name dialog kept
        // in dialog stays usable.
        click(dialog, R.id.publicGalleryDialogRulesLayoutText);
        click(dialogView(), R.id.userRulesYes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(dialog, R.id.publicGalleryRulesCheckbox);
        // Each input breaks one rule. "ab" has 2 characters and "abcdefghijk" has 11, outside the
        // 3 to 10 range, and "ab#cd" contains a character that is neither a letter nor a digit.
        for (String wrong : new String[]{"ab", "abcdefghijk", "ab#cd"}) {
            submitName(dialog, wrong);
            assertEquals("User name between 3 and 10 characters. Letters and digits only, no spaces", latestToast());
        }
        // The clash is only known after the server answers, so the toast is awaited, and no name
        // may have been saved.
        submitName(dialog, "Taken");
        waitForToast("User name is not available, try different name");
        assertNull(Preferences.getString(activity, "prefs-user-name", null));

        // A free name is saved to preferences once the server confirms it. The user is stored
        // under the device's uuid, and the gallery is then started.
        submitName(dialog, "Baker");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Baker".equals(Preferences.getString(activity, "prefs-user-name", null));
            }
        });
        String uid = Preferences.getString(activity, "prefs-user-uuid", null);
        assertTrue(get("cupcake_public/users/" + uid + ".json").contains("\"userName\":\"Baker\""));
        assertEquals(GALLERY, startedClass(activity));
    }

    @Test
    public void aPaintingIsSharedToTheGalleryToWaitForAcceptance() throws Exception {
        OverridenActivity activity = startApp();
        // A saved name lets the share go straight to the project dialog. The saved name is what
        // appears as projectAuthor on the server.
        Preferences.putString(activity, "prefs-user-name", "Baker");
        File picture = picture("picture.png", 20, 20);
        File thumb = picture("thumb.png", 10, 10);

        activity.shareToPublicGallery(picture.getPath(), thumb.getPath());
        idle();
        // "ab" has 2 characters, below the 3-character minimum for a project name.
        type(dialogView(), R.id.projectName, "ab");
        click(dialogView(), R.id.publicGalleryButtonSend);
        assertEquals("Project name between 3 and 12 characters", latestToast());
        type(dialogView(), R.id.projectName, "Rainbow");
        click(dialogView(), R.id.publicGalleryButtonSend);

        assertEquals("Picture sent", latestToast());
        assertTrue(Device.texts(dialogView()).contains("Your painting is waiting for acceptance. Check status in Public Gallery"));
        // The server answers with the text null while no painting is stored, so the wait ends once
        // the upload has written one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !"null".equals(get("cupcake_public/paintings.json"));
            }
        });
        // The server was cleared before the test, so the first entry is the single painting just
        // shared.
        Map.Entry<String, com.google.gson.JsonElement> entry =
                JsonParser.parseString(get("cupcake_public/paintings.json")).getAsJsonObject().entrySet().iterator().next();
        JsonObject painting = entry.getValue().getAsJsonObject();
        assertEquals("Rainbow", painting.get("projectName").getAsString());
        assertEquals("Baker", painting.get("projectAuthor").getAsString());
        assertEquals(Preferences.getString(activity, "prefs-user-uuid", null), painting.get("projectAuthorUID").getAsString());
        // Status 1 marks a painting waiting for acceptance. The uploaded template and thumbnail
        // must match the local files byte for byte.
        assertEquals(1, painting.get("projectStatusId").getAsInt());
        assertEquals(0, painting.get("likesCount").getAsInt());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(painting.get("templateUrl").getAsString()));
        assertArrayEquals(Files.readAllBytes(thumb.toPath()), download(painting.get("thumbnailUrl").getAsString()));
    }

    @Test
    public void theGalleryOpensOnlyWithPlayServicesNetworkAndAnUpToDateApp() throws Exception {
        final OverridenActivity activity = startApp();
        Preferences.putString(activity, "prefs-user-name", "Baker");

        // With Play services, a network and no minimum version set, the gallery starts and the
        // button press is logged to analytics.
        invoke(activity, "launchPublicGallery");
        assertEquals(GALLERY, startedClass(activity));
        assertTrue(logs("FirebaseAnalytics").contains("select_content content_type=button_public_gallery"));

        // The minimum version is raised to 10453, and onResume is called so the app reads it
        // again. The wait ends once version 10452 is reported as out of date, since 10452 is below
        // 10453.
        put("cupcake_public/minAppVersion.json", "{\"value\":10453}");
        activity.onResume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PublicGallery.getInstance().isAppVersionUpToDate(10452);
            }
        });
        invoke(activity, "launchPublicGallery");
        assertTrue(Device.texts(dialogView()).contains("Download latest version"));

        // With the network down, a toast must appear, and no dialog is checked for.
        networkDown();
        invoke(activity, "launchPublicGallery");
        assertEquals("No internet connection", latestToast());

        // Without the Play services package, the gallery shows a dialog. The final null shows that
        // none of the three refused launches started the gallery; the successful start was already
        // consumed earlier.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        invoke(activity, "launchPublicGallery");
        assertTrue(Device.texts(dialogView()).contains("Get Google Play services"));
        assertNull(startedClass(activity));
    }

    @Test
    public void unitySetsUpTheGalleryOnItsOwnTableAndRegistersTheName() throws Exception {
        OverridenActivity activity = startApp();
        // Unity chooses the table and the folder. The folder's .public_temp directory must be
        // created under external storage.
        AppAdsManager.initPublicGallery(activity, "other_table", "OtherFolder");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "OtherFolder/.public_temp").isDirectory());
        // An accepted painting (status 2) exists only under other_table, so receiving it proves
        // the gallery reads from that table.
        put("other_table/paintings/p1.json", "{\"dataKey\":\"p1\",\"projectName\":\"Elsewhere\",\"projectStatusId\":2,\"date\":1}");
        final ArrayList<FirebasePaintingData> found = new ArrayList<>();
        PublicGallery.getInstance().initNewPaintingsData(new PublicGalleryCallback() {
            public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> list) {
                found.addAll(list);
            }

            public void onUserDataChanged(FirebaseUserData data) {
            }

            public void onPaintingsDataChanged(FirebasePaintingData data) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.size() == 1;
            }
        });
        assertEquals("Elsewhere", found.get(0).getProjectName());

        AppAdsManager.showRulesDialog(activity);
        click(dialogView(), R.id.userRulesYes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The rules were already accepted through the rules dialog, but the name dialog's checkbox
        // is still ticked before submitting. The wait reads the saved name through
        // PublicGalleryTools with the key prefs-public-key.
        AppAdsManager.launchPublicGallery(activity);
        View dialog = dialogView();
        click(dialog, R.id.publicGalleryRulesCheckbox);
        submitName(dialog, "Maker");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Maker".equals(PublicGalleryTools.getUserName(app, "prefs-public-key"));
            }
        });
        assertEquals(GALLERY, startedClass(activity));
    }
}
