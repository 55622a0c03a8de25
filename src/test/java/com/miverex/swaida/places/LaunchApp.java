package com.miverex.swaida.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import placesserver.PlacesServer;

/**
 * "Start the app": not a test (surefire's default includes skip its name). Run it with
 *   mvn -B -ntp test -Dtest=LaunchApp [-Dlaunch.seconds=5]
 * It starts the stub places server, points the app's host names at it, resolves the manifest's
 * LAUNCHER activity and starts it as Android would, follows the activity it starts (the welcome
 * screen on a first run), keeps the main looper running and starts the services that the app
 * asks for (as Android does) for launch.seconds, prints the texts on screen and the devices
 * registered with the server, and writes target/launch/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		PlacesServer server = PlacesServer.start().useAsHttpProxy();
		System.out.println("[launch] places stub server on 127.0.0.1:" + server.port());
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new AssertionError("no LAUNCHER activity in the manifest");
		String name = found.get(0).activityInfo.name;
		System.out.println("[launch] application " + app.getClass().getName() + ", activity " + name);
		main.setClassName(app, name);
		ActivityController<? extends Activity> c = Robolectric
				.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup();
		Activity shown = c.get();
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (shown.isFinishing() && next != null) {
			System.out.println("[launch] " + name + " started " + next.getComponent().getClassName());
			c = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
			shown = c.get();
		}
		long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 3) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			AppHarness.startServices();
			Thread.sleep(20);
		}
		View root = shown.getWindow().getDecorView();
		dumpTexts(root);
		System.out.println("[launch] devices registered with the server: " + server.registrations());
		File png = new File("target/launch/screen.png");
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[launch] screenshot " + png.getAbsolutePath());
		c.pause().stop().destroy();
	}

	private static void dumpTexts(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println("[launch] " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dumpTexts(((ViewGroup) v).getChildAt(i));
	}
}
