/*
 * Shows a tabbed gallery of shared paintings and opens a chosen one in a preview screen. Without
 * an "AuthorUID" extra it builds four list pages (new, top, month best, own); with one it builds
 * two pages, for that author's paintings and the ones they liked. initializeViews builds the
 * pages, setUpPages gives each an adapter and tap handler, and initTabs binds them to the tab bar.
 * Each page's data is fetched through the PublicGallery singleton while its list is still empty. A
 * tap records the item, fetches any missing template and JSON files with DownloadFile, then starts
 * PublicGalleryPreviewActivity; on return, onResume re-reads that item and redraws its row.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.AdsManager;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.jalbeza.app.cupcake_maker_salon.views.MagicPagerAdapter;
import com.jalbeza.app.cupcake_maker_salon.views.PublicGalleryListAdapter;
import com.facebook.CallbackManager;
import com.gigamole.navigationtabbar.ntb.NavigationTabBar;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PublicGalleryActivity extends Activity implements Const {
    /**
     * Tab pages in tab order: index i is the ListView shown for tab i, and both the page listener
     * and reloadCurrentVisibleItemData turn a pager position into a list through it.
     */
    private final Vector<View> pages = new Vector<>();
    private ViewPager viewPager;

    private ListView listViewNew;
    private ListView listViewTop;
    private ListView listViewMy;
    private ListView listViewTopMonth;
    private ListView listViewAuthor;
    private ListView listViewAuthorLiked;

    private ProgressDialog progressDialog;

    /**
     * The item last opened for preview. downloadContent sets it, and it is cleared only once
     * onResume's reload finds its row on screen, so a miss leaves it set for the next resume.
     */
    private FirebasePaintingData itemToReload;
    private static final int NativeAdsFrequency = 10;
    private AdsManager adsManager;

    /**
     * Set from whether an AuthorUID extra is present; it decides the page set, the tab models,
     * which fetch a position triggers and what Back does.
     */
    private boolean isAuthorMode = false;
    private String authorUID;

    /**
     * Facebook SDK callback manager; onActivityResult forwards every result to it, and creating it
     * in onCreate makes it exist before any result can arrive.
     */
    public CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_gallery);
        adsManager = new AdsManager(this);

        viewPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);

        // The fetches below share this one dialog: each shows it before asking PublicGallery, and
        // its callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        // getString with a null default leaves authorUID null when the extra is absent, which
        // selects normal mode below.
        if (getIntent().getExtras() != null) {
            authorUID = getIntent().getExtras().getString("AuthorUID", null);
            Log.d("Unity CupcakeMakerSalon", "current author: " + authorUID);
        }
        isAuthorMode = authorUID != null;
        initializeViews();

        callbackManager = CallbackManager.Factory.create();
    }

    private void initializeViews() {
        Log.d("Unity CupcakeMakerSalon", "on initializing views");
        // The vector is rebuilt on every call (onCreate and onNewIntent); clearing it first keeps
        // indices 0..n-1 matching the tabs that initTabs creates.
        pages.clear();
        // Author lists are always new, so a different author never shows the previous author's
        // items. Normal-mode lists are reused when they exist, keeping their adapters and loaded
        // items after a switch back from author mode.
        if (isAuthorMode) {
            listViewAuthor = new ListView(this);
            listViewAuthorLiked = new ListView(this);
            pages.add(0, listViewAuthor);
            pages.add(1, listViewAuthorLiked);
        } else {
            if (listViewNew == null) {
                listViewNew = new ListView(this);

            }
            if (listViewTop == null) {
                listViewTop = new ListView(this);
            }
            if (listViewTopMonth == null) {
                listViewTopMonth = new ListView(this);
            }
            if (listViewMy == null) {
                listViewMy = new ListView(this);
            }
            pages.add(0, listViewNew);
            pages.add(1, listViewTop);
            pages.add(2, listViewTopMonth);
            pages.add(3, listViewMy);
        }

        // setUpPages must run before the fetch below, because the retrieve methods call
        // getAdapter().getCount(), which needs the adapter set there.
        setUpPages(pages);
        initTabs(pages);

        // Only page 0 is loaded now; the other pages load when first selected, through the page
        // listener in initTabs.
        if (isAuthorMode) {
            retrieveAuthorsPaintingData();
        } else {
            retrieveNewPaintingsData();
        }
    }

    private void addNativesToPaintigsDataList(ArrayList<FirebasePaintingData> paintingDataArray) {
    }

    /**
     * Configures only lists that have no adapter yet, so reused lists keep their adapter, items
     * and click handler.
     */
    private void setUpPages(Vector<View> pagesView) {
        // This one LayoutParams instance is shared by all pages.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        for (View page : pagesView) {
            final ListView listView = (ListView) page;
            if (listView.getAdapter() == null) {
                listView.setLayoutParams(layoutParams);
                // With clipping off, rows scroll through the 30dp top and 100dp bottom padding
                // instead of being cut at its edge; the divider is removed and its height kept as
                // a 30dp gap between rows.
                listView.setClipToPadding(false);
                listView.setPadding(0, PublicGalleryTools.dpToPx(30), 0, PublicGalleryTools.dpToPx(100));
                listView.setDivider(null);
                listView.setDividerHeight(PublicGalleryTools.dpToPx(30));

                final PublicGalleryListAdapter adapter = new PublicGalleryListAdapter(this);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows whose data key is "NativeAd" ignore taps; any other row starts the
                        // download-or-preview flow for its item.
                        if (!"NativeAd".equals(adapter.getItem(position).getDataKey())) {
                            FirebasePaintingData item = adapter.getItem(position);
                            downloadContent(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends to the page's adapter; does nothing if the list has no adapter.
     */
    private void addDataToPages(ListView listView, ArrayList<FirebasePaintingData> dataArray) {
        if (listView.getAdapter() != null) {
            ((PublicGalleryListAdapter) listView.getAdapter()).addItems(dataArray);
        }
    }

    /**
     * Swaps the page's whole item list. runOnUiThread makes the adapter change on the main thread
     * whatever thread the callback comes from, and runs it at once if already there.
     */
    private void replaceDataToPages(ListView listView, final ArrayList<FirebasePaintingData> dataArray) {
        if (listView.getAdapter() != null) {
            addNativesToPaintigsDataList(dataArray);
            final PublicGalleryListAdapter adapter = ((PublicGalleryListAdapter) listView.getAdapter());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.replaceItems(dataArray);
                }
            });
        }
    }

    /**
     * Single-item variant of the append above, with the same no-adapter guard.
     */
    private void addDataToPages(ListView listView, FirebasePaintingData data) {
        if (listView.getAdapter() != null) {
            ((PublicGalleryListAdapter) listView.getAdapter()).addItem(data);
        }
    }

    /**
     * Fetches only while the list is empty, so reselecting a loaded tab or rebuilding the views on
     * a reused list does not refetch; the three normal-mode fetches below use the same guard.
     */
    private void retrieveNewPaintingsData() {
        if (listViewNew.getAdapter().getCount() == 0) {
            progressDialog.show();
            // Only onPaintingsDataRetrieved does anything here: it fills the page and hides the
            // loading dialog.
            PublicGallery.getInstance().initNewPaintingsData(new PublicGalleryCallback() {

                @Override
                public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
                }

                @Override
                public void onUserDataChanged(FirebaseUserData userData) {
                }

                @Override
                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                    replaceDataToPages(listViewNew, paintingDataArray);
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void retrieveBestMonthPaintingData() {
        if (listViewTopMonth.getAdapter().getCount() == 0) {
            progressDialog.show();
            PublicGallery.getInstance().initBestMonthPaintingsData(new PublicGalleryCallback() {
                @Override
                public void onPaintingsDataChanged(FirebasePaintingData paintingData) {

                }

                @Override
                public void onUserDataChanged(FirebaseUserData userData) {
                }

                @Override
                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                    replaceDataToPages(listViewTopMonth, paintingDataArray);
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void retrieveTopPaintingsData() {
        if (listViewTop.getAdapter().getCount() == 0) {
            progressDialog.show();
            Log.d("ASK", "start top paintings");
            PublicGallery.getInstance().initTopPaintingsData(new PublicGalleryCallback() {

                @Override
                public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
                }

                @Override
                public void onUserDataChanged(FirebaseUserData userData) {
                }

                @Override
                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                    replaceDataToPages(listViewTop, paintingDataArray);
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void retrieveUserPaintingsData() {
        if (listViewMy.getAdapter().getCount() == 0) {
            progressDialog.show();
            PublicGallery.getInstance().initUserPaintingsData(new PublicGalleryCallback() {

                @Override
                public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
                }

                @Override
                public void onUserDataChanged(FirebaseUserData userData) {
                }

                @Override
                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                    replaceDataToPages(listViewMy, paintingDataArray);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * There is no empty check here, so every call asks again for authorUID's paintings;
     * initializeViews calls it on fresh lists, and the page listener only when the list is empty.
     */
    private void retrieveAuthorsPaintingData() {
        progressDialog.show();
        PublicGallery.getInstance().initAuthorPaintingsData(authorUID, new PublicGalleryCallback() {

            @Override
            public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
            }

            @Override
            public void onUserDataChanged(FirebaseUserData userData) {
            }

            @Override
            public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                replaceDataToPages(listViewAuthor, paintingDataArray);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the paintings authorUID liked, for page 1 in author mode; like the method above, it
     * has no empty check.
     */
    private void retrieveAuthorsLikedData() {
        progressDialog.show();
        PublicGallery.getInstance().initAuthorLikedPaintings(authorUID, new PublicGalleryCallback() {

            @Override
            public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
            }

            @Override
            public void onUserDataChanged(FirebaseUserData userData) {
            }

            @Override
            public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                replaceDataToPages(listViewAuthorLiked, paintingDataArray);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Wraps the pages in MagicPagerAdapter, builds one tab model per page in the same order as
     * pages, and loads a page's data when it is selected while empty.
     */
    private void initTabs(final Vector<View> pagesView) {
        MagicPagerAdapter magicPagerAdapter = new MagicPagerAdapter(this, pagesView);
        viewPager.setAdapter(magicPagerAdapter);

        // Colors are read at indices 0 and 3, so the array needs at least four entries; the tabs
        // alternate between those two colors.
        final String[] colors = getResources().getStringArray(R.array.default_preview);

        final NavigationTabBar navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        // The model count matches the page count, 2 in author mode and 4 otherwise, because a
        // selected tab position indexes pagesView.
        if (isAuthorMode) {
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_osoba),
                            Color.parseColor(colors[0])
                    ).title("Author's")
                            .badgeTitle("0")
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_serce),
                            Color.parseColor(colors[3])
                    ).title("Author's liked")
                            .badgeTitle(null)
                            .build()
            );
        } else {
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_new),
                            Color.parseColor(colors[0])
                    ).title("New")
                            .badgeTitle("0")
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_puchar),
                            Color.parseColor(colors[3])
                    ).title("Top")
                            .badgeTitle(null)
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_medal),
                            Color.parseColor(colors[0])
                    ).title("Month best")
                            .badgeTitle("0")
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(
                            getResources().getDrawable(R.drawable.ikona_osoba),
                            Color.parseColor(colors[3])
                    ).title("My")
                            .badgeTitle("0")
                            .build()
            );
        }
        navigationTabBar.setModels(models);
        // Starts on page 0, the page initializeViews already fetched.
        navigationTabBar.setViewPager(viewPager, 0);
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lazy load: a page fetches only when its list has no adapter or no items. For
                // example, selecting Top for the first time calls refreshCurrentPage(1), which
                // runs retrieveTopPaintingsData in normal mode.
                if (((ListView) pagesView.get(position)).getAdapter() == null || ((ListView) pagesView.get(position)).getAdapter().getCount() == 0) {
                    refreshCurrentPage(position);
                    Log.d("Unity CupcakeMakerSalon", "page refreshed: " + position);
                }
                Log.d("Unity CupcakeMakerSalon", "page selected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab 1's badge is shown at once; the delayed pass below shows every badge again.
        navigationTabBar.getModels().get(1).showBadge();

        // After 500 ms each tab's badge is shown in turn, i * 100 ms apart; with four tabs that is
        // at 500, 600, 700 and 800 ms after this call.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);
    }

    /**
     * Re-reads the item opened last and redraws its row if that row is on screen in the current
     * page; does nothing when no item is pending.
     */
    private void reloadCurrentVisibleItemData() {
        if (pages != null && itemToReload != null) {
            // refresh data item
            PublicGallery.getInstance().updateItemData(itemToReload, new PublicGalleryCallback() {
                @Override
                public void onPaintingsDataChanged(FirebasePaintingData paintingData) {
                    if (paintingData != null) {
                        // Both the adapter updated here and the list searched below belong to the
                        // page the pager shows now.
                        int replacedIndex = ((PublicGalleryListAdapter) ((ListView) pages.get(viewPager.getCurrentItem())).getAdapter()).replaceItem(paintingData);
                        ListView listView = (ListView) pages.get(viewPager.getCurrentItem());
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        // Only visible rows are checked, and the comparison is by reference, so a
                        // row matches only when its item is the same instance as paintingData.
                        for (int i = first; i <= last; i++) {
                            if (paintingData == listView.getItemAtPosition(i)) {
                                // The child index is i - first: position 12 with first visible 10
                                // is child 2. Passing that view back as the convert view lets the
                                // adapter rebind this one row without refreshing the whole list.
                                View view = listView.getChildAt(i - first);
                                // refresh Listview
                                listView.getAdapter().getView(i, view, listView);

                                // reset tracker object refference
                                itemToReload = null;
                                Log.d("Unity CupcakeMakerSalon", "item view reloaded: " + replacedIndex);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onUserDataChanged(FirebaseUserData userData) {
                }

                @Override
                public void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> paintingDataArray) {
                }
            });
        }
    }

    /**
     * Maps a tab position to its fetch: positions 0 and 1 depend on the mode, 2 and 3 exist only
     * in normal mode, and any other position does nothing.
     */
    private void refreshCurrentPage(int i) {
        if (i == 0) {
            if (isAuthorMode) {
                retrieveAuthorsPaintingData();
                Log.d("Author", "from refreshcurrentpage");
            } else {
                retrieveNewPaintingsData();
            }
        } else if (i == 1) {
            if (isAuthorMode) {
                retrieveAuthorsLikedData();
            } else {
                retrieveTopPaintingsData();
            }
        } else if (i == 2) {
            retrieveBestMonthPaintingData();
        } else if (i == 3) {
            retrieveUserPaintingsData();
        }
    }

    /**
     * Keys of downloadFiles are URLs and values are local file names, so identical template and
     * JSON URLs collapse into one download.
     */
    private void downloadContent(FirebasePaintingData item) {
        Log.d("Unity CupcakeMakerSalon", item.toString());
        itemToReload = item;

        HashMap<String, String> downloadFiles = new HashMap<>();

        PublicGalleryData activityData = new PublicGalleryData();
        // The template path starts as the item's local template path and is replaced below when a
        // template URL exists; the JSON path is set only from a URL.
        activityData.setAuthorName(item.getProjectAuthor());
        activityData.setProjectName(item.getProjectName());
        activityData.setTemplateFilePath(item.getLocalTemplatePath());
        activityData.setFirebasePaintingData(item);

        if (item.getTemplateUrl() != null) {
            // The file name is everything after the last '/', so "a/b/cake.png" gives "cake.png";
            // with no '/', lastIndexOf returns -1 and the whole string is used.
            int index = item.getTemplateUrl().lastIndexOf("/");
            String fileName = item.getTemplateUrl().substring(index + 1);
            Log.d("Unity CupcakeMakerSalon", "template file: " + fileName);
            downloadFiles.put(item.getTemplateUrl(), fileName);
            activityData.setTemplateFilePath(PublicGallery.getInstance().getLocalTempDirectory() + "/" + fileName);
        }
        if (item.getProjectJsonUrl() != null) {
            int index = item.getProjectJsonUrl().lastIndexOf("/");
            String fileName = item.getProjectJsonUrl().substring(index + 1);
            Log.d("Unity CupcakeMakerSalon", "json file: " + fileName);
            downloadFiles.put(item.getProjectJsonUrl(), fileName);
            activityData.setJsonFilePath(PublicGallery.getInstance().getLocalTempDirectory() + "/" + fileName);
        }

        // If every listed file is already on disk the preview opens at once; an item with neither
        // URL gives an empty map, which also counts as present.
        if (checkIfLocalDataExist(downloadFiles)) {
            launchProjectPreview(activityData);
        } else {
            new DownloadFile(downloadFiles, activityData).execute();
        }
    }

    /**
     * Returns false at the first missing file, looked up as external storage path + temp directory
     * + name; entries with a null name are not checked.
     */
    private boolean checkIfLocalDataExist(Map<String, String> files) {
        boolean result = true;
        for (Map.Entry<String, String> entry : files.entrySet()) {
            if (entry.getValue() != null) {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + PublicGallery.getInstance().getLocalTempDirectory()
                        + "/" + entry.getValue());
                if (!file.exists()) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Downloads every URL in the map into the temp directory under its mapped file name, then
     * opens the preview if none failed.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialogDownloader;
        /**
         * URL to local file name, as built by downloadContent.
         */
        private HashMap<String, String> dataToDownload;
        private PublicGalleryData publicGalleryData;

        public DownloadFile(HashMap<String, String> dataToDownload, PublicGalleryData publicGalleryData) {
            this.dataToDownload = dataToDownload;
            this.publicGalleryData = publicGalleryData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A horizontal bar scaled 0 to 100, fed with each file's percentage by
            // onProgressUpdate.
            progressDialogDownloader = new ProgressDialog(PublicGalleryActivity.this);
            progressDialogDownloader.setMessage("Downloading..");
            progressDialogDownloader.setIndeterminate(false);
            progressDialogDownloader.setMax(100);
            progressDialogDownloader.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialogDownloader.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Holds the latest failure. A failure does not stop the loop, so later files are still
            // fetched, and a null result means every file succeeded.
            String error = null;
            for (Map.Entry<String, String> entry : dataToDownload.entrySet()) {
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + PublicGallery.getInstance().getLocalTempDirectory()
                        + "/" + entry.getValue();
                try {
                    URL url = new URL(entry.getKey());
                    // Connecting first yields the content length; the data itself is then read
                    // from a second stream opened with url.openStream().
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];
                    // Counted per file, so with two files the bar climbs to 100 for the first and
                    // starts again from 0 for the second.
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress.... A length of -1 means the server did not
                        // send one, so no progress is shown.
                        if (fileLength > 0) {
                            // total is a long, so total * 100 does not overflow for large files.
                            // With 2048 bytes expected, the first 1024-byte read gives 1024 * 100
                            // / 2048 = 50.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // A partial file would later pass as already downloaded.
                    new File(filePath).delete();
                    error = e.toString();
                }
            }
            return error;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // update the progress to your ProgressDialog here
            progressDialogDownloader.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, which is why the dialog can be
            // dismissed and the next screen started here.
            progressDialogDownloader.dismiss();
            // The preview opens only when every file arrived.
            if (result == null) {
                launchProjectPreview(publicGalleryData);
            } else {
                Toast.makeText(PublicGalleryActivity.this, "Download failed. Try later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initBanner() {
        // get admob banner container
        final RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainerPublicGallery);
        // The banner container is made visible only once an ad loads; a failure is only logged.
        adsManager.loadAdmobBanner(this, bannerContainer, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerContainer.setVisibility(RelativeLayout.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Unity CupcakeMakerSalon", "on resume");
        // Runs on each return to this screen, including after the preview, so the item opened
        // there is re-read and its row redrawn.
        PublicGallery.getInstance().onResume(this, true);
        reloadCurrentVisibleItemData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Tells PublicGallery the gallery is closing before the activity is torn down.
        PublicGallery.getInstance().onPublicGalleryExit();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent delivered to this existing instance recomputes the mode from its extras, where
        // no extras mean normal mode, and then rebuilds the pages and tabs.
        super.onNewIntent(intent);
        Log.d("Unity CupcakeMakerSalon", "on new intent");
        if (intent.getExtras() != null) {
            authorUID = intent.getExtras().getString("AuthorUID", null);
            Log.d("Unity CupcakeMakerSalon", "current author: " + authorUID);
            isAuthorMode = authorUID != null;
        } else {
            authorUID = null;
            isAuthorMode = false;
        }
        initializeViews();
    }

    @Override
    public void onBackPressed() {
        // The interstitial comes first, and the back action runs in its startAction callback. In
        // author mode a new PublicGalleryActivity starts without AuthorUID, which selects normal
        // mode; otherwise the activity finishes.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                if (isAuthorMode) {
                    Intent intent = new Intent(PublicGalleryActivity.this, PublicGalleryActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }

    private void launchProjectPreview(PublicGalleryData activityData) {
        // PublicGallery is told about the view first. The whole PublicGalleryData, painting item
        // included, is then sent as JSON under "PublicData", the key the preview screen reads.
        PublicGallery.getInstance().launchViewAction(activityData.getFirebasePaintingData(), this);
        String dataToJson = new Gson().toJson(activityData);
        Intent myIntent = new Intent(this, PublicGalleryPreviewActivity.class);
        myIntent.putExtra("PublicData", dataToJson);
        startActivity(myIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the Facebook callback manager after the default handling.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
