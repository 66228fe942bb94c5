/*
 * Shows one public gallery entry, which arrives as JSON in the "PublicData" intent extra, and lets
 * the user like it, open its author's gallery or share it to Facebook. onCreate decodes the JSON
 * with Gson and fills the views: a preview from the template file under external storage, plus
 * author, title, likes, downloads and date. The share button first gets content made from the
 * local template bitmap. A BitmapDownloader then fetches the template URL with Picasso in the
 * background and, on success, prepareFbShareButton swaps in the downloaded image. The
 * callbackManager field is shared by both share-callback registrations and by onActivityResult,
 * which forwards results to it so those callbacks can fire.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.android.ads.AdsManager;
import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.jalbeza.app.cupcake_maker_salon.tool.Analytics;
import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Const, which gives this class direct access to whatever constants that interface
 * declares.
 */
public class PublicGalleryPreviewActivity extends Activity implements Const {
    private ImageView preview, like;
    private TextView title, author, likes, views, date;
    private LinearLayout leftPanel;
    /**
     * Created in onCreate before any callback is registered on it; onActivityResult uses it as
     * well, so it must exist before the share UI can return.
     */
    private CallbackManager callbackManager;
    /**
     * Holds this activity, assigned in onCreate. initBanner and the share success callback read it
     * through this field.
     */
    private Context context;
    /**
     * Bitmap decoded from the local template file, used for the first share content; it is null
     * when the file cannot be decoded.
     */
    private Bitmap fbShareBitmap;
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_gallery_preview);
        // initBanner reads this field, so the assignment has to come before that call or
        // getPackageName would run on null.
        context = this;
        preview = (ImageView) findViewById(R.id.picturePreview);
        // Must exist before initBanner runs, because initBanner loads the banner through it.
        adsManager = new AdsManager(this);
        title = (TextView) findViewById(R.id.titlePreview);
        author = (TextView) findViewById(R.id.authorPreview);
        likes = (TextView) findViewById(R.id.likesPreview);
        views = (TextView) findViewById(R.id.viewsPreview);
        date = (TextView) findViewById(R.id.datePreview);
        like = (ImageView) findViewById(R.id.previewStar);
        leftPanel = (LinearLayout) findViewById(R.id.leftPanelPart);
        ShareButton shareButton = (ShareButton) findViewById(R.id.fb_share_button);
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps every paint flag already set
        // on the view.
        author.setPaintFlags(author.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        callbackManager = CallbackManager.Factory.create();
        initBanner();

        // If there are no extras, or no "PublicData" string, every view keeps its layout default
        // and the share button gets no content or callback.
        if (getIntent().getExtras() != null) {
            String dataString = getIntent().getExtras().getString("PublicData", null);

            if (dataString != null) {
                // Code below calls getFirebasePaintingData() with no null check, so the JSON must
                // contain that object.
                final PublicGalleryData publicGalleryData = new Gson().fromJson(dataString, PublicGalleryData.class);
                Log.d("Unity CupcakeMakerSalon", publicGalleryData.toString());
                String templatePath = publicGalleryData.getTemplateFilePath();
                // The result only picks the initial star icon; later changes come from
                // launchLikeAction.
                boolean starSelected = PublicGallery.getInstance().isStarSelected(publicGalleryData.getFirebasePaintingData(),
                        this);

                if (starSelected) {
                    like.setImageResource(R.drawable.rating_star_full);
                } else {
                    like.setImageResource(R.drawable.rating_star_empty);
                }

                // The template file path is relative to the external storage root.
                if (templatePath != null) {
                    preview.setImageDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/" +
                            publicGalleryData.getTemplateFilePath()));
                }
                // Concatenating with an empty string turns the value into text, so a null author
                // or project name shows as the word null.
                author.setText(publicGalleryData.getAuthorName() + "");
                title.setText(publicGalleryData.getProjectName() + "");
                likes.setText(publicGalleryData.getFirebasePaintingData().getLikesCount() + "");
                // The views counter is filled from the downloads count, not from a separate view
                // count.
                views.setText(publicGalleryData.getFirebasePaintingData().getDownloadsCount() + "");
                // SimpleDateFormat uses the device's default time zone. getDate is passed to new
                // Date, so it is read as epoch milliseconds: 0 gives 1970.01.01 when the zone is
                // UTC.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd");
                String dateString = dateFormatter.format(new Date(publicGalleryData.getFirebasePaintingData()
                        .getDate()));
                date.setText(dateString + "");

                // The whole left panel acts as the link; launchAuthorsGallery ignores a null
                // author UID.
                leftPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchAuthorsGallery(publicGalleryData.getFirebasePaintingData().getProjectAuthorUID());
                    }
                });

                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the star icon, the likes counter and the user UID to
                        // launchLikeAction. The UID is looked up by PublicGalleryTools under the
                        // same preferences name that Preferences uses.
                        PublicGallery.getInstance().launchLikeAction(publicGalleryData.getFirebasePaintingData(), like,
                                PublicGalleryTools.getFirebaseUserUID(PublicGalleryPreviewActivity.this,
                                        Preferences.Keys.Prefs), likes, PublicGalleryPreviewActivity.this);
                    }
                });

                // The first share content uses the local template file; decodeFile gives null if
                // it is missing. onPostExecute runs on the UI thread only after onCreate returns,
                // so the downloaded image set through prepareFbShareButton replaces this one when
                // the download succeeds.
                fbShareBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" +
                        publicGalleryData.getTemplateFilePath(), new BitmapFactory.Options());
                // Runs doInBackground on a worker thread; its result returns to onPostExecute on
                // the UI thread.
                new BitmapDownloader(publicGalleryData.getFirebasePaintingData().getTemplateUrl(), this,
                        shareButton).execute();
                // SharePhoto is built from fbShareBitmap even when it is null, so the initial
                // content may carry no image.
                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(fbShareBitmap).build();
                ShareContent shareContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

                shareButton.setShareContent(shareContent);
                // Only this callback logs the share to Analytics; the one registered in
                // prepareFbShareButton just writes to the log.
                shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Unity CupcakeMakerSalon", "fb share success");
                        Analytics.logShareEvent(context, Analytics.ShareFBPublicGallery);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Unity CupcakeMakerSalon", "fb share canceled");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("Unity CupcakeMakerSalon", "fb share error: " + e);
                    }
                });
            }
        }
    }

    /**
     * Opens PublicGalleryActivity with the author's UID in the "AuthorUID" extra, then finishes
     * this activity so Back does not return here. A null UID does nothing.
     */
    private void launchAuthorsGallery(String uid) {
        if (uid != null) {
            Intent intent = new Intent(this, PublicGalleryActivity.class);
            intent.putExtra("AuthorUID", uid);
            Log.d("Unity CupcakeMakerSalon", uid);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the int "cupcake-premium" from the private preferences file named after the package
     * plus ".v2.playerprefs". Any nonzero value, such as 1, skips the banner; 0 or a missing key
     * loads it.
     */
    private void initBanner() {
        String preferencesName = context.getPackageName() + ".v2.playerprefs";
        SharedPreferences sp = context.getSharedPreferences(preferencesName, 0);
        final boolean premiumUnlocked = sp.getInt("cupcake-premium", 0) != 0;

        if(!premiumUnlocked) {
            final RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainerPreview);
            adsManager.loadAdmobBanner(this, bannerContainer, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only a successful load changes the container's visibility; a failed load
                    // just logs its error code.
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to callbackManager is what lets the ShareButton callbacks run when
        // the Facebook share screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the share content with one photo built from the given bitmap and registers another
     * callback on the same callbackManager, one that logs only and records no analytics.
     */
    private void prepareFbShareButton(Bitmap bitmap, ShareButton shareButton) {
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        ShareContent shareContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

        shareButton.setShareContent(shareContent);
        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("Unity CupcakeMakerSalon", "fb share success");
            }

            @Override
            public void onCancel() {
                Log.d("Unity CupcakeMakerSalon", "fb share canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("Unity CupcakeMakerSalon", "fb share error: " + e);
            }
        });
    }

    /**
     * The AsyncTask's Bitmap input and progress types go unused: execute is called with no
     * arguments and no progress is published.
     */
    private class BitmapDownloader extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        private String imageUrl;
        private Context context;
        private ShareButton shareButton;

        public BitmapDownloader(String imageUrl, Context context, ShareButton shareButton) {
            this.imageUrl = imageUrl;
            this.context = context;
            this.shareButton = shareButton;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed download keeps the share content made from the local file.
            if (bitmap != null) {
                prepareFbShareButton(bitmap, shareButton);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task resets the share content with a null bitmap instead of keeping the
            // local one.
            prepareFbShareButton(null, shareButton);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap b = null;
            Log.d("Unity CupcakeMakerSalon", "Trying to download icon");
            try {
                // Picasso's get() loads synchronously on this worker thread. An IOException leaves
                // b null, and onPostExecute ignores a null result.
                b = Picasso.with(context).load(imageUrl).get();
            } catch (IOException e) {
                Log.e("Unity CupcakeMakerSalon", "Error downloading icon", e);
            }
            return b;
        }
    }

}
