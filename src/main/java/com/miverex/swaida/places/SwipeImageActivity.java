/*
 * Shows a full-screen swipeable pager of images whose URLs arrive in the products string array
 * extra, with a circle indicator tied to the pager. ImagePagerAdapter creates one ImageView per
 * URL, loads it with Picasso, and opens ZoomImageQuick with that URL on tap. zoomImage and
 * shareImage capture an ImageView's drawing cache as a bitmap and pass it on. zoomImage sends it
 * as WebP bytes in an intent extra, and shareImage saves it as a PNG file handed to the system
 * share chooser.
 */
package com.miverex.swaida.places;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import com.miverex.swaida.places.adapter.ProductListAdapterSimple;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SwipeImageActivity extends Activity {
    
    private ShareActionProvider mShareActionProvider;
    private ImageView imageView;
    /**
     * Image URLs from the launching intent. The pager's page count is the length of this array.
     */
    public String[] products;
    ProductListAdapterSimple adapterProducts;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the Full Screeen View
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Before Jelly Bean, the window flag hides the status bar. Later versions use the
            // system UI flag and hide the action bar as well.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            ActionBar actionBar = getActionBar();
            actionBar.hide();
        }
        
        setContentView(R.layout.swipe_images);
        // Read before the adapter is attached, because getCount and instantiateItem both index
        // this array.
        products = getIntent().getStringArrayExtra("products");
        
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator follows the pager's page changes and draws one dot per page.
        titleIndicator.setViewPager(pager);
        
    }
    
    public void zoomImageQuick(String url) {
        // Only the URL is passed, so the zoom screen loads the image itself.
        Intent i = new Intent(SwipeImageActivity.this, ZoomImageQuick.class);
        i.putExtra("url", url);
        startActivity(i);
    }
    
    /** Open the image of the given view in the zoomable image screen **/
    public void zoomImage(ImageView imageView, View view) {
        // Get the Screen Shot in bytes
        imageView.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.buildDrawingCache(true);
        // Copies the cached bitmap so the cache can be dropped on the next line without losing the
        // image.
        Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes at quality 100. The whole encoded image travels inside the intent as a byte
        // array extra.
        bmp.compress(Bitmap.CompressFormat.WEBP, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Intent intent = new Intent(SwipeImageActivity.this, StandardImageProgrammatic.class);
        intent.putExtra("picture", byteArray);
        startActivity(intent);
        
    }
    
    public void shareImage(ImageView imageView, View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The declared type matches the PNG written below.
        share.setType("image/png");
        
        // Get the Screen Shot in bytes
        imageView.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG keeps the capture lossless. The bytes stay in memory until they are written to the
        // file.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        
        File dir = new File(Environment.getExternalStorageDirectory(), "/AynaPlaces");
        String fileName = "sharedAynaPlaces.png";
        // Uses a fixed folder and file name under the external storage root, so each share
        // overwrites the previous file.
        File file = new File(dir, fileName);
        // Check if file already exists, delete the file to create a new one!
        if (file.exists())
            file.delete();
        try {
            if (!dir.exists()) {
                // mkdir creates only this one folder level under the storage root.
                dir.mkdir();
            }
            
            FileOutputStream fos = new FileOutputStream(file);
            
            BufferedOutputStream os = new BufferedOutputStream(fos);
            
            try {
                os.write(stream.toByteArray());
            } finally {
                // Closing the buffered stream flushes it and closes the file stream it wraps, even
                // when the write throws.
                os.close();
            }
            
        } catch (java.io.IOException e) {
            e.printStackTrace();
            Log.e("error", String.valueOf(e.getMessage()));
            // no file to share
            return;
        }
        // Asks the media scanner to index the new file so other apps can find it.
        MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, null);
        
        // The chooser receives a file Uri that points at the saved PNG.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        
    }
    
    private class ImagePagerAdapter extends PagerAdapter {
        
        private int[] mImages = new int[] { R.drawable.ayna_platform, R.drawable.splash_intro_landscape, R.drawable.placeholder_900x450 };
        
        public ImagePagerAdapter() {
            
        }
        
        @Override
        public int getCount() {
            return products.length;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a plain identity
            // check matches a view to its page.
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Context context = SwipeImageActivity.this;
            final ImageView imageView = new ImageView(SwipeImageActivity.this);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_zero);
            imageView.setPadding(padding, padding, padding, padding);
            // CENTER keeps the spinner placeholder at its own size while the image loads.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            if (position < products.length)
            {
            	Picasso.with(context).load(products[position]).placeholder(R.drawable.rotating_circle).into(imageView, new Callback() {

            		@Override
            		public void onSuccess() {
            			// A loaded image is scaled to fit inside the page.
            			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);			
            		}

            		@Override
            		public void onError() {
            			imageView.setScaleType(ImageView.ScaleType.CENTER);
            			// On failure, a fixed icon replaces the spinner at its own size.
            			imageView.setImageResource(R.drawable.rotating_circle_icon);
            		}
            	});	
            }
            container.addView(imageView, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each page opens its own URL.
                    zoomImageQuick(products[position]);
                }
            });
            return imageView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the pager can drop pages that have
            // left the screen.
            container.removeView((ImageView) object);
        }
    }
    
}
