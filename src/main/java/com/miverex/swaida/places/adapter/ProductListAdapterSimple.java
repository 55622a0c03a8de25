/*
 * Shows a list of image URLs, one row per string, and opens a tapped image full screen. Each bind
 * inflates a fresh list_item row and loads the URL into its image with a rotating placeholder, or
 * a fixed fallback image at 80 by 80 when the string is empty. The click listener renders the
 * image view's current drawing into a bitmap, compresses it to WEBP bytes and passes them to
 * StandardImageProgrammatic under the "picture" extra.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.StandardImageProgrammatic;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ProductListAdapterSimple extends ArrayAdapter<String> {

    private Activity activity;
    List<String> mylist;
    private ImageView img;


    /**
     * Row data is held by ArrayAdapter itself, which getItem reads from.
     */
    public ProductListAdapterSimple(Context _context, List<String> _mylist) {
        super(_context, R.layout.list_item, _mylist);
        mylist = _mylist;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        LinearLayout sdivider = new LinearLayout(getContext());

        Picasso.with(getContext()).setIndicatorsEnabled(false);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a new row; attachToRoot false applies
        // the parent's layout params without adding the row to it.
        View rowView = inflater.inflate(R.layout.list_item, parent, false);

        String imageUrl = getItem(position);

        // The img field is overwritten on each bind; the listener works on its own View argument,
        // so each row captures its own image.
        img = (ImageView) rowView.findViewById(R.id.gridImage);

        if (!imageUrl.equals("")) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.rotating_circle)
                    .into(img);
        } else {
            Picasso.with(getContext())
                    .load("http://images.example/dir/images/no-image.gif")
                    .resize(80, 80)
                    .into(img);
        }
        // Open the tapped image full screen
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.buildDrawingCache();

                v.setDrawingCacheEnabled(true);

                // Two UNSPECIFIED specs let the view measure at its natural size before the cache
                // is rebuilt.
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), //width measure spec
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); //height measure spec

                v.buildDrawingCache(true);
                Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
                // The bitmap is taken while the cache is on; switching it off returns the view to
                // normal drawing.
                v.setDrawingCacheEnabled(false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The whole image travels in the intent as bytes, so the extra grows with the
                // view's pixel size.
                bmp.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Intent intent = new Intent(getContext(), StandardImageProgrammatic.class);
                intent.putExtra("picture", byteArray);

                getContext().startActivity(intent);
            }
        });
        return rowView;
    }


}
