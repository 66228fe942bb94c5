/*
 * Backs a list of public-gallery paintings from an in-memory list that callers fill through the
 * add and replace methods. getView binds each entry into a recycled row through a cached
 * ViewHolder, loads its thumbnail with Picasso and wires the star to a like action. Each bind also
 * starts a BitmapDownloader that fetches the template image off the UI thread and then sets up the
 * row's Facebook share button. The button's tag holds its latest downloader, so only that
 * download's result is applied. The context must be a PublicGalleryActivity, because share setup
 * casts it to reach its callbackManager.
 */
package com.jalbeza.app.cupcake_maker_salon.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellato.gallery_library.PublicGallery;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.jalbeza.app.cupcake_maker_salon.Const;
import com.jalbeza.app.cupcake_maker_salon.PublicGalleryActivity;
import com.jalbeza.app.cupcake_maker_salon.R;
import com.jalbeza.app.cupcake_maker_salon.tool.Analytics;
import com.jalbeza.app.cupcake_maker_salon.tool.Preferences;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PublicGalleryListAdapter extends BaseAdapter implements Const {

	private LayoutInflater inflater;
	private Activity context;
	private static final int Item_Resource = R.layout.public_gallery_list_item;
	/**
	 * Backing list. getObjects hands out this same instance, so any caller that changes it must
	 * call notifyDataSetChanged itself.
	 */
	private ArrayList<FirebasePaintingData> objects;
	private Bitmap fbShareBitmap;

	public PublicGalleryListAdapter(Activity context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		objects = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public FirebasePaintingData getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public ArrayList<FirebasePaintingData> getObjects() {
		return objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated; the holder is then kept in the
		// row's tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(Item_Resource, null);
			holder = new ViewHolder();
			holder.projectName = (TextView) convertView
					.findViewById(R.id.publicGalleryProjectName);
			holder.author = (TextView) convertView
					.findViewById(R.id.publicGalleryAuthor);
			holder.date = (TextView) convertView
					.findViewById(R.id.publicGalleryDate);
			holder.likesCount = (TextView) convertView
					.findViewById(R.id.publicGalleryLikesCount);
			holder.downloadsCount = (TextView) convertView
					.findViewById(R.id.publicGalleryDownloadsCount);
			holder.status = (TextView) convertView
					.findViewById(R.id.publicGalleryStatus);
			holder.thumbNail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.star = (ImageView) convertView
					.findViewById(R.id.publicGalleryStar);
			holder.starsLayout = (LinearLayout) convertView
					.findViewById(R.id.starsLayout);
			holder.bottom = (LinearLayout) convertView
					.findViewById(R.id.bottom);
			holder.nativeAdContainer = (LinearLayout) convertView
					.findViewById(R.id.nativeAdsContainer);
			holder.shareButton = (ShareButton) convertView
					.findViewById(R.id.fb_share_button_list);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FirebasePaintingData item = getItem(position);
		// A null entry returns the row unchanged, so a recycled row keeps its previous content.
		if (item != null) {
			// Resets visibility that a recycled row may carry: the bottom and thumbnail are shown
			// and the ad container is hidden.
			holder.bottom.setVisibility(View.VISIBLE);
			holder.thumbNail.setVisibility(View.VISIBLE);
			holder.nativeAdContainer.setVisibility(View.GONE);

			holder.projectName.setText(item.getProjectName());
			holder.author.setText(item.getProjectAuthor());
			holder.downloadsCount.setText(""
					+ PublicGalleryTools.formatNumbers(item
							.getDownloadsCount()));
			// set status label
			if (item.getProjectStatusId() == 1) {
				holder.status.setText("waiting for acceptance");
			} else if (item.getProjectStatusId() == 0) {
				holder.status.setText("rejected");
			} else if (item.getProjectStatusId() == 2) {
				// Status 2 clears the label. Any id other than 0, 1 or 2 leaves the text the
				// recycled row already had.
				holder.status.setText(null);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			// The item's date is passed to Date as epoch milliseconds and shown as year.month.day
			// with zero-padded month and day.
			String dateString = sdf.format(new Date(item.getDate()));
			holder.date.setText(dateString);
			holder.likesCount.setText(""
					+ PublicGalleryTools.formatNumbers(item.getLikesCount()));
			if (PublicGallery.getInstance().isStarSelected(item, context))
				holder.star.setImageResource(R.drawable.rating_star_full);
			else
				holder.star.setImageResource(R.drawable.rating_star_empty);

			// With no URL, loading is skipped and a recycled row keeps its old image. The
			// transformation rounds only the top corners, with radius 10 and no margin.
			if (item.getThumbnailUrl() != null) {
				RoundedCornersTransformation transformation = new RoundedCornersTransformation(
						10, 0, RoundedCornersTransformation.CornerType.TOP);
				Picasso.with(context)
						.load(item.getThumbnailUrl())
						.transform(transformation).into(holder.thumbNail);
			}

			holder.star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user id is read from preferences on each click, not when the row is
					// bound.
					String userUID = PublicGalleryTools.getFirebaseUserUID(
							context, Preferences.Keys.Prefs);
					PublicGallery.getInstance().launchLikeAction(item,
							holder.star, userUID, holder.likesCount, context);
				}
			});

			// set fb share button

			BitmapDownloader bitmapDownloader = new BitmapDownloader(
					item.getTemplateUrl(), context, holder.shareButton);
			// The button remembers its latest download, so an earlier one for a recycled row is
			// not applied.
			holder.shareButton.setTag(bitmapDownloader);
			// A new download starts on every bind, including rebinds of the same row. Earlier
			// tasks for this button keep running, but the tag check in onPostExecute discards
			// their results.
			bitmapDownloader.execute();

		}
		return convertView;
	}

	public void addItems(ArrayList<FirebasePaintingData> items) {
		// A null list is ignored. Entries are appended as given, with no duplicate check.
		if (items != null) {
			objects.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void replaceItems(ArrayList<FirebasePaintingData> items) {
		if (items != null) {
			Log.d("ASK", "adapter refresh, list size: " + items.size());
			// The list is cleared and refilled rather than replaced, so callers holding it through
			// getObjects still see the current data.
			objects.clear();
			objects.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void addItem(FirebasePaintingData item) {
		if (item != null) {
			objects.add(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches the first entry whose key contains the new key as a substring: a key "ab" matches an
	 * existing "xaby". Returns that index, or -1 when nothing matches or the item is null. The
	 * list is not refreshed, so the caller must update the view.
	 */
	public int replaceItem(FirebasePaintingData item) {
		if (item != null) {
			for (FirebasePaintingData i : objects) {
				if (i.getDataKey().contains(item.getDataKey())) {
					int index = objects.indexOf(i);
					objects.set(index, item);
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * The bitmap is null when the download failed or the task was cancelled. A callback is
	 * registered on the activity's callbackManager on every call.
	 */
	private void prepareFbShareButton(Bitmap bitmap, ShareButton shareButton) {
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo).build();
		shareButton.setShareContent(content);
		shareButton
				.registerCallback(
						((PublicGalleryActivity) context).callbackManager,
						new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(
									Sharer.Result sharerResult) {
								Log.d("Unity CupcakeMakerSalon", "fb share success");
								// Only a successful share records an analytics event; cancel and
								// error are just logged.
								Analytics.logShareEvent(context,
										"Facebook share public gallery");
							}

							@Override
							public void onCancel() {
								Log.d("Unity CupcakeMakerSalon", "fb share canceled");
							}

							@Override
							public void onError(FacebookException error) {
								Log.d("Unity CupcakeMakerSalon", "fb share error: " + error);
							}
						});
	}

	/**
	 * Holds the row's views so each lookup happens once per inflated row.
	 */
	static class ViewHolder {

		TextView projectName;
		TextView author;
		TextView date;
		TextView likesCount;
		TextView downloadsCount;
		TextView status;
		ImageView thumbNail;
		ImageView star;
		LinearLayout starsLayout;
		LinearLayout bottom;
		LinearLayout nativeAdContainer;
		ShareButton shareButton;

	}

	/**
	 * The constructor arguments are not stored and the background step does nothing. The only
	 * effect is notifyDataSetChanged on the UI thread after execution.
	 */
	private class LongOperation extends AsyncTask<Void, Void, Void> {

		public LongOperation(ArrayList<FirebasePaintingData> items, int delay) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			notifyDataSetChanged();
		}

	}

	/**
	 * Fetches one template image per bound row and applies it to that row's share button.
	 */
	private class BitmapDownloader extends AsyncTask<Bitmap, Bitmap, Bitmap> {
		private Context context;
		private String imageUrl;
		private ShareButton shareButton;

		public BitmapDownloader(String imageUrl, Context context,
				ShareButton shareButton) {
			this.imageUrl = imageUrl;
			this.context = context;
			this.shareButton = shareButton;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Applies the result only if this task is still the one stored on the button; a
			// recycled row's older download is dropped.
			if (shareButton.getTag() == this) {
				prepareFbShareButton(result, shareButton);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Applies a null bitmap with no tag check, so this runs even if the button has since
			// been given a newer task.
			prepareFbShareButton(null, shareButton);
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Log.d("Unity CupcakeMakerSalon", "Trying to download icon");
			Bitmap bitmap = null;
			try {
				// Picasso's get() blocks until the image loads, which is why it runs here off the
				// main thread. On an IOException null is returned.
				bitmap = Picasso.with(context).load(imageUrl).get();
			} catch (IOException e) {
				Log.e("Unity CupcakeMakerSalon", "Error downloading icon", e);
			}
			return bitmap;
		}
	}
}
