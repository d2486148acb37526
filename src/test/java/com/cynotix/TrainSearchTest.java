/*
 * Drives the train search screens under Robolectric: each test opens an activity from an Intent
 * with open, works its views, then checks the Intent it starts next or the rows it lists. A screen
 * started for a result is opened from the Intent its caller recorded, and its result is passed
 * back by hand with receiveResult, which is how home reaches the date picker and the list reaches
 * the filter. search builds the same extras the home form is shown sending, then waits until the
 * list's is_running flag drops before anything is read. prices reads the adult price text of every
 * row except footer rows.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import addon.DatabaseHandler;

/** Train search: TrainHome's form, PickDateTrain, TrainResult's list and date chips, FilterTrain. */
public class TrainSearchTest extends AppTest {
	/** The start stores a token and fills the station and country tables. */
	@Before
	public void start() {
		startApp();
	}

	/** The activity an Intent names, created and resumed; the starts recorded so far are dropped. */
	static <T extends Activity> T open(Intent intent) {
		// Dropping earlier starts means the next nextStarted or getNextStartedActivityForResult
		// call sees only what this screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		try {
			// The class comes from the Intent's component, so any Intent a screen recorded can be
			// opened. A name that is not found fails the test with an AssertionError, and a class
			// that is not an Activity makes asSubclass throw.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			@SuppressWarnings("unchecked")
			T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the screen's posted delays pass (TrainResult waits 500 ms before moving on). */
	static void pass(long millis) {
		// idleFor moves the paused main looper's clock forward by the given span and runs every
		// task that falls due in it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The search TrainHome submits, as its extras are, for TrainResult. */
	static TrainResult search(String type, String from, String to, String date, String returnDate, String classId, int... counts) {
		// Each station extra gets the same value, so names and city names equal the code. counts
		// needs at least three values (adult, child, infant), or counts[2] throws
		// ArrayIndexOutOfBoundsException. The counts travel as strings, the form the home screen
		// is shown to send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainResult.class)
			.putExtra("departureCode", from).putExtra("departureName", from).putExtra("departureCityName", from)
			.putExtra("arrivalCode", to).putExtra("arrivalName", to).putExtra("arrivalCityName", to)
			.putExtra("departureDate", date).putExtra("returnDate", returnDate).putExtra("type", type)
			.putExtra("adult", String.valueOf(counts[0])).putExtra("child", String.valueOf(counts[1])).putExtra("infant", String.valueOf(counts[2]))
			.putExtra("classId", classId).putExtra("classPositionId", 0).putExtra("newSearch", true);
		TrainResult result = open(intent);
		// The list is only read after is_running goes false, so the rows seen are the finished
		// search.
		waitFor(() -> !result.is_running);
		return result;
	}

	/** The adult prices of the list, top to bottom. */
	static List<String> prices(ListView list) {
		List<String> prices = new ArrayList<String>();
		// Footers are subtracted from the adapter's count. With four trains and one footer,
		// getCount is 5 and the loop reads rows 0 to 3.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index, so no row is
			// reused.
			View row = list.getAdapter().getView(i, null, list);
			prices.add(((TextView) row.findViewById(R.id.adultPriceTxt)).getText().toString());
		}
		return prices;
	}

	@Test
	public void homeSubmitsTheSearchForPickedStationsPassengersAndClass() {
		TrainHome home = open(new Intent(RuntimeEnvironment.getApplication(), TrainHome.class));
		pickFirstSuggestion(home, R.id.fromEdt, "Gambir");
		pickFirstSuggestion(home, R.id.toEdt, "bandung");
		// The round-trip choice is what sets type "1" and the return date checked below.
		home.findViewById(R.id.roundTripLyt).performClick();
		home.findViewById(R.id.plusAdultTxt).performClick();
		// One plus each gives adult "2" and child "1", so the form starts at one adult and no
		// children.
		home.findViewById(R.id.plusChildTxt).performClick();
		// Spinner position 2 is expected to map to classId "eks".
		home.<android.widget.Spinner>findViewById(R.id.listClassSpinner).setSelection(2);
		waitFor(() -> true);
		home.findViewById(R.id.submitBtn).performClick();

		Intent next = nextStarted(home);
		assertEquals(TrainResult.class.getName(), next.getComponent().getClassName());
		assertEquals("GMR", next.getStringExtra("departureCode"));
		assertEquals("Gambir", next.getStringExtra("departureName"));
		assertEquals("Jakarta", next.getStringExtra("departureCityName"));
		assertEquals("BD", next.getStringExtra("arrivalCode"));
		// Untouched, the departure is day(1) and the return is day(2), one day later.
		assertEquals(day(1), next.getStringExtra("departureDate"));
		assertEquals(day(2), next.getStringExtra("returnDate"));
		assertEquals("1", next.getStringExtra("type"));
		assertEquals("2", next.getStringExtra("adult"));
		assertEquals("1", next.getStringExtra("child"));
		assertEquals("eks", next.getStringExtra("classId"));
		// Submitting closes the form as well as starting the list.
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeChecksStationsAndPassengers() {
		TrainHome home = open(new Intent(RuntimeEnvironment.getApplication(), TrainHome.class));
		// With no station picked, the departure error shows first.
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.errorDepartureCode).getVisibility());

		pickFirstSuggestion(home, R.id.fromEdt, "GMR");
		// Both entries pick the same station, since the first test shows Gambir's code is GMR.
		// This raises the same-station error.
		pickFirstSuggestion(home, R.id.toEdt, "Gambir");
		home.findViewById(R.id.plusInfantTxt).performClick();
		// Two infants against the single starting adult raise the infant error.
		home.findViewById(R.id.plusInfantTxt).performClick();
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(home.getString(R.string.error_not_same_station), text(home, R.id.errorArrivalCode));
		assertEquals(home.getString(R.string.errorJumlahBayi), text(home, R.id.errorInfantNotGreaterThanAdult));

		pickFirstSuggestion(home, R.id.toEdt, "Yogya");
		// Three more plus clicks give four adults. With the two infants still set, the
		// passenger-maximum error replaces the infant one.
		for (int i = 0; i < 3; i++) {
			home.findViewById(R.id.plusAdultTxt).performClick();
		}
		home.findViewById(R.id.submitBtn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.errorArrivalCode).getVisibility());
		assertEquals(home.getString(R.string.error_maximal_pessenger), text(home, R.id.errorInfantNotGreaterThanAdult));
		// No start is recorded, so any error keeps the list from opening.
		assertEquals(null, nextStarted(home));
	}

	@Test
	public void pickedDayComesBackAsTheDepartureDate() throws Exception {
		TrainHome home = open(new Intent(RuntimeEnvironment.getApplication(), TrainHome.class));
		shadowOf(home).setCurrentFocus(home.findViewById(R.id.fromEdt));
		home.findViewById(R.id.departureDateLyt).performClick();
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// The picker gets the current departure day(1) as its selection, and today, day(0), as the
		// earliest day.
		assertEquals(day(1), asked.intent.getStringExtra("selected_date"));
		assertEquals(day(0), asked.intent.getStringExtra("min_date"));

		PickDateTrain pick = open(asked.intent);
		CaldroidFragment calendar = (CaldroidFragment) pick.getSupportFragmentManager().findFragmentById(R.id.calendar1);
		// The calendar pager reuses NUMBER_OF_PAGES fragments, so the virtual position modulo that
		// count picks the one on screen.
		GridView grid = calendar.getFragments().get(calendar.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES).getGridView();
		// The cell index is found by matching day(3), parsed from yyyy-MM-dd, against the visible
		// grid's dates. If that day is not on the shown page, indexOf gives -1 and getView fails.
		int cell = calendar.getFragments().get(calendar.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES).getGridAdapter()
			.getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(new SimpleDateFormat("yyyy-MM-dd").parse(day(3))));
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);

		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals(day(3), picked.getStringExtra("departureDate"));
		// The picker's result is handed to home by hand, with the same request Intent home
		// recorded.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, picked);
		// substring(8) keeps the two-digit day of a yyyy-MM-dd string, which is what the date text
		// shows.
		assertEquals(day(3).substring(8), text(home, R.id.fromdDateTxt));
		// The return date, one day after the old departure, is moved to the day after the new one.
		assertEquals(day(4).substring(8), text(home, R.id.returnDateTxt));
	}

	@Test
	public void resultListsTrainsByPriceAndDateChipsSearchAgain() {
		// Type "0" asks for one way with one adult and "all" classes. The return date is set but
		// has no effect on the checks.
		TrainResult result = search("0", "GMR", "BD", day(3), day(3), "all", 1, 0, 0);
		ListView list = result.findViewById(R.id.listView);
		// Rows come cheapest first.
		assertEquals(List.of("90000", "95000", "150000", "165000"), prices(list));
		// The search also leaves the four trains stored in the local database under type "0".
		assertEquals(4, new DatabaseHandler(result).GetAllTrain("0").size());

		ViewGroup chips = result.findViewById(R.id.nearbyGoDateLyt);
		assertEquals("21 chips from today, as departure - 10 is past", 21, chips.getChildCount());
		// The chips start at today, so chip i is day(i). Chip 4 therefore searches day(4).
		chips.getChildAt(4).findViewById(R.id.mainLyt).performClick();
		waitFor(() -> !result.is_running);
		assertEquals(day(4), result.departureDate);
		assertEquals(4, prices(list).size());
		// The tapped chip carries the tag "currrent", spelled as the screen sets it.
		assertEquals("currrent", chips.getChildAt(4).findViewById(R.id.mainLyt).getTag());
	}

	@Test
	public void routeWithoutTrainsShowsNotFound() {
		// This route has no trains, so the list is hidden in favour of the not-found layout.
		TrainResult result = search("0", "SGU", "SMT", day(2), day(2), "all", 1, 0, 0);
		assertEquals(View.VISIBLE, result.findViewById(R.id.notFoundLyt).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.listView).getVisibility());
		result.findViewById(R.id.notFoundBtn).performClick();
		assertEquals(TrainHome.class.getName(), nextStarted(result).getComponent().getClassName());
	}

	/** Drags a range bar's thumb that sits at one end to the middle of the bar. */
	static void dragToMiddle(ViewGroup holder, boolean maxThumb) {
		View bar = holder.getChildAt(0);
		// The touch starts one pixel inside the end so it lands on the thumb. For a 400-pixel bar,
		// a max thumb moves from 399 to 200, and a min thumb moves from 1 to 200.
		float from = maxThumb ? bar.getWidth() - 1 : 1, middle = bar.getWidth() / 2f;
		drag(bar, from, middle);
	}

	/** Opens the filter from the list, lets the test set it, presses OK and hands the result back. */
	static void filter(TrainResult result, java.util.function.Consumer<FilterTrain> settings) {
		result.findViewById(R.id.filterLyt).performClick();
		IntentForResult asked = shadowOf(result).getNextStartedActivityForResult();
		FilterTrain filter = open(asked.intent);
		// Lets the filter screen settle before the test changes its bars.
		waitFor(() -> true);
		settings.accept(filter);
		filter.findViewById(R.id.okButton).performClick();
		// Whatever code and Intent the filter set on OK go back to the list as its activity
		// result.
		shadowOf(result).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	@Test
	public void filterNarrowsByPriceAndTimeSortsAndResetRestores() {
		TrainResult result = search("0", "GMR", "BD", day(3), day(3), "all", 1, 0, 0);
		ListView list = result.findViewById(R.id.listView);
		filter(result, filter -> {
			dragToMiddle(filter.findViewById(R.id.priceLyt), true);
			filter.findViewById(R.id.sortPriceDesc).performClick();
		});
		// Halfway between 90000 and 165000 is 127500, which keeps 90000 and 95000. The descending
		// sort puts 95000 first.
		assertEquals("at most halfway between 90000 and 165000, dearest first", List.of("95000", "90000"), prices(list));
		assertEquals(View.VISIBLE, result.findViewById(R.id.footerLyt).getVisibility());

		// Reset brings back all four trains.
		result.findViewById(R.id.resetButton).performClick();
		assertEquals(4, prices(list).size());

		// Only the earliest-time thumb moves, so later departures stay. The two left come back
		// cheapest first, since the sort was reset.
		filter(result, filter -> dragToMiddle(filter.findViewById(R.id.timeLyt), false));
		assertEquals("the 14:30 train only", List.of("95000", "165000"), prices(list));
	}
}
