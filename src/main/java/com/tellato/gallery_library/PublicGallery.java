/*
 * Talks to the gallery server over REST through a Retrofit service that init builds; init must run
 * before any other method, since it sets the context, settings and service that the rest read.
 * Each request is an RxJava chain run on the io scheduler, or on a single-thread scheduler for the
 * minimum version. Results that reach a callback or a view are moved to the main looper first.
 * Painting lists come from one orderBy/equalTo query on the server and are then filtered, sorted
 * and cut to a page on the client. Likes and view counts are read from the server, changed, and
 * written back with a PATCH.
 */
package com.tellato.gallery_library;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.data.SingleValueData;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.tellato.gallery_library.service.FireBaseLogicService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The public gallery: paintings that users share, kept in a Firebase database reached through its
 * REST API, with their files in a bucket on the same server (R.string.public_gallery_server_url).
 * Every answer reaches its callback on the main thread.
 */
public class PublicGallery {
    private static final String TAG = "PublicGallery";
    /**
     * Values of projectStatusId: new records are written as waiting, and the list queries here ask
     * the server for accepted ones.
     */
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_ACCEPTED = 2;
    /**
     * Thirty days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is past int range, so the
     * first factor is a long to keep the product from overflowing.
     */
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /**
     * The shared instance, made on the first getInstance call; it holds no settings until init
     * runs.
     */
    private static PublicGallery instance;

    /**
     * Posts each task to the main looper's Handler, so observeOn(mainThread) lands callbacks and
     * view changes on the UI thread.
     */
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    /**
     * Reads of the minimum app version run one after another, so an older answer never lands
     * after a newer one.
     */
    private final Scheduler versionThread = Schedulers.from(Executors.newSingleThreadExecutor());

    private Context context;
    private PublicGalleryBuilder settings;
    private String serverUrl;
    private FireBaseLogicService service;
    /**
     * Written on versionThread and read from any thread; volatile makes each write visible to
     * later reads. It starts at 0, which passes every version check.
     */
    private volatile long minAppVersion;

    public static PublicGallery getInstance() {
        if (instance == null) {
            instance = new PublicGallery();
        }
        return instance;
    }

    /**
     * Keeps the builder's settings, makes the local temp directory, and stands in for Firebase's
     * anonymous sign-in: a uid is made once a device and kept under prefs-user-uuid.
     */
    public void init(Activity activity, PublicGalleryBuilder builder) {
        // The application context outlives the activity, so this long-lived instance does not hold
        // the activity.
        context = activity.getApplicationContext();
        settings = builder;
        // mkdirs answers false without throwing when the directory already exists, so calling init
        // again changes nothing here.
        new File(Environment.getExternalStorageDirectory(), getLocalTempDirectory()).mkdirs();
        // A uid is made only when none is stored: a random UUID with its dashes removed gives 32
        // hex characters, and later init calls keep that value.
        if (PublicGalleryTools.getFirebaseUserUID(context, settings.preferencesGlobalKey) == null) {
            Preferences.putString(context, PublicGalleryTools.PREFS_USER_UID, UUID.randomUUID().toString().replace("-", ""),
                    settings.preferencesGlobalKey);
        }
        // Retrofit rejects a base URL that does not end in '/', and upload builds each file URL by
        // appending to this same string.
        serverUrl = context.getString(R.string.public_gallery_server_url);
        service = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(FireBaseLogicService.class);
        // Needs service and settings, so it runs after both are set.
        refreshMinAppVersion();
    }

    /**
     * The minimum app version is read again on every resume, in the game and in the gallery.
     */
    public void onResume(Activity activity, boolean galleryScreen) {
        refreshMinAppVersion();
    }

    /**
     * Keeps the temp directory within its size by deleting its oldest files first.
     */
    public void onPublicGalleryExit() {
        // listFiles answers null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] files = new File(Environment.getExternalStorageDirectory(), getLocalTempDirectory()).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Sums the sizes of the directory's direct entries.
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // With a setting of 50 the limit is 50 × 1024 × 1024 = 52,428,800 bytes.
        long limit = settings.localTempDirectorySizeMB * 1024L * 1024L;
        // Stops once the running total fits: with 60 MB on disk and a 50 MB limit, files go oldest
        // first until at least 10 MB are gone.
        for (File file : files) {
            if (total <= limit) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    /**
     * False only when the server holds a minimum app version above this one. Until the first read
     * arrives, every version counts as up to date.
     */
    public boolean isAppVersionUpToDate(int versionCode) {
        return minAppVersion <= versionCode;
    }

    /**
     * A name is free unless a user with another uid holds it. A free name is stored for this uid
     * and handed back; a taken one answers null.
     */
    public void checkUserNameAvailability(final String userName, final String uid, final PublicGalleryCallback callback) {
        // Asks for every user whose userName equals the name, quoted as a JSON string for equalTo.
        service.getUsers(usersPath() + ".json" + query("userName", quote(userName)))
                .flatMap(new Func1<FirebaseUserData[], Observable<FirebaseUserData>>() {
                    @Override
                    public Observable<FirebaseUserData> call(FirebaseUserData[] users) {
                        // Any match under another uid means the name is taken; matches under this
                        // uid, or none at all, fall through to the write.
                        for (FirebaseUserData user : users) {
                            if (!user.getUserUID().equals(uid)) {
                                // A null item rather than an error, so the callback hears null
                                // through the success path.
                                return Observable.just(null);
                            }
                        }
                        // Stored at <users>/<uid>.json, so each uid holds one name, and the record
                        // the server answers with becomes the callback's value.
                        return service.putUser(usersPath() + "/" + uid + ".json", new FirebaseUserData(userName, uid));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(new Action1<FirebaseUserData>() {
                    @Override
                    public void call(FirebaseUserData user) {
                        callback.onUserDataChanged(user);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failed request also answers null, so the caller sees the same value
                        // for a taken name and a failed check.
                        Log.e(TAG, "user name check failed", error);
                        callback.onUserDataChanged(null);
                    }
                });
    }

    /**
     * Uploads the painting's files, then writes its record, waiting for acceptance.
     */
    public void sendDataToServer(final PublicGalleryData data) {
        // fromCallable runs the whole sequence, blocking calls included, on the io thread chosen
        // below.
        Observable.fromCallable(new Callable<FirebasePaintingData>() {
            @Override
            public FirebasePaintingData call() {
                // One key names the record and prefixes every uploaded file of this painting.
                String key = UUID.randomUUID().toString().replace("-", "");
                FirebasePaintingData painting = new FirebasePaintingData();
                painting.setDataKey(key);
                painting.setProjectName(data.getProjectName());
                painting.setProjectAuthor(data.getAuthorName());
                painting.setProjectAuthorUID(data.getAuthorUid());
                // Uploads run one after another and block; an exception from any of them ends the
                // chain in logError before the record is written.
                painting.setTemplateUrl(upload(key, data.getTemplateFilePath()));
                painting.setThumbnailUrl(upload(key, data.getThumbFilePath()));
                // The JSON file is optional; without it projectJsonUrl stays null.
                if (data.getJsonFilePath() != null) {
                    painting.setProjectJsonUrl(upload(key, data.getJsonFilePath()));
                }
                // The sending device's clock sets the date that NEWEST_FIRST and the month filter
                // read.
                painting.setDate(System.currentTimeMillis());
                painting.setProjectStatusId(STATUS_WAITING);
                // toBlocking().first() waits for the put inside the callable and hands on the
                // record the server answers with.
                return service.putPainting(paintingPath(key), painting).toBlocking().first();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<FirebasePaintingData>() {
            @Override
            public void call(FirebasePaintingData painting) {
                Log.d(TAG, "painting sent: " + painting);
            }
        }, logError("sending a painting"));
    }

    /**
     * Accepted paintings, newest first.
     */
    public void initNewPaintingsData(PublicGalleryCallback callback) {
        // The server picks accepted paintings, so no client filter is needed.
        loadPaintings(query("projectStatusId", String.valueOf(STATUS_ACCEPTED)), null, NEWEST_FIRST, callback);
    }

    /**
     * Accepted paintings, most liked first.
     */
    public void initTopPaintingsData(PublicGalleryCallback callback) {
        loadPaintings(query("projectStatusId", String.valueOf(STATUS_ACCEPTED)), null, MOST_LIKED_FIRST, callback);
    }

    /**
     * Accepted paintings of the last 30 days, most liked first.
     */
    public void initBestMonthPaintingsData(PublicGalleryCallback callback) {
        // The server query can match one field, status, so the 30-day cut is done on the client:
        // if now is 3,000,000,000 ms, monthAgo is 408,000,000 and a painting dated exactly then is
        // kept.
        final long monthAgo = System.currentTimeMillis() - MONTH_MILLIS;
        loadPaintings(query("projectStatusId", String.valueOf(STATUS_ACCEPTED)), new Func1<FirebasePaintingData, Boolean>() {
            @Override
            public Boolean call(FirebasePaintingData painting) {
                return painting.getDate() >= monthAgo;
            }
        }, MOST_LIKED_FIRST, callback);
    }

    /**
     * This user's paintings in every status, newest first.
     */
    public void initUserPaintingsData(PublicGalleryCallback callback) {
        // The query asks by author only, so this user's paintings in every status come back.
        String uid = PublicGalleryTools.getFirebaseUserUID(context, settings.preferencesGlobalKey);
        loadPaintings(query("projectAuthorUID", quote(uid)), null, NEWEST_FIRST, callback);
    }

    /**
     * That author's accepted paintings, newest first.
     */
    public void initAuthorPaintingsData(String authorUid, PublicGalleryCallback callback) {
        // The server picks by author and the client keeps only accepted ones, since one query
        // matches one field.
        loadPaintings(query("projectAuthorUID", quote(authorUid)), new Func1<FirebasePaintingData, Boolean>() {
            @Override
            public Boolean call(FirebasePaintingData painting) {
                return painting.getProjectStatusId() == STATUS_ACCEPTED;
            }
        }, NEWEST_FIRST, callback);
    }

    /**
     * Accepted paintings that author liked, newest first.
     */
    public void initAuthorLikedPaintings(final String authorUid, PublicGalleryCallback callback) {
        // Likes live in a map keyed by uid, so every accepted painting is fetched and the client
        // keeps those whose map holds the author's uid.
        loadPaintings(query("projectStatusId", String.valueOf(STATUS_ACCEPTED)), new Func1<FirebasePaintingData, Boolean>() {
            @Override
            public Boolean call(FirebasePaintingData painting) {
                return painting.getLikes().containsKey(authorUid);
            }
        }, NEWEST_FIRST, callback);
    }

    /**
     * Reads the painting afresh; a painting that can no longer be read is only logged.
     */
    public void updateItemData(FirebasePaintingData item, final PublicGalleryCallback callback) {
        service.getPainting(paintingPath(item.getDataKey()))
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(new Action1<FirebasePaintingData>() {
                    @Override
                    public void call(FirebasePaintingData painting) {
                        callback.onPaintingsDataChanged(painting);
                    }
                }, logError("reading a painting"));
    }

    /**
     * The temp directory, relative to the external storage root.
     */
    public String getLocalTempDirectory() {
        // A relative path that init and onPublicGalleryExit join with the external storage root.
        return settings.localDirectory + "/.public_temp";
    }

    /**
     * Counts one view of the painting on the server.
     */
    public void launchViewAction(FirebasePaintingData item, Activity activity) {
        // The counter is read first and then written back; the PATCH changes only downloadsCount
        // and leaves the rest of the record.
        final String path = paintingPath(item.getDataKey());
        service.getPainting(path)
                .flatMap(new Func1<FirebasePaintingData, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(FirebasePaintingData painting) {
                        Map<String, Object> values = new HashMap<>();
                        values.put("downloadsCount", painting.getDownloadsCount() + 1);
                        return service.patch(path, values);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        // The PATCH reply is unused, and closing it releases the connection.
                        body.close();
                    }
                }, logError("counting a view"));
    }

    /**
     * Whether this device's user has liked the painting.
     */
    public boolean isStarSelected(FirebasePaintingData item, Context context) {
        // getLikes never answers null, so a painting without likes answers false.
        return item.getLikes().containsKey(PublicGalleryTools.getFirebaseUserUID(context, settings.preferencesGlobalKey));
    }

    /**
     * Adds this user's like once: likes +1 on the server. Then the item holds the server's counts,
     * the star is full and the likes view shows the count.
     */
    public void launchLikeAction(final FirebasePaintingData item, final ImageView star, final String uid,
                                 final TextView likesView, Activity activity) {
        final String path = paintingPath(item.getDataKey());
        service.getPainting(path)
                .flatMap(new Func1<FirebasePaintingData, Observable<FirebasePaintingData>>() {
                    @Override
                    public Observable<FirebasePaintingData> call(final FirebasePaintingData painting) {
                        // An existing like ends the chain with the server copy unchanged, so one
                        // user never adds a second like here.
                        if (painting.getLikes().containsKey(uid)) {
                            return Observable.just(painting);
                        }
                        // The count grows on the copy just read, not on item: if the server holds
                        // 7, then 8 is written and shown.
                        painting.setLikesCount(painting.getLikesCount() + 1);
                        painting.getLikes().put(uid, true);
                        Map<String, Object> values = new HashMap<>();
                        values.put("likesCount", painting.getLikesCount());
                        // A PATCH key with a slash sets one nested child, so likes/<uid> adds one
                        // entry without replacing the likes map.
                        values.put("likes/" + uid, true);
                        return service.patch(path, values).map(new Func1<ResponseBody, FirebasePaintingData>() {
                            @Override
                            public FirebasePaintingData call(ResponseBody body) {
                                body.close();
                                // The changed copy is handed on; the reply body is only closed.
                                return painting;
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(new Action1<FirebasePaintingData>() {
                    @Override
                    public void call(FirebasePaintingData painting) {
                        // On the main thread item takes the server's count and likes, then the
                        // star and count views are set.
                        item.setLikesCount(painting.getLikesCount());
                        item.getLikes().putAll(painting.getLikes());
                        star.setImageResource(R.drawable.rating_star_full);
                        likesView.setText(PublicGalleryTools.formatNumbers(painting.getLikesCount()));
                    }
                }, logError("liking a painting"));
    }

    private void refreshMinAppVersion() {
        // Reads <fireBaseDirectory>/minAppVersion.json; because versionThread has one thread,
        // answers are stored in the order their reads run.
        service.getSingleValue(settings.fireBaseDirectory + "/minAppVersion.json")
                .subscribeOn(versionThread)
                .subscribe(new Action1<SingleValueData>() {
                    @Override
                    public void call(SingleValueData value) {
                        // A null value sets the minimum to 0, which passes every version.
                        minAppVersion = value != null ? value.getValue() : 0;
                    }
                }, logError("reading the minimum app version"));
    }

    /**
     * Reads the paintings that the query picks, keeps those the filter passes (all when it is
     * null), sorts them and hands on at most a page of them; null when the server can't be read.
     */
    private void loadPaintings(String query, final Func1<FirebasePaintingData, Boolean> filter,
                               final Comparator<FirebasePaintingData> order, final PublicGalleryCallback callback) {
        // The query string is appended to the path by hand; query has already URL-encoded its
        // parts.
        service.getPaintings(paintingsPath() + ".json" + query)
                .map(new Func1<FirebasePaintingData[], ArrayList<FirebasePaintingData>>() {
                    @Override
                    public ArrayList<FirebasePaintingData> call(FirebasePaintingData[] paintings) {
                        ArrayList<FirebasePaintingData> list = new ArrayList<>();
                        for (FirebasePaintingData painting : paintings) {
                            // A null filter keeps every painting.
                            if (filter == null || filter.call(painting)) {
                                list.add(painting);
                            }
                        }
                        // Collections.sort is stable, so paintings with equal dates or like counts
                        // keep the order the server gave.
                        Collections.sort(list, order);
                        // Cut to pageRecordsLimit and copied out of the subList view: 25 matches
                        // with a limit of 10 give the first 10, and 4 matches give all 4.
                        return new ArrayList<>(list.subList(0, Math.min(list.size(), settings.pageRecordsLimit)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(new Action1<ArrayList<FirebasePaintingData>>() {
                    @Override
                    public void call(ArrayList<FirebasePaintingData> paintings) {
                        callback.onPaintingsDataRetrieved(paintings);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "reading paintings failed", error);
                        // Any failure, a network error or an unreadable reply, answers null.
                        callback.onPaintingsDataRetrieved(null);
                    }
                });
    }

    private static final Comparator<FirebasePaintingData> NEWEST_FIRST = new Comparator<FirebasePaintingData>() {
        @Override
        public int compare(FirebasePaintingData a, FirebasePaintingData b) {
            // The arguments are swapped in Long.compare, so larger dates come first.
            return Long.compare(b.getDate(), a.getDate());
        }
    };

    private static final Comparator<FirebasePaintingData> MOST_LIKED_FIRST = new Comparator<FirebasePaintingData>() {
        @Override
        public int compare(FirebasePaintingData a, FirebasePaintingData b) {
            // Swapped like the date order, so larger like counts come first.
            return Long.compare(b.getLikesCount(), a.getLikesCount());
        }
    };

    /**
     * Puts a file into the bucket and answers its URL.
     */
    private String upload(String key, String filePath) {
        File file = new File(filePath);
        // The key prefix keeps names apart: key k and file thumb.png, with bucket b and local
        // directory Art, give b/Art/k_thumb.png.
        String name = settings.awsBucketName + "/" + settings.localDirectory + "/" + key + "_" + file.getName();
        // Blocks the caller, so it runs inside sendDataToServer's io callable; the reply is closed
        // since its body is unused.
        service.putFile(name, RequestBody.create(MediaType.parse("application/octet-stream"), file)).toBlocking().first().close();
        // The file's URL is the server base plus the same path it was put under.
        return serverUrl + name;
    }

    private String paintingsPath() {
        return settings.fireBaseDirectory + "/" + settings.fireBasePaintingsDirectory;
    }

    private String paintingPath(String key) {
        // With fireBaseDirectory app and paintings directory p, key k gives app/p/k.json.
        return paintingsPath() + "/" + key + ".json";
    }

    private String usersPath() {
        return settings.fireBaseDirectory + "/" + settings.fireBaseUsersDirectory;
    }

    /**
     * A Firebase REST query: the children whose child field equals the JSON value.
     */
    private static String query(String child, String jsonValue) {
        try {
            // Firebase takes orderBy as a quoted JSON string and equalTo as JSON:
            // query("projectStatusId", "2") gives ?orderBy=%22projectStatusId%22&equalTo=2.
            return "?orderBy=" + URLEncoder.encode(quote(child), "UTF-8") + "&equalTo=" + URLEncoder.encode(jsonValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds quotes around the text as it is, with no escaping.
     */
    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    /**
     * The handler for chains whose failure is only logged; the message names the action, as
     * "liking a painting failed".
     */
    private static Action1<Throwable> logError(final String what) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Log.e(TAG, what + " failed", error);
            }
        };
    }

    /**
     * The gallery's settings, set fluently and handed to init.
     */
    public static class PublicGalleryBuilder {
        /**
         * The first path segment of every uploaded file.
         */
        private String awsBucketName;
        private String fireBaseDirectory;
        private String fireBasePaintingsDirectory;
        private String fireBaseUsersDirectory;
        private String localDirectory;
        /**
         * The size in megabytes that onPublicGalleryExit trims the temp directory to.
         */
        private int localTempDirectorySizeMB;
        /**
         * The most paintings one list answer carries.
         */
        private int pageRecordsLimit;
        /**
         * The name of the preferences file that holds the uid.
         */
        private String preferencesGlobalKey;
        private boolean persistenceEnabled;

        public PublicGalleryBuilder setAwsBucketName(String awsBucketName) {
            this.awsBucketName = awsBucketName;
            return this;
        }

        public PublicGalleryBuilder setFireBaseDirectory(String fireBaseDirectory) {
            this.fireBaseDirectory = fireBaseDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBasePaintingsDirectory(String fireBasePaintingsDirectory) {
            this.fireBasePaintingsDirectory = fireBasePaintingsDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBaseUsersDirectory(String fireBaseUsersDirectory) {
            this.fireBaseUsersDirectory = fireBaseUsersDirectory;
            return this;
        }

        public PublicGalleryBuilder setLocalDirectory(String localDirectory) {
            this.localDirectory = localDirectory;
            return this;
        }

        public PublicGalleryBuilder setLocalTempDirectorySizeMB(int localTempDirectorySizeMB) {
            this.localTempDirectorySizeMB = localTempDirectorySizeMB;
            return this;
        }

        public PublicGalleryBuilder setPageRecordsLimit(int pageRecordsLimit) {
            this.pageRecordsLimit = pageRecordsLimit;
            return this;
        }

        public PublicGalleryBuilder setPreferencesGlobalKey(String preferencesGlobalKey) {
            this.preferencesGlobalKey = preferencesGlobalKey;
            return this;
        }

        /**
         * Kept for Firebase's offline persistence; the REST API reads the server every time.
         */
        public PublicGalleryBuilder setPersistenceEnabled(boolean persistenceEnabled) {
            this.persistenceEnabled = persistenceEnabled;
            return this;
        }
    }
}
