/*
 * Launches one screen of the app from a plain main method by running a single Robolectric test.
 * main puts the screen name in a system property and runs the nested Run class through JUnit. It
 * prints each failure's trace and exits with 0 only on success. Run starts StandIn, then Splash
 * unless Splash itself was asked for, then the named activity, following whatever each one starts.
 * It prints the screen that ends up showing, the row counts of three tables and the path of a PNG
 * of that screen.
 */
package com.cynotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import addon.DatabaseHandler;
import standin.StandIn;

/**
 * Starts the app as the host would: the stand-in API, then the named activity (Splash by default)
 * under Robolectric, following every activity it starts until the screens settle. Prints the
 * activity that shows and writes its screenshot to target/.
 */
public class Launcher {
	public static void main(String[] args) {
		// A missing or empty first argument falls back to Splash. The property carries the name
		// into the test, because JUnit creates Run itself.
		System.setProperty("launch.screen", args.length > 0 && !args[0].isEmpty() ? args[0] : "Splash");
		Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void run() throws Exception {
			StandIn.start();
			String screen = System.getProperty("launch.screen");
			// Other screens get Splash's run first, so the token and tables they read exist.
			if (!screen.equals("Splash")) {
				// the app's own start first: its token and tables
				settle(Robolectric.buildActivity(Splash.class).setup().get());
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.cynotix." + screen));
			Activity activity = settle(Robolectric.buildActivity(Class.forName("com.cynotix." + screen).asSubclass(Activity.class), intent).setup().get());
			report(activity);
		}

		/** Follows the activities this one starts until none is started for 3 s; gives the last. */
		private Activity settle(Activity activity) throws Exception {
			// The three-second window restarts whenever a new activity is started, so a chain of
			// screens is followed to its end; only the current activity is polled each round.
			long quiet = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < quiet) {
				AppTest.waitFor(() -> true);
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					quiet = System.currentTimeMillis() + 3000;
				}
				Thread.sleep(50);
			}
			return activity;
		}

		private void report(Activity activity) throws Exception {
			System.out.println("Showing: " + activity.getClass().getSimpleName());
			DatabaseHandler db = new DatabaseHandler(activity);
			for (String table : new String[] {"TABLE_AIRPORT", "TABLE_COUNTRY", "TABLE_STATION"}) {
				try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
					cursor.moveToFirst();
					System.out.println(table + ": " + cursor.getInt(0) + " rows");
				}
			}
			View root = activity.getWindow().getDecorView();
			// Math.max keeps both sizes at least 1, since createBitmap refuses a zero size when
			// the view was never laid out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Relative to the working directory; the target folder must already exist.
			String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file);
		}
	}
}
