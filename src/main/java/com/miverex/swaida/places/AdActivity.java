package com.miverex.swaida.places;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Full-screen image ad, started by a push (GCMIntentService, CustomNotifyReceiver) with the extras
 * aynaAdImageUrl (the ad image), aynaAdLink (a listing code), msgId and msgText (optional).
 * Close finishes; open shows the linked place in MainActivity, as TextAdActivity.open_ad does.
 */
public class AdActivity extends Activity {

	String url;
	String link;
	String msgId;
	private String msgText;

	ImageView adImage;
	TextView adText;
	Button openButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		adImage = (ImageView) findViewById(R.id.ad_image);
		adText = (TextView) findViewById(R.id.ad_text);

		Button closeButton = (Button) findViewById(R.id.close_ad);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		openButton = (Button) findViewById(R.id.open_ad);
		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open_ad();
			}
		});

		onNewIntent(getIntent());
	}

	// new intent invoked when the ad screen is already showing
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras == null)
			extras = new Bundle();

		url = extras.getString("aynaAdImageUrl");
		// Relative lCode
		link = extras.getString("aynaAdLink");
		msgId = extras.getString("msgId");
		msgText = extras.getString("msgText");

		// Nothing to open without a listing code
		openButton.setVisibility(link == null || link.equals("") ? View.GONE : View.VISIBLE);

		if (msgText != null && !msgText.equals("")) {
			adText.setText(Html.fromHtml(msgText));
			adText.setVisibility(View.VISIBLE);
		} else
			adText.setVisibility(View.GONE);

		if (url != null && !url.equals("")) {
			Picasso.with(this).load(url).placeholder(R.drawable.rotating_circle).into(adImage, new Callback() {

				@Override
				public void onSuccess() {
					adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				@Override
				public void onError() {
					adImage.setScaleType(ImageView.ScaleType.CENTER);
					adImage.setImageResource(R.drawable.rotating_circle_icon);
				}
			});
		} else {
			adImage.setScaleType(ImageView.ScaleType.CENTER);
			adImage.setImageResource(R.drawable.no_image);
		}
	}

	public void open_ad() {
		// Launches the main activity with the linked listing
		Intent i = new Intent(AdActivity.this, MainActivity.class);
		i.putExtra("lCode", link);
		i.putExtra("notification_type", "AD");

		// appending the message number selected
		i.putExtra("msgId", msgId);
		startActivity(i);

		finish();
	}
}
