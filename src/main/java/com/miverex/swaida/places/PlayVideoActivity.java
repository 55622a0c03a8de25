package com.miverex.swaida.places;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miverex.swaida.places.app.SwaidaPlaces;

/**
 * Plays the video of an ad or a place link. Extras: videoId (a URL, or the id of a video on the
 * places server), videoTitle and videoDetails, shown above the video.
 */
public class PlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);

		Bundle extras = getIntent().getExtras();
		if (extras == null)
			extras = new Bundle();
		String videoId = extras.getString("videoId");

		((TextView) findViewById(R.id.video_title)).setText(extras.getString("videoTitle"));
		((TextView) findViewById(R.id.video_details)).setText(extras.getString("videoDetails"));

		if (videoId == null || videoId.trim().equals("")) {
			Toast.makeText(this, R.string.empty_video_ads, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getVideoUrl(videoId.trim())));
		videoView.start();
	}

	/** A URL as it is; an id is a video on the places server **/
	private static String getVideoUrl(String videoId) {
		if (videoId.contains("://"))
			return videoId;
		return SwaidaPlaces.API_DOMAIN_NAME + "/videos/" + Uri.encode(videoId) + ".mp4";
	}
}
