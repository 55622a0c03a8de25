/*
 * Loads the image at a URL with Picasso into a full-screen layout view, shows a spinner
 * placeholder while loading, and shows a fallback icon on failure.
 */
package com.miverex.swaida.places;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The image at extra "url", full screen (opened from SwipeImageActivity).
 */
public class ZoomImageQuick extends Activity {

	/**
	 * Kept as a field so the load callback can change its scale type.
	 */
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_image);

		imageView = (ImageView) findViewById(R.id.zoom_image);
		String url = getIntent().getStringExtra("url");

		// With no URL nothing is loaded, and the no-image drawable shows at its own size.
		if (url == null || url.equals("")) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.no_image);
			return;
		}
		// FIT_CENTER is set only on success, so the placeholder keeps the view's existing scale
		// type while loading.
		Picasso.with(this).load(url).placeholder(R.drawable.rotating_circle).into(imageView, new Callback() {

			@Override
			public void onSuccess() {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			@Override
			public void onError() {
				// CENTER keeps the error icon at its own size instead of stretching it.
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.rotating_circle_icon);
			}
		});
	}
}
