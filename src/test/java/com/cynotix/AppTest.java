package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import addon.UserFunctions;
import standin.StandIn;

/** Base of the tests: the app's activities under Robolectric, talking to the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		// Spinners report their selection after layout with the selected row, as on a device.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	/** Each test has its own app and database (DatabaseHandler's static instance would keep another test's), and unpaid payment pages. */
	@Before
	@After
	public void freshDatabase() throws Exception {
		java.lang.reflect.Field instance = addon.DatabaseHandler.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		standin.Core.paidPages = false;
	}

	/** Lets the background tasks (real threads) and the main looper run until the condition holds (15 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app's start: Splash stores a token, fills the local tables and opens Home. */
	public static Splash startApp() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(splash::isFinishing);
		assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
		return splash;
	}

	/** Gets a token from the stand-in and stores it, as Splash does. */
	public static UserFunctions signIn() {
		UserFunctions userFunctions = new UserFunctions(RuntimeEnvironment.getApplication());
		userFunctions.GetToken();
		return userFunctions;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Picks the first suggestion an autocomplete box offers for the typed text, as a tap on it does. */
	public static void pickFirstSuggestion(Activity screen, int boxId, String typed) {
		AutoCompleteTextView box = screen.findViewById(boxId);
		box.setText(typed);
		View row = box.getAdapter().getView(0, null, (ViewGroup) box.getParent());
		box.getOnItemClickListener().onItemClick(null, row, 0, 0);
	}

	/** The date that many days from today, yyyy-MM-dd. */
	public static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/** Drags across a view (a range bar) from one x to another, as a finger would. */
	public static void drag(View bar, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/**
	 * Fetches the payment page the WebView loaded from the stand-in, as the browser would, and starts
	 * the page it sends the browser on to in the screen's WebViewClient.
	 */
	public static void followPaymentPage(WebView web) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
