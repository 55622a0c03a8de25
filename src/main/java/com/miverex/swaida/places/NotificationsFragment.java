package com.miverex.swaida.places;

import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.NotificationsListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.NotificationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications of a place, or of all the cities when the listing code is empty. A tap opens
 * the place when it is registered.
 */
public class NotificationsFragment extends ServerListFragment<NotificationClass> {

	public NotificationsFragment(String listingCode) {
		super(SwaidaPlaces.API_LISTINGS_NOTIFICATIONS_URL, "notifications", listingCode);
	}

	@Override
	protected BaseAdapter makeAdapter() {
		return new NotificationsListAdapter(getActivity(), rows);
	}

	@Override
	protected NotificationClass readRow(JSONObject obj) throws JSONException {
		Date createDate = null;
		try {
			createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.parse(obj.getString("noti_create_date"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new NotificationClass(obj.getString("title"), obj.getString("details"),
				obj.getString("image"), obj.getString("ad_image"), obj.getString("listing_code"),
				obj.getString("listing_status"), obj.getString("other_details"),
				images(obj), createDate, null, obj.getInt("msg_id"), obj.getString("noti_title"));
	}

	@Override
	protected int emptyText() {
		return R.string.empty_notis;
	}

	@Override
	protected String rowListingCode(NotificationClass row) {
		return "1".equals(row.getStatus()) ? row.getLCode() : null;
	}
}
