/*
 * Shows a picture that arrives as compressed bytes, full screen on black, in an ImageView built in
 * code with no layout.
 */
package com.miverex.swaida.places;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The image in extra "picture" (compressed image bytes), full screen in an ImageView built in code
 * (opened from SwipeImageActivity and ProductListAdapterSimple).
 */
public class StandardImageProgrammatic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so the title and fullscreen
		// flags come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);

		byte[] picture = getIntent().getByteArrayExtra("picture");
		// decodeByteArray returns null for bytes it cannot decode, so a missing extra and
		// unreadable bytes both end in the placeholder.
		Bitmap bmp = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
		if (bmp != null) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bmp);
		} else {
			// CENTER shows the placeholder at its own size instead of scaling it to the screen.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.no_image);
		}
		setContentView(imageView);
	}
}
