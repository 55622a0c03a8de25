/*
 * Binds Listing items to rows of the list_row_new layout: each row gets status and sponsorship
 * colors, a sponsor badge, a deals icon, a Picasso thumbnail, a normalized phone number, the city
 * name and a category label. For rows whose status text is "1", the phone number and its icon open
 * a confirmation dialog that places a call; other rows show the number in light gray. Tapping a
 * category that differs from PlacesFragment.listingCategory replaces the current fragment with a
 * new PlacesFragment for the stored city and language. Before doing so it clears PlacesFragment's
 * static filter fields, and afterwards it records the tapped category.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.miverex.swaida.places.GlobalSearchActivity;
import com.miverex.swaida.places.PlacesFragment;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.model.gridViewitemsDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
	protected static final String FRAGMENT_TAG = "PlacesFragment";
	ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
	private Activity activity;
	private LayoutInflater inflater;
	private List<Listing> listingItems;
	private List<gridViewitemsDetails> listingGrid;
	private TextView category;

	/**
	 * Holds the item bound by the latest getView call and is overwritten for every row, so the
	 * click listeners below look items up by position or read the row's final views instead of
	 * using it.
	 */
	private Listing m;



	public CustomListAdapter(Activity activity, List<Listing> listingItems) {
		this.activity = activity;
		this.listingItems = listingItems;
	}

	public CustomListAdapter(Activity activity,
			List<gridViewitemsDetails> listgrid, boolean b) {
		this.activity = activity;
		this.listingGrid = listgrid;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Turns off Picasso's debug indicators, the colored corner marks that show whether an
		// image came from memory, disk or network.
		Picasso.with(activity).setIndicatorsEnabled(false);
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused with whatever state the previous binding left on it; only a
		// null convertView inflates a fresh row.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_new, null);
		if (imageLoader == null)
			imageLoader = SwaidaPlaces.getInstance().getImageLoader();
		NetworkImageView thumbNail = (NetworkImageView) convertView
				.findViewById(R.id.thumbnail);
		ImageView thumbNail2 = (ImageView) convertView
				.findViewById(R.id.thumbnail2);
		final TextView lCode = (TextView) convertView
				.findViewById(R.id.listing_code);
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		// search listing city
		TextView cityName = (TextView) convertView.findViewById(R.id.listing_city_code);

		 category = (TextView) convertView
				.findViewById(R.id.category);
		final TextView phone = (TextView) convertView.findViewById(R.id.phone);
		final ImageView phoneIcon = (ImageView) convertView
				.findViewById(R.id.phone_icon);
		final ImageView categoryIcon = (ImageView) convertView
				.findViewById(R.id.category_icon);
		final TextView status = (TextView) convertView
				.findViewById(R.id.status);
		
		final ImageView hotdealsIcon = (ImageView) convertView
				.findViewById(R.id.hotdealsIcon);
		

		ImageView sponsoredIcon = (ImageView) convertView
				.findViewById(R.id.sponsoredIcon);
		
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.layout1);
		

		m = listingItems.get(position);
		// Status "1" gives black title and category text, and any other status gives light gray;
		// setSponsoredColor runs after this, so a sponsored title turns red whatever its status.
		setListingColor(title, m.getStatus().toString(),
				position);
		setListingColor(category,m.getStatus().toString(),
				position);
		setSponsoredColor(title, m.getSponsored(), position);
		if (m.getSponsored() == true) {
			// The badge is picked by sponsorship level, with 10, 20 and 30 mapping to sponsor_3,
			// sponsor_2 and sponsor_1; any other value keeps the image the recycled row already
			// had but still makes it visible.
			switch (m.getSponsoredValue()) {
			case 10:
				sponsoredIcon.setImageResource(R.drawable.sponsor_3);
				break;
			case 20:
				sponsoredIcon.setImageResource(R.drawable.sponsor_2);
				break;
			case 30:
				sponsoredIcon.setImageResource(R.drawable.sponsor_1);
				break;
			}

			sponsoredIcon.setVisibility(View.VISIBLE);

		} else {
			sponsoredIcon.setVisibility(View.GONE);
		}

		// Any positive offer count shows the deals icon; zero hides it.
		if (m.getOfferCount() > 0.0) {
			hotdealsIcon.setVisibility(View.VISIBLE);
		} else {
			hotdealsIcon.setVisibility(View.GONE);
		}

		// A non-empty URL loads through Picasso with a rotating placeholder, and the callback does
		// nothing on success or error; an empty URL shows the no_image drawable.
		if (!m.getThumbnailUrl().equals("")) {
			/*
			 * thumbnail loaded with Picasso
			 */
			Picasso.with(activity)
					.load(m.getThumbnailUrl())
					.placeholder(R.drawable.rotating_circle_small)
					.into(thumbNail2, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
		} else {
			thumbNail2.setImageResource(R.drawable.no_image);
		}

		// Both sides use logo_height, so the thumbnail is forced square.
		thumbNail2.getLayoutParams().height = activity.getResources()
				.getDimensionPixelSize(R.dimen.logo_height);
		thumbNail2.getLayoutParams().width = activity.getResources()
				.getDimensionPixelSize(R.dimen.logo_height);
		lCode.setText(m.getLCode());
		title.setText(m.getTitle());
		distance.setText(String.valueOf(m.getDistance()));
		// Distance is made visible only when non-empty; an empty value keeps whatever visibility
		// the row already had.
		if (m.getDistance().equals("") == false) {
			distance.setVisibility(View.VISIBLE);
		}
		status.setText(m.getStatus());

		String phoneNumber = m.getPhone();
		try {
		// Keeps only the text before the first dash, e.g. "0123456-7" becomes "0123456"; a number
		// without a dash is unchanged, and any exception from the split is swallowed, leaving the
		// value as it was.
		phoneNumber = phoneNumber.split("-")[0];
		}catch(Exception e){}

		// Numbers starting with "+" are left alone. Otherwise a number without a leading "0" gets
		// the city code prepended, and if the result still lacks a leading "0" one is added: with
		// a city code of "11", "234567" becomes "11234567" and then "011234567", while "0234567"
		// is kept as is.
		if (phoneNumber.startsWith("+") == false) {
			if (phoneNumber.startsWith("0") == false ) {
				phoneNumber = m.getCityCode() + phoneNumber;
			}
			if (phoneNumber.startsWith("0") == false && phoneNumber.startsWith("+") == false && phoneNumber.startsWith("00") == false ) {
				phoneNumber = "0" + phoneNumber;
			}
		}
		phone.setText(phoneNumber);
		// Only rows whose status text is "1" get a dark number and a call listener; others fall to
		// the light-gray branch, where no listener is set.
		if ("1".equals(status.getText())) {
			phone.setTextColor(Color.DKGRAY);
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status is checked again at tap time, reading the row's status view as it is
					// then.
					if ("1".equals(status.getText())) {

						new AlertDialog.Builder(activity)
								.setTitle(R.string.Call_confirm)
								.setMessage(
										activity.getResources().getString(
												R.string.Call_number)
												+ " "
												+ title.getText()
												+ " "
												+ " ("
												+ phone.getText()
												+ ") "
												+ " "
												+ activity.getResources()
														.getString(R.string.now))
								.setIcon(
										android.R.drawable.sym_call_outgoing)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// ACTION_CALL dials at once without opening the
												// dialer; any failure to start it, such as a missing
												// call permission, is caught and shown as a short
												// "Error" toast.
												Uri number = Uri.parse("tel:"
														+ phone.getText()
																.toString());
												Intent intent = new Intent(
														Intent.ACTION_CALL,
														number);
												try {

													activity.startActivity(intent);
												} catch (Exception e) {

													Toast.makeText(activity,
															"Error",
															Toast.LENGTH_SHORT)
															.show();
												}

											}
										})
								.setNegativeButton(android.R.string.no, null)
								.show();

					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.listing_not_registered),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			phoneIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Icon taps go through the phone text's listener, so both show the same
					// dialog.
					phone.callOnClick();
				}
			});
		} else {
			phone.setTextColor(Color.LTGRAY);
		}

		// search listing city
			SharedData shdg = new SharedData(activity);
			// The city name is resolved from the item's city code; the view is hidden when the
			// stored city key is anything other than "0".
			cityName.setText(SwaidaPlaces.getCityName(listingItems.get(position).getCityCode(),activity));

			if(!shdg.getCityKey().equals("0")){
				cityName.setVisibility(View.GONE);		
			}
			// The underline marks the category as tappable. When it equals the category already
			// shown, plain text replaces it and its listener is removed.
			category.setText(Html.fromHtml("<u>" + m.getCategory()
				+ "</u>"));
				// When the row's category is the one already shown, the underline is replaced by
				// plain text and tapping does nothing.
				if (PlacesFragment.listingCategory
						.equals(listingItems.get(position).getCategory())) {
					category.setText(listingItems.get(position).getCategory());
					category.setOnClickListener(null);
					category.setClickable(false);
				} else {
					category.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String categoryName = listingItems.get(position)
									.getCategory();
							// Static filters on PlacesFragment are cleared and paging is reset to
							// row 0 before the new fragment is built.
							PlacesFragment.listingCode = "";
							PlacesFragment.listingStreet = "";
							PlacesFragment.listingBuilding = "";
							PlacesFragment.setListingBuilding("");
							PlacesFragment.setSingleLcode("");
							PlacesFragment.setRowstart(0);

							SharedData shd = new SharedData(activity);

							// The request URL combines the abstract listings endpoint with the
							// city and language keys read from SharedData at tap time.
							Fragment fragment = new PlacesFragment(
									SwaidaPlaces.API_LISTINGS_ABSTRACT_URL
											+ "&cityCode=" + shd.getCityKey()
											+ "&lang=" + shd.getLanguageKey(),
									"places");
							// The cast requires the hosting activity to be a FragmentActivity.
							FragmentManager fragmentManager = ((FragmentActivity) activity)
									.getSupportFragmentManager();
							FragmentTransaction tr = fragmentManager
									.beginTransaction();
							/**
							 * Check if home then clear all backstacks
							 */
							if (FRAGMENT_TAG
									.equals("HomeFragment")) {
								fragmentManager.popBackStack(null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							// The transaction is added to the back stack, so Back returns to the
							// current list.
							tr.addToBackStack(FRAGMENT_TAG);
							// GlobalSearchActivity hosts its fragments in frame_search_container;
							// every other activity uses frame_container.
							tr.replace(activity instanceof GlobalSearchActivity ? R.id.frame_search_container : R.id.frame_container, fragment,
									FRAGMENT_TAG);
							tr.commit();
							// The chosen category and the cleared search are stored only after
							// commit has been called; commit schedules the transaction rather than
							// running it at once.
							PlacesFragment.listingCategory = categoryName;
							PlacesFragment.setListingBuilding("");
							PlacesFragment.setSingleLcode("");
							PlacesFragment.searchQuery = "";

						}
					});
				}

				// Same test for the category icon: when the category matches the current one, the
				// icon is made unclickable and the label is set to plain text again.
				if (PlacesFragment.listingCategory
						.equals(listingItems.get(position).getCategory())) {
					category.setText(listingItems.get(position).getCategory());
					categoryIcon.setOnClickListener(null);
					categoryIcon.setClickable(false);
				} else {
					categoryIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Before building the fragment, this path resets only listingCode and
							// the row start; building, single code and search query are cleared
							// after commit, as in the text listener.
							String categoryName = listingItems.get(position)
									.getCategory();
							PlacesFragment.listingCode = "";
							PlacesFragment.setRowstart(0);
							SharedData shd = new SharedData(activity);

							Fragment fragment = new PlacesFragment(
									SwaidaPlaces.API_LISTINGS_ABSTRACT_URL
											+ "&cityCode=" + shd.getCityKey()
											+ "&lang=" + shd.getLanguageKey(),
									"places");
							FragmentManager fragmentManager = ((FragmentActivity) activity)
									.getSupportFragmentManager();
							FragmentTransaction tr = fragmentManager
									.beginTransaction();
							/**
							 * Check if home then clear all backstacks
							 */
							if (FRAGMENT_TAG
									.equals("HomeFragment")) {
								fragmentManager.popBackStack(null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							tr.addToBackStack(FRAGMENT_TAG);
							tr.replace(activity instanceof GlobalSearchActivity ? R.id.frame_search_container : R.id.frame_container, fragment,
									FRAGMENT_TAG);
							tr.commit();
							PlacesFragment.listingCategory = categoryName;
							PlacesFragment.setListingBuilding("");
							PlacesFragment.setSingleLcode("");
							PlacesFragment.searchQuery = "";
						}
					});

				}
			
		return convertView;
	}

	private void setRowColor(View view, String status, int position) {
		if ("1".equals(status)) {
			view.setBackgroundColor(Color.TRANSPARENT);

		} else {
			view.setBackgroundColor(Color.parseColor("#e0e0e0"));// gray
		}
	}

	private void setListingBGColor(LinearLayout layout, String status, int position) {
		if ("1".equals(status)) {
			layout.setBackgroundColor(Color.TRANSPARENT);

		} else {
			layout.setBackgroundColor(Color.LTGRAY);// gray
		}
	}

	/**
	 * Only sets red for sponsored items; for other items the color set by setListingColor stays.
	 */
	private void setSponsoredColor(TextView tv, boolean sponsored, int position) {

		if (sponsored == true) {
			tv.setTextColor(Color.parseColor("#cc0000"));

		}
	}

	/**
	 * Status "1" gives black text; any other value gives light gray #b0b0b0.
	 */
	private void setListingColor(TextView tv, String status, int position) {
		if ("1".equals(status)) {
			tv.setTextColor(Color.BLACK);

		} else {
			tv.setTextColor(Color.parseColor("#b0b0b0"));
		}
	}
}
