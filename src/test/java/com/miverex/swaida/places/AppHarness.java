package com.miverex.swaida.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import placesserver.PlacesServer;

/**
 * The tests' common ground: the stub places server running in-process with the app's host names
 * pointed at it, a chosen city and language, and a main looper that is run until the app has
 * what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected PlacesServer server;
	protected Application app;
	/** The services the app started, in order. */
	protected static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@Before
	public void startServer() {
		server = PlacesServer.start().useAsHttpProxy();
		app = RuntimeEnvironment.getApplication();
		services.clear();
	}

	/** As after the welcome screen: city 1, English, first load done. */
	protected SharedData chooseCity() {
		SharedData shd = new SharedData(app);
		shd.setFirstLoad(false);
		shd.setCityKey("1");
		shd.setLanguage("1");
		shd.setLanguageKey("en");
		return shd;
	}

	/** Starts the launcher after the welcome screen was done. */
	protected MainActivity launch() {
		chooseCity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Starts the welcome screen and waits for the cities from the server. */
	protected static Welcom welcome(Intent intent) {
		Welcom welcom = Robolectric.buildActivity(Welcom.class, intent).setup().get();
		ListView list = (ListView) welcom.findViewById(R.id.welcomListView);
		idleUntil(() -> list.getAdapter() != null);
		return welcom;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a short while, so that answers already on their way arrive. */
	protected static void idle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			sleep(10);
		}
	}

	/**
	 * Starts the services the app asked for, as Android does: Robolectric only records each
	 * startService. LaunchApp runs the app with it too.
	 */
	@SuppressWarnings("unchecked")
	static void startServices() {
		ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = android.getNextStartedService(); i != null; i = android.getNextStartedService()) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				services.add(Robolectric.buildService(cls, i).create().startCommand(0, services.size() + 1));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The fragment shown in frame_container. */
	protected static Fragment shown(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Shows a fragment in frame_container, as the app's screens do. */
	protected static <F extends Fragment> F show(FragmentActivity activity, F fragment) {
		activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(R.id.frame_container, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Every text shown under the view, one line each. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
