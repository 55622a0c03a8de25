/*
 * Binds each Listing to an expanded detail row and connects that row's actions to the hosting
 * Activity. getView reuses or inflates the row, looks up its views, attaches click handlers that
 * capture the row position and the Listing, then loads the thumbnail and cover through Picasso and
 * fills the text fields. The handlers route outward: hot deals through MainActivity.displayView,
 * the map through a fragment transaction, the Facebook page and gallery through startActivity, and
 * sharing through SimpleFacebook. The host must be a MainActivity for hot deals and a
 * FragmentActivity for the map, because both paths cast it.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.MainActivity;
import com.miverex.swaida.places.MapFragmentActivity;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.SwipeImageActivity;
import com.miverex.swaida.places.WhatsHotFragment;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.util.GooglePlayServiceUtility;
import com.facebook.widget.LikeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.List;

public class CustomListDetailsAdapter4Activity extends BaseAdapter {
	Context context;
	/**
	 * Host used for the inflater, Picasso, string resources and every startActivity call.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; click handlers index it with the bound position when clicked,
	 * so they read whatever item is at that position at that moment.
	 */
	private List<Listing> listingItems;
	// Imageloader to load images
	ImageLoader imageLoader; 
	/**
	 * Overwritten on every getView call, so these hold the values of the most recently bound row.
	 */
	public String imageUrl;
	public String coverImageUrl;
	public String placeWebURL;
	public String facebookId;
	public String instagramId;
	// hold the result of our request to publish
    private TextView mResult;
    private Button mButton;
	/**
	 * The image loader comes from the application singleton here and is fetched again in getView
	 * if it is still null.
	 */
	public CustomListDetailsAdapter4Activity(Activity activity, List<Listing> listingItems) {
		this.activity = activity;
		this.listingItems = listingItems;
		imageLoader = SwaidaPlaces.getInstance().getImageLoader();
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
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Created lazily on the first getView and reused for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A recycled convertView keeps its old listeners and content until each one is reassigned
		// below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.single_list_item_with_tabs, null);
		if(imageLoader == null)
			imageLoader = SwaidaPlaces.getInstance().getImageLoader();
		
		final ImageView thumbNail = (ImageView) convertView
				.findViewById(R.id.thumbnail);
				
		final ImageView coverImage = (ImageView) convertView
				.findViewById(R.id.cover_image);
		
		final TextView lCode = (TextView) convertView
				.findViewById(R.id.listing_code);
		final TextView title = (TextView) convertView.findViewById(R.id.title);

		final TextView category = (TextView) convertView.findViewById(R.id.category);
		final TextView details = (TextView) convertView.findViewById(R.id.details);
		final TextView address = (TextView) convertView.findViewById(R.id.address);

		final TextView phone = (TextView) convertView.findViewById(R.id.phone);
		final TextView mobile = (TextView) convertView.findViewById(R.id.mobile);
		final TextView email = (TextView) convertView.findViewById(R.id.email);
		final TextView weburl = (TextView) convertView.findViewById(R.id.weburl);
		final TextView facebooklink = (TextView) convertView.findViewById(R.id.facebooklink);
		final TextView rating = (TextView)convertView.findViewById(R.id.rating);
		final TextView genre = (TextView) convertView.findViewById(R.id.genre);
		final TextView releaseYear = (TextView)convertView.findViewById(R.id.releaseYear);
		final LikeView facebookclick =(LikeView) convertView.findViewById(R.id.facebookclick);
		final LinearLayout phonelayoutall = (LinearLayout)convertView.findViewById(R.id.phonelayoutall);
		

		ImageView hdButton = (ImageView) convertView
				.findViewById(R.id.hotDeals);
		ImageView fbbutton = (ImageView) convertView
				.findViewById(R.id.facebook);
		ImageView mapButton = (ImageView) convertView
				.findViewById(R.id.mapicon);
		
		hdButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  	// Reads the code from the lCode TextView at click time; getView sets that text
				  	// further down, so it holds this row's listing code.
				  	showHotDeals(lCode.getText().toString());
			  } 
			} );
		
		fbbutton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Opens the Facebook page by user id when the app is installed, and otherwise
				  // the web page by name; see getOpenFacebookIntent.
				  Intent fbIntent = getOpenFacebookIntent(activity, listingItems.get(position).getFaceBookUserId(),listingItems.get(position).getFaceBook());
				  activity.startActivity(fbIntent);
			  
			  } 
			} );
		mapButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  openMap();
			  
			  } 
			} );
		
		address.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				openMap();
			  } 
			} );
		
		ImageView fbShareButton = (ImageView) convertView
				.findViewById(R.id.facebookshare);
		

		
		fbShareButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // The feed is built from the row's displayed title, category and details plus
				  // the listing's thumbnail and web URL; for category Cafe the caption is
				  // subscribedText, a space, withinCategoryText, a space, then Cafe in single
				  // quotes.
				  String subscribedText = activity.getResources().getString(R.string.subscribed_in_ayna_places);
				  String withinCategoryText = activity.getResources().getString(R.string.within_category);
				  
				  Feed feed = new Feed.Builder()
						    .setMessage(title.getText().toString())
						    .setName(title.getText().toString())
						    .setCaption(subscribedText +" "+ withinCategoryText + " '"+category.getText().toString()+"'")
						    .setDescription(details.getText().toString())
						    .setPicture(listingItems.get(position).getThumbnailUrl())
						    .setLink(listingItems.get(position).getWebUrl())
						    .build();

				  
				  OnPublishListener onPublishListener = new OnPublishListener() {
					  public void onException(Throwable throwable) {
				            if (mResult != null) mResult.setText(throwable.getMessage());
				        }
					  
					  
					  // Every failure reason produces the same not-installed toast, and the reason
					  // text is not shown.
					  public void onFail(String reason) {						  
						  Toast.makeText(activity, 
								  activity.getResources().getString(R.string.Facebook_app_not_installed), Toast.LENGTH_LONG).show();
					  
					  }
					  public void onThinking(){
					  
					  }
					  public void onComplete(String response){
						  
						  if (mResult != null) mResult.setText(response);
					  }

				   };
				  
				   SimpleFacebook.getInstance().publish(feed, true, onPublishListener );
			  
			  } 
			} );
		
		
		final Listing listing = listingItems.get(position);
		
		// Button to browse all images of the listing
		ImageView gridButton = (ImageView) convertView
				.findViewById(R.id.viewImages);
		// With no extra images, the gallery button is hidden and the cover listener is cleared, so
		// a recycled row does not keep the previous listing's cover handler.
		if (listing.getImages().isEmpty()) //Check whether list is empty or not
		{
			gridButton.setVisibility(View.GONE);
			coverImage.setOnClickListener(null);
		} else {
			gridButton.setVisibility(View.VISIBLE);
			
			// Tapping the cover opens the gallery with a one-element array that holds only the
			// cover URL.
			coverImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
						String imageUrls[] = { listing
								.getCoverImageUrl() };
						for (int j = 0; j < imageUrls.length; j++)
							;
						showImageGrid(imageUrls);
				}
			});
		
		}
		gridButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The array is sized to the image list, so toArray fills it in place; three
					// images give a three-element array for the gallery.
					String[] imageUrls = new String[listing.getImages()
							.size()];
					imageUrls = listing.getImages().toArray(imageUrls);

					for (int j = 0; j < imageUrls.length; j++)
						;
					showImageGrid(imageUrls);
			}
		});

		// The hot deals button shows only for a positive offer count; zero or a negative count
		// hides it.
		if (listing.getOfferCount() > 0) {  //Check whether offer is there or not
			hdButton.setVisibility(View.VISIBLE);
		} else {
			hdButton.setVisibility(View.GONE);
		}

		// thumbnail image
		if (!listing.getThumbnailUrl().equals(""))
		Picasso.with(activity)
				.load(listing.getThumbnailUrl())
				.placeholder(
						R.drawable.rotating_circle)
				.into(thumbNail,new Callback() {
			@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					// If the thumbnail fails to load, the placeholder is replaced by a static
					// icon. An empty thumbnail URL skips this path and loads a fixed fallback
					// image at 80 by 80 pixels instead.
					thumbNail.setImageResource(R.drawable.rotating_circle_icon);
				}
			});
		else
			Picasso.with(activity)
			.load("http://www.placesdir.example/dir/images/no-image.gif")
			.resize(80, 80)
			.into(thumbNail);
		
		imageUrl = listing.getThumbnailUrl();
		placeWebURL = listing.getWebUrl();
		
		

		// An empty cover URL sets the local placeholder drawable with no network load, and a
		// failed load falls back to the same drawable.
		if (!listing.getCoverImageUrl().equals(""))
			Picasso.with(activity)
					.load(listing.getCoverImageUrl())
					.placeholder(
							R.drawable.rotating_circle)
					.into(coverImage, new Callback() {
						@Override
						public void onSuccess() {
						// After a successful load, the cover is set to fill its parent in both
						// directions by changing its existing LayoutParams.
						coverImage.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
						coverImage.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
						}

						@Override
						public void onError() {
							coverImage.setImageResource(R.drawable.placeholder_900x450);
						}
					});
		else
			coverImage.setImageResource(R.drawable.placeholder_900x450);
		coverImageUrl = listing.getCoverImageUrl();


		// The text is set after the handlers are attached, but the handlers read these views only
		// when clicked, so they see the values set here.
		lCode.setText(listing.getLCode());
		title.setText(listing.getTitle());
		address.setText(listing.getAddress());
		details.setText(listing.getDetails());
		
		
		category.setText(listing.getCategory());
		
				
		return convertView;
	}
	
	
	/**
	 * Resets WhatsHotFragment's row start to 0, tags the current fragment and asks MainActivity to
	 * display view 16.
	 */
	public void showHotDeals(String listingCode) {
		WhatsHotFragment.setRowstart(0);
		MainActivity mainActivity = (MainActivity) activity;
		mainActivity.FRAGMENT_TAG = "SinglePlaceFragment";
		mainActivity.displayView(16);
		
	}
	public void openFacebookApp()
	{
		Toast.makeText(activity, "Facebook Address",Toast.LENGTH_SHORT).show();
	}
	public static Intent getOpenFacebookIntent(Context context, String id, String username) {

		   try {
		       context.getPackageManager()
		                .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
		       return new Intent(Intent.ACTION_VIEW, 
		              Uri.parse("fb://page/"+id)); //Trys to make intent with FB's URI
		   } catch (Exception e) {
		       return new Intent(Intent.ACTION_VIEW, 
		              Uri.parse("https://www.facebook.com/"+username)); //catches and opens a url to the desired page
		   }
		}
	
	/**
	 * Does nothing when Play services are unavailable; otherwise replaces the frame_container
	 * content with a new map fragment and adds the transaction to the back stack, so Back returns
	 * to the details.
	 */
	public void openMap() {
		
		if(GooglePlayServiceUtility.isPlayServiceAvailable(activity))
		{
		MapFragmentActivity fragment = new MapFragmentActivity();
		if (fragment != null) {
			FragmentManager fragmentManager = ((FragmentActivity) activity)
					.getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.addToBackStack("SinglePlaceFragment")
					.replace(R.id.frame_container, fragment).commit();
		}
		}

	}
	// Intent for image grid view
		public void showImageGrid(String imageUrls[]) {

			// The URLs are passed as a string array extra under the key products.
			Intent i = new Intent(activity, SwipeImageActivity.class);
			Bundle b = new Bundle();
			// Adding string array
			b.putStringArray("products", imageUrls);
			i.putExtras(b);

			activity.startActivity(i);
		}

}
