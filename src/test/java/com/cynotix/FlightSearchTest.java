/*
 * Drives the flight-booking screens under Robolectric: the home search form, the date picker, the
 * result list, the filter, the leg confirmation and the return-flight list. The static helpers
 * build a screen from an intent, wait until its loading layout is gone, and read or tap list rows
 * by flight number. They capture the intent each screen starts next. Results travel between
 * activities only when a test hands them over with receiveResult. The return-flight test depends
 * on the outbound leg's order being stored by confirm before FlightResult2 is built, so its steps
 * must keep that order.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import addon.DatabaseHandler;
import hirondelle.date4j.DateTime;

/** The flight search: PlaneHome, PickDate, FlightResult, FilterPlane, PlaneOrderConfirmation, FlightResult2. */
public class FlightSearchTest extends AppTest {
	/**
	 * Ten days ahead in ISO form, such as 2024-05-11, so the searched day stays in the future on
	 * any run; the round-trip test expects fullDepartureDate to be DAY followed by " 19:20".
	 */
	static final String DAY = LocalDate.now().plusDays(10).toString();

	/** PlaneHome as Home opens it, after Splash has filled the airport table. */
	static PlaneHome planeHome() {
		// Runs before the activity is built, so the airport table that the departure box's
		// suggestions come from is already filled.
		startApp();
		PlaneHome home = Robolectric.buildActivity(PlaneHome.class).setup().get();
		// Records the departure box as the shadow's current focus, so code that asks the activity
		// for its focused view gets that box.
		shadowOf(home).setCurrentFocus(home.findViewById(R.id.fromEdt));
		return home;
	}

	static String alertMessage() {
		// Only the most recent dialog is read, so a check must come right after the action that
		// raised its alert, before any other dialog opens.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	static Intent search(String from, String to, String date, String ret, String type, String adult, String child, String infant) {
		// Each code doubles as its airport name, and every count goes in as a String, so adult is
		// "2" and not 2; type "1" is what the home screen sends after the round-trip option is
		// tapped.
		return new Intent().putExtra("departureCode", from).putExtra("arrivalCode", to).putExtra("departureName", from)
			.putExtra("arrivalName", to).putExtra("departureDate", date).putExtra("returnDate", ret).putExtra("type", type)
			.putExtra("adult", adult).putExtra("child", child).putExtra("infant", infant);
	}

	/** A result screen started with the intent, once its search has answered. */
	static <T extends Activity> T results(Class<T> screen, Intent intent) {
		// The search screens need a signed-in user, so sign-in comes before the activity is
		// created.
		signIn();
		// setClass gives the bare extras intent its component, so one intent from search can open
		// either FlightResult or FlightResult2.
		T activity = Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
		// The loading layout is hidden once the search has answered, and only then do the list
		// rows exist.
		waitFor(() -> activity.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);
		return activity;
	}

	/** The flight rows the list shows (the footer left out). */
	static List<View> rows(Activity screen) {
		ListView list = screen.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Footer views follow the items in the adapter, so with no header views the first count
		// minus footers positions are flights; for example 6 entries with 1 footer give 5 rows.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so these views are copies
			// built from the adapter's data and not the ones on screen.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static View row(Activity screen, String flightNumber) {
		for (View row : rows(screen)) {
			// Rows show the flight number in parentheses, so "JT-30" is matched against "(JT-30)".
			if (text(row, R.id.flightNumberTxt).equals("(" + flightNumber + ")")) {
				return row;
			}
		}
		throw new AssertionError("no flight " + flightNumber);
	}

	static Intent tapFlight(Activity screen, String flightNumber) {
		ListView list = screen.findViewById(R.id.listView);
		List<View> rows = rows(screen);
		for (int i = 0; i < rows.size(); i++) {
			if (text(rows.get(i), R.id.flightNumberTxt).equals("(" + flightNumber + ")")) {
				// The row's index is passed as both position and id; the captured intent is null
				// when the screen starts nothing, which the return-time test relies on.
				list.performItemClick(rows.get(i), i, i);
				return nextStarted(screen);
			}
		}
		throw new AssertionError("no flight " + flightNumber);
	}

	/** Confirms the leg in PlaneOrderConfirmation and hands its result back to the screen that asked. */
	static void confirm(Activity caller, Intent confirmation) {
		// The confirmation screen is built from the same intent the caller started, so it shows
		// exactly the leg that was tapped.
		PlaneOrderConfirmation screen = Robolectric.buildActivity(PlaneOrderConfirmation.class, confirmation).setup().get();
		screen.findViewById(R.id.okButton).performClick();
		// OK must finish the screen; if it did not, there would be no result to hand back.
		assertTrue(screen.isFinishing());
		// The caller receives the confirmation's own code and data as the reply to the request it
		// made with that intent.
		shadowOf(caller).receiveResult(confirmation, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Idling for 500 ms lets work the caller schedules on the main thread after the result
		// run, such as starting the next screen, before a test reads nextStarted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void planeHomeSearchOpensResultsWithTheKeys() {
		PlaneHome home = planeHome();
		// the departure box's first row stands for the default airport
		View first = ((CustomAutocompleteView) home.findViewById(R.id.fromEdt)).getAdapter().getView(0, null, null);
		assertEquals("CGK", text(first, R.id.airportCodeTxt));
		pickFirstSuggestion(home, R.id.toEdt, "Sura");
		home.findViewById(R.id.roundTripLyt).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.returnDateLyt).getVisibility());
		// Each counter is raised once, so adults go from 1 to 2 and children and infants from 0 to
		// 1, as the extras checked below show.
		for (int id : new int[] {R.id.plusAdultTxt, R.id.plusChildTxt, R.id.plusInfantTxt}) {
			home.findViewById(id).performClick();
		}
		home.findViewById(R.id.submitBtn).performClick();

		Intent next = nextStarted(home);
		assertEquals(FlightResult.class.getName(), next.getComponent().getClassName());
		assertEquals("CGK", next.getStringExtra("departureCode"));
		assertEquals("SUB", next.getStringExtra("arrivalCode"));
		// The form starts with tomorrow as the departure and the day after as the return, and
		// submits both in ISO form.
		assertEquals(LocalDate.now().plusDays(1).toString(), next.getStringExtra("departureDate"));
		assertEquals(LocalDate.now().plusDays(2).toString(), next.getStringExtra("returnDate"));
		assertEquals("1", next.getStringExtra("type"));
		assertEquals("2", next.getStringExtra("adult"));
		assertEquals("1", next.getStringExtra("child"));
		assertEquals("1", next.getStringExtra("infant"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void typedAirportTappedInTheDropDownIsTheOneUsed() {
		PlaneHome home = planeHome();
		// the window shown and focused, as on a device, so that the box opens its drop-down
		android.view.ViewRootImpl window = home.getWindow().getDecorView().getViewRootImpl();
		window.dispatchAppVisibility(true);
		waitFor(() -> true);
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(window)).callWindowFocusChanged(true);
		CustomAutocompleteView box = home.findViewById(R.id.fromEdt);
		box.requestFocus();
		box.setText("ng");
		waitFor(box::isPopupShowing);
		ListView list = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// The expected suggestions come from the same keyword query on the airport table, so the
		// drop-down must list exactly that many rows.
		List<Map<String, String>> airports = new DatabaseHandler(home).GetAllAirportByKeywords("ng");
		assertEquals(airports.size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// The first suggestion's code, upper-cased, becomes the departure, and the box text then
		// starts with that code followed by " - ".
		assertEquals(airports.get(0).get("airport_code").toUpperCase(), home.departureCode);
		assertTrue(box.getText().toString().startsWith(home.departureCode + " - "));
	}

	@Test
	public void planeHomeChecksShowAlerts() {
		// Two infants with the single default adult trigger the infant alert first; each later
		// step removes the previous cause, so the checks surface in this order: infants, same
		// city, arrival, departure.
		PlaneHome home = planeHome();
		home.findViewById(R.id.plusInfantTxt).performClick();
		home.findViewById(R.id.plusInfantTxt).performClick();
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(home.getString(R.string.errorJumlahBayi), alertMessage());

		home.findViewById(R.id.minInfantTxt).performClick();
		// Choosing Jakarta as the arrival matches the default departure city, which raises the
		// same-city alert.
		pickFirstSuggestion(home, R.id.toEdt, "Jakarta");
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(home.getString(R.string.errorKotaTidakBolehSama), alertMessage());

		home.findViewById(R.id.clearToLyt).performClick();
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(home.getString(R.string.error_arrival_airport), alertMessage());

		home.findViewById(R.id.clearFromLyt).performClick();
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(home.getString(R.string.error_departure_airport), alertMessage());
		// No check passed, so nothing was started and the form stays open.
		assertNull(nextStarted(home));
		assertFalse(home.isFinishing());
	}

	@Test
	public void pickDateReturnsTheTappedDayOrNoDate() {
		PlaneHome home = planeHome();
		home.findViewById(R.id.departureDateLyt).performClick();
		Intent open = nextStarted(home);
		assertEquals(PickDate.class.getName(), open.getComponent().getClassName());
		// Type "0" marks the departure date, and today is the earliest day the picker allows.
		assertEquals("0", open.getStringExtra("type"));
		assertEquals(LocalDate.now().toString(), open.getStringExtra("min_date"));

		PickDate pick = Robolectric.buildActivity(PickDate.class, open).setup().get();
		LocalDate day = LocalDate.now().plusDays(3);
		tapDay(pick, day);
		assertTrue(pick.isFinishing());
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(day.toString(), picked.getStringExtra("departureDate"));
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, picked);
		// The home screen shows the picked day of the month as two digits, so the 5th reads "05".
		assertEquals(String.format("%02d", day.getDayOfMonth()), ((TextView) home.findViewById(R.id.fromdDateTxt)).getText().toString());

		PickDate closed = Robolectric.buildActivity(PickDate.class, open).setup().get();
		closed.findViewById(R.id.closeLyt).performClick();
		assertTrue(closed.isFinishing());
		// Closing also reports RESULT_OK, only without departureDate, so a caller has to test for
		// the extra and not the result code.
		assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
		assertFalse(shadowOf(closed).getResultIntent().hasExtra("departureDate"));
	}

	/** Taps the day's cell in a Caldroid month grid that shows it. */
	static void tapDay(PickDate pick, LocalDate day) {
		waitFor(() -> true);
		// The day is compared with isSameDayAs, so only the date part decides the match.
		DateTime target = new DateTime(day.toString());
		List<GridView> grids = new ArrayList<GridView>();
		collectGrids(pick.findViewById(R.id.calendar1), grids);
		for (GridView grid : grids) {
			// Only grids backed by a Caldroid adapter hold days; other grids under the calendar
			// are skipped.
			if (!(grid.getAdapter() instanceof CaldroidGridAdapter)) {
				continue;
			}
			List<DateTime> days = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
			for (int position = 0; position < days.size(); position++) {
				// The first grid, in view-tree order, that lists the target day gets the tap, and
				// the search stops there.
				if (!days.get(position).isSameDayAs(target)) {
					continue;
				}
				grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
				return;
			}
		}
		throw new AssertionError("no grid shows " + day);
	}

	static void collectGrids(View view, List<GridView> grids) {
		// The walk is depth-first and does not look inside a GridView, since no grid is expected
		// within another.
		if (view instanceof GridView) {
			grids.add((GridView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectGrids(((ViewGroup) view).getChildAt(i), grids);
			}
		}
	}

	@Test
	public void resultsListStoredSortedNearbyDateReSearches() {
		FlightResult result = results(FlightResult.class, search("CGK", "DPS", DAY, DAY, "0", "2", "1", "0"));
		List<View> rows = rows(result);
		assertTrue(rows.size() > 2);
		// The list shows every stored flight of type "0", so the row count equals the table's
		// count.
		assertEquals(rows.size(), new DatabaseHandler(result).GetAllFlight("0").size());
		double last = 0;
		for (View row : rows) {
			double price = Double.parseDouble(text(row, R.id.priceTxt));
			assertTrue("sorted by price", price >= last);
			// With 2 adults and 1 child, the total is 2 × adult fare + child fare; for example
			// fares of 500000 and 400000 give 1400000, and the 0.5 margin allows for rounding.
			assertEquals(2 * Double.parseDouble(text(row, R.id.adultPriceTxt)) + Double.parseDouble(text(row, R.id.childPriceTxt)), price, 0.5);
			last = price;
		}

		ViewGroup nearby = result.findViewById(R.id.nearbyGoDateLyt);
		// The strip shows seven days, with the searched day at index 3.
		assertEquals(7, nearby.getChildCount());
		String title = ((TextView) result.findViewById(R.id.dateTitleTxt)).getText().toString();
		// Tapping index 4, the day after the searched one, starts a new search for that day.
		nearby.getChildAt(4).findViewById(R.id.mainLyt).performClick();
		waitFor(() -> result.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);
		assertNotEquals(title, ((TextView) result.findViewById(R.id.dateTitleTxt)).getText().toString());
		View chosen = result.findViewById(R.id.myHorizontalScrollView).findViewWithTag("currrent");
		// After the new search the strip is rebuilt around the chosen day, which carries the tag
		// "currrent" at index 3.
		assertEquals("the chosen day is in the middle now", nearby.getChildAt(3).findViewById(R.id.mainLyt), chosen);
		assertTrue(rows(result).size() > 2);
	}

	@Test
	public void searchWithoutFlightsShowsNotFound() {
		// No flights are stored for this route, so the not-found layout replaces the list.
		FlightResult result = results(FlightResult.class, search("CGK", "UPG", DAY, DAY, "0", "1", "0", "0"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.notFoundLyt).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.listView).getVisibility());
		result.findViewById(R.id.notFoundBtn).performClick();
		assertEquals(PlaneHome.class.getName(), nextStarted(result).getComponent().getClassName());
	}

	@Test
	public void filterNarrowsSortsResetsAndCanLeaveNoFlightOrNoAirline() {
		FlightResult result = results(FlightResult.class, search("CGK", "DPS", DAY, DAY, "0", "1", "0", "0"));
		int all = rows(result).size();
		result.findViewById(R.id.filterLyt).performClick();
		Intent open = nextStarted(result);
		assertEquals(FilterPlane.class.getName(), open.getComponent().getClassName());
		// The filter is offered every airline that appears in the results.
		assertTrue(open.getStringArrayListExtra("arrAirline").contains("Garuda Indonesia"));

		FilterPlane filter = Robolectric.buildActivity(FilterPlane.class, open).setup().get();
		ViewGroup airlines = filter.findViewById(R.id.airlineListLyt);
		// Only the box of the named airline is unchecked; the others stay as the filter opened
		// them.
		for (int i = 0; i < airlines.getChildCount(); i++) {
			if (text(airlines.getChildAt(i), R.id.airlineNameTxt).equals("Garuda Indonesia")) {
				((CheckBox) airlines.getChildAt(i).findViewById(R.id.checkBoxAirline)).performClick();
			}
		}
		filter.findViewById(R.id.flightTypeDirect).performClick();
		filter.findViewById(R.id.sortPriceDesc).performClick();
		filter.findViewById(R.id.okButton).performClick();
		// The filter's reply is delivered by hand, as if FlightResult had received its activity
		// result.
		shadowOf(result).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		List<View> rows = rows(result);
		assertTrue(rows.size() > 0 && rows.size() < all);
		double last = Double.MAX_VALUE;
		for (View row : rows) {
			assertNotEquals("Garuda Indonesia", text(row, R.id.flightNameTxt));
			// Every remaining row must be a direct flight, shown with the direct label.
			assertEquals("langsung", text(row, R.id.transitTxt));
			assertTrue("sorted high to low", Double.parseDouble(text(row, R.id.priceTxt)) <= last);
			last = Double.parseDouble(text(row, R.id.priceTxt));
		}
		View footer = result.findViewById(R.id.footerLyt);
		// A filtered list shows the footer that holds the Reset button.
		assertEquals(View.VISIBLE, footer.getVisibility());
		result.findViewById(R.id.resetButton).performClick();
		assertEquals(all, rows(result).size());

		// the departure-time range dragged to its very end leaves no flight
		FilterPlane late = Robolectric.buildActivity(FilterPlane.class, open).setup().get();
		View bar = ((ViewGroup) late.findViewById(R.id.timeLyt)).getChildAt(0);
		// Dragging the range from x 0 to the bar's full width puts the earliest allowed departure
		// at 23:59, which no flight meets.
		drag(bar, 0, bar.getWidth());
		assertEquals("23:59", ((TextView) late.findViewById(R.id.timeMinTxt)).getText().toString());
		late.findViewById(R.id.okButton).performClick();
		shadowOf(result).receiveResult(open, shadowOf(late).getResultCode(), shadowOf(late).getResultIntent());
		assertEquals(0, rows(result).size());

		// every airline unchecked leaves no flight either; Reset brings them all back
		FilterPlane none = Robolectric.buildActivity(FilterPlane.class, open).setup().get();
		ViewGroup choices = none.findViewById(R.id.airlineListLyt);
		// Every box starts checked, so one click on each leaves no airline selected.
		for (int i = 0; i < choices.getChildCount(); i++) {
			((CheckBox) choices.getChildAt(i).findViewById(R.id.checkBoxAirline)).performClick();
		}
		none.findViewById(R.id.okButton).performClick();
		shadowOf(result).receiveResult(open, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		assertEquals(0, rows(result).size());
		result.findViewById(R.id.resetButton).performClick();
		assertEquals(all, rows(result).size());
	}

	@Test
	public void transitFlightShowsItsFinalAirportAsArrival() {
		FlightResult result = results(FlightResult.class, search("CGK", "DPS", DAY, DAY, "0", "1", "0", "0"));
		// ID-6570 has a stop, yet its row shows the route's end airport and the last leg's 11:35
		// arrival.
		View transit = row(result, "ID-6570");
		assertEquals("CGK", text(transit, R.id.departureCodeTxt));
		assertEquals("DPS", text(transit, R.id.arrivalCodeTxt));
		assertEquals("11:35", text(transit, R.id.arrivalTimeTxt));
	}

	@Test
	public void confirmationShowsPricesStoresTheLegThenOrderTotal() {
		// The search is for 2 adults, 1 child and 1 infant, so the confirmation lists one price
		// line for each of the three passenger types.
		FlightResult result = results(FlightResult.class, search("CGK", "DPS", DAY, DAY, "0", "2", "1", "1"));
		Intent open = tapFlight(result, "JT-30");
		assertEquals(PlaneOrderConfirmation.class.getName(), open.getComponent().getClassName());
		// goType "1" marks the outbound leg; the flight id joins both codes and the flight number,
		// so CGK, DPS and JT-30 give "CGKDPS-JT-30".
		assertEquals("1", open.getStringExtra("goType"));
		assertEquals("CGKDPS-JT-30", open.getStringExtra("flight_id"));

		PlaneOrderConfirmation screen = Robolectric.buildActivity(PlaneOrderConfirmation.class, open).setup().get();
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.inflatePriceLyt)).getChildCount());
		String subtotal = ((TextView) screen.findViewById(R.id.subtotalTxt)).getText().toString();
		assertTrue(subtotal, subtotal.startsWith("IDR "));
		confirm(result, open);
		List<?> orders = new DatabaseHandler(result).GetAllOrder("1");
		assertEquals(1, orders.size());
		assertTrue(orders.get(0).toString().contains("CGKDPS-JT-30"));
		// A search of type "0" has no return leg, so confirming the outbound leg leads straight to
		// the order total.
		assertEquals(PlaneOrderConfirmationTotal.class.getName(), nextStarted(result).getComponent().getClassName());
	}

	@Test
	public void returnFlightMustLeaveAfterOutboundArrives() {
		FlightResult result = results(FlightResult.class, search("CGK", "DPS", DAY, DAY, "1", "1", "0", "0"));
		// GA-408 arrives at 19:20, and that time becomes the earliest moment a return may leave.
		confirm(result, tapFlight(result, "GA-408"));
		Intent next = nextStarted(result);
		assertEquals(FlightResult2.class.getName(), next.getComponent().getClassName());
		assertEquals(DAY + " 19:20", next.getStringExtra("fullDepartureDate"));

		FlightResult2 returns = Robolectric.buildActivity(FlightResult2.class, next).setup().get();
		DatabaseHandler db = new DatabaseHandler(returns);
		// The return list shows every stored flight of type "1", all leaving from DPS.
		assertEquals(db.GetAllFlight("1").size(), rows(returns).size());
		assertEquals("DPS", text(rows(returns).get(0), R.id.departureCodeTxt));
		assertEquals("CGK", text(row(returns, "ID-6573"), R.id.arrivalCodeTxt));

		// the filter offers the return flights' prices and airlines
		returns.findViewById(R.id.filterLyt).performClick();
		Intent filter = nextStarted(returns);
		// The filter takes its lowest price and its airline list, in the stored order, from the
		// return flights and not the outbound ones.
		assertEquals(db.GetMinMaxFlight("1").get(0).get("min_price"), filter.getStringExtra("minPrice"));
		List<String> airlines = new ArrayList<String>();
		for (java.util.Map<String, String> airline : db.GetAirlineList("1")) {
			airlines.add(airline.get("airlines_name"));
		}
		assertEquals(airlines, filter.getStringArrayListExtra("arrAirline"));

		// JT-31 leaves before the outbound arrives, so the tap starts nothing and raises the
		// return-time alert.
		assertNull(tapFlight(returns, "JT-31"));
		assertEquals(returns.getString(R.string.error_return_time), alertMessage());

		Intent open = tapFlight(returns, "GA-409");
		assertEquals(PlaneOrderConfirmation.class.getName(), open.getComponent().getClassName());
		// goType "2" marks the return leg, which departs from DPS.
		assertEquals("2", open.getStringExtra("goType"));
		assertEquals("DPS", open.getStringExtra("departureCode"));
		confirm(returns, open);
		assertEquals(1, db.GetAllOrder("1").size());
		// One stored order per leg: the outbound under "1" and the return under "2".
		assertEquals(1, db.GetAllOrder("2").size());
		Intent total = nextStarted(returns);
		assertEquals(PlaneOrderConfirmationTotal.class.getName(), total.getComponent().getClassName());
		// The total screen gets the trip's origin, CGK, even though it is opened from the return
		// list.
		assertEquals("CGK", total.getStringExtra("departureCode"));
		assertEquals("2", total.getStringExtra("goType"));
		assertNotNull(total.getStringExtra("flight_id"));
	}
}
