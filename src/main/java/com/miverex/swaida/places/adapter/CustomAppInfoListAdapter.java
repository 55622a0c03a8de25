/*
 * Binds a list of AppInfoListing items to list rows showing a title, details and an optional
 * image. getView inflates or reuses a row, reads the item at the position, and both the image and
 * the grid button open the swipe viewer with that item's image URLs. Rows whose item has no image
 * hide the image and the grid button entirely.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.SwipeImageActivity;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.AppInfoListing;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomAppInfoListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;

    ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();

    /**
     * Stored as given rather than copied; count, item lookup and binding all index straight into
     * it.
     */
    private List<AppInfoListing> listingItems;

    public CustomAppInfoListAdapter(Activity activity, List<AppInfoListing> listingAds) {
        this.activity = activity;
        listingItems = listingAds;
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
        // The id is the position, so it isn't stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Picasso.with(activity).setIndicatorsEnabled(false);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep old listeners and images, so each bind below resets them for the
        // current item.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_app_info, null);

        if (imageLoader == null)
            imageLoader = SwaidaPlaces.getInstance().getImageLoader();

        ImageView profilePic = (ImageView) convertView.findViewById(R.id.profilePic);

        ImageView adImage = (ImageView) convertView.findViewById(R.id.feedImage1);

        TextView title = (TextView) convertView.findViewById(R.id.name);

        TextView details = (TextView) convertView.findViewById(R.id.txtStatusMsg);

        // Final so the click listeners created here keep this position's item after the row is
        // recycled.
        final AppInfoListing m = listingItems.get(position);


        LinearLayout picLL = new LinearLayout(activity);
        picLL.layout(0, 0, 100, 100);
        picLL.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        picLL.setOrientation(LinearLayout.HORIZONTAL);

        // Converts the image URL list to an array of the same length and hands it to
        // showImageGrid.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mStringArray = new String[m.getImages().size()];
                mStringArray = m.getImages().toArray(mStringArray);
                for (int i = 0; i < mStringArray.length; i++) {
                }
                showImageGrid(mStringArray);
            }
        });


        ImageView gridButton = (ImageView) convertView.findViewById(R.id.viewImages);
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mStringArray = new String[m.getImages().size()];
                mStringArray = m.getImages().toArray(mStringArray);
                for (int i = 0; i < mStringArray.length; i++) {
                }
                showImageGrid(mStringArray);
            }
        });

        // With an image URL, both views are shown and the image loads without a placeholder; with
        // an empty URL both are set to GONE, so they take no space in the row.
        if (!m.getAdImage().equals("")) {
            adImage.setVisibility(View.VISIBLE);
            gridButton.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(m.getAdImage()).into(adImage);
        } else {
            String noImageUrl = "http://www.citydir.example/dir/images/no-image.gif";
            Picasso.with(activity).load(noImageUrl).resize(80, 80).into(adImage);
            adImage.setVisibility(View.GONE);
            gridButton.setVisibility(View.GONE);
        }


        title.setText(m.getTitle());

        details.setText(m.getDetails());

        return convertView;
    }

    /**
     * Only the exact string "1" gives a transparent background; anything else, including null,
     * gives light gray.
     */
    private void setRowColor(View view, String state) {
        if ("1".equals(state)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.setBackgroundColor(Color.LTGRAY);
        }
    }



    /**
     * Starts the swipe screen with the URL array under the "products" key, even when the array is
     * empty.
     */
    public void showImageGrid(String[] products) {
        Intent intent = new Intent(activity, SwipeImageActivity.class);
        Bundle b = new Bundle();
        b.putStringArray("products", products);
        intent.putExtras(b);
        activity.startActivity(intent);
    }
}
