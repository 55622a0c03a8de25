/*
 * Binds a list of AdsListing items to list rows, filling each row's texts and two images and
 * attaching click handlers for that row's item. getView inflates a row or reuses a recycled one,
 * reads the item at the given position, and each listener keeps that item so a tap can open a
 * place fragment, the image swipe screen, a video screen, a Facebook feed post or the system share
 * chooser. Images load asynchronously through Picasso with a placeholder, and a fallback drawable
 * is shown on failure. The activity passed to the constructor supplies resources, the inflater,
 * the fragment manager and the context for every intent started here.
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
import android.view.ViewGroup;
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

public class CustomAdsListAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private LayoutInflater inflater;
    Context ctx;
    ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
    /**
     * Rebound to the current row's ad image on every getView call, so between calls it refers only
     * to the row bound last.
     */
    private ImageView adImage;

    /**
     * Stored as given rather than copied; getCount, getItem and getView all index straight into
     * it.
     */
    private List<AdsListing> listingItems;

    public CustomAdsListAdapter(final FragmentActivity activity, List<AdsListing> listingAds) {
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
        // The id is just the position, so an item's id changes if the list is reordered or items
        // are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Runs on every row bind and turns off Picasso's debug source-colour markers on the shared
        // instance.
        Picasso.with(activity).setIndicatorsEnabled(false);

        // Created lazily on the first bind and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old listeners, texts and images, so everything below is reset
        // for the current item on each bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_whats_hot, null);

        if (imageLoader == null)
            imageLoader = SwaidaPlaces.getInstance().getImageLoader();

        ImageView thumbNail = (ImageView) convertView
                .findViewById(R.id.profilePic);

        adImage = (ImageView) convertView
                .findViewById(R.id.adImage);

        TextView title = (TextView) convertView.findViewById(R.id.name);

        TextView listingName = (TextView) convertView.findViewById(R.id.companyName);

        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);

        TextView expiryDate = (TextView) convertView.findViewById(R.id.adexpirydate);

        TextView details = (TextView) convertView.findViewById(R.id.txtStatusMsg);

        // Declared final so every listener created during this bind acts on this position's item,
        // even after the row is recycled.
        final AdsListing m = listingItems.get(position);

        // Expects a non-null string; an empty value hides the line with INVISIBLE, which keeps its
        // space in the layout.
        if (!m.getAdExpiryDate().equals("")) {
            expiryDate.setText(activity.getResources().getString(R.string.this_offer_ends) + " " + m.getAdExpiryDate());
            expiryDate.setVisibility(View.VISIBLE);
        } else {
            expiryDate.setVisibility(View.INVISIBLE);
        }

        listingName.setText(m.getListingName());

        // The company name and the logo both open the same place fragment; the named back-stack
        // entry lets Back return to this list.
        listingName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SinglePlaceFragment fragment = new SinglePlaceFragment(m.getLCode());
                String backStackFragment = "WhatsHotFragment";
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack(backStackFragment)
                        .replace(R.id.frame_container, fragment).commit();
            }
        });
        thumbNail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SinglePlaceFragment fragment = new SinglePlaceFragment(m.getLCode());
                String backStackFragment = "WhatsHotFragment";
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack(backStackFragment)
                        .replace(R.id.frame_container, fragment).commit();
            }
        });
        LinearLayout picLL = new LinearLayout(activity);
        picLL.layout(0, 0, 100, 100);
        picLL.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        picLL.setOrientation(LinearLayout.HORIZONTAL);

        // Turns the item's image URL list into an array (three URLs give a three-element array)
        // and opens the swipe viewer through showImageGrid.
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

        // Final copy of the row so the share listener can look up this row's ad image at click
        // time.
        final View rowView = convertView;

        ImageView fbShareButton = (ImageView) convertView.findViewById(R.id.facebookshare);
        fbShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared link carries the listing code as the listingcode query parameter.
                String placeWebURL = "http://www.listings.example/dir/search.php?listingcode=" + m.getLCode();
                String thisOffer = activity.getResources().getString(R.string.this_offer);
                String offeredBy = activity.getResources().getString(R.string.offered_by);
                // Message and name read the title view's text at click time, which getView sets to
                // the item's title; the caption becomes, for example, "<this_offer> <offered_by>
                // 'Name'".
                Feed feed = new Feed.Builder()
                        .setMessage(title.getText().toString())
                        .setName(title.getText().toString())
                        .setCaption(thisOffer + " " + offeredBy + " '" + m.getListingName() + "'")
                        .setDescription(m.getDetails())
                        .setPicture(m.getThumbnailUrl())
                        .setLink(placeWebURL).build();

                // Every failure reason shows the same "Facebook app not installed" toast;
                // exceptions and completion are ignored.
                SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() {
                    @Override
                    public void onThinking() {
                    }

                    @Override
                    public void onFail(String reason) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.Facebook_app_not_installed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }

                    @Override
                    public void onComplete(String response) {
                    }
                });

            }
        });


        ImageView allShareButton = (ImageView) convertView.findViewById(R.id.share);
        allShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(rowView);
            }

            // Builds one ACTION_SEND intent with an optional image part and an optional text part,
            // and opens the chooser only when at least one part was added.
            public void share(View v) {
                boolean shareImage = false;
                boolean shareTxt = false;
                // Same item as the outer m, because the position is captured when the row is
                // bound.
                final AdsListing m = listingItems.get(position);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                final ImageView iv = (ImageView) v.findViewById(R.id.adImage);

                try {
                    // A width of zero means the row has not been laid out yet, so the user is
                    // asked to wait instead of sharing.
                    if (iv.getWidth() > 0) {
                        if (!m.getAdImage().isEmpty()) {
                            shareImage = true;
                            Drawable d = iv.getDrawable();
                            // If the drawable is null or not a BitmapDrawable, this throws and the
                            // outer catch shows the "wait until loaded" toast with no image part.
                            Bitmap icon = ((BitmapDrawable) d).getBitmap();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect.
                            icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            // Every share writes the same file in one external-storage folder,
                            // deleting the previous copy first, so only the latest shared image is
                            // kept there.
                            File myDir = new File(Environment
                                    .getExternalStorageDirectory(), "/AynaPlaces");

                            String fname = "sharedAds.png";
                            File file = new File(myDir, fname);

                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                if (!myDir.exists())
                                    myDir.mkdir();
                                FileOutputStream fo = new FileOutputStream(file);
                                BufferedOutputStream f = new BufferedOutputStream(fo);
                                try {
                                    f.write(bytes.toByteArray());
                                } finally {
                                    f.close();
                                }
                                // The media scan makes the new file visible to other apps before
                                // its file Uri is attached as the stream extra.
                                MediaScannerConnection.scanFile(activity,
                                        new String[]{file.toString()},
                                        null, null);
                                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            } catch (IOException e) {
                                // A write failure drops only the image part; the text part below
                                // can still be shared.
                                shareImage = false;
                                e.printStackTrace();
                                Log.e("error", String.valueOf(e.getMessage()));
                            }
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.noImageforShare), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(activity, activity.getResources().getString(R.string.waitUntilloadImage), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    shareImage = false;
                    Toast.makeText(activity, activity.getResources().getString(R.string.waitUntilloadImage), Toast.LENGTH_SHORT).show();
                }

                // The concatenation is empty only when both title and details are empty strings,
                // for example "" + "" gives "" and no text is attached.
                String titleAndDetails = m.getTitle() + m.getDetails();
                if (!titleAndDetails.isEmpty()) {

                    shareTxt = true;
                    String shareText = m.getListingName() + "\n" + m.getTitle() + "\n" + m.getDetails() + "\n" + m.getListingName() + " " + activity.getResources().getString(R.string.subscribed_in_ayna_places);
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                if (shareImage || shareTxt) {

                    if (shareImage && shareTxt)
                        i.setType("image/*");
                    else if (shareImage)
                        i.setType("image/png");
                    else
                        i.setType("text/plain");

                    activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.share)));
                }
            }
        });


        // Does the same as tapping the ad image.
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

        ImageView videoButton = (ImageView) convertView.findViewById(R.id.viewVideo);
        // An empty video id shows the "off" icon and a toast on tap; otherwise a tap opens the
        // video screen with the id, title and details as extras. A listener is set in both
        // branches so a recycled row never keeps the previous item's one.
        if (m.getAdVideo().equals("")) {
            videoButton.setImageResource(R.drawable.icon_videos_off);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                                    Toast.makeText(activity,R.string.empty_video_ads, Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            videoButton.setImageResource(R.drawable.icon_videos_256);
            videoButton.setOnClickListener(new View.OnClickListener() {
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

        // Reset to wrap_content on each bind so a recycled row doesn't keep the previous logo's
        // height; the logo_height dimension is applied only after a successful load.
        thumbNail.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (!m.getThumbnailUrl().equals("")) {
            // The logo is resized to 72 by 72 pixels before display, with a rotating placeholder
            // while loading.
            Picasso.with(activity).load(m.getThumbnailUrl()).resize(72, 72).placeholder(R.drawable.rotating_circle).into(thumbNail, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    thumbNail.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.logo_height);
                }

                @Override
                public void onError() {
                    thumbNail.setImageResource(R.drawable.no_image);
                }
            });
        } else {
            thumbNail.setImageResource(R.drawable.no_image);
        }

        if (!m.getAdImage().equals("")) {
            // the field is rebound for every row, so the callback keeps this row's view
            final ImageView rowAdImage = adImage;
            Picasso.with(activity).load(m.getAdImage()).placeholder(R.drawable.rotating_circle).into(adImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    rowAdImage.setImageResource(R.drawable.no_image);
                }
            });
        } else {
            adImage.setImageResource(R.drawable.no_image);
        }

        title.setText(m.getTitle());

        details.setText(m.getDetails());

        return convertView;
    }

    /**
     * Only the exact string "1" gives a transparent background; any other value, including null,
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
     * Passes the URL array under the "products" key; an empty array still starts the swipe screen.
     */
    public void showImageGrid(String[] products) {
        Intent intent = new Intent(activity, SwipeImageActivity.class);
        Bundle b = new Bundle();
        b.putStringArray("products", products);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Shares one image view's bitmap as a PNG through the chooser, using a fixed file name in the
     * same external folder.
     */
    public void shareImage(ImageView imageView) {
        imageView.buildDrawingCache();

        Drawable d = imageView.getDrawable();
        // No catch surrounds this cast, so a drawable that is not a BitmapDrawable throws to the
        // caller.
        Bitmap icon = ((BitmapDrawable) d).getBitmap();

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File myDir = new File(Environment
                .getExternalStorageDirectory(), "/AynaPlaces");

        String fname = "sharedAynaPlaces.png";

        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            if (!myDir.exists())
                myDir.mkdir();
            FileOutputStream fo = new FileOutputStream(file);
            BufferedOutputStream f = new BufferedOutputStream(fo);
            try {
                f.write(bytes.toByteArray());
            } finally {
                f.close();
            }
            MediaScannerConnection.scanFile(activity,
                    new String[]{file.toString()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error", String.valueOf(e.getMessage()));
            return;
        }
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.share)));
    }
}
