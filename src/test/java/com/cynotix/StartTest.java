/*
 * Checks the app's start and Home under Robolectric. startApp runs Splash, whose token and table
 * downloads are answered by Core. The tests read the results back through UserFunctions and
 * DatabaseHandler. Core's refuseTokens flag and calls counter are static, so one test's setting
 * would carry into the next without the reset after each test. Home tests build a fresh Home and
 * drive its images, dialogs and back key; the last test only inflates Calendar.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import addon.UserFunctions;
import standin.Core;
import standin.StandIn;

/** The start (Splash filling the tables, then Home), Home's menu and the Calendar screen. */
public class StartTest extends AppTest {
	@After
	public void acceptTokens() {
		// Static on Core, so it is cleared after every test whether or not the test set it.
		Core.refuseTokens = false;
	}

	@Test
	public void splashStoresTokenFillsTablesThenOpensHome() throws Exception {
		Splash splash = startApp();
		DatabaseHandler db = new DatabaseHandler(splash);
		assertFalse(new UserFunctions(splash).GetLastToken().isEmpty());
		// Each table must hold exactly as many rows as the matching array in the core data.
		assertEquals(StandIn.data("core").getJSONArray("airports").length(), db.GetAllAirport().size());
		assertEquals(StandIn.data("core").getJSONArray("countries").length(), db.GetAllCountry().size());
		assertEquals(StandIn.data("core").getJSONArray("stations").length(), db.GetAllStation().size());

		// Counts all_airport calls before a second start (0 when none yet); an equal count
		// afterwards shows filled tables are not downloaded again.
		int airportCalls = Core.calls.getOrDefault("all_airport", 0);
		startApp();
		assertEquals("filled tables make no airport download", airportCalls, (int) Core.calls.getOrDefault("all_airport", 0));
	}

	@Test
	public void refusedTokenOpensHomeWithEmptyTables() {
		// With the token refused, the start still completes, but the stored token stays "" and the
		// airport table stays empty.
		Core.refuseTokens = true;
		Splash splash = startApp();
		assertEquals("", new UserFunctions(splash).GetLastToken());
		assertEquals(0, new DatabaseHandler(splash).GetAllAirport().size());
	}

	private Home home() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	@Test
	public void planeOpensPlaneHomeOthersShowFeatureInDevelopment() {
		Home home = home();
		// Each of the four other images opens the same feature_on_development dialog. Yes must
		// close it, leaving Home ready for the next image.
		for (int id : new int[] {R.id.hotelImg, R.id.trainImg, R.id.eventImg, R.id.carImg}) {
			home.findViewById(id).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(home.getString(R.string.feature_on_development), ((TextView) dialog.findViewById(R.id.contentTxt)).getText().toString());
			dialog.findViewById(R.id.yesTxt).performClick();
			assertFalse(dialog.isShowing());
		}
		// Only the plane image starts PlaneHome, and Home finishes itself on the way.
		home.findViewById(R.id.planeImg).performClick();
		assertEquals(PlaneHome.class.getName(), nextStarted(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsStoresLanguageAndSwapsIconsAndLabels() {
		// The language is stored through one Home and read by a new one, so the "id" icons and
		// labels are picked while it is created.
		new UserFunctions(home()).SetLanguage("id");
		Home home = home();
		ImageView plane = home.findViewById(R.id.planeImg);
		assertEquals(R.drawable.plane_id_off, shadowOf(plane.getDrawable()).getCreatedFromResId());
		assertEquals("Pesawat", text(home, R.id.planeTxt));
		// A touch down swaps the off icon for the on icon.
		plane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.plane_id_on, shadowOf(plane.getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.settingsImg).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		// Choice 0 is English, per the asserts. After the positive button and a wait, the same
		// Home must show the "en" icons and labels without being rebuilt.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("en", new UserFunctions(home).GetLanguage());
		assertEquals(R.drawable.plane_en_off, shadowOf(((ImageView) home.findViewById(R.id.planeImg)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.settings_en_off, shadowOf(((ImageView) home.findViewById(R.id.settingsImg)).getDrawable()).getCreatedFromResId());
		assertEquals("Flight", text(home, R.id.planeTxt));
	}

	@Test
	public void backAsksBeforeExit() {
		Home home = home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.do_you_realy_want_to_exit), ((TextView) dialog.findViewById(R.id.contentTxt)).getText().toString());
		// No leaves Home open; a second back key builds a new dialog, read as the latest one, and
		// yes finishes Home.
		dialog.findViewById(R.id.noTxt).performClick();
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void calendarOpensItsLayout() {
		Calendar calendar = Robolectric.buildActivity(Calendar.class).setup().get();
		assertNotNull(calendar.findViewById(R.id.calendar1));
	}
}
