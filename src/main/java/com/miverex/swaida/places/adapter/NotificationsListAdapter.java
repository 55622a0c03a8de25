/*
 * Binds NotificationClass items to rows of the notification layout, filling a thumbnail, listing
 * code, title, notification title and details for each position. Thumbnails load asynchronously
 * through Picasso from the item's URL, or from a fixed fallback image resized to 80 by 80 when the
 * URL is empty. The inflater is created from the activity on first use, and recycled rows are
 * rebound rather than inflated again.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.NotificationClass;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private List<NotificationClass> notiItems;
	/**
	 * Taken from the app singleton at construction; getView fetches it again if it is still null.
	 */
	ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
	private Activity activity;

	public NotificationsListAdapter(Activity activity, List<NotificationClass> notifications) {
		this.activity = activity;
		
		this.notiItems = notifications;
	}

	@Override
	public int getCount() {
		return notiItems.size();
	}

	@Override
	public Object getItem(int location) {
		return notiItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Switches off Picasso's debug source indicators on the instance tied to this activity,
		// before any row image is requested.
		Picasso.with(this.activity).setIndicatorsEnabled(false);
		
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Rows arriving as convertView keep their inflated layout; only their content is replaced
		// below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.notification, null);
		
		if (imageLoader == null)
			imageLoader = SwaidaPlaces.getInstance().getImageLoader();
		
		
		ImageView thumbNail = (ImageView) convertView.findViewById(R.id.profilePic);
		
		TextView lCode = (TextView) convertView.findViewById(R.id.listing_code);
		TextView title = (TextView) convertView.findViewById(R.id.name);
		TextView notiTitle = (TextView) convertView.findViewById(R.id.noti_title);
		TextView details = (TextView) convertView.findViewById(R.id.txtStatusMsg);

		NotificationClass notification = notiItems.get(position);
		LinearLayout picLL = new LinearLayout(this.activity);
		picLL.layout(0, 0, 100, 100);
		picLL.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		picLL.setOrientation(LinearLayout.HORIZONTAL);

		//Image thumb
		if(!notification.getThumbnailUrl().equals("")) {
			Picasso.with(activity)
					.load(notification.getThumbnailUrl())
					.into(thumbNail);
		}else{
			Picasso.with(activity)
					.load("http://images.example/dir/images/no-image.gif")
					.resize(80, 80).into(thumbNail);
		}

		// Every text field is set on each bind, so a recycled row never keeps the previous
		// notification's text.
		title.setText(notification.getTitle());
		notiTitle.setText(notification.getNotiTitle());
		lCode.setText(notification.getLCode());
		details.setText(notification.getDetails());
		return convertView;
	}
	
	/**
	 * Paints a row by state: "1" gives a transparent background, any other value gives light grey;
	 * equals is called on the literal, so a null state does not throw.
	 */
	private void setRowColor(View view, String state) {
		if ("1".equals(state))
			view.setBackgroundColor(Color.TRANSPARENT);
		else
			view.setBackgroundColor(Color.LTGRAY);
	}
}
