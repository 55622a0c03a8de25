/*
 * Fills a grid of featured items, each cell showing a photo, title, underlined parent category and
 * a special offer badge when the item has offers. A viewHolder kept in the row tag caches the two
 * image views, while the text views are looked up again on each bind. Photos load through Picasso
 * at 100 by 100 with a small spinner placeholder, and an empty photo URL is replaced on the item
 * with the no-image URL. Tapping the category text replaces the frame container's content with a
 * PlacesFragment for that category.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverex.swaida.places.PlacesFragment;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.model.gridViewitemsDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class home_fragment_featured_adapter extends BaseAdapter {
	gridViewitemsDetails item;
	/**
	 * Used as the back-stack name and fragment tag on category taps; when it equals "HomeFragment"
	 * the back stack is emptied first.
	 */
	public String FRAGMENT_TAG = "";

	private FragmentActivity activity;
	private final Random mRandom;
	TextView txtTitle, txtName,txtParentName;
	ImageView photoC;
	ImageView imgView;
	TextView txtHint,price;
	List<gridViewitemsDetails> itemsA;
	Context c;
	LayoutInflater minflater;
	LayoutInflater inflater;
	ProgressBar proBar;
	
	public static boolean scale = false;

	public home_fragment_featured_adapter(Context context,
			List<gridViewitemsDetails> items) {
		this.itemsA = items;
		c = context;
		inflater = LayoutInflater.from(this.c);
		mRandom = new Random();
		this.minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemsA.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsA.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class viewHolder {
		ImageView imgView;
		ImageView specialImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// This field moves on with every bind, so the click listener reads its item again by
		// position rather than using it.
		item = itemsA.get(position);

		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = inflater.inflate(
					R.layout.home_fragment_featured_for_adapter, parent, false);
			vh.imgView = (ImageView) convertView.findViewById(R.id.itemPhoto);
			vh.specialImg =	(ImageView) convertView.findViewById(R.id.specialAdImage);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}

		txtTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
		txtParentName = (TextView) convertView.findViewById(R.id.txtItemParentCat);
		txtHint = (TextView) convertView.findViewById(R.id.txtHint);

		// The badge is hidden before the check because a recycled row may still show it from an
		// earlier item with offers.
		vh.specialImg.setVisibility(View.INVISIBLE);
		if(item.getOffersCount() > 0) {
			vh.specialImg.setVisibility(View.VISIBLE);
			vh.specialImg.setImageDrawable(c.getResources().getDrawable(R.drawable.special_offer_ar));
		}

		// The hint is hidden on every bind; nothing in this adapter shows it again.
		txtHint.setVisibility(View.INVISIBLE);
		vh.imgView.setVisibility(View.INVISIBLE);

        // The fallback is written into the model, so later binds of this position get the no-image
        // URL directly.
        if(item.getPhoto().equals("")) {
            item.setPhoto(SwaidaPlaces.API_NO_IMAGE_URL);
        }

		// A final copy lets the anonymous callback reach this row's holder.
		final viewHolder holder = vh;

		Picasso.with(c).load(item.getPhoto()).resize(100, 100).placeholder(R.drawable.rotating_circle_small).into(vh.imgView, new Callback() {
			@Override
			public void onSuccess() {
				// On success the thumbnail gets a square size of profile_thumb_height on both
				// sides; on error a static icon replaces the spinner.
				holder.imgView.getLayoutParams().height = c.getResources().getDimensionPixelSize(R.dimen.profile_thumb_height);
				holder.imgView.getLayoutParams().width = c.getResources().getDimensionPixelSize(R.dimen.profile_thumb_height);
			}

			@Override
			public void onError() {
				holder.imgView.setImageResource(R.drawable.rotating_circle_small_icon);
			}
		});

		vh.imgView.setVisibility(View.VISIBLE);
		
		txtTitle.setText(item.getTitle());
		txtParentName.setText(Html.fromHtml("<u>" + item.getParentCat() + "</u>"));
		txtParentName.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// The category is read by the captured position when the tap happens.
				String category = ((gridViewitemsDetails)home_fragment_featured_adapter.this.getItem(position)).getParentCat();
				// Static PlacesFragment state is set around the transaction: row start 0 now,
				// category after commit. Since commit runs asynchronously, both are in place
				// before the fragment starts.
				PlacesFragment.setRowstart(0);
				SharedData shd = new SharedData(c);
				// The URL appends the stored city and language keys, for example
				// "&cityCode=0&lang=en".
				Fragment fragment = new PlacesFragment(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL+"&cityCode="+shd.getCityKey()+"&lang="+shd.getLanguageKey(), "places");
				// The context must be a FragmentActivity, or this cast throws ClassCastException.
				FragmentManager fragmentManager = ((FragmentActivity) home_fragment_featured_adapter.this.c).getSupportFragmentManager();
				FragmentTransaction tr = fragmentManager.beginTransaction();
				// An inclusive pop with a null name clears every entry, leaving this transaction
				// as the only one on the stack.
				if (FRAGMENT_TAG.equals("HomeFragment")) {
					fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				tr.addToBackStack(FRAGMENT_TAG);
				tr.replace(R.id.frame_container, fragment, FRAGMENT_TAG);
				tr.commit();
				PlacesFragment.listingCategory = category;
			}
		});

		return convertView;
	}

	public Random getmRandom() {
		return mRandom;
	}

}
