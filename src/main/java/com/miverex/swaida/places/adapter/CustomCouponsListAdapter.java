/*
 * Binds a list of ad records to list rows and wires each row's buttons to navigation, image
 * viewing, video playback and sharing. getView reuses or inflates a row, fills its text, loads the
 * thumbnail and ad image through Picasso, and attaches click listeners that capture that row's
 * record. The listing name and thumbnail open a place fragment, while the ad image and grid button
 * pass the record's image URLs to showImageGrid. The share buttons either publish a Facebook feed
 * or write the ad image to external storage and offer it through a chooser.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.PlayVideoActivity;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.SinglePlaceFragment;
import com.miverex.swaida.places.SwipeImageActivity;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.AdsListing;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Adapter over a caller-owned list; the list is held by reference, not copied.
 */
public class CustomCouponsListAdapter extends BaseAdapter {
	private FragmentActivity activity;
	private LayoutInflater inflater;
	private List<AdsListing> listingItems;
	/**
	 * Fetched from the application singleton when the adapter is built; getView fetches it again
	 * if it is still null.
	 */
	ImageLoader imageLoader = SwaidaPlaces.getInstance()
			.getImageLoader();
	Context ctx;
	/**
	 * Reassigned on every getView call, so it always points at the most recently bound row rather
	 * than at any particular row.
	 */
	private ImageView adImage;

	public CustomCouponsListAdapter(FragmentActivity activity,
			List<AdsListing> listingItems) {
		this.activity = activity;
		this.listingItems = listingItems;
	}

	@Override
	public int getCount() {
		return listingItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listingItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Turns off Picasso's debug colour markers on loaded images; it is repeated harmlessly for
		// each row.
		Picasso.with(activity).setIndicatorsEnabled(false);
		// The inflater is created only once, on the first row that is bound.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fragment_whats_hot, null);

		if (imageLoader == null)
			imageLoader = SwaidaPlaces.getInstance()
					.getImageLoader();
		
		final ImageView thumbNail = (ImageView) convertView.findViewById(R.id.profilePic);
		adImage = (ImageView) convertView.findViewById(R.id.feedImage1);
		final TextView title = (TextView) convertView.findViewById(R.id.name);
		final TextView listingName = (TextView) convertView
				.findViewById(R.id.companyName);
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		TextView expiryDate = (TextView) convertView
				.findViewById(R.id.adexpirydate);
		TextView details = (TextView) convertView.findViewById(R.id.txtStatusMsg);
		// Declared final so every listener created below acts on this row's record and not on
		// whichever row is bound later.
		final AdsListing m = listingItems.get(position);

		// The expiry line is set when a date is present, prefixed with the "this offer ends"
		// string and a space, and cleared otherwise.
		if (!m.getAdExpiryDate().equals(""))
			expiryDate.setText(new StringBuilder().append(activity.getResources()
					.getString(R.string.this_offer_ends)).append(" ")
					.append(m.getAdExpiryDate()).toString());
		else
			expiryDate.setText("");

		listingName.setText(m.getListingName());
		// Replaces the contents of frame_container with the listing's place fragment, keyed by the
		// listing code. Adding the transaction to the back stack under "CouponsFragment" lets Back
		// return to this list.
		listingName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				SinglePlaceFragment fragment = new SinglePlaceFragment(m.getLCode());;
				String backStackFragment = "CouponsFragment";
				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();
				fragmentManager.beginTransaction().addToBackStack(backStackFragment)
						.replace(R.id.frame_container, fragment).commit();
			}
		});
		thumbNail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SinglePlaceFragment fragment = new SinglePlaceFragment(m.getLCode());;
				String backStackFragment = "CouponsFragment";
				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();
				fragmentManager.beginTransaction().addToBackStack(backStackFragment)
						.replace(R.id.frame_container, fragment).commit();
			}
		});
		LinearLayout picLL = new LinearLayout(activity);

		picLL.layout(0, 0, 100, 100);
		picLL.setLayoutParams(new LayoutParams(100, 100));
		picLL.setOrientation(LinearLayout.HORIZONTAL);

		// Copies the record's image list into an array of exactly its size, so toArray fills that
		// same array. An empty list still opens the image activity, with a zero-length array.
		adImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String[] mStringArray = new String[m.getImages().size()];

				String[] mStringArray1 = m.getImages().toArray(mStringArray);

				for (int i = 0; i < mStringArray1.length; i++) {

				}
				showImageGrid(mStringArray1);

			}
		});

		ImageView fbShareButton = (ImageView) convertView.findViewById(R.id.facebookshare);
		// The feed takes its message and name from the title view's text at click time and its
		// caption from the two localized strings plus the quoted listing name. Its link is the
		// listing page, with the listing code passed as a query parameter.
		fbShareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String placeWebURL = "http://www.places.example/dir/search.php?listingcode="+m.getLCode();
				String thisOffer = activity.getResources().getString(R.string.this_offer);
				String offeredBy = activity.getResources().getString(R.string.offered_by);

				Feed feed = new Feed.Builder().setMessage(title.getText().toString())
						.setName(title.getText().toString())
						.setCaption(thisOffer+" "+offeredBy+ " '"+m.getListingName()+"'")
						.setDescription(m.getDetails()).setPicture(m.getThumbnailUrl())
						.setLink(placeWebURL)
						.build();

				SimpleFacebook.getInstance()
						.publish(feed, true, new OnPublishListener() {

							@Override
							public void onException(Throwable throwable) {
								
							}

							// Every publish failure, whatever the reason, is reported as the
							// Facebook app not being installed; the other callbacks do nothing.
							@Override
							public void onFail(String reason) {
								Toast.makeText(activity, activity.getResources().getString(R.string.Facebook_app_not_installed),
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onThinking() {
								
							}

							@Override
							public void onComplete(String response) {
								
							}
						});
			}
		});
		
		// Captured so that share() looks up the ad image inside this row's view.
		final View rowView = convertView;
		ImageView allShareButton = (ImageView) convertView.findViewById(R.id.share);
		allShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				share(rowView);

			}

			// Shares an image, text, or both. The image is attached only when the row's image view
			// has been laid out (width above zero) and the record has an image URL. A drawable
			// that is not a BitmapDrawable, such as a placeholder still showing, fails the cast,
			// and the outer catch shows the "wait until loaded" toast.
			public void share(View v) {
				AdsListing m = listingItems.get(position);
				boolean shareImage = false;
				boolean shareTxt = false;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");

				ImageView iv = (ImageView) v.findViewById(R.id.feedImage1);
				try {
					if (iv.getWidth() > 0) {
						if (!m.getAdImage().isEmpty()) {
							shareImage = true;
							Drawable d = iv.getDrawable();
							Bitmap icon = ((BitmapDrawable) d).getBitmap();
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							// The quality argument has no effect for PNG, which is lossless.
							icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
							File myDir = new File(
									Environment.getExternalStorageDirectory(),
									"/PlacesApp");
							// The file name is fixed, so each share overwrites the previous one,
							// and the old file is deleted first.
							String fname = "sharedAds.png";
							File file = new File(myDir, fname);
							if (file.exists())
								file.delete();

							try {
								if (!myDir.exists()) {
									// mkdir creates only the final directory, beneath the external
									// storage root.
									myDir.mkdir();
								}
								FileOutputStream fo = new FileOutputStream(file);
								BufferedOutputStream f = new BufferedOutputStream(fo);
								try {
									f.write(bytes.toByteArray());
								} finally {
									f.close();
								}
								// Registers the new file with the media store so other apps can
								// find it.
								MediaScannerConnection.scanFile(activity,
										new String[] { file.toString() }, null, null);
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
							} catch (IOException e) {
								// A write failure drops only the image; the text can still be
								// shared.
								shareImage = false;
								e.printStackTrace();
								Log.e("error", String.valueOf(e.getMessage()));
							}
						} else {
							Toast.makeText(
									activity,
									activity.getResources().getString(R.string.noImageforShare), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(R.string.waitUntilloadImage),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					shareImage = false;
					Toast.makeText(
							activity,
							activity.getResources().getString(R.string.waitUntilloadImage),
							Toast.LENGTH_SHORT).show();
				}

				// Text is added when the title and details joined together are non-empty. For
				// example, an empty title with details "50% off" still produces text.
				if (!new StringBuilder().append(m.getTitle())
						.append(m.getDetails()).toString().isEmpty()) {
					shareTxt = true;
					String shareText = new StringBuilder().append(m.getTitle())
							.append("\n").append(m.getDetails()).append("\n")
							.append(activity.getResources().getString(R.string.subscribed_in_ayna_places))
							.toString();
					share.putExtra(Intent.EXTRA_TEXT, shareText);
				}
				if (shareImage || shareTxt) { // if there is data to send
					if (shareImage && shareTxt) {
						share.setType("image/*");
					} else if (shareImage)
						share.setType("image/png"); // if image only, indicate
													// png type
					else
						share.setType("text/plain");
					activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share)));

				}
			}
		});

		ImageView gridButton = (ImageView) convertView.findViewById(R.id.viewImages);
		// Opens the same image viewer as tapping the ad image.
		gridButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String[] mStringArray = new String[m.getImages().size()];

				String[] mStringArray1 = m.getImages().toArray(mStringArray);

				for (int i = 0; i < mStringArray1.length; i++) {
				}
				showImageGrid(mStringArray1);

			}
		});

		ImageView videoButton = (ImageView) convertView.findViewById(R.id.viewVideo);
		// An empty video id shows the "off" icon and a toast. Otherwise the id, title and details
		// are passed to PlayVideoActivity under the keys videoId, videoTitle and videoDetails.
		if(m.getAdVideo().equals("")){
			videoButton.setImageResource(R.drawable.icon_videos_off);
			videoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Toast.makeText(activity, R.string.empty_video_ads,
							Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			videoButton.setImageResource(R.drawable.icon_videos_256);
			videoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, PlayVideoActivity.class);
					Bundle b = new Bundle();
					b.putString("videoId", m.getAdVideo());
					b.putString("videoTitle", m.getTitle());
					b.putString("videoDetails", m.getDetails());
					intent.putExtras(b);
					activity.startActivity(intent);
				}
			});
		}
		
		// The height is reset to wrap content on every bind and set to logo_height only after a
		// successful load, so a recycled row does not keep the previous item's height.
		thumbNail.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		if(!m.getThumbnailUrl().equals("")) {
			// The thumbnail is decoded at 72×72 pixels, with a spinner shown while loading and
			// no_image shown on failure.
			Picasso.with(activity)
					.load(m.getThumbnailUrl())
					.resize(72, 72)
					.placeholder(R.drawable.rotating_circle)
					.into(thumbNail, new Callback() {
						@Override
						public void onSuccess() {
							thumbNail.getLayoutParams().height = activity
									.getResources().getDimensionPixelSize(
											R.dimen.logo_height);
						}

						@Override
						public void onError() {
							thumbNail.setImageResource(R.drawable.no_image);
						}
					});
							
		}else{
			thumbNail.setImageResource(R.drawable.no_image);
		}
		
		if(!m.getAdImage().equals("")) {
			// the field is rebound for every row, so the callback keeps this row's view
			final ImageView rowAdImage = adImage;
			Picasso.with(activity)
					.load(m.getAdImage())
					.placeholder(R.drawable.rotating_circle)
					.into(adImage, new Callback() {
						@Override
						public void onSuccess() {
						}
	
						@Override
						public void onError() {
							rowAdImage.setImageResource(R.drawable.no_image);
						}
					});

		}else{
			adImage.setImageResource(R.drawable.no_image);
		}

		// These are set at the end of the bind, but the Facebook handler reads the title only when
		// clicked, so it still gets this row's title.
		title.setText(m.getTitle());
		details.setText(m.getDetails());
		return convertView;

	}


	/**
	 * A state of "1" gives a transparent background; any other value, including null, gives light
	 * gray.
	 */
	private void setRowColor(View view, String state) {
		if ("1".equals(state)) {
			view.setBackgroundColor(Color.TRANSPARENT);
		} else {
			view.setBackgroundColor(Color.LTGRAY);

		}
	}

	/**
	 * Starts SwipeImageActivity with the URL array under the "products" key.
	 */
	public void showImageGrid(String[] products) {

		Intent intent = new Intent(activity, SwipeImageActivity.class);

		Bundle b = new Bundle();
		b.putStringArray("products", products);
		intent.putExtras(b);
		activity.startActivity(intent);

	}

	/**
	 * An image-only version of the row share, writing sharedPlacesApp.png instead. On an
	 * IOException it logs and returns without opening the chooser. A drawable that is not a
	 * BitmapDrawable throws a ClassCastException here, which this method does not catch.
	 */
	public void shareImage(ImageView imageView) {
		imageView.buildDrawingCache();
		Drawable d = imageView.getDrawable();
		Bitmap icon = ((BitmapDrawable) d).getBitmap();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File myDir = new File(Environment.getExternalStorageDirectory(),
				"/PlacesApp");
		String fname = "sharedPlacesApp.png";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();

		try {
			if (!myDir.exists()) {
				myDir.mkdir();
			}
			FileOutputStream fo = new FileOutputStream(file);
			BufferedOutputStream f = new BufferedOutputStream(fo);
			try {
				f.write(bytes.toByteArray());
			} finally {
				f.close();
			}
			MediaScannerConnection.scanFile(activity, new String[] { file.toString() },
					null, null);

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error", String.valueOf(e.getMessage()));
			return;
		}

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share)));

	}
}
