/*
 * Drives the flight booking flow from the search results through each leg's confirmation and the
 * order summary to the contact and passenger form, then checks what is stored once the order is
 * placed. One helper runs the search screens for one or two legs and returns the intent that opens
 * PlaneOrderConfirmationTotal; form opens that screen, presses Submit and waits for
 * DataContactOrderNew to show its fields. The form's fields are built at run time, so rows maps
 * each input row to its ItemList name by position, while find, fill and error reach widgets inside
 * a row by type or by label id. submit accepts the confirmation and reports any alert that stopped
 * the screen, and placeOrder chains everything for the payment tests.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import addon.UserFunctions;

/** Order review (PlaneOrderConfirmationTotal) and the contact and passenger form (DataContactOrderNew). */
public class FlightOrderTest extends AppTest {
	/**
	 * Robolectric's spinner calls onItemSelected at once with a null view; a device calls it after
	 * layout with the selected row, which the phone prefix spinner's listener reads.
	 */
	@Implements(android.widget.AbsSpinner.class)
	public static class LaidOutSpinner extends ShadowAbsSpinner {
		@RealObject android.widget.AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			// Going through a @Direct reflector runs the framework's own setSelection rather than
			// ShadowAbsSpinner's version, and it does not loop back into this method.
			Reflector.reflector(Real.class, real).setSelection(position);
		}

		@ForType(android.widget.AbsSpinner.class)
		interface Real {
			@Direct
			void setSelection(int position);
		}
	}

	/** Runs Splash, the search and the leg confirmations as the flight screens do; gives the intent that opens the review. */
	static Intent review(int adult, int child, int infant, boolean roundTrip) {
		startApp();
		// The return date is always set; type "1" makes the search a round trip and "0" one-way.
		// Passenger counts travel as strings.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), FlightResult.class)
			.putExtra("departureCode", "CGK").putExtra("departureName", "Jakarta").putExtra("arrivalCode", "DPS")
			.putExtra("arrivalName", "Denpasar").putExtra("departureDate", day(10)).putExtra("returnDate", day(13))
			.putExtra("adult", "" + adult).putExtra("child", "" + child).putExtra("infant", "" + infant).putExtra("type", roundTrip ? "1" : "0");
		Intent next = pickFirst(Robolectric.buildActivity(FlightResult.class, search).setup().get());
		// For a round trip, the first pick's intent opens FlightResult2, and picking there gives
		// the summary intent; one-way, the first pick already gives it.
		return roundTrip ? pickFirst(Robolectric.buildActivity(FlightResult2.class, next).setup().get()) : next;
	}

	/** Picks the first listed flight, confirms it in PlaneOrderConfirmation and gives the intent the list screen starts next. */
	static Intent pickFirst(Activity results) {
		ListView list = results.findViewById(R.id.listView);
		// Waits until the adapter holds more items than its header and footer views, so at least
		// one flight row has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Adapter positions count headers too, so the first flight sits right after them.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent confirm = nextStarted(results);
		PlaneOrderConfirmation leg = Robolectric.buildActivity(PlaneOrderConfirmation.class, confirm).setup().get();
		leg.findViewById(R.id.okButton).performClick();
		// The leg screen was started for a result, so delivering RESULT_OK to the list by hand is
		// what lets the list move on.
		shadowOf(results).receiveResult(confirm, Activity.RESULT_OK, null);
		// Advancing the main looper 600 ms runs any work due within that time after the result, so
		// the next screen has been started before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return nextStarted(results);
	}

	/** Opens the form as the review's Submit does and waits for the fields get_flight_data gives. */
	static DataContactOrderNew form(Intent review) {
		PlaneOrderConfirmationTotal total = Robolectric.buildActivity(PlaneOrderConfirmationTotal.class, review).setup().get();
		total.findViewById(R.id.submitBtn).performClick();
		Intent next = nextStarted(total);
		assertEquals(DataContactOrderNew.class.getName(), next.getComponent().getClassName());
		DataContactOrderNew screen = Robolectric.buildActivity(DataContactOrderNew.class, next).setup().get();
		// formLyt becomes visible only once the form's data has arrived, so rows and fill see the
		// built fields.
		waitFor(() -> screen.findViewById(R.id.formLyt).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The form's rows by field name, in the order of the screen's ItemList. */
	static Map<String, View> rows(DataContactOrderNew screen) {
		LinearLayout data = screen.findViewById(R.id.formDataLyt);
		Map<String, View> rows = new LinkedHashMap<String, View>();
		for (int i = 0; i < data.getChildCount(); i++) {
			View row = data.getChildAt(i);
			// Only rows holding an EditText or Spinner count, and the n-th counted row takes the
			// n-th ItemList name, so ItemList must list exactly the input rows in screen order.
			if (find(row, EditText.class) != null || find(row, Spinner.class) != null) {
				rows.put(screen.ItemList.get(rows.size()).get(DataContactOrderNew.FORM_NAME), row);
			}
		}
		return rows;
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first: the view itself is checked first, then each child subtree in order; the
		// first match wins, and null comes back when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fills every field validly (birth dates relative to the flight date), the phone row's own number and choices. */
	static Map<String, View> fill(DataContactOrderNew screen, String email) {
		Map<String, View> rows = rows(screen);
		// flight_date must be an ISO date for LocalDate.parse; counting birth dates back from it
		// keeps the age rules valid on any run day.
		LocalDate flight = LocalDate.parse(screen.flight_date);
		for (Map.Entry<String, View> row : rows.entrySet()) {
			String name = row.getKey();
			EditText edit = find(row.getValue(), EditText.class);
			if (edit == null) {
				find(row.getValue(), Spinner.class).setSelection(1);
			} else if (name.startsWith("birthdate")) {
				// Names starting birthdatea go back 11000 days (about 30 years), birthdatec 2000
				// days (about five and a half) and all others 200 days, written day-month-year
				// with no leading zeros.
				LocalDate born = flight.minusDays(name.startsWith("birthdatea") ? 11000 : name.startsWith("birthdatec") ? 2000 : 200);
				edit.setText(born.getDayOfMonth() + "-" + born.getMonthValue() + "-" + born.getYear());
			} else {
				// conPhone gets a fixed number, conEmailAddress the given address, any name
				// containing "last" a surname, and every other text field a first name.
				edit.setText(name.equals("conPhone") ? "81234567" : name.equals("conEmailAddress") ? email : name.contains("last") ? "Santoso" : "Budi");
			}
		}
		return rows;
	}

	static String error(View row) {
		// The labels are tried in this order and the first one the row holds decides the answer:
		// its text when visible, "" when hidden, and null when the row has none of them.
		for (int id : new int[] {R.id.errorEmail, R.id.errorFirstName, R.id.errorBirthDate, R.id.errorSalutation, R.id.errorPhone}) {
			TextView error = row.findViewById(id);
			if (error != null) {
				return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
			}
		}
		return null;
	}

	/** Submits and confirms; gives the alert shown, or null when the screen went on. */
	static AlertDialog submit(DataContactOrderNew screen) {
		// Clearing the recorded alerts makes the latest alert afterwards belong to this
		// submission.
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.submitBtn).performClick();
		// Assumes the fields pass the local checks; otherwise no confirmation opens and this
		// clicks an older dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		// A null latest alert also ends this wait, so it relies on the yes click putting up its
		// progress dialog straight away.
		waitFor(() -> screen.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return screen.isFinishing() ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Places an order through the review and the form; gives the order_id PaymentOptions is opened with. */
	static String placeOrder(boolean roundTrip) {
		DataContactOrderNew screen = form(review(1, 0, 0, roundTrip));
		fill(screen, "budi@mail.co.id");
		// A null alert means the order went through and the form moved on.
		assertEquals(null, submit(screen));
		Intent next = nextStarted(screen);
		assertEquals(PaymentOptions.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("order_id");
	}

	@Test
	public void reviewShowsBothLegsAndTotalThenSubmitOrBack() {
		Intent review = review(2, 1, 0, true);
		PlaneOrderConfirmationTotal screen = Robolectric.buildActivity(PlaneOrderConfirmationTotal.class, review).setup().get();
		DatabaseHandler db = new DatabaseHandler(screen);
		// GetAllOrder with "1" and "2" gives the stored row for the first and the second leg.
		Map<String, String> go = db.GetAllOrder("1").get(0), ret = db.GetAllOrder("2").get(0);
		assertEquals(go.get("airlines_name"), ((TextView) screen.findViewById(R.id.airlineNameTxt)).getText().toString());
		assertEquals("CGK", ((TextView) screen.findViewById(R.id.fromAirportTxt)).getText().toString());
		assertEquals("DPS", ((TextView) screen.findViewById(R.id.fromAirportTxt2)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.returnOrderLyt).getVisibility());
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.inflatePriceLyt)).getChildCount());
		// The total is the rounded sum of both legs' price_value, grouped like the screen: 1234567
		// becomes "1,234,567" under Locale.US and then "1 234 567".
		long total = Math.round(Double.parseDouble(go.get("price_value")) + Double.parseDouble(ret.get("price_value")));
		assertEquals("IDR " + String.format(java.util.Locale.US, "%,d", total).replace(',', ' '), ((TextView) screen.findViewById(R.id.totalTxt)).getText().toString());

		// Back returns to the second result list with deleteOrder set to "1" and the search
		// extras, so that list can be rebuilt.
		screen.findViewById(R.id.back_lyt).performClick();
		Intent back = nextStarted(screen);
		assertEquals(FlightResult2.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("deleteOrder"));
		assertEquals("CGK", back.getStringExtra("departureCode"));
		assertEquals("Denpasar", back.getStringExtra("arrivalName"));
	}

	@Test
	public void formPlacesOrderStoresItAndOpensPaymentOptions() {
		DataContactOrderNew screen = form(review(1, 1, 1, false));
		Map<String, View> rows = fill(screen, "budi@mail.com");
		// One passenger of each type gives title, name and birth date rows per passenger, plus the
		// parenti1 row.
		assertTrue(rows.keySet().containsAll(List.of("conSalutation", "conFirstName", "titlea1", "firstnamea1", "birthdatec1", "birthdatei1", "parenti1")));
		find(rows.get("conFirstName"), EditText.class).setText("Wati");
		find(rows.get("firstnamea1"), EditText.class).setText("");
		// Ticking the form's first CheckBox copies the contact's first name into the first adult's
		// field, replacing the cleared value.
		find(screen.findViewById(R.id.formDataLyt), CheckBox.class).setChecked(true);
		assertEquals("Wati", find(rows.get("firstnamea1"), EditText.class).getText().toString());

		assertEquals(null, submit(screen));
		Intent next = nextStarted(screen);
		String orderId = next.getStringExtra("order_id");
		DatabaseHandler db = new DatabaseHandler(screen);
		assertEquals(1, db.GetOrderFlightByOrderId(orderId).size());
		Map<String, String> line = db.GetOrderDataByOrderId(orderId).get(0);
		// The stored order line records all three passenger counts.
		assertEquals(List.of("1", "1", "1"), List.of(line.get("adult"), line.get("child"), line.get("infant")));
		assertEquals("Wati", new UserFunctions(screen).getUserDetails().get("FIRST_NAME"));
	}

	@Test
	public void formChecksShowTheirErrors() {
		DataContactOrderNew screen = form(review(1, 0, 1, false));
		// The email has no dot after the @, which the format check rejects.
		Map<String, View> rows = fill(screen, "budi@mail");
		find(rows.get("conLastName"), EditText.class).setText("");
		// A birth date three years before the flight is too old for an infant, so that row must
		// show its error.
		LocalDate old = LocalDate.parse(screen.flight_date).minusYears(3);
		find(rows.get("birthdatei1"), EditText.class).setText(old.getDayOfMonth() + "-" + old.getMonthValue() + "-" + old.getYear());
		// Counting the shown dialogs before and after proves that Submit opened no confirmation.
		int dialogs = ShadowDialog.getShownDialogs().size();
		screen.findViewById(R.id.submitBtn).performClick();
		assertEquals("no confirmation while the form has errors", dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(screen.getString(R.string.errLastName), error(rows.get("conLastName")));
		assertEquals(screen.getString(R.string.errEmailFormat), error(rows.get("conEmailAddress")));
		assertEquals(screen.getString(R.string.error_infant_birth_date), error(rows.get("birthdatei1")));
		// An empty string means the row has a first-name label but keeps it hidden.
		assertEquals("", error(rows.get("firstnamea1")));
	}

	@Test
	public void serverErrorShowsItsMessageAndCorrectedSubmitSendsNewValues() {
		DataContactOrderNew screen = form(review(1, 0, 0, false));
		Map<String, View> rows = fill(screen, "first@mail.com");
		// A letter in the phone number passes the form's checks but the server rejects it; its
		// message is shown and the screen stays open.
		find(rows.get("conPhone"), EditText.class).setText("8123x");
		AlertDialog alert = submit(screen);
		assertNotNull(alert);
		assertTrue(shadowOf(alert).getMessage().toString().contains("conPhone is not a valid phone number"));
		assertFalse(screen.isFinishing());

		find(rows.get("conPhone"), EditText.class).setText("81234567");
		find(rows.get("conEmailAddress"), EditText.class).setText("second@mail.com");
		// The second submission must send the edited fields, not the first request's values, which
		// the stored email confirms.
		assertEquals(null, submit(screen));
		assertEquals("second@mail.com", new UserFunctions(screen).getUserDetails().get("EMAIL"));
	}
}
