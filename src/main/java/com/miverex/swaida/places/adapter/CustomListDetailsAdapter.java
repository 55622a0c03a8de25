/*
 * Binds each Listing into a single place's detail row, inflating single_list_item and wiring its
 * buttons to fragment navigation, sharing, the map and an image viewer. getView fills the text
 * fields and loads the thumbnail and cover with Picasso. It builds a nested branch list from the
 * listing's branches JSON through CustomListAdapter, and adds a grid of link-type icons through
 * MyAdapter inside the phone row. The navigation helpers reset static paging or filter fields on
 * the target fragment classes, then replace frame_container and push the back stack under
 * FRAGMENT_TAG. share() reads the coverImage field set by the most recent getView call and always
 * shares the first listing.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.CouponsFragment;
import com.miverex.swaida.places.DetailsList;
import com.miverex.swaida.places.MainActivity;
import com.miverex.swaida.places.MapFragmentActivity;
import com.miverex.swaida.places.NotificationsFragment;
import com.miverex.swaida.places.PlacesFragment;
import com.miverex.swaida.places.ProductsFragment;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.SinglePlaceFragment;
import com.miverex.swaida.places.SwipeImageActivity;
import com.miverex.swaida.places.WhatsHotFragment;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.LinkTypesClass;
import com.miverex.swaida.places.model.LinksClass;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.MyGridView;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.util.GooglePlayServiceUtility;
import com.facebook.widget.LikeView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor stores the activity, the listing list and the links list; link types are not
 * kept here and are read from each listing inside getView.
 */
public class CustomListDetailsAdapter extends BaseAdapter {
 
	private FragmentActivity activity;
	/**
	 * Static, so every instance shares one inflater, created lazily on the first getView call from
	 * the activity's inflater service.
	 */
	private static LayoutInflater inflater;
	private List<Listing> listingItems, listingList;
	private List<LinkTypesClass> lt;
	private List<LinksClass> links, lc;
	
	/**
	 * Both adapters are replaced on every getView call, so after a bind they belong to the row
	 * bound most recently.
	 */
	private BaseAdapter linkTypesAdapter, branchesAdapter;
    /**
     * The Facebook publish callbacks write their message or response into this view only when it
     * is non-null.
     */
    private TextView mResult;
    private ImageView mPhotos;
	private Button mButton;
	Context context;
	TextView fbId;
	/**
	 * Holds the measured height of the first link-type cell, taken each time a listing with link
	 * types is bound.
	 */
	private int gvHeight;
	public String imageUrl;
	public String placeWebURL;
	public String facebookId;
	public String instagramId;
	public String coverImageUrl;
	/**
	 * Overwritten by getView with the cover view of the row just bound; share() takes the bitmap
	 * from it.
	 */
	public ImageView coverImage;
	/**
	 * Index of the link-type cell measured for gvHeight; getView sets it to 0 before measuring.
	 */
	int increment;
  	
	/**
	 * Fetched from the application singleton when the adapter is created; getView fetches it again
	 * if it is null.
	 */
	ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
 
    public CustomListDetailsAdapter(FragmentActivity activity, List<Listing> listingItems,
			List<LinkTypesClass> listOfLists, List<LinksClass> listOfLinks) {
    	
        this.activity = activity;
        this.listingItems = listingItems;
        this.links = listOfLinks;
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }
    
    
    /**
     * Rebinds one row completely. It looks up the views, attaches click listeners that capture
     * this position's Listing, sets icons and visibility from the listing's counts and strings,
     * loads images, rebuilds the branch list and the link grid, and returns the row.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
 
        if (inflater == null)
        	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A recycled row may still show another listing's state, so every visibility, icon and
        // cover listener below is set for both outcomes of its check.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_list_item, null); 
        }
        
        if (imageLoader == null)
        	imageLoader = SwaidaPlaces.getInstance().getImageLoader();
        
        
        final ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        // Assigns the field as well as the local so share() can later reach the bitmap shown in
        // this cover view.
        final ImageView coverImage = this.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
        ImageView sponsoredIcon = (ImageView) convertView.findViewById(R.id.sponsoredIcon);
        final TextView lCode = (TextView) convertView.findViewById(R.id.listing_code);
        final TextView title = (TextView) convertView.findViewById(R.id.title);        
        final TextView category = (TextView) convertView.findViewById(R.id.category);
        final TextView listingViews = (TextView) convertView.findViewById(R.id.listingViews);
        final TextView details = (TextView) convertView.findViewById(R.id.details);
        final TextView address = (TextView) convertView.findViewById(R.id.address);
        final TextView street = (TextView) convertView.findViewById(R.id.street);
        final TextView building = (TextView) convertView.findViewById(R.id.building);
        final TextView city = (TextView) convertView.findViewById(R.id.city);
        TextView phone = (TextView) convertView.findViewById(R.id.phone);
        TextView mob = (TextView) convertView.findViewById(R.id.mobile);
        TextView email = (TextView) convertView.findViewById(R.id.email);
        TextView weburl = (TextView) convertView.findViewById(R.id.weburl);
        TextView facebooklink = (TextView) convertView.findViewById(R.id.facebooklink);
        TextView rating = (TextView) convertView.findViewById(R.id.rating);
        TextView genre = (TextView) convertView.findViewById(R.id.genre);
        TextView releaseYear = (TextView) convertView.findViewById(R.id.releaseYear);
        LikeView facebookclick = (LikeView) convertView.findViewById(R.id.facebookclick);
        
        RelativeLayout phonerow = (RelativeLayout) convertView.findViewById(R.id.phonelayout);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.phonelayoutall);
        LayoutInflater vi = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured by the click listeners below, so each click acts on the listing this row was
        // last bound to.
        final Listing listing = listingItems.get(position);   
        
        final ImageView hdButton = (ImageView) convertView.findViewById(R.id.hotDeals);
        final ImageView cpButton = (ImageView) convertView.findViewById(R.id.coupons);
        final ImageView notiButton = (ImageView) convertView.findViewById(R.id.icon_notis);
        final ImageView prodButton = (ImageView) convertView.findViewById(R.id.products);
        final ImageView mapButton = (ImageView) convertView.findViewById(R.id.mapicon);
        final ListView branchesView = (ListView) convertView.findViewById(R.id.relatedListings);
        final LinearLayout relatedLayout = (LinearLayout) convertView.findViewById(R.id.relatedLayout);
        
        notiButton.setOnClickListener(new View.OnClickListener() 
        {
     		 public void onClick(View v) 
     		 {		
     			if (listing.getNotisCount() == 0) 
     				Toast.makeText(activity,activity.getResources().getString(R.string.empty_notis), Toast.LENGTH_LONG).show();
     			else				
					showNotis(lCode.getText().toString());            
     		 }
         });
        
        hdButton.setOnClickListener(new View.OnClickListener() 
        {
     		 public void onClick(View v) 
     		 {	
    			if (listing.getOfferCount() == 0) 
    				Toast.makeText(activity,activity.getResources().getString(R.string.empty_offers), Toast.LENGTH_LONG).show();
    			else				
     				showHotDeals(lCode.getText().toString());           
     		 }
         });

        cpButton.setOnClickListener(new View.OnClickListener() 
        {
     		 public void onClick(View v) 
     		 {		
     			if (listing.getCouponCount() == 0) 
     				Toast.makeText(activity,activity.getResources().getString(R.string.empty_coupons), Toast.LENGTH_LONG).show();     			
    			else                        
                    showCoupons(lCode.getText().toString());
     		 }
         });
        
    	prodButton.setOnClickListener(new View.OnClickListener() 
    	{
 		 public void onClick(View v) 
 		 {		
 			if (listing.getProductCount() == 0) 
				Toast.makeText(activity,activity.getResources().getString(R.string.empty_products), Toast.LENGTH_LONG).show();
			else			
 				showProducts(lCode.getText().toString());     			
 		 }
 		});

 	// The map icon and the address text both open the same map fragment.
 	mapButton.setOnClickListener(new View.OnClickListener() 
 	{
 		@Override
 		public void onClick(View v) 
 		{		
 			openMap();
 		}
 	 });
 	
 	address.setOnClickListener(new View.OnClickListener() 
 	 {
 		@Override
 		public void onClick(View v) 
 		{		
 			openMap();
 		}
 	 });
 	
 	final ImageView fbShareButton = (ImageView) convertView.findViewById(R.id.facebookshare);
	fbShareButton.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The caption is the two resource strings joined by a space, followed by the category
			// in single quotes, for example subscribedText + " " + withinCategoryText + "
			// 'Cafes'".
			String subscribedText = activity.getResources().getString(R.string.subscribed_in_ayna_places);
			String withinCategoryText = activity.getResources().getString(R.string.within_category);
			
			String imageUrl = listing.getThumbnailUrl();

			// Message and name both use the displayed title, the description uses the details
			// text, and the link is the listing's web URL.
			Feed feed = new Feed.Builder()
							.setMessage(title.getText().toString())
					        .setName(title.getText().toString())
					        .setCaption(subscribedText+" "+withinCategoryText+" '"+category.getText().toString()+"'")
					        .setDescription(details.getText().toString())
					        .setPicture(imageUrl)
					        .setLink(listing.getWebUrl())
					        .build();
			
			SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() 
			{	
				@Override
				public void onException(Throwable throwable) 
				{
					if (mResult != null) mResult.setText(throwable.getMessage());
				}

				@Override
				public void onFail(String reason) 
				{
					// Any publish failure shows the same toast, whatever reason the library
					// passes.
					Toast.makeText(activity,activity.getResources().getString(R.string.Facebook_app_not_installed), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onThinking() 
				{
				}

				@Override
				public void onComplete(String response) 
				{
					if (mResult != null) mResult.setText(response);
				}	
			});
		}
	 });

 	final ImageView allShareButton = (ImageView) convertView.findViewById(R.id.allshare);
 	allShareButton.setOnClickListener(new View.OnClickListener() 
 	{
 		@Override
 		public void onClick(View v) 
 		{
 			share();
 		}
 	});
 	
 	ImageView gridButton = (ImageView) convertView.findViewById(R.id.viewImages);
 	// A gallery with no images gets the "off" icon, but its click still runs and then shows the
 	// empty-gallery toast.
 	if (listing.getImages().isEmpty())
 		gridButton.setImageResource(R.drawable.icon_gallery_off);
 	else
 		gridButton.setImageResource(R.drawable.icon_gallery_256);

 	gridButton.setOnClickListener(new View.OnClickListener() 
 	{
 		@Override
 		public void onClick(View v) 
 		{		
 			if (!listing.getImages().isEmpty()) 
 			{	
 				int i = 0;
 				// Copies the image URLs into an array in list order, because SwipeImageActivity
 				// receives them as a String array extra.
 				String[] imageUrls = new String[listing.getImages().size()];
 				imageUrls = listing.getImages().toArray(imageUrls);
	 			for(String s : imageUrls)
	 			{
	 				i++;
	 			}
 				showImageGrid(imageUrls);
 			}
 			else Toast.makeText(activity,activity.getResources().getString(R.string.empty_gallery), Toast.LENGTH_LONG).show();
 		}
 	 });
 	
 	// The cover opens the viewer only when a cover URL exists. Otherwise the listener is cleared
 	// so a recycled row does not open another listing's cover.
 	if (!listing.getCoverImageUrl().isEmpty())
 	coverImage.setOnClickListener(new View.OnClickListener() 
 	{
 		@Override
 		public void onClick(View v) 
 		{		
 			int i = 0;
			// The viewer is handed a one-element array that holds just the cover URL.
			String[] imageUrls = new String[] {listing.getCoverImageUrl()};
			for(String s : imageUrls)
			{
				i++;
			}
			showImageGrid(imageUrls);
 		}
 	 });
 	else coverImage.setOnClickListener(null);
 	
 	// Each icon shows its active image when its count is above 0 and its "off" image at 0,
 	// matching the toast checks in the click handlers.
 	if (listing.getNotisCount() > 0) notiButton.setImageResource(R.drawable.icon_notis_256); else notiButton.setImageResource(R.drawable.icon_notis_off);
 	if (listing.getOfferCount() > 0) hdButton.setImageResource(R.drawable.icon_hotdeal_256); else hdButton.setImageResource(R.drawable.icon_hotdeal_off);
 	if (listing.getCouponCount() > 0) cpButton.setImageResource(R.drawable.coupon); else cpButton.setImageResource(R.drawable.coupon_off);
 	if (listing.getProductCount() > 0) prodButton.setImageResource(R.drawable.icon_products_256); else prodButton.setImageResource(R.drawable.icon_products_off);

 	 
 	// The related-branches panel is shown only when the listing has a non-empty main listing code.
 	if (!listing.getLCodeMain().equals("")) relatedLayout.setVisibility(View.VISIBLE); else relatedLayout.setVisibility(View.GONE);
 	
 	// The rotating placeholder shows while loading; a failed load or an empty URL both end with
 	// the no_image drawable.
 	if (!listing.getThumbnailUrl().equals(""))
 	{
 		Picasso.with(activity)
			.load(listing.getThumbnailUrl())
			.placeholder(R.drawable.rotating_circle)
			.into(thumbNail, new Callback() 
			{
				@Override
				public void onSuccess()
				{
		            
				}

				@Override
				public void onError() 
				{
					thumbNail.setImageResource(R.drawable.no_image);
				}
			});
    } else thumbNail.setImageResource(R.drawable.no_image);
 	
 	
 	if (!listing.getCoverImageUrl().equals(""))
 	{
 		Picasso.with(activity)
			.load(listing.getCoverImageUrl())
			.placeholder(R.drawable.rotating_circle)
			.into(coverImage, new Callback() 
			{
				@Override
				public void onSuccess() 
				{
					// After a successful load the cover's layout params are widened to
					// MATCH_PARENT in both directions.
					coverImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					coverImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}

				@Override
				public void onError() {
					// A failed cover load and a missing cover URL both show the same 900x450
					// placeholder.
					coverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder_900x450));
				}
			});
 	} else coverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder_900x450));

 	coverImageUrl = listing.getCoverImageUrl();
 	lCode.setText(listing.getLCode());

 	title.setText(listing.getTitle());              
         
    // A fresh list for each bind, local to this call, so branches from a previously bound listing
    // never leak into this row.
    final List<Listing> listingList = new ArrayList<Listing>();
    
    JSONArray branchesList = listing.getBranchesList();
    // The adapter wraps the still-empty list; the loop below fills it before the adapter is
    // attached to the ListView.
    branchesAdapter = new CustomListAdapter(activity, listingList);

    for (int j = 0; j < branchesList.length(); j++) 
    {
    	// A JSONException from a missing key skips only that branch, because the catch sits inside
    	// the loop; branches parsed earlier stay in the list.
    	try 
    	{
    		JSONObject branchJson = branchesList.optJSONObject(j);

    		Listing branch = new Listing();

    		branch.setLCode(branchJson.getString("listing_code"));
    		branch.setCityCode(branchJson.getString("listing_city_code"));
    		branch.setTitle(branchJson.getString("title"));
    		branch.setPhone(branchJson.getString("listing_phone"));
    		branch.setCategory(branchJson.getString("listing_category"));
    		branch.setThumbnailUrl(branchJson.getString("image"));
    		branch.setStatus(branchJson.getString("listing_status"));

    		branch.setYear(2015);

    		// Rating
    		branch.setRating(((Number) branchJson.get("listing_rating"))
    				.doubleValue());

    		branch.setOfferCount(((Number) branchJson
    				.get("listing_offerCount")).doubleValue());

    		// Sponsor level
    		branch.setSponsored(((Number) branchJson
    				.get("listing_sponsor_level")).intValue());
    		
    		// A branch whose code equals the current listing's code is left out, so the place
    		// never lists itself among its branches.
    		if (!branch.getLCode().equals(listing.getLCode())) listingList.add(branch);
            
        
	        // This is set again on each branch that parses, and the last assignment is the one
	        // kept. It reads listingList at click time, so it sees the finished list.
	        branchesView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) 
				{
					if (listingList.get(position).getLCode().equals(listing.getLCode()))
						 Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.you_are_here), Toast.LENGTH_SHORT).show();
					else if (listingList.get(position).getStatus().equals("1"))
					{
						// The static single-listing code is set, and aynaId cleared, before the
						// fragments are created and the back stack is changed.
						PlacesFragment.setSingleLcode(listingList.get(position).getLCode());
						PlacesFragment.aynaId = "";
						
						Fragment placesFragment = new PlacesFragment();	
						Fragment fragment = new SinglePlaceFragment(listingList.get(position).getLCode());	
                       
						((MainActivity) activity).setCurrentFragment(placesFragment);			   		 
						   
					   	FragmentManager fragmentManager = activity.getSupportFragmentManager();
					   	
		   				// popBackStack is queued like a commit, so the pop runs before the replace
		   				// below, and the branch page takes the place of the current top entry
		   				// instead of stacking on it.
		   				if (PlacesFragment.aynaId.equals("")){
				   			FragmentTransaction trans = fragmentManager.beginTransaction();
							trans.commit();
							fragmentManager.popBackStack();	
						}
							
						fragmentManager.beginTransaction().addToBackStack(FRAGMENT_TAG).replace(R.id.frame_container, fragment).commit();
					}
					else Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.listing_not_registered), Toast.LENGTH_SHORT).show();	
				}				
        	});		            	
    	} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
    }

	// Attached only after the loop, so the adapter sees every parsed branch at once.
	branchesView.setAdapter(branchesAdapter);
	
	// The nested list is sized to the full height of its items so every branch shows inside the
	// row. The refresh runs only when an adapter was found.
	if (setListViewHeightBasedOnItems(branchesView)) branchesAdapter.notifyDataSetChanged();
	
	if (listing.getAddress().equals("")) address.setVisibility(View.GONE); else address.setVisibility(View.VISIBLE);
	address.setText(listing.getAddress());
	
	if (listing.getBuildingName().equals("")) building.setVisibility(View.GONE);
	else 
	{
		building.setVisibility(View.VISIBLE);
		// The building name is underlined through HTML to mark it as a link that filters places by
		// building.
		building.setText(Html.fromHtml("<u>" + listing.getBuildingName() + "</u>"));
		building.setOnClickListener(new View.OnClickListener() 
		{	@Override
			public void onClick(View v) 
			{	
				// Html.fromHtml has already removed the <u> tag, so the text read back is the
				// plain building name.
				String buildingName = building.getText().toString();
				
				// Paging restarts at row 0, and the listing URL is built from the city and
				// language keys stored in SharedData.
				PlacesFragment.setRowstart(0);
				SharedData shd = new SharedData(activity.getApplicationContext());
				Fragment fragment = new PlacesFragment(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL+"&cityCode="+shd.getCityKey()+"&lang="+shd.getLanguageKey(), "places");
				
				((MainActivity) activity).setCurrentFragment(new SinglePlaceFragment());
				
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				// commit only schedules the transaction, so the static filters assigned just after
				// it are in place before the new fragment runs.
				fragmentManager.beginTransaction().addToBackStack(FRAGMENT_TAG).replace(R.id.frame_container, fragment).commit();
				// Only the building filter is kept; category, street, code, single code and search
				// query are cleared so they cannot narrow the results.
				PlacesFragment.listingBuilding = buildingName;
				PlacesFragment.listingCategory = "";
				PlacesFragment.listingStreet = "";
				PlacesFragment.listingCode = "";
				PlacesFragment.setSingleLcode("");
				PlacesFragment.searchQuery = "";
			}
		});    		
	}
		
	if (listing.getStreetName().equals("")) street.setVisibility(View.GONE);
	else
	{
		street.setVisibility(View.VISIBLE);
		street.setText(Html.fromHtml("<u>" + listing.getStreetName() + "</u>"));
		street.setOnClickListener(new View.OnClickListener() 
		{	@Override
			public void onClick(View v) 
			{	
				// Same flow as the building link, but the street name becomes the only filter.
				String streetName = street.getText().toString();
				
				PlacesFragment.setRowstart(0);
				SharedData shd = new SharedData(activity.getApplicationContext());
				Fragment fragment = new PlacesFragment(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL+"&cityCode="+shd.getCityKey()+"&lang="+shd.getLanguageKey(), "places");
				
				((MainActivity) activity).setCurrentFragment(new SinglePlaceFragment());
				
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				fragmentManager.beginTransaction().addToBackStack(FRAGMENT_TAG).replace(R.id.frame_container, fragment).commit();
				// The street is set and the other filters are cleared, mirroring the building
				// handler.
				PlacesFragment.listingStreet = streetName;
				PlacesFragment.listingCategory = "";
				PlacesFragment.listingBuilding = "";
				PlacesFragment.listingCode = "";
				PlacesFragment.setSingleLcode("");				
				PlacesFragment.searchQuery = "";
			}
		});	
	}
	
	// The city code is turned into a display name through the application class.
	city.setText(SwaidaPlaces.getCityName(listing.getCityCode(), activity));
	    
	List<LinkTypesClass> lt = listing.getTypes();
	List<LinksClass> lc = listing.getLinks();
    // Removes the grid added by a previous bind of this recycled row, so each bind leaves at most
    // one grid.
    phonerow.removeAllViewsInLayout();
    
	linkTypesAdapter = new MyAdapter(activity, lt);
    final MyGridView gridView = new MyGridView(activity);
    
    // The link grid is built only for listings that have link types; otherwise the phone row stays
    // empty after the removal above.
    if (!lt.isEmpty()){
	            phonerow.setGravity(Gravity.CENTER);

                // measure the first cell to set gvHeight
                increment = 0;
                int desiredWidth = (int)(gridView.getResources().getDisplayMetrics().density * 300);   
                // The first cell is built with no recycled view and measured with AT_MOST specs of
                // Integer.MAX_VALUE. If measuring throws, the height read next is whatever the
                // view already held.
                View item        = linkTypesAdapter.getView( increment , null , gridView );
                
                try {
                    item.measure( View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE, View.MeasureSpec.AT_MOST ) ,
                                  View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE, View.MeasureSpec.AT_MOST ) );
                }
                catch( Exception e ) {
                    // Measure may fail sometimes if the theme does not contain the style found
                }
 
                gvHeight = item.getMeasuredHeight();
                // The number of links at bind time; the item listener captures it as K1.
                final int K = lc.size();
                gridView.setOnItemClickListener(
			 			new AdapterView.OnItemClickListener()
					    {
							final List<LinkTypesClass> lt =  listing.getTypes();
					    	final List<LinksClass> lc =  listing.getLinks();

					 			int K1 = K, incr =increment;
					
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									// The tapped cell spins, the listing's types and links are
									// read again, and the tapped position selects which type's
									// fields are copied into DetailsList.
									view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotating_circle));
									List<LinkTypesClass> lt =  listing.getTypes();
									List<LinksClass> lc =  listing.getLinks();
									
									
					   				 try{
					   					 incr=position;
						   				// Positions above 8 are only logged and then handled like
						   				// any other.
						   				if( position > 8) {
						   					Log.d("Position", Integer.toString(position));
						   				}
					   				    DetailsList.linkType =  lt.get(incr).getType();
					   				    DetailsList.linkPackageName =lt.get(incr).getPackageName();
					   				    DetailsList.linkWebUrl=lt.get(incr).getWeburl();
					   				    DetailsList.linkPackageUrl=lt.get(incr).getPackageUrl();
					   				    // The static fields are assigned before the dialog is
					   				    // created and shown, so they hold the tapped type when it
					   				    // appears.
					   				    DetailsList.links =  lc;
					   					DetailsList.linkTypes =  lt;
					   				
					   					DetailsList details = DetailsList.newInstance( lt.get(incr).getDisplayName() , lt.get(incr).getType() );
					   				// The dialog goes through the platform fragment manager, not
					   				// the support manager used for the page fragments, and its tag
					   				// is the type's package name.
					   				details.show(activity.getFragmentManager(), DetailsList.linkPackageName);
					   				} catch(Exception e){
					   					
					   				// Any failure, such as a position beyond the types list, is
					   				// logged instead of crashing the row.
					   				Log.d("",e.toString());
					   				
					   				}}
					   				});
                
                
    		    // Columns are one social-icon wide and AUTO_FIT, so the number of columns depends
    		    // on the width of the row.
    		    gridView.setColumnWidth((int)activity.getResources().getDimension(R.dimen.social_icon_height));
    	        gridView.setNumColumns(GridView.AUTO_FIT);
    	        gridView.setGravity(Gravity.CENTER);
    	        
                AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.WRAP_CONTENT , AbsListView.LayoutParams.WRAP_CONTENT);

                // An empty StateListDrawable draws nothing, so tapping a cell shows no selection
                // highlight.
                gridView.setSelector(new StateListDrawable());
                gridView.setAdapter(linkTypesAdapter);
                
    	         phonerow.addView(gridView,params);
    
    }
    
	if (listing.getSponsored()==true)
			{
			// Sponsor values 30, 20 and 10 select sponsor_1, sponsor_2 and sponsor_3; the icon is
			// made visible for any sponsored listing.
			switch (listing.getSponsoredValue()) 
			{
				case 30: sponsoredIcon.setImageResource(R.drawable.sponsor_1); break;
				case 20: sponsoredIcon.setImageResource(R.drawable.sponsor_2); break;
				case 10: sponsoredIcon.setImageResource(R.drawable.sponsor_3); break;
			}
		    sponsoredIcon.setVisibility(View.VISIBLE);
			}
		else sponsoredIcon.setVisibility(View.GONE);	
	
    details.setText(listing.getDetails());
    category.setText(Html.fromHtml("<u>" + listing.getCategory() + "</u>"));
    
    category.setOnClickListener(new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {      	    	
	    	// The category is read from listingItems at the captured position when the click
	    	// happens.
	    	String category = listingItems.get(position).getCategory();
	   
	    	PlacesFragment.setRowstart(0);
			SharedData shd = new SharedData(activity);
	    	Fragment fragment = new PlacesFragment(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL+"&cityCode="+shd.getCityKey()+"&lang="+shd.getLanguageKey(), "places");
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction tr = fragmentManager.beginTransaction();
            if (FRAGMENT_TAG.equals("HomeFragment")) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            tr.addToBackStack(FRAGMENT_TAG);
            // The places fragment replaces the frame under FRAGMENT_TAG both as its fragment tag
            // and as its back-stack name.
            tr.replace(R.id.frame_container, fragment, FRAGMENT_TAG);
            tr.commit();
	    	// Set after commit, which still runs before the fragment starts, so the new list is
	    	// filtered by this category.
	    	PlacesFragment.listingCategory = category;
	    }});
    
    // The label resource and the view count are joined with a single space.
    listingViews.setText(activity.getResources().getString(R.string.listing_views) + " "+ listing.getListingViews());

    return convertView;
    }

    /**
     * Restarts notification paging at row 0, then pushes a notifications list filtered by the
     * listing code.
     */
    public void showNotis(String listingCode){
    	  	
   		NotificationsFragment.setRowstart(0);
		NotificationsFragment fragment = new NotificationsFragment(listingCode);
		
        if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(FRAGMENT_TAG).commit();
       	}
    }
    
   /**
    * Same pattern as showNotis, for the hot-deals list.
    */
   public void showHotDeals(String listingCode){
	    	  	
   		 WhatsHotFragment.setRowstart(0);
		 WhatsHotFragment fragment = new WhatsHotFragment(listingCode);
		if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(FRAGMENT_TAG).commit();
       	}
    }
   
  /**
   * Same pattern as showNotis, for the coupons list.
   */
  public void showCoupons(String listingCode){
	    	  	
   		CouponsFragment.setRowstart(0);
		CouponsFragment fragment = new CouponsFragment(listingCode);
		if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(FRAGMENT_TAG).commit();
       	}
    }
   
    public void showProducts(String listingCode){
    	
   		ProductsFragment.setRowstart(0);
		ProductsFragment fragment = new ProductsFragment(listingCode);
		
        if (fragment != null) {
       	 	// The products list receives hasExpiry=false as a fragment argument, in addition to
       	 	// the listing code.
       	 	Bundle b = new Bundle();
       	 	b.putBoolean("hasExpiry", false);
       	 	fragment.setArguments(b);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(FRAGMENT_TAG).commit();
       	}
    }
    
    /**
     * Only shows a short fixed toast.
     */
    public void openFacebookApp()
    {
    	Toast.makeText(activity, "Facebook Address", Toast.LENGTH_SHORT).show();  
    }

    /**
     * Probes for the Facebook app package. If the lookup succeeds, the intent opens the page by id
     * through the fb scheme; if it throws, the intent opens the web page for the username. The
     * caller must start the returned intent.
     */
    public static Intent getOpenFacebookIntent(Context context, String id, String username) 
    {
    	Intent intent;
    	try {
    		context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+ id));
    	} catch (Exception e) {
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+ username));
    	}
    	return intent;
    }
    
  	private void share() 
	{    	
    	// Always takes the first listing, whichever row's share button was tapped.
    	final Listing listing = listingItems.get(0);    	
    	boolean shareImage = false, shareTxt= false;
    	String fname = "sharedListingImage.png";
    	Intent share = new Intent(Intent.ACTION_SEND);
    	
    	share.setType("image/*");
    	// coverImage is null until getView has run, and then only the no-image toast is shown.
    	if (coverImage != null)
    		{
		    	// The cover is shared once its load has finished and left a BitmapDrawable.
		    	if (!listing.getCoverImageUrl().isEmpty() && coverImage.getDrawable() instanceof BitmapDrawable) 
		    	{
		    		  shareImage = true;
		    		  Drawable d = coverImage.getDrawable();
		    		  Bitmap coverBitmap = ((BitmapDrawable)d).getBitmap();
		    		  
		    		  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    		  // PNG is lossless, so the quality value of 100 has no effect on the output.
		    		  coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		    		 
		    		  // The image goes to one fixed file name in a folder on external storage. Any
		    		  // earlier copy is deleted first, so each share overwrites the same file.
		    		  File myDir = new File(Environment.getExternalStorageDirectory(),"/AynaPlaces");              
		    		  File file = new File (myDir, fname);

		    		  if (file.exists()) file.delete (); 
		    		  try {
		    			  if(!myDir.exists()){
		    				  myDir.mkdir();
		    			  }
		    			  
		    		  // try-with-resources closes both streams even when the write fails; an
		    		  // IOException clears shareImage so the share falls back to text only.
		    		  try (FileOutputStream fileOut = new FileOutputStream(file);
		    				  BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut)) {
		    			  bufferedOut.write(bytes.toByteArray());
		    		  }
		    		  // The media scan lets other apps index the freshly written file.
		    		  MediaScannerConnection.scanFile(activity,new String[] { file.toString() }, null,null);
		    		  
		    	    // The stream extra is a file URI to the written PNG.
		    	    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));    		  
		    		} catch (IOException e) {
					    	e.printStackTrace();
					    	Log.e("error", String.valueOf(e.getMessage()));
					    	shareImage = false;
					    }
		    	} else Toast.makeText(activity,activity.getResources().getString(R.string.waitUntilloadImage), Toast.LENGTH_SHORT).show();
    		}
    	else Toast.makeText(activity,activity.getResources().getString(R.string.noImageforShare), Toast.LENGTH_SHORT).show();
    	
    	// Text is shared unless title and details are both empty. The text is the title, phone and
    	// details on separate lines, then the title followed by the subscribed string.
    	if (!(listing.getTitle()+listing.getDetails()).equals(""))
    	{
    		shareTxt = true;
    				
    		String shareText = (listing.getTitle()+"\n"+listing.getPhone()+"\n"+listing.getDetails()+"\n"+listing.getTitle()+" "+activity.getResources().getString(R.string.subscribed_in_ayna_places));
    	    share.putExtra(Intent.EXTRA_TEXT, shareText);
    	}
    	
    	if (shareImage || shareTxt)
    	{ 
    		 if (shareImage && shareTxt) share.setType("image/*");  
    		 else if (shareImage)  share.setType("image/png"); 
    		 else share.setType("text/plain");
    		
    		 activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share))); 
    	}
   }
    
    /**
     * Opens the map fragment only when Google Play services are available; otherwise the tap does
     * nothing.
     */
    public void openMap()
 	{
 		boolean isGoogleServiceAvailable = GooglePlayServiceUtility.isPlayServiceAvailable(activity);
 		
 		if (isGoogleServiceAvailable)
		{
 			MapFragmentActivity fragment = new MapFragmentActivity();
			
	        if (fragment != null) {
	            FragmentManager fragmentManager = activity.getSupportFragmentManager();
	            fragmentManager.beginTransaction().addToBackStack(FRAGMENT_TAG).replace(R.id.frame_container, fragment).commit();
	       	}
			
		}
		
 	}
    
    /**
     * The URL array is handed to SwipeImageActivity under the "products" key.
     */
    public void showImageGrid(String[] imageUrls){
    	
	    Intent intent = new Intent(activity, SwipeImageActivity.class);

        Bundle b = new Bundle();
        b.putStringArray("products", imageUrls);
        intent.putExtras(b);
        activity.startActivity(intent);	
    }
    
    /**
     * Sets a ListView's height to the sum of its items' measured heights, plus the dividers
     * between them, plus its top and bottom padding. For example, 3 items of 120px with 2px
     * dividers and 8px padding on each side give 360+4+16 = 380. It returns true whenever an
     * adapter exists, even with no items, in which case the height is left unchanged.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each item view is built fresh, with no recycled view, only to be measured.
                View item = listAdapter.getView(itemPos, null, listView);
                // 300dp in pixels, for example 600 at density 2.0. With UNSPECIFIED it does not
                // limit the width, and it serves as the fallback height when a measure fails.
                int desiredWidth = (int)(listView.getResources().getDisplayMetrics().density * 300); 
                try {
					item.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					totalItemsHeight += item.getMeasuredHeight();
					}
				catch (Exception e) 
				{
					Log.d("measure error", e.toString());
					// A failed measure adds desiredWidth as that item's height estimate, so the
					// list still gets a non-zero size.
					totalItemsHeight += desiredWidth;
				}
            }
            
            // Get total height of all item dividers.
            if (numberOfItems > 0)
            {	            
	            // n items have n-1 dividers between them, so 3 items with a 2px divider add 4px.
	            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

	            // Get padding
	            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();
	            
	            // Set list height.
	            ViewGroup.LayoutParams params = listView.getLayoutParams();
	            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
	            listView.setLayoutParams(params);
	            listView.requestLayout();
            }

            return true;

	        } else {
	           return false;
	        }

	    }
    
   /**
    * The back-stack name used by every fragment transaction in this adapter.
    */
   protected static final String FRAGMENT_TAG = "SinglePlaceFragment";     
 }
