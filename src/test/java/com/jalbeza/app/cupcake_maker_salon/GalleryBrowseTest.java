/*
 * Seeds five public paintings, a to e, which differ in status, date, likes, author and who liked
 * them. It then drives the public gallery and preview activities under Robolectric to check tab
 * contents and order, opening and liking a painting, an author's gallery, Facebook share content,
 * scroll position, recycled rows, failed template downloads and trimming of the temp folder.
 * Gallery data arrives asynchronously, so the helpers below first poll with waitFor until the
 * adapter or a started intent shows the expected state, and only then read it. Tests reach the
 * gallery's private pages by reflection.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.jalbeza.app.cupcake_maker_salon.views.PublicGalleryListAdapter;
import com.tellato.unity.AppAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the gallery, opening, liking and sharing a painting, an author's gallery. */
public class GalleryBrowseTest extends AppTestBase {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private OverridenActivity game;
    private String me;
    private long now;

    @Before
    public void paintingsOnTheServer() throws Exception {
        game = startApp();
        Preferences.putString(game, "prefs-user-name", "Baker");
        // me is read after startApp and used as Baker's uid below, so the My tab and the like
        // written under likes/<me> refer to the same user.
        me = Preferences.getString(game, "prefs-user-uuid", null);
        now = System.currentTimeMillis();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG bytes become a String through ISO-8859-1, which maps each byte to one char and
        // back, so put can carry the binary image unchanged; painting a's templateUrl points at
        // this path.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        put("jalbeza/Cupcake/a_template.png", new String(png.toByteArray(), "ISO-8859-1"));
        // Only status 2 paintings reach the public tabs. b, c and d carry Baker's uid, so they
        // fill the My tab, with c at status 1 and d at status 0. b is liked by u1, which puts it
        // on u1's second author tab.
        painting("a", 2, now - DAY, 5, "Ann", "u1", "");
        painting("b", 2, now - 2 * HOUR, 1, "Baker", me, "\"u1\":true");
        painting("c", 1, now, 0, "Baker", me, "");
        painting("d", 0, now - 3 * DAY, 0, "Baker", me, "");
        painting("e", 2, now - 40 * DAY, 50, "Ann", "u1", "");
    }

    /**
     * Builds each painting's JSON by hand. likedBy is pasted raw inside the likes object, so it
     * must be empty or valid members. Only key a gets a templateUrl, which makes it the one
     * painting whose template can be downloaded.
     */
    private void painting(String key, int status, long date, int likes, String author, String uid, String likedBy) throws Exception {
        put("cupcake_public/paintings/" + key + ".json", "{\"dataKey\":\"" + key + "\",\"projectName\":\"Cake " + key
                + "\",\"projectAuthor\":\"" + author + "\",\"projectAuthorUID\":\"" + uid + "\",\"projectStatusId\":" + status
                + ",\"date\":" + date + ",\"likesCount\":" + likes + ",\"downloadsCount\":3,\"likes\":{" + likedBy + "}"
                + (key.equals("a") ? ",\"templateUrl\":\"" + app.getString(R.string.public_gallery_server_url)
                + "jalbeza/Cupcake/a_template.png\"" : "") + "}");
    }

    /**
     * Reads the gallery's private pages Vector by reflection; index is the tab, and each page is a
     * ListView with its own adapter.
     */
    private static ListView page(PublicGalleryActivity gallery, int index) throws Exception {
        Field pages = PublicGalleryActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return (ListView) ((Vector<?>) pages.get(gallery)).get(index);
    }

    /**
     * Clicks the tab's view in the horizontal tab bar and idles, so the page switch and its load
     * run before the caller reads the page.
     */
    private static void selectTab(PublicGalleryActivity gallery, int index) {
        ((ViewGroup) gallery.findViewById(R.id.ntb_horizontal)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Waits until the adapter holds exactly expected items, since paintings load asynchronously,
     * then returns their project names in adapter order.
     */
    private static List<String> names(final ListView list, final int expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == expected;
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            names.add(((PublicGalleryListAdapter) list.getAdapter()).getItem(i).getProjectName());
        }
        return names;
    }

    /**
     * Builds a fresh row with no convertView, so no recycled view's state leaks into what a test
     * reads.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource id the star's drawable was created from, so tests can compare it with
     * rating_star_empty or rating_star_full.
     */
    private static int starOf(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a row on tab 0 and polls for the next started intent, since the preview starts only
     * after the painting's template fetch; the intent is returned for building the preview.
     */
    private Intent openRow(final PublicGalleryActivity gallery, int position) throws Exception {
        ListView list = page(gallery, 0);
        list.performItemClick(null, position, 0);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = nextStarted(gallery);
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void eachTabListsItsPaintingsInItsOrder() throws Exception {
        PublicGalleryActivity gallery = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();

        // Tab 0 lists status 2 paintings newest first: b from 2 hours ago, a from a day ago, e
        // from 40 days ago.
        assertEquals(Arrays.asList("Cake b", "Cake a", "Cake e"), names(page(gallery, 0), 3));
        selectTab(gallery, 1);
        // Tab 1 orders the same three by likes: e with 50, a with 5, b with 1.
        assertEquals(Arrays.asList("Cake e", "Cake a", "Cake b"), names(page(gallery, 1), 3));
        selectTab(gallery, 2);
        // Tab 2 leaves out the 40-day-old e and keeps a, then b.
        assertEquals(Arrays.asList("Cake a", "Cake b"), names(page(gallery, 2), 2));
        selectTab(gallery, 3);
        ListView mine = page(gallery, 3);
        // The My tab holds every painting with Baker's uid, whatever its status, newest first: c
        // now, b 2 hours ago, d 3 days ago.
        assertEquals(Arrays.asList("Cake c", "Cake b", "Cake d"), names(mine, 3));
        // The status label follows projectStatusId: 1 reads waiting for acceptance, 2 is blank and
        // 0 reads rejected.
        assertEquals("waiting for acceptance", ((TextView) row(mine, 0).findViewById(R.id.publicGalleryStatus)).getText().toString());
        assertEquals("", ((TextView) row(mine, 1).findViewById(R.id.publicGalleryStatus)).getText().toString());
        assertEquals("rejected", ((TextView) row(mine, 2).findViewById(R.id.publicGalleryStatus)).getText().toString());
    }

    @Test
    public void aPaintingOpensIsCountedLikedOnceAndStaysLikedWhenTheGalleryComesBack() throws Exception {
        ActivityController<PublicGalleryActivity> controller = Robolectric.buildActivity(PublicGalleryActivity.class).setup();
        final PublicGalleryActivity gallery = controller.get();
        // Waits for the first page, so row 1 is Cake a, the only painting with a templateUrl.
        names(page(gallery, 0), 3);

        Intent open = openRow(gallery, 1);
        assertEquals(PublicGalleryPreviewActivity.class.getName(), open.getComponent().getClassName());
        // Opening downloads a's template into the temp folder and raises downloadsCount on the
        // server from 3 to 4.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Cupcake/.public_temp/a_template.png").isFile());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get("cupcake_public/paintings/a/downloadsCount.json").equals("4");
            }
        });

        final PublicGalleryPreviewActivity preview = Robolectric.buildActivity(PublicGalleryPreviewActivity.class, open).setup().get();
        assertEquals("Cake a", ((TextView) preview.findViewById(R.id.titlePreview)).getText().toString());
        assertEquals("Ann", ((TextView) preview.findViewById(R.id.authorPreview)).getText().toString());
        assertEquals("5", ((TextView) preview.findViewById(R.id.likesPreview)).getText().toString());
        // The views field reads 3, the count as listed before this opening raised it to 4.
        assertEquals("3", ((TextView) preview.findViewById(R.id.viewsPreview)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(now - DAY)),
                ((TextView) preview.findViewById(R.id.datePreview)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.picturePreview)).getDrawable());
        ImageView star = preview.findViewById(R.id.previewStar);
        // The star is empty because me is not among a's likes.
        assertEquals(R.drawable.rating_star_empty, starOf(star));

        // One click likes the painting: the count goes from 5 to 6, the star fills and likes/<me>
        // is written as true.
        star.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "6".equals(((TextView) preview.findViewById(R.id.likesPreview)).getText().toString());
            }
        });
        assertEquals(R.drawable.rating_star_full, starOf(star));
        assertEquals("true", get("cupcake_public/paintings/a/likes/" + me + ".json"));
        // A second click must not like again; the sleep and idle give any write it started time to
        // finish before likesCount is checked at 6.
        star.performClick();
        Thread.sleep(300);
        idle();
        assertEquals("6", get("cupcake_public/paintings/a/likesCount.json"));

        // Pausing and resuming the gallery reloads its list, so row 1 picks up the 6 likes and
        // shows the full star from the stored like.
        controller.pause().resume();
        final ListView list = page(gallery, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((PublicGalleryListAdapter) list.getAdapter()).getItem(1).getLikesCount() == 6;
            }
        });
        assertEquals(R.drawable.rating_star_full, starOf((ImageView) row(list, 1).findViewById(R.id.publicGalleryStar)));
        PublicGalleryPreviewActivity again = Robolectric.buildActivity(PublicGalleryPreviewActivity.class, openRow(gallery, 1)).setup().get();
        assertEquals(R.drawable.rating_star_full, starOf((ImageView) again.findViewById(R.id.previewStar)));
    }

    @Test
    public void theAuthorPanelOpensTheAuthorsGalleryAndBackReturnsToTheGallery() throws Exception {
        ActivityController<PublicGalleryActivity> controller = Robolectric.buildActivity(PublicGalleryActivity.class).setup();
        PublicGalleryActivity gallery = controller.get();
        names(page(gallery, 0), 3);
        PublicGalleryPreviewActivity preview = Robolectric.buildActivity(PublicGalleryPreviewActivity.class, openRow(gallery, 1)).setup().get();

        // The left panel starts the author's gallery with the uid u1 and finishes the preview.
        preview.findViewById(R.id.leftPanelPart).performClick();
        Intent author = nextStarted(preview);
        assertEquals("u1", author.getStringExtra("AuthorUID"));
        assertTrue(preview.isFinishing());

        // Delivered to the running gallery, this intent makes tab 0 list u1's own paintings a and
        // e, and tab 1 list b, the painting u1 liked.
        controller.newIntent(author);
        assertEquals(Arrays.asList("Cake a", "Cake e"), names(page(gallery, 0), 2));
        selectTab(gallery, 1);
        assertEquals(Arrays.asList("Cake b"), names(page(gallery, 1), 1));

        // Back from an author's gallery starts the gallery again with no extras, which restores
        // the New tab label and the full list.
        gallery.onBackPressed();
        Intent back = nextStarted(gallery);
        assertNull(back.getExtras());
        controller.newIntent(back);
        assertTrue(((TextView) ((ViewGroup) gallery.findViewById(R.id.ntb_horizontal)).getChildAt(0)).getText().toString().startsWith("New"));
        assertEquals(Arrays.asList("Cake b", "Cake a", "Cake e"), names(page(gallery, 0), 3));
    }

    @Test
    public void paintingsCanBeSharedToFacebook() throws Exception {
        PublicGalleryActivity gallery = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();
        names(page(gallery, 0), 3);
        final ShareButton rowButton = row(page(gallery, 0), 1).findViewById(R.id.fb_share_button_list);
        // The row's share content is filled asynchronously, so it is polled for before the preview
        // is opened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowButton.getShareContent() != null;
            }
        });
        PublicGalleryPreviewActivity preview = Robolectric.buildActivity(PublicGalleryPreviewActivity.class, openRow(gallery, 1)).setup().get();
        assertNotNull(((ShareButton) preview.findViewById(R.id.fb_share_button)).getShareContent());

        AppAdsManager.showFBShareDialog(game);
        assertEquals("com.facebook.FacebookActivity", nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void appendedPaintingsKeepTheListWhereItWasScrolled() throws Exception {
        PublicGalleryActivity gallery = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();
        ListView list = page(gallery, 0);
        names(list, 3);
        // Selecting position 2 and then appending a copy of item 0 must leave the first visible
        // row at 2 rather than jump to the top.
        list.setSelection(2);
        idle();

        PublicGalleryListAdapter adapter = (PublicGalleryListAdapter) list.getAdapter();
        adapter.addItems(new ArrayList<>(Arrays.asList(adapter.getItem(0))));
        idle();

        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void aRecycledRowGetsNoShareImageOfItsFormerPainting() throws Exception {
        PublicGalleryActivity gallery = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();
        ListView list = page(gallery, 0);
        names(list, 3);
        final List<Runnable> downloads = new ArrayList<>();
        // Downloads are held instead of run, so the row can be rebound before its first painting's
        // download finishes.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable download) {
                downloads.add(download);
            }
        });

        // Row 1 queues a download, then the same view is reused for position 2. The held download
        // for position 1 then runs on its own thread, and idle delivers its result, which must set
        // no share image on a row that now shows position 2.
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(2, row, list);
        Thread formerPainting = new Thread(downloads.get(0));
        formerPainting.start();
        formerPainting.join();
        idle();

        assertNull(((ShareButton) row.findViewById(R.id.fb_share_button_list)).getShareContent());
    }

    @Test
    public void failedTemplateDownloadsOpenNoPreviewAndKeepTheLocalShareImage() throws Exception {
        // b and e are pointed at template files that are not on the server; only b has a copy put
        // in the local temp folder.
        String missing = app.getString(R.string.public_gallery_server_url) + "jalbeza/Cupcake/";
        put("cupcake_public/paintings/b/templateUrl.json", "\"" + missing + "b_template.png\"");
        put("cupcake_public/paintings/e/templateUrl.json", "\"" + missing + "e_template.png\"");
        File folder = new File(Environment.getExternalStorageDirectory(), "Cupcake/.public_temp");
        folder.mkdirs();
        Files.copy(picture("b.png", 30, 20).toPath(), new File(folder, "b_template.png").toPath());
        final PublicGalleryActivity gallery = Robolectric.buildActivity(PublicGalleryActivity.class).setup().get();
        names(page(gallery, 0), 3);

        // Row 2 is e: its download fails, so a toast appears, nothing is started and no e_template
        // file is left behind.
        page(gallery, 0).performItemClick(null, 2, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Download failed. Try later".equals(latestToast());
            }
        });
        assertNull(nextStarted(gallery));
        assertFalse(new File(folder, "e_template.png").exists());

        // Row 0 is b; its download also fails, but the local copy still lets the preview open.
        PublicGalleryPreviewActivity preview = Robolectric.buildActivity(PublicGalleryPreviewActivity.class, openRow(gallery, 0)).setup().get();
        final boolean[] downloadsDone = new boolean[1];
        // An empty task on AsyncTask's default serial executor finishes after the tasks queued
        // before it, so it serves as a barrier marking the preview's downloads as handled.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            protected void onPostExecute(Void nothing) {
                downloadsDone[0] = true;
            }
        }.execute();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return downloadsDone[0];
            }
        });
        // The failed download keeps the local b_template, so the share photo still has a bitmap.
        SharePhotoContent content = (SharePhotoContent) ((ShareButton) preview.findViewById(R.id.fb_share_button)).getShareContent();
        assertNotNull(content.getPhotos().get(0).getBitmap());
    }

    @Test
    public void leavingTheGalleryKeepsTheTempFolderWithinItsSize() throws Exception {
        ActivityController<PublicGalleryActivity> controller = Robolectric.buildActivity(PublicGalleryActivity.class).setup();
        // The folder already exists after gallery setup, because the files below are written
        // without mkdirs.
        File folder = new File(Environment.getExternalStorageDirectory(), "Cupcake/.public_temp");
        List<File> files = new ArrayList<>();
        // Three 4 MiB files, 12 MiB in all, last modified 3, 2 and 1 hours ago for i = 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, "file" + i);
            try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
                data.setLength(4 * 1024 * 1024);
            }
            file.setLastModified(now - (3 - i) * HOUR);
            files.add(file);
        }

        // Destroying the gallery trims the folder: the oldest file goes and the two newer ones
        // stay, so removal follows last-modified time.
        controller.pause().stop().destroy();

        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists() && files.get(2).exists());
    }
}
