/*
 * Builds the app's launcher activity the way a home screen would. First it creates a ScoreService
 * with port argument 0 and publishes its base URL in the stagediver.server system property. The
 * launch intent comes from the package manager, and its class name is loaded by reflection so that
 * buildActivity gets a Class. setup() takes the activity to visible, then the whole decor view is
 * drawn into an ARGB bitmap, saved as a PNG and walked to print its texts.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import scoreservice.ScoreService;

/**
 * The start (the README's start command, left out of the plain test run): runs the launcher
 * activity under Robolectric against the stand-in score server, writes target/screen.png of its
 * window and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ScoreService server = new ScoreService(0);
		// Set before the activity is built, so the value is in place from the first lifecycle
		// call.
		System.setProperty("stagediver.server", server.getBaseUrl());

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument 100 does not change the file.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(launcher.getSimpleName() + " shows:");
		printTexts(window);
		server.stop();
	}

	private static void printTexts(View view) {
		// Depth-first walk that prints, indented two spaces, each shown TextView with non-empty
		// text; buttons extending TextView are printed as well.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
