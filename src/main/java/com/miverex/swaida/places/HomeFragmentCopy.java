/*
 * Builds the home screen: a grid of icon tiles that each switch the host MainActivity to another
 * view, plus a version label and analytics. Most tiles pass a fixed view code to
 * MainActivity.getDisplayView, so the host activity must be a MainActivity. Two SharedData
 * settings, NEWAD and NEWNOTE, connect the handlers: the emergency-numbers tile sets both to "1",
 * onResume shows a ringing badge for each one that is "1", and the hot-deals tile hides the NEWAD
 * badge before switching views. The QR tile starts a camera scan, and the share tile publishes a
 * Facebook feed through SimpleFacebook.
 */
package com.miverex.swaida.places;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.SharedData;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class HomeFragmentCopy extends Fragment {

	/**
	 * Starts as an empty string, so getUsername returns "" until a username is set.
	 */
	private String username = "";
	public View rootView;
	/**
	 * Shared by onCreateView and the share handler, both of which look up this package's info into
	 * it.
	 */
	PackageInfo pInfo = null;

	private UiLifecycleHelper uiHelper;
	private Dialog progressDialog;
	private String imageUrl;
	private static final String SCREEN_NAME_FOR_ANALYTICS = "HomeFragment";

	public HomeFragmentCopy() {

	}

	/**
	 * Keeps the username in the field only; setRetainInstance in onCreateView keeps this instance
	 * across configuration changes.
	 */
	public HomeFragmentCopy(String username) {

		setUsername(username);

	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the host activity and a null session callback.
		uiHelper = new UiLifecycleHelper(getActivity(), null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_home_with_icons,
				container, false);

		// Each tile casts the current activity to MainActivity when clicked and passes it a fixed
		// view code, here 11.
		ImageView findAllButton = (ImageView) rootView
				.findViewById(R.id.icon_find_all_120);
		findAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(11);

			}
		});

		ImageView findCatsButton = (ImageView) rootView
				.findViewById(R.id.icon_find_cats_120);
		findCatsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(13);

			}
		});

		ImageView nearbyButton = (ImageView) rootView
				.findViewById(R.id.icon_nearby_256);
		nearbyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(17);

			}
		});

		ImageView findStreetsButton = (ImageView) rootView
				.findViewById(R.id.icon_find_streets_120);
		findStreetsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(31);

			}
		});

		ImageView findBuildingsButton = (ImageView) rootView
				.findViewById(R.id.icon_find_buildings_120);
		findBuildingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(32);

			}
		});

		ImageView findQRButton = (ImageView) rootView
				.findViewById(R.id.icon_qrcode_120);
		// The scan is started through the activity's startActivityForResult with request code 0,
		// so the result goes to the activity's onActivityResult, not this fragment's; any
		// exception while starting it shows a short toast.
		findQRButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i;
				try {
					i = new Intent(getActivity(), CameraScanActivity.class);
					getActivity().startActivityForResult(i, 0);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Error in QR Code scanning",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Reads this package's own info so its versionName can go into the label, e.g. versionName
		// 1.2 gives "Version: 1.2".
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		TextView versionText = (TextView) rootView
				.findViewById(R.id.versionName);
		versionText.setText("Version: " + version);

		ImageView latestButton = (ImageView) rootView
				.findViewById(R.id.icon_latest_120);
		latestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(14);

			}
		});

		ImageView featuredButton = (ImageView) rootView
				.findViewById(R.id.icon_featured_120);
		featuredButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getDisplayView(15);

			}
		});

		ImageView hotDealsButton = (ImageView) rootView
				.findViewById(R.id.icon_hotdeal_120);
		// Hides the NEWAD badge right away; onResume shows it again as long as the NEWAD setting
		// is still "1".
		hotDealsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView) rootView.findViewById(R.id.icon_alert_new))
						.setVisibility(View.GONE);
				((MainActivity) getActivity()).getDisplayView(16);
			}
		});

		ImageView notisButton = (ImageView) rootView
				.findViewById(R.id.icon_notis_120);
		notisButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).getDisplayView(12);

			}
		});

		ImageView servicesButton = (ImageView) rootView
				.findViewById(R.id.icon_emergency_numbers_256);
		servicesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).getDisplayView(18);
				// After switching views it sets both flags to "1", so the next onResume shows both
				// ringing badges.
				Context ctx = getActivity().getApplicationContext();
				SharedData shd = new SharedData(ctx);
				shd.setSetting("NEWAD", "1");
				shd.setSetting("NEWNOTE", "1");
				Intent i = new Intent(ctx, AdActivity.class);
				// The activity is started from the application context rather than an Activity,
				// and Android requires FLAG_ACTIVITY_NEW_TASK for that.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("aynaAdImageUrl",
						"http://www.hdgalaxynote3wallpapers.com/wp-content/uploads/Traffic/Car%20Galaxy%20Note%203%20Wallpapers%2065.jpg");
				i.putExtra("aynaAdLink", "2ca0ba7f6b5ee5a687bc34a7af31e3c8");
				i.putExtra("msgId", "1234");
				// Running AYNA ads activity
				ctx.startActivity(i);

			}
		});

		ImageView shareButton = (ImageView) rootView
				.findViewById(R.id.icon_share_ayna_facebook_256);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					pInfo = getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

				// This local imageUrl hides the field of the same name, so the feed's picture
				// comes from here.
				String aynaurl = "http://www.directory.example/dir/getApp.php";
				String imageUrl = "http://www.directory.example/dir/images/dir.png";

				// Message and name both use the share_ayna_title string, and the caption and
				// description come from their own string resources.
				Feed feed = new Feed.Builder()
						.setMessage(
								getResources().getString(
										R.string.share_ayna_title))
						.setName(
								getResources().getString(
										R.string.share_ayna_title))
						.setCaption(
								getResources().getString(
										R.string.share_ayna_caption))
						.setDescription(
								getResources().getString(
										R.string.share_ayna_description))
						.setPicture(imageUrl)
						.setLink(aynaurl).build();

				SimpleFacebook.getInstance().publish(feed, true,
						new OnPublishListener() {
							// Nothing in this listener assigns mResult, so the null checks below
							// decide whether the result text is set.
							private TextView mResult;

							@Override
							public void onException(Throwable throwable) {
								if (mResult != null) {
									mResult.setText(throwable.getMessage());
								}
							}

							@Override
							public void onFail(String reason) {
								// Any failure reason is reported with the same "Facebook app not
								// installed" message.
								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.Facebook_app_not_installed),
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onThinking() {
							}

							@Override
							public void onComplete(String response) {
								if (mResult != null) {
									mResult.setText(response);
								}
							}
						});

			}
		});

		// Keeps this fragment instance, with its username and fields, when the activity is
		// recreated.
		setRetainInstance(true);

		// Requires the application to be SwaidaPlaces; each call to onCreateView sends one screen
		// view named HomeFragment.
		Tracker t = ((SwaidaPlaces) getActivity().getApplication())
				.getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;

	}

	private void showUserDetailsActivity() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Badges are only shown here, never hidden; the ring_effect animation is attached to each
		// badge whose flag is "1".
		SharedData shd = new SharedData(getActivity());
		if (shd.getSetting("NEWAD").equals("1")) {
			ImageView iButton = (ImageView) rootView
					.findViewById(R.id.icon_alert_new);
			iButton.setVisibility(View.VISIBLE);
			iButton.setAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.ring_effect));
		}
		if (shd.getSetting("NEWNOTE").equals("1")) {
			ImageView iButton = (ImageView) rootView
					.findViewById(R.id.icon_alert_newNoti);
			iButton.setVisibility(View.VISIBLE);
			iButton.setAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.ring_effect));
		}
		// The platform onResume is called only after both badges have been checked.
		super.onResume();
	}

}
