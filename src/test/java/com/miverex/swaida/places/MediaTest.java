/*
 * Exercises the media paths reached from MainActivity: a place page is shown with placeButton, one
 * of its buttons is tapped, and the resulting server list, started activity or toast is checked.
 * Started activities such as the gallery, video player, full image, zoom and camera scan are
 * caught from Robolectric's started-intent queue and, where their own behaviour matters, built
 * separately from that intent. Picture loads go through Picasso and finish only when the main
 * looper's clock is advanced, so served and the image waits step it in 50 or 200 ms slices until
 * the expected bitmap appears. The QR tests encode real codes with ZXing and feed them to
 * CameraScanActivity as the camera's result.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miverex.swaida.places.adapter.CustomCouponsListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A place's hot deals, coupons, notifications and products, the gallery and its full images,
 * the video player and the QR scan.
 */
public class MediaTest extends AppHarness {

	/**
	 * Prefix of the image URLs the server lists; expected URLs are built from it, so the tests
	 * depend on the stub server using this host and path.
	 */
	private static final String IMAGES = "http://www.city-directory.example/dir/images/";
	/**
	 * The activity launched before each test; every helper reads its shown fragment or the intents
	 * it started.
	 */
	private MainActivity main;

	@Before
	public void start() {
		// a "#id" search leaves it for the next place shown
		PlacesFragment.aynaId = "";
		main = launch();
	}

	@Test
	public void hotDealsOfAPlaceAndOfAllWithTheirRowButtons() {
		// Place 101 is the one whose data has two hot deals, a coupon, two notifications, two
		// products and three gallery images across these tests.
		placeButton("101", R.id.hotDeals);
		AbsListView list = listed(2);
		assertEquals(Arrays.asList("20% off grills", "Free dessert"), column(list, R.id.name));
		// getChildAt(0) is the laid-out first row, so the clicks below go through the real row and
		// its listeners, unlike column, which builds detached rows.
		View row = list.getChildAt(0);
		assertEquals("Jasmine Restaurant", text(row, R.id.companyName));
		assertEquals("Ends on 2030-12-31", text(row, R.id.adexpirydate));

		row.findViewById(R.id.viewImages).performClick();
		// The gallery gets the deal's image URLs as a string array under the products extra; this
		// deal has one.
		assertArrayEquals(new String[] {IMAGES + "deal-grills-1.png"}, gallery().getStringArrayExtra("products"));
		row.findViewById(R.id.viewVideo).performClick();
		// This deal has no video, so its video button only toasts and starts no player.
		assertEquals(app.getString(R.string.empty_video_ads), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.share).performClick();
		assertTrue(shared().contains("20% off grills"));
		// Tapping the company name opens that place's page; placeTitle waits for it to load.
		row.findViewById(R.id.companyName).performClick();
		assertEquals("Jasmine Restaurant", placeTitle());

		// the hot deals of the city, newest first
		main.getDisplayView(16);
		// The city-wide list has three rows, adding one deal of another place ahead of the place's
		// two.
		assertEquals(Arrays.asList("Third night free", "20% off grills", "Free dessert"), column(listed(3), R.id.name));
	}

	@Test
	public void couponsOfAPlaceWithTheirRowButtons() {
		placeButton("101", R.id.coupons);
		View row = listed(1).getChildAt(0);
		assertEquals("1000 SYP coupon", text(row, R.id.name));
		assertEquals("Ends on 2030-06-30", text(row, R.id.adexpirydate));

		row.findViewById(R.id.viewVideo).performClick();
		// Unlike the hot deal, this coupon has a video, so the button starts PlayVideoActivity
		// with its URL and with the coupon name as the title.
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.city-directory.example/dir/videos/coupon-jasmine.mp4", video.getStringExtra("videoId"));
		assertEquals("1000 SYP coupon", video.getStringExtra("videoTitle"));
		row.findViewById(R.id.viewImages).performClick();
		assertArrayEquals(new String[] {IMAGES + "coupon-jasmine-1.png"}, gallery().getStringArrayExtra("products"));
		row.findViewById(R.id.share).performClick();
		assertTrue(shared().contains("Show the coupon when paying"));
		row.findViewById(R.id.companyName).performClick();
		assertEquals("Jasmine Restaurant", placeTitle());
	}

	@Test
	public void notificationsOfAPlaceAndOfAllOpenTheirPlace() {
		placeButton("101", R.id.icon_notis);
		AbsListView list = listed(2);
		assertEquals(Arrays.asList("Holiday hours", "New menu"), column(list, R.id.noti_title));
		// performItemClick with position and id 0 reaches the list's item listener as a tap on the
		// first row would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Jasmine Restaurant", placeTitle());

		main.getDisplayView(12);
		assertEquals(Arrays.asList("Holiday hours", "New menu", "New wedding hall"), column(listed(3), R.id.noti_title));
	}

	@Test
	public void productsOfAPlaceOpenTheirFullImage() {
		placeButton("101", R.id.products);
		assertTrue(shown(main) instanceof ProductsFragment);
		// The products screen puts an ImagesGrid into server_frame through the framework fragment
		// manager, so pending transactions are run first to make it findable by id.
		main.getFragmentManager().executePendingTransactions();
		GridView grid = ((ImagesGrid) main.getFragmentManager().findFragmentById(R.id.server_frame)).gvProducts;
		// The wait is for two laid-out children, not only two adapter items, because the tile
		// tapped below must be a real child with a size.
		idleUntil(() -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList(IMAGES + "product-mansaf.png", IMAGES + "product-kunafa.png"),
				Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
		View tile = grid.getChildAt(0).findViewById(R.id.gridImage);
		tile.performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(StandardImageProgrammatic.class.getName(), full.getComponent().getClassName());
		// the picture of the tile, decoded
		StandardImageProgrammatic image = Robolectric.buildActivity(StandardImageProgrammatic.class, full).setup().get();
		// The full-image activity's ImageView is read as the first child of its content frame.
		ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
		// The decoded bitmap must be as wide as the tile, so the picture handed over matches what
		// the tile drew.
		assertEquals(tile.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// Place 102 has no products, so the tap only toasts and the place page stays shown.
		placeButton("102", R.id.products);
		assertEquals(app.getString(R.string.empty_products), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof SinglePlaceFragment);
	}

	@Test
	public void galleryPagesAndZoom() {
		placeButton("101", R.id.viewImages);
		Intent images = gallery();
		// The place's own gallery holds three image URLs, and the pager must get one page per URL.
		assertEquals(3, images.getStringArrayExtra("products").length);
		SwipeImageActivity swipe = Robolectric.buildActivity(SwipeImageActivity.class, images).setup().get();
		ViewPager pager = (ViewPager) swipe.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(swipe.findViewById(R.id.indicator).isShown());
		// the page on screen, fitted to it once its picture is there
		ImageView[] page = new ImageView[1];
		// A ViewPager keeps neighbouring pages as children too, so the current page is the child
		// whose left edge equals the pager's scroll offset; the one-element array lets the lambda
		// below read it.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				page[0] = (ImageView) pager.getChildAt(i);
		idleUntil(() -> {
			// Each poll moves the clock 200 ms so the delayed picture load can finish and the page
			// can switch its scale type to FIT_CENTER.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return page[0].getScaleType() == ImageView.ScaleType.FIT_CENTER;
		});
		page[0].performClick();
		// Tapping the page starts ZoomImageQuick with the first gallery URL under the url extra.
		Intent zoom = shadowOf(swipe).getNextStartedActivity();
		assertEquals(ZoomImageQuick.class.getName(), zoom.getComponent().getClassName());
		assertEquals(IMAGES + "jasmine-1.png", zoom.getStringExtra("url"));

		ZoomImageQuick quick = Robolectric.buildActivity(ZoomImageQuick.class, zoom).setup().get();
		// served waits until the zoom view holds a picture 48 pixels wide; its height must be 48
		// too.
		assertEquals(48, served((ImageView) quick.findViewById(R.id.zoom_image)).getHeight());
	}

	@Test
	public void videoShowsItsTextsAndPlaysItsUri() {
		// An id that is already a full URL is played as given, and the title and details extras
		// set by video are shown unchanged.
		PlayVideoActivity play = video("http://www.city-directory.example/dir/videos/summer.mp4");
		assertEquals("Summer offer", text(play.getWindow().getDecorView(), R.id.video_title));
		assertEquals("30% off in June", text(play.getWindow().getDecorView(), R.id.video_details));
		VideoView view = (VideoView) play.findViewById(R.id.video_view);
		assertEquals("http://www.city-directory.example/dir/videos/summer.mp4", shadowOf(view).getVideoURIString());
	}

	@Test
	public void videoIdsArePlayedFromTheServerAndNoIdPlaysNothing() {
		VideoView view = (VideoView) video("beach tour").findViewById(R.id.video_view);
		// A bare id becomes a server video URL: "beach tour" gets its space percent-encoded and
		// ".mp4" appended.
		assertEquals("http://www.city-directory.example/dir/videos/beach%20tour.mp4", shadowOf(view).getVideoURIString());

		// An empty id finishes the player at once and shows the empty-video toast.
		assertTrue(video("").isFinishing());
		assertEquals(app.getString(R.string.empty_video_ads), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrScanOpensThePlaceOfTheCode() throws WriterException {
		Intent scan = startScan();
		// The scan result carries the decoded text under SCAN_RESULT; handing it back to
		// MainActivity as its activity result opens listing 103.
		Intent result = scanned(scan, Activity.RESULT_OK, qr("103"));
		assertEquals("103", result.getStringExtra("SCAN_RESULT"));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("Al-Shifa Pharmacy", placeTitle());
	}

	@Test
	public void qrScanOfALinkOpensItsPlaceAndNoCodeCancels() throws WriterException {
		Intent scan = startScan();
		// A link whose query has listingcode=104 opens that listing, so a code may be either bare
		// or such a URL.
		Intent result = scanned(scan, Activity.RESULT_OK, qr("http://www.listings.example/dir/search.php?listingcode=104&lang=en"));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("Orient Hotel", placeTitle());

		// A plain white picture holds no code, so the scan cancels with no result intent and shows
		// the not-found toast.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xffffffff);
		assertEquals(null, scanned(scan, Activity.RESULT_CANCELED, blank));
		assertEquals(app.getString(R.string.qr_code_not_found), ShadowToast.getTextOfLatestToast());
		// the camera closed without a picture
		assertEquals(null, scanned(scan, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void aRecycledAdRowShowsOnlyItsOwnExpiry() {
		placeButton("101", R.id.hotDeals);
		WhatsHotFragment deals = (WhatsHotFragment) shown(main);
		// rows is filled when the server answers; both deals must be in before the adapter is used
		// directly.
		idleUntil(() -> deals.rows.size() == 2);
		BaseAdapter hot = (BaseAdapter) deals.listView.getAdapter();
		// 20% off grills ends, Free dessert does not
		View row = hot.getView(1, hot.getView(0, null, deals.listView), deals.listView);
		// The expiry view must be hidden for row 1 even though the recycled view had shown one.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.adexpirydate).getVisibility());
		// Recycling back to row 0 must make the expiry visible again, so the adapter has to set
		// visibility in both directions.
		row = hot.getView(0, row, deals.listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.adexpirydate).getVisibility());

		// two coupons of the same shape
		BaseAdapter cp = new CustomCouponsListAdapter(main, deals.rows);
		// The hot-deal rows serve as coupon data here; row 1 reuses row 0's view and must not keep
		// row 0's end date.
		row = cp.getView(1, cp.getView(0, null, deals.listView), deals.listView);
		assertFalse(text(row, R.id.adexpirydate).contains("2030-12-31"));
	}

	@Test
	public void aCouponImageThatFailsShowsNoImageInItsOwnRow() {
		placeButton("101", R.id.hotDeals);
		WhatsHotFragment deals = (WhatsHotFragment) shown(main);
		idleUntil(() -> deals.rows.size() == 2);
		// the first coupon's image link answers an error, the second one's a picture
		deals.rows.get(0).setAdImage("http://www.city-directory.example/dir/dir_api_ver_200.php");
		deals.rows.get(1).setAdImage(IMAGES + "coupon-jasmine.png");
		BaseAdapter cp = new CustomCouponsListAdapter(main, deals.rows);
		ImageView broken = (ImageView) cp.getView(0, null, deals.listView).findViewById(R.id.feedImage1);
		ImageView loaded = (ImageView) cp.getView(1, null, deals.listView).findViewById(R.id.feedImage1);
		// The working image is checked before and after the failing one settles, so a failure must
		// replace only its own row's picture.
		assertEquals(48, served(loaded).getWidth());
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The failed load must end with the no_image drawable, recognised by the resource it
			// was created from.
			return shadowOf(broken.getDrawable()).getCreatedFromResId() == R.drawable.no_image;
		});
		assertEquals(48, served(loaded).getWidth());
	}

	// ------------------------------------------------------------------ helpers

	/** Shows the place and taps one of its buttons. */
	private void placeButton(String lCode, int button) {
		// A fresh page for the code is shown through the harness, and the button is tapped on its
		// first row once loaded.
		show(main, new SinglePlaceFragment(lCode));
		placeRow().findViewById(button).performClick();
	}

	private View placeRow() {
		ListView list = (ListView) shown(main).getView().findViewById(R.id.list);
		// The details row exists only after the server has answered, so the wait is for the list
		// to have a child.
		idleUntil(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	private String placeTitle() {
		return text(placeRow(), R.id.title);
	}

	/** The list of the server list shown, once it has the rows. */
	private AbsListView listed(int rows) {
		// The cast requires the shown screen to be a ServerListFragment, whose rows and listView
		// fields the wait reads.
		ServerListFragment<?> f = (ServerListFragment<?>) shown(main);
		// Both the row count and a laid-out child are awaited; a further idle lets pending posts
		// settle before the count is asserted again, so a late extra row fails.
		idleUntil(() -> f.rows.size() == rows && f.listView.getChildCount() > 0);
		idle();
		assertEquals(rows, f.rows.size());
		return f.listView;
	}

	/** The text of the view with the id in each row, as the adapter makes them. */
	private static List<String> column(AbsListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Rows are built fresh from the adapter, so every item is read even when it is off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), id));
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The gallery started last. */
	private Intent gallery() {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SwipeImageActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The text of the share started last, through the chooser. */
	private String shared() {
		// Sharing goes through a chooser, so the SEND intent is the chooser's EXTRA_INTENT
		// parcelable.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Picasso hands a loaded picture over after a delay of the clock, which runs only when asked. */
	private static Bitmap served(ImageView v) {
		// Each poll moves the clock 50 ms; the wait ends only on a BitmapDrawable 48 pixels wide,
		// so a placeholder drawable does not count.
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return v.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 48;
		});
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private PlayVideoActivity video(String id) {
		Intent i = new Intent(app, PlayVideoActivity.class).putExtra("videoId", id)
				.putExtra("videoTitle", "Summer offer").putExtra("videoDetails", "30% off in June");
		return Robolectric.buildActivity(PlayVideoActivity.class, i).setup().get();
	}

	/** Taps the home's QR button; the intent it started for result. */
	private Intent startScan() {
		shown(main).getView().findViewById(R.id.icon_qrcode_120).performClick();
		// getNextStartedActivityForResult is used because the scan is started for a result, which
		// the tests feed back later with receiveResult.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraScanActivity.class.getName(), scan.getComponent().getClassName());
		return scan;
	}

	/** Runs CameraScanActivity, answers its camera with the picture; its result intent. */
	private Intent scanned(Intent scan, int expected, Bitmap picture) {
		CameraScanActivity activity = Robolectric.buildActivity(CameraScanActivity.class, scan).setup().get();
		// The scan activity must ask the camera for a picture on start; the request is answered
		// with the picture under the data extra, or with a cancel when the picture is null.
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		if (picture != null)
			shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		else
			shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// In every case the scan finishes at once with the expected result code; the returned
		// intent is null when the activity set none.
		assertTrue(activity.isFinishing());
		assertEquals(expected, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private static Bitmap qr(String text) throws WriterException {
		// The ZXing matrix becomes a 200 by 200 opaque bitmap in row-major order, index y*200+x,
		// with set cells black and the rest white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				pixels[y * 200 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
		return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
	}
}
