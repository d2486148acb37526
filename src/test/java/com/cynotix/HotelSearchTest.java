/*
 * Drives HotelHome and SearchHotelResult under Robolectric after signing in, checking the search
 * form, the result list and the screens the list opens. The helpers build the intent the form
 * would send and start the results screen. They wait for its loading layout to hide and fire
 * scroll events until every page is in the adapter, and only then read rows by hotel name. Form
 * tests type into the location field with a real sleep plus looper time so suggestions arrive.
 * They pick dates by running PickDateHotel and handing its result back to HotelHome. Filter and
 * sort steps reuse one results screen, so each step starts from the state the previous one left.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.roomorama.caldroid.CaldroidFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** HotelHome's form (autocomplete, dates, guests, my location) and SearchHotelResult's list, filter, sort and map. */
public class HotelSearchTest extends AppTest {
	/**
	 * Parses the day(n) strings handed to the calendar listener, so those strings are read as
	 * yyyy-MM-dd; for such a string substring(8) is the two-digit day, which the form's date
	 * fields are compared with.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Runs before every test, so each screen below starts from a signed-in state.
	 */
	@Before
	public void token() throws Exception {
		signIn();
	}


	/** The intent HotelHome gives SearchHotelResult, for a stay from day 3 to day 5. */
	static Intent search(String q, String room, String guest) {
		// Check-in day(3) and check-out day(5) are two nights apart, which is why night is "2".
		// Coordinates go as strings, the same way the form sends a real fix in the near-me test.
		return new Intent(RuntimeEnvironment.getApplication(), SearchHotelResult.class).putExtra("q", q).putExtra("checkinDate", day(3))
			.putExtra("checkoutDate", day(5)).putExtra("room", room).putExtra("guest", guest).putExtra("my_latitude", "0.0")
			.putExtra("my_longitude", "0.0").putExtra("night", "2").putExtra("newSearch", true);
	}

	/** SearchHotelResult after its search and every page scrolled in. */
	static SearchHotelResult results(Intent intent) {
		// setup() runs create through resume, so the first search request is already under way
		// when the wait starts.
		SearchHotelResult result = Robolectric.buildActivity(SearchHotelResult.class, intent).setup().get();
		waitFor(() -> result.loadingLyt.getVisibility() == View.GONE);
		// Before scrolling only the first pages are in the adapter; the keyword test sees 3 or 6
		// of the 7 rows at that point.
		scrollAll(result);
		return result;
	}

	/**
	 * Fakes reaching the end of the list so the next page is loaded. It allows at most five
	 * rounds, which is enough for seven hotels in pages of 3. It stops as soon as the list is
	 * hidden, as on the not-found screen.
	 */
	static void scrollAll(SearchHotelResult result) {
		ListView list = result.listView;
		for (int i = 0; i < 5 && list.getVisibility() == View.VISIBLE; i++) {
			// The count is read again each round, so every event reports the rows appended by the
			// previous round; onScroll with first 0 and visible = total = n says the last row is
			// on screen.
			int n = list.getAdapter().getCount();
			shadowOf(list).getOnScrollListener().onScroll(list, 0, n, n);
		}
	}

	static List<String> names(SearchHotelResult result) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < result.adapter.getCount(); i++) {
			// Fresh row views come from the adapter rather than the on-screen children, so rows
			// scrolled out of view are read too, in adapter order; the sort test depends on that
			// order.
			View row = result.adapter.getView(i, null, result.listView);
			names.add(((TextView) row.findViewById(R.id.hotelNameTxt)).getText().toString());
		}
		return names;
	}

	private void type(HotelHome home, String text) {
		// Focus is set on the field and in the shadow activity, so the typed text is treated like
		// user input that should bring up suggestions.
		home.locationEdt.requestFocus();
		shadowOf(home).setCurrentFocus(home.locationEdt);
		home.locationEdt.setText(text);
		try {
			// The 600 ms of wall-clock time and then 1100 ms of main-looper time give the
			// suggestion lookup for the new text time to run. With less, the adapter can still
			// hold the previous suggestions.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure rather than being swallowed.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Picks a day in PickDateHotel as a tap on the calendar does, and hands the result back. */
	private Intent pick(HotelHome home, int layout, String date) throws Exception {
		// Tapping the date layout starts PickDateHotel. The intent it was given is returned so
		// tests can check its type, min_date and checkinDate extras.
		home.findViewById(layout).performClick();
		Intent picker = nextStarted(home);
		PickDateHotel pick = Robolectric.buildActivity(PickDateHotel.class, picker).setup().get();
		CaldroidFragment calendar = (CaldroidFragment) pick.getSupportFragmentManager().findFragmentById(R.id.calendar1);
		// The Caldroid listener is called directly with the parsed day, as a tap on that day
		// would. The picker must then finish itself, and its result intent is delivered to
		// HotelHome with RESULT_OK.
		calendar.getCaldroidListener().onSelectDate(DAY.parse(date), null);
		assertTrue(pick.isFinishing());
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		return picker;
	}

	@Test
	public void formWithAutocompleteDatesGuestsAndRoomsOpensResults() throws Exception {
		HotelHome home = Robolectric.buildActivity(HotelHome.class).setup().get();
		type(home, "jak");
		// "jak" must give exactly one city suggestion; "zz" must then empty the adapter, so old
		// suggestions are not kept.
		waitFor(() -> home.adapter.getCount() == 1 && home.adapter.getItem(0).equals("Jakarta, DKI Jakarta"));
		type(home, "zz");
		waitFor(() -> home.adapter.getCount() == 0);
		// Set without type(), so no lookup is waited for on the final value.
		home.locationEdt.setText("Jakarta");

		// Check-in on day 10 moves check-out to day 11. The check-in picker gets type "0" and
		// today as min_date.
		Intent checkin = pick(home, R.id.checkinLyt, day(10));
		assertEquals("0", checkin.getStringExtra("type"));
		assertEquals(day(0), checkin.getStringExtra("min_date"));
		assertEquals(day(10).substring(8), text(home, R.id.checkinDateTxt));
		assertEquals("check-out moves after check-in", day(11).substring(8), text(home, R.id.checkoutDateTxt));
		Intent checkout = pick(home, R.id.checkoutLyt, day(13));
		// The check-out picker gets the day after check-in (day 11) as its earliest day, plus the
		// check-in date itself.
		assertEquals(day(11), checkout.getStringExtra("min_date"));
		assertEquals(day(10), checkout.getStringExtra("checkinDate"));

		// Each plus adds one, so the asserted 3 guests and 2 rooms mean the form started at 2 and
		// 1.
		home.findViewById(R.id.plusGuestTxt).performClick();
		home.findViewById(R.id.plusRoomTxt).performClick();
		home.findViewById(R.id.submitBtn).performClick();
		Intent next = nextStarted(home);
		assertEquals(SearchHotelResult.class.getName(), next.getComponent().getClassName());
		assertEquals("Jakarta", next.getStringExtra("q"));
		assertEquals(day(10), next.getStringExtra("checkinDate"));
		assertEquals(day(13), next.getStringExtra("checkoutDate"));
		// Night is derived from the dates: day 10 to day 13 is 3 nights.
		assertEquals("3", next.getStringExtra("night"));
		assertEquals("3", next.getStringExtra("guest"));
		assertEquals("2", next.getStringExtra("room"));
	}

	@Test
	public void pickedHotelSuggestionListsThatHotel() {
		HotelHome home = Robolectric.buildActivity(HotelHome.class).setup().get();
		type(home, "kut");
		// "kut" must yield two suggestions; the drop-down is shown so its popup list exists to be
		// clicked.
		waitFor(() -> home.adapter.getCount() == 2);
		home.locationEdt.showDropDown();
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Position 1 is the second suggestion, a hotel entry; its full "name, area" text becomes
		// q, and the results then list only that hotel.
		suggestions.performItemClick(suggestions.getAdapter().getView(1, null, suggestions), 1, 1);
		home.findViewById(R.id.submitBtn).performClick();
		Intent next = nextStarted(home);
		assertEquals("Kuta Beach Hotel, Badung", next.getStringExtra("q"));
		assertEquals(List.of("Kuta Beach Hotel"), names(results(next)));
	}

	@Test
	public void firstLocationFixSearchesHotelsNearMe() {
		HotelHome home = Robolectric.buildActivity(HotelHome.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-6.1754);
		fix.setLongitude(106.8272);
		fix.setTime(System.currentTimeMillis());
		// A network fix is pushed through the shadow LocationManager, and idle() lets the listener
		// run before submit.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.submitBtn).performClick();
		Intent next = nextStarted(home);
		// With the location field left empty, q is "" and the fix travels as its decimal strings,
		// so the results screen searches by position.
		assertEquals("", next.getStringExtra("q"));
		assertEquals("-6.1754", next.getStringExtra("my_latitude"));
		assertEquals("106.8272", next.getStringExtra("my_longitude"));

		SearchHotelResult result = results(next);
		assertEquals(home.getString(R.string.nearMyLocation), text(result, R.id.titleHeadertxt));
		// With a position search, the header reads nearMyLocation and the hotel closest to the fix
		// comes first.
		assertEquals("nearest first", "Thamrin City Hotel", names(result).get(0));
	}

	@Test
	public void keywordSearchListsThreeAPageMoreOnScrollAndOpensDetail() {
		// Built without results(), so the page size can be checked before any scroll.
		SearchHotelResult result = Robolectric.buildActivity(SearchHotelResult.class, search("Jakarta", "1", "2")).setup().get();
		waitFor(() -> result.loadingLyt.getVisibility() == View.GONE);
		int firstPages = result.adapter.getCount();
		// Either 3 or 6 is accepted, so pages hold 3 rows, while totalFoundTxt already reports all
		// 7 hotels.
		assertTrue("pages of 3", firstPages == 3 || firstPages == 6);
		assertEquals("7 Hotel", text(result, R.id.totalFoundTxt));
		scrollAll(result);
		// 7 = 3 + 3 + 1: the last page holds a single row and must still be appended.
		assertEquals("the last partial page is listed too", 7, result.adapter.getCount());

		View row = result.adapter.getView(1, null, result.listView);
		// Row 1 is the second hotel; clicking it passes its name, id and business URL to
		// DetailHotel.
		result.listView.performItemClick(row, 1, 1);
		Intent detail = nextStarted(result);
		assertEquals(DetailHotel.class.getName(), detail.getComponent().getClassName());
		assertEquals("Grand Sudirman Hotel", detail.getStringExtra("hotelName"));
		assertEquals("10102", detail.getStringExtra("hotel_id"));
		assertTrue(detail.getStringExtra("hotelBusinessUrl").startsWith("http://api.tiket.com/hotel/grand-sudirman-hotel?"));
	}

	@Test
	public void searchWithoutMatchShowsNotFound() {
		SearchHotelResult result = results(search("Atlantis", "1", "2"));
		// With no match, the not-found layout replaces the list; scrollAll stops at once because
		// the list is hidden.
		assertEquals(View.VISIBLE, result.notFoundLyt.getVisibility());
		assertEquals(View.GONE, result.listView.getVisibility());
	}

	/** Opens FilterHotel from the results, lets the test set it, then hands its OK back. */
	private void filter(SearchHotelResult result, java.util.function.Consumer<FilterHotel> set) {
		// Opens FilterHotel with the intent the results started, lets the test change it, presses
		// OK and delivers the filter's result intent with RESULT_OK. scrollAll then loads every
		// page of the list again.
		result.filterBtn.performClick();
		Intent open = nextStarted(result);
		FilterHotel filter = Robolectric.buildActivity(FilterHotel.class, open).setup().get();
		set.accept(filter);
		filter.okButton.performClick();
		shadowOf(result).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		scrollAll(result);
	}

	@Test
	public void filterSortAndResetRequeryTheTable() {
		SearchHotelResult result = results(search("Jakarta", "1", "2"));
		filter(result, f -> {
			// The lower price label shows the lowest price of the search, grouped with a space.
			assertEquals("250 000", f.priceMinTxt.getText().toString());
			View bar = ((ViewGroup) f.priceLyt).getChildAt(0);
			// Drags the first child of priceLyt from its right end to 30% of its width. That
			// lowers the upper price bound, so the cheapest hotel stays and the most expensive one
			// drops.
			drag(bar, bar.getWidth(), bar.getWidth() * 0.3f);
		});
		List<String> cheap = names(result);
		assertTrue(cheap.contains("Budget Inn Kota"));
		assertTrue(!cheap.contains("Grand Sudirman Hotel") && cheap.size() < 7);

		filter(result, f -> {
			View stars = ((ViewGroup) f.starLyt).getChildAt(0);
			// Drags the star bar from its left end to its full width, together with the no-promo
			// option; the combined filter leaves no hotel, so not-found shows.
			drag(stars, 0, stars.getWidth());
			f.noPromoRdo.setChecked(true);
		});
		assertEquals("no 5-star hotel without promo", View.VISIBLE, result.notFoundLyt.getVisibility());

		// Reset must restore all 7 rows and the list, whatever filters are in force.
		result.resetBtn.performClick();
		scrollAll(result);
		assertEquals(View.VISIBLE, result.listView.getVisibility());
		assertEquals(View.GONE, result.notFoundLyt.getVisibility());
		assertEquals(7, result.adapter.getCount());

		result.orderBtn.performClick();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		// idle() lets the sort dialog finish showing before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView choices = sort.getListView();
		// Choice 1 is the high-to-low price order, per the asserts that follow; the positive
		// button applies it, and the list is reloaded and read again.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scrollAll(result);
		assertEquals("price high to low", "Grand Sudirman Hotel", names(result).get(0));
		// Index 6 is the seventh and last row: the cheapest hotel ends the list.
		assertEquals("Budget Inn Kota", names(result).get(6));
	}

	@Test
	public void mapShowsAMarkerPerHotelWhoseInfoWindowOpensDetail() {
		SearchHotelResult result = results(search("Bandung", "1", "2"));
		// Clicking filterLyt switches the results to the map view.
		result.filterLyt.performClick();
		assertEquals(View.VISIBLE, result.mapLyt.getVisibility());
		SupportMapFragment map = (SupportMapFragment) result.getSupportFragmentManager().findFragmentById(R.id.map);
		assertNotNull(map.getMap());
		ArrayList<View> markers = new ArrayList<View>();
		// Markers are found by their content description, one per hotel name; the Bandung search
		// has two hotels, so two markers.
		map.getView().findViewsWithText(markers, "Dago Hills Villa", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		map.getView().findViewsWithText(markers, "Braga Heritage Hotel", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(2, markers.size());

		// Clicking a marker fills the info window with that hotel's price and the per-night label.
		markers.get(0).performClick();
		TextView price = map.getView().findViewById(R.id.hotelPriceTxt);
		assertEquals("IDR 550 000/" + result.getString(R.string.permalam), price.getText().toString());
		((View) price.getParent().getParent()).performClick();
		Intent detail = nextStarted(result);
		assertEquals(DetailHotel.class.getName(), detail.getComponent().getClassName());
		assertEquals("10202", detail.getStringExtra("hotel_id"));
	}
}
