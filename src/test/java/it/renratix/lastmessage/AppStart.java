/*
 * Launches the app under Robolectric and saves a picture of the first screen it opens. The gmail,
 * twitter and bitly service URLs are first pointed at the base URL of a StandInServer, so requests
 * from those services go there. LauncherActivity is built and set up, and the intent it starts
 * next is read. The class it names is loaded by name and built with that same intent, so its
 * extras reach it. The window's decor view is measured, laid out and drawn at 480 by 800 pixels,
 * written as a PNG under target/screens, and then the server is stopped.
 */
package it.renratix.lastmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;



import it.renratix.lastmessage.gui.LauncherActivity;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: LauncherActivity runs, the screen it starts is created
 * from its intent and drawn to target/screens/<Activity>.png. The services point at the stand-in
 * server. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		StandInServer server = StandInServer.start();
		// Set before any activity is built, so the URLs are already stored when the screens start.
		for (String service : new String[] { "gmail", "twitter", "bitly" }) {
			SharedPrefsUtils.setServiceUrl(ctx, service, server.getBaseUrl());
		}

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// If the launcher started nothing this is null, and next.getComponent() throws
		// NullPointerException, which fails the test.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();

		View root = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		// EXACTLY specs force the whole tree to 480x800 whatever its content asks for. layout then
		// places it at those bounds, and without both steps the views have no size to draw into.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));

		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists, and that result is ignored. A real
		// failure shows up as an exception from FileOutputStream.
		dir.mkdirs();
		File png = new File(dir, screen.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + screen.getSimpleName() + ", drawn to " + png.getAbsolutePath());
		server.stop();
	}
}
