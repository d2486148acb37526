/*
 * Drives the event ticket flow from the ticket summary screen through the contact form to a
 * created order, checking what each screen shows, where it goes next and what gets stored. Each
 * test first runs prepare, then builds the screen under test from an intent that carries the
 * ticket arrays as extras. The helpers chain in order: tickets builds that intent, form opens the
 * contact screen and waits until it is ready, fill enters valid values, and confirm submits and
 * accepts the dialog. placeOrder runs them all and returns the new order_id, which the payment
 * tests reuse. Orders are checked both in the DatabaseHandler tables and through the order API.
 */
package com.cynotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import addon.UserFunctions;

/** Reviewing the chosen tickets and creating the order from the contact form. */
public class EventOrderTest extends AppTest {
	/** Runs Splash (token, countries) and EventHome (TABLE_EVENT), as a user reaching the event flow does. */
	static void prepare() {
		startApp();
		EventBrowseTest.eventHome();
	}

	/** The extras TiketEventFragment passes on: two day passes and one VIP seat, or the given tickets. */
	static Intent tickets(Class<? extends Activity> screen, String[] ids, String[] qty) {
		// The price array always has two entries, whatever the length of ids, and the names array
		// holds ids.length null entries, so a caller that passes its own ids gets no ticket names.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("businessId", "7101")
			.putExtra("tiketIdList", ids).putExtra("tiketNameList", new String[ids.length])
			.putExtra("tiketQtyList", qty).putExtra("tiketPriceList", new String[] {"350000", "1250000"});
	}

	static Intent tickets(Class<? extends Activity> screen) {
		// Quantities 2 and 1 line up with the two fixed prices, and names are filled in so the
		// screens' lines and the stored rows get labels.
		Intent intent = tickets(screen, new String[] {"81001", "81002"}, new String[] {"2", "1"});
		return intent.putExtra("tiketNameList", new String[] {"Festival Day Pass", "VIP Lounge"});
	}

	static DataContactOrderEvent form(Intent intent) {
		// setup runs create, start and resume, but the form finishes loading later;
		// countryAreaSelected turning non-null marks that point, so fill and submit only run on a
		// ready form.
		DataContactOrderEvent form = Robolectric.buildActivity(DataContactOrderEvent.class, intent).setup().get();
		waitFor(() -> form.countryAreaSelected != null);
		return form;
	}

	static void fill(DataContactOrderEvent form) {
		// Every value here passes the form's own checks; the tests then break single fields
		// afterwards to get one error at a time.
		form.salutationSpinner.setSelection(2);
		form.firstNameEdt.setText("Ann");
		form.lastNameEdt.setText("Lee");
		form.phoneEdt.setText("8123456");
		form.emailEdt.setText("ann@example.com");
		form.icNoEdt.setText("3171000000000001");
		form.genderSpinner.setSelection(2);
		form.birthDateEdt.setText("5-3-1990");
	}

	/** Submits the form and confirms; the order chain then runs against the stand-in. */
	static void confirm(DataContactOrderEvent form) {
		// The confirmation dialog only opens when every field passes, so callers must fill the
		// form first; otherwise getLatestDialog returns whatever dialog was shown before.
		form.submitBtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.yesTxt).performClick();
	}

	/** Creates the order of tickets() through the contact form and returns the order_id it opens payment with. */
	static String placeOrder() {
		prepare();
		DataContactOrderEvent form = form(tickets(DataContactOrderEvent.class));
		fill(form);
		confirm(form);
		// The form finishes itself once the order chain has started the payment screen, so the
		// started intent is read only after that.
		waitFor(() -> form.isFinishing());
		Intent next = nextStarted(form);
		assertEquals(PaymentOptionEvent.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("order_id");
	}

	@Test
	public void reviewShowsLinesAndSubtotalOkGoesOnCancelGoesBack() {
		prepare();
		// The subtotal traces as 2 × 350 000 + 1 × 1 250 000 = 1 950 000, printed with spaces as
		// thousands separators.
		EventOrderConfirmation review = Robolectric.buildActivity(EventOrderConfirmation.class, tickets(EventOrderConfirmation.class)).setup().get();
		assertEquals(EventBrowseTest.JAZZ, EventBrowseTest.text(review.getWindow().getDecorView(), R.id.eventNameTxt));
		LinearLayout lines = review.inflateTiketLyt;
		// The screen inflates one row per ticket id.
		assertEquals(2, lines.getChildCount());
		assertEquals("2 x IDR 350 000", EventBrowseTest.text(lines.getChildAt(0), R.id.tiketPriceTxt));
		assertEquals("IDR 1 950 000", review.subtotalTxt.getText().toString());

		review.okButton.performClick();
		Intent next = nextStarted(review);
		assertEquals(DataContactOrderEvent.class.getName(), next.getComponent().getClassName());
		// OK forwards the ticket arrays unchanged to the contact form.
		assertArrayEquals(new String[] {"2", "1"}, next.getStringArrayExtra("tiketQtyList"));

		// A fresh screen is built because the first one has already started the contact form.
		review = Robolectric.buildActivity(EventOrderConfirmation.class, tickets(EventOrderConfirmation.class)).setup().get();
		review.cancelButton.performClick();
		next = nextStarted(review);
		assertEquals(DetailEvent.class.getName(), next.getComponent().getClassName());
		assertEquals("http://api.tiket.com/event/java-jazz-garden", next.getStringExtra("eventUri"));
	}

	@Test
	public void contactFormChecksEachField() {
		prepare();
		DataContactOrderEvent form = form(tickets(DataContactOrderEvent.class));
		// An empty submit must flag all seven of these fields at once, not just the first failing
		// one.
		form.submitBtn.performClick();
		for (View error : new View[] {form.errorSalutation, form.errorFirstName, form.errorLastName, form.errorEmail,
				form.errorGender, form.errorBirthDate, form.errorIcNo}) {
			assertEquals(View.VISIBLE, error.getVisibility());
		}

		fill(form);
		// Three faults at once: an email with no domain part, an empty ID card number and a digit
		// in the first name; birth date and last name stay valid, so their labels must be hidden.
		form.emailEdt.setText("ann@");
		form.icNoEdt.setText("");
		form.firstNameEdt.setText("Ann 2");
		form.submitBtn.performClick();
		assertEquals(form.getString(R.string.errEmailFormat), form.errorEmail.getText().toString());
		assertEquals(form.getString(R.string.errFirstNameFormat), form.errorFirstName.getText().toString());
		assertEquals("the ID card's own label", View.VISIBLE, form.errorIcNo.getVisibility());
		assertEquals(View.GONE, form.errorBirthDate.getVisibility());
		assertEquals(View.GONE, form.errorLastName.getVisibility());
		// The confirmation dialog is never built while any field fails.
		assertNull("no confirmation while a field is wrong", form.dialog_confirmation);
	}

	@Test
	public void confirmCreatesTheOrderAndOpensPayment() {
		String orderId = placeOrder();
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		assertEquals(EventBrowseTest.JAZZ, db.GetOrderEventByOrderId(orderId).get(0).get("BUSINESS_NAME"));
		java.util.List<Map<String, String>> lines = db.GetOrderDataEventByOrderId(orderId);
		assertEquals(2, lines.size());
		assertEquals("Festival Day Pass", lines.get(0).get("order_name_detail"));
		// The price comes back as the text of a double, hence the trailing ".0", while the charge
		// is stored as a whole number.
		assertEquals("350000.0", lines.get(0).get("TIKET_PRICE"));
		assertEquals("70000", lines.get(0).get("tax_and_charge"));
		// The two-argument lookup with "0" must find none of this order's lines.
		assertEquals("every line got its customer", 0, db.GetOrderDataEventByOrderId(orderId, "0").size());
		assertEquals("Ann", new UserFunctions(RuntimeEnvironment.getApplication()).getUserDetails().get("FIRST_NAME"));
	}

	@Test
	public void serverRefusalShowsItsMessage() {
		prepare();
		// Each case is a ticket id, a quantity and the exact message the server returns for it.
		String[][] cases = {{"81003", "1", "Early Bird: only 0 tickets left"}, {"81001", "5", "Festival Day Pass: 1 to 4 tickets per order"}};
		for (String[] refused : cases) {
			// One ticket per case, so the names are null entries and the price array is longer
			// than the ids.
			DataContactOrderEvent form = form(tickets(DataContactOrderEvent.class, new String[] {refused[0]}, new String[] {refused[1]}));
			fill(form);
			confirm(form);
			// The progress dialog closing marks the end of the server round trip; after a refusal
			// no order_id is kept.
			waitFor(() -> !form.dialog.isShowing());
			assertEquals(refused[2], EventBrowseTest.shadowAlert());
			assertNull(form.order_id);
		}
	}

	@Test
	public void backAfterOrderAsksThenDeletesIt() {
		prepare();
		DataContactOrderEvent form = form(tickets(DataContactOrderEvent.class));
		fill(form);
		confirm(form);
		waitFor(() -> form.isFinishing());
		nextStarted(form);
		String orderId = form.order_id;
		assertNotNull(orderId);

		// Once an order exists, the form's back control must ask before undoing it; the header
		// text identifies that dialog.
		form.back_lyt.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.tileConfPaymentOption), EventBrowseTest.text(dialog.getWindow().getDecorView(), R.id.headerTxt));
		dialog.findViewById(R.id.yesTxt).performClick();
		waitFor(() -> {
			// peekNextStartedActivity leaves the intent queued, so nextStarted below still
			// receives it.
			return org.robolectric.Shadows.shadowOf(form).peekNextStartedActivity() != null;
		});
		assertEquals(EventOrderConfirmation.class.getName(), nextStarted(form).getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(form);
		// Accepting removes the order's lines and head row locally, and the order API then answers
		// 404.
		assertEquals(0, db.GetOrderDataEventByOrderId(orderId).size());
		assertEquals(0, db.GetOrderEventByOrderId(orderId).size());
		assertEquals("the server's order is gone too", "404",
			new UserFunctions(form).ApiOrder().optJSONObject("diagnostic").optString("status"));
	}
}
