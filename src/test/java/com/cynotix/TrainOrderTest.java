/*
 * Walks the train booking flow under Robolectric, with startApp before each test and
 * TrainSearchTest's search, open and pass helpers. choose taps a result row, completes the
 * confirmation that row asks for and opens whatever the list starts next. returnList, form and
 * placeOrder chain these steps to reach the return list, the passenger form and the payment list.
 * fill and submit enter valid data in every passenger block and confirm. pay opens a payment
 * method by its shown name. Confirmed legs are read back through DatabaseHandler by leg number or
 * order id, and Core's static paidPages flag decides what the web payment page answers.
 */
package com.cynotix;

import static com.cynotix.TrainSearchTest.day;
import static com.cynotix.TrainSearchTest.open;
import static com.cynotix.TrainSearchTest.pass;
import static com.cynotix.TrainSearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import standin.Core;

/** Train order: legs, review, the passenger form and the order, payment methods, cancel, ATM, KlikBCA, web payment. */
public class TrainOrderTest extends AppTest {
	@Before
	public void start() {
		startApp();
	}

	/** Taps a row of a result list, confirms the leg and lets the list move on to the screen it opens. */
	static <T extends Activity> T choose(Activity list, int row) {
		// The list asks for its confirmation with startActivityForResult. That intent is opened,
		// OK is pressed, and the confirmation's code and data are delivered back as if it had
		// returned.
		ListView view = list.findViewById(R.id.listView);
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		TrainOrderConfirmation confirm = open(asked.intent);
		confirm.findViewById(R.id.okButton).performClick();
		shadowOf(list).receiveResult(asked.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		// pass(600) gives the list time to act on the result before the activity it starts next is
		// taken.
		pass(600);
		return open(nextStarted(list));
	}

	/** The round trip GMR - BD in class eks, both on departure day 3: the outbound leg of 05:00 chosen. */
	static TrainResult2 returnList() {
		// Search type "1" is a round trip. Row 0 of the outbound list is confirmed, and the return
		// list loads by itself, so the wait lasts until is_running clears.
		TrainResult2 returns = choose(search("1", "GMR", "BD", day(3), day(3), "eks", 1, 0, 0), 0);
		waitFor(() -> !returns.is_running);
		return returns;
	}

	/** A one-way trip GMR - BD in class eco on day 3 for these counts, reviewed and submitted: the passenger form. */
	static DataContactOrderTrain form(int... counts) {
		// The counts are adults, children, infants, as (2, 1, 1) gives four blocks in the form
		// test.
		TrainOrderConfirmationTotal total = choose(search("0", "GMR", "BD", day(3), day(3), "eco", counts), 0);
		total.findViewById(R.id.submitBtn).performClick();
		DataContactOrderTrain form = open(nextStarted(total));
		// Returns only once the form's countryAreaSelected is set.
		waitFor(() -> form.countryAreaSelected != null);
		return form;
	}

	/** Birth date as the form's date picker writes it (d-M-yyyy), this many years before departure. */
	static String born(int years) {
		// Ages are measured from departure on day 3, so born(30) is thirty years before that day;
		// day and month have no zero padding.
		LocalDate date = LocalDate.now().plusDays(3).minusYears(years);
		return date.getDayOfMonth() + "-" + date.getMonthValue() + "-" + date.getYear();
	}

	static void type(View parent, int id, String value) {
		((EditText) parent.findViewById(id)).setText(value);
	}

	/** Fills the contact and every passenger block with valid, distinct data. */
	static void fill(DataContactOrderTrain form) {
		// The contact fields sit in the window, while passenger blocks are children of
		// adultDataLyt.
		form.<Spinner>findViewById(R.id.salutationSpinner).setSelection(1);
		type(form.getWindow().getDecorView(), R.id.firstNameEdt, "Budi");
		type(form.getWindow().getDecorView(), R.id.lastNameEdt, "Santoso");
		type(form.getWindow().getDecorView(), R.id.phoneEdt, "8123456789");
		type(form.getWindow().getDecorView(), R.id.emailEdt, "budi@mail.co.id");
		ViewGroup blocks = form.findViewById(R.id.adultDataLyt);
		for (int i = 0; i < blocks.getChildCount(); i++) {
			View block = blocks.getChildAt(i);
			// Block kinds are told apart by which name field they contain. Adults get IDs and
			// phones ending in their block index and birth years 30 + i, so no two match. Children
			// are 5 and infants 1.
			if (block.findViewById(R.id.fullNameAdultEdt) != null) {
				block.<Spinner>findViewById(R.id.salutationSpinner).setSelection(2);
				type(block, R.id.fullNameAdultEdt, "Adult " + (char) ('A' + i));
				type(block, R.id.icNoAdultEdt, "317101000000" + i);
				type(block, R.id.phoneAdultEdt, "81200000" + i);
				type(block, R.id.birthDateAdultEdt, born(30 + i));
			} else if (block.findViewById(R.id.fullNameChildEdt) != null) {
				block.<Spinner>findViewById(R.id.salutationChildSpinner).setSelection(2);
				type(block, R.id.fullNameChildEdt, "Child " + (char) ('A' + i));
				type(block, R.id.birthDateChildEdt, born(5));
			} else {
				block.<Spinner>findViewById(R.id.salutationInfantSpinner).setSelection(1);
				type(block, R.id.fullNameInfantEdt, "Infant " + (char) ('A' + i));
				type(block, R.id.birthDateInfantEdt, born(1));
			}
		}
		waitFor(() -> true);
	}

	/** Submits the form and says yes to the confirmation; the order chain then runs. */
	static void submit(DataContactOrderTrain form) {
		// The confirmation text is compared exactly, including its fixed Indonesian wording.
		form.findViewById(R.id.submitBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.konfirmasi_data), text(confirm, R.id.headerTxt));
		assertEquals("Apakah data Anda sudah benar? Lanjutkan pesanan ini?", text(confirm, R.id.contentTxt));
		confirm.findViewById(R.id.yesTxt).performClick();
	}

	/** The message of the alert the screen shows next (progress dialogs are AlertDialogs too). */
	static String alert() {
		// Progress dialogs are skipped because they are AlertDialogs too and would be the latest
		// one while a request runs.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A one-way order for one adult placed through the form: the payment method list. */
	static PaymentOptionsTrain placeOrder() {
		DataContactOrderTrain form = form(1, 0, 0);
		fill(form);
		submit(form);
		// The form finishes once the order is placed; only then is the payment list started.
		waitFor(form::isFinishing);
		PaymentOptionsTrain options = open(nextStarted(form));
		waitFor(() -> options.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);
		return options;
	}

	/** Taps the payment method of that name and opens the screen it starts. */
	static <T extends Activity> T pay(PaymentOptionsTrain options, String method) {
		ListView list = options.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((android.widget.TextView) row.findViewById(R.id.paymentNameTxt)).getText().toString().equals(method)) {
				list.performItemClick(row, i, i);
				return open(nextStarted(options));
			}
		}
		throw new AssertionError("no payment method " + method);
	}

	@Test
	public void confirmedLegsAreKeptAndAReturnBeforeTheArrivalIsRefused() {
		TrainResult2 returns = returnList();
		DatabaseHandler db = new DatabaseHandler(returns);
		// The confirmed outbound leg is stored as leg "1": train 20, arriving 08:05.
		assertEquals("20", db.GetAllOrderTrain("1").get(0).get("train_id"));
		assertEquals("08:05", db.GetAllOrderTrain("1").get(0).get("arrival_time"));
		ListView list = returns.findViewById(R.id.listView);
		assertEquals("19:00", text(list.getAdapter().getView(0, null, list), R.id.departureTimeTxt));
		assertEquals("06:10", text(list.getAdapter().getView(1, null, list), R.id.departureTimeTxt));
		// Return row 1 leaves at 06:10, before that 08:05 arrival. It is refused with
		// error_return_time, and no confirmation is started.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(returns.getString(R.string.error_return_time), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(returns).getNextStartedActivityForResult());

		// Row 0 at 19:00 is accepted, and its confirmation shows the return route and subclass
		// before storing it as leg "2".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TrainOrderConfirmation confirm = open(shadowOf(returns).getNextStartedActivityForResult().intent);
		assertEquals("BD", text(confirm, R.id.fromAirportTxt));
		assertEquals("19:00 - 22:05", text(confirm, R.id.goTimeTxt));
		assertEquals("Eksekutif(subclass A)", text(confirm, R.id.classNameTxt));
		confirm.findViewById(R.id.okButton).performClick();
		assertEquals("23", db.GetAllOrderTrain("2").get(0).get("train_id"));
	}

	@Test
	public void reviewShowsBothLegsAndTheTotalThenOpensTheForm() {
		TrainResult2 returns = returnList();
		TrainOrderConfirmationTotal total = choose(returns, 0);
		assertEquals("GMR", text(total, R.id.fromAirportTxt));
		assertEquals("BD", text(total, R.id.fromAirportTxt2));
		assertEquals(View.VISIBLE, total.findViewById(R.id.returnOrderLyt).getVisibility());
		// The review total covers both legs for one adult, formatted with space grouping.
		assertEquals("IDR 290 000", text(total, R.id.totalTxt));
		total.findViewById(R.id.submitBtn).performClick();
		assertEquals(DataContactOrderTrain.class.getName(), nextStarted(total).getComponent().getClassName());
	}

	@Test
	public void backFromTheReviewSearchesTheSameRoute() {
		TrainOrderConfirmationTotal oneWay = choose(search("0", "GMR", "BD", day(3), day(3), "eco", 1, 0, 0), 0);
		// The back layout of a one-way review and the back key of a round-trip review both restart
		// the list for that leg with the same station codes: TrainResult for one way, TrainResult2
		// for the return.
		oneWay.findViewById(R.id.back_lyt).performClick();
		Intent list = nextStarted(oneWay);
		assertEquals(TrainResult.class.getName(), list.getComponent().getClassName());
		assertEquals("GMR", list.getStringExtra("departureCode"));
		assertEquals("BD", list.getStringExtra("arrivalCode"));

		TrainOrderConfirmationTotal roundTrip = choose(returnList(), 0);
		roundTrip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list = nextStarted(roundTrip);
		assertEquals(TrainResult2.class.getName(), list.getComponent().getClassName());
		assertEquals("GMR", list.getStringExtra("departureCode"));
		assertEquals("BD", list.getStringExtra("arrivalCode"));
	}

	@Test
	public void formPlacesTheOrderAndOpensPaymentMethods() {
		DataContactOrderTrain form = form(2, 1, 1);
		// 2 adults + 1 child + 1 infant = 4 blocks in one layout.
		assertEquals(4, form.<ViewGroup>findViewById(R.id.adultDataLyt).getChildCount());
		fill(form);
		submit(form);
		waitFor(form::isFinishing);
		Intent next = nextStarted(form);
		assertEquals(PaymentOptionsTrain.class.getName(), next.getComponent().getClassName());
		String orderId = next.getStringExtra("order_id");
		DatabaseHandler db = new DatabaseHandler(form);
		// 2 × 90000 + 67500 + 9000 + 3 × 7500 = 180000 + 67500 + 9000 + 22500 = 279000. The order
		// id from the intent keys both order tables.
		assertEquals("2 x 90000 + 67500 + 9000 + 3 x 7500", "279000", db.GetOrderTrainByOrderId(orderId).get(0).get("total"));
		assertEquals("Gambir", db.GetOrderDataTrainByOrderId(orderId).get(0).get(db.departure_name));
	}

	@Test
	public void formChecksAgesAndDuplicatesAndShowsServerErrors() {
		DataContactOrderTrain form = form(3, 1, 0);
		fill(form);
		ViewGroup blocks = form.findViewById(R.id.adultDataLyt);
		// Block 2 (adult 3) gets adult 1's ID ("317101000000" + 0), and the child (block 3) a
		// ten-year birth date.
		type(blocks.getChildAt(2), R.id.icNoAdultEdt, "3171010000000");
		type(blocks.getChildAt(3), R.id.birthDateChildEdt, born(10));
		form.findViewById(R.id.submitBtn).performClick();
		// Both errors show inline under their blocks, and no dialog opens. The duplicate error
		// sits under the later adult and names adult 1, while adult 2 shows none.
		assertEquals(form.getString(R.string.error_child_birth_date_2), text(blocks.getChildAt(3), R.id.errorBirthDateChild));
		assertEquals("shown under adult 3, naming adult 1", form.getString(R.string.errNotSameIdNo) + " (" + form.getString(R.string.dewasa) + " 1)", text(blocks.getChildAt(2), R.id.errorIcNoAdult));
		assertNotEquals(View.VISIBLE, blocks.getChildAt(1).findViewById(R.id.errorIcNoAdult).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());

		type(blocks.getChildAt(2), R.id.icNoAdultEdt, "3171010000002");
		// These values pass the local checks, but the order call answers with an error naming
		// IdCardAdult2; the form stays open to be corrected.
		type(blocks.getChildAt(1), R.id.icNoAdultEdt, "KTP-1");
		type(blocks.getChildAt(3), R.id.birthDateChildEdt, born(5));
		submit(form);
		assertTrue(alert().contains("IdCardAdult2"));
		assertTrue(!form.isFinishing());
	}

	@Test
	public void paymentMethodsOpenTheirScreensAndCancelDeletesTheOrder() {
		PaymentAtmTransferTrain atm = pay(placeOrder(), "ATM Transfer");
		// Back from the ATM screen reopens the payment list for the same order.
		atm.findViewById(R.id.back_lyt).performClick();
		PaymentOptionsTrain options = open(nextStarted(atm));
		String orderId = options.order_id;
		waitFor(() -> options.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);

		// Back on the payment list asks first. Yes cancels the order: both tables lose its rows,
		// TrainHome opens and ApiOrder then reports status 404.
		options.findViewById(R.id.back_lyt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		waitFor(options::isFinishing);
		assertEquals(TrainHome.class.getName(), nextStarted(options).getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(options);
		assertEquals(0, db.GetOrderDataTrainByOrderId(orderId).size());
		assertEquals(0, db.GetOrderTrainByOrderId(orderId).size());
		assertEquals("404", options.UserFunctions.ApiOrder().optJSONObject("diagnostic").optString("status"));
	}

	@Test
	public void atmTransferShowsTheOrderThenItsSteps() {
		PaymentAtmTransferTrain atm = pay(placeOrder(), "ATM Transfer");
		assertEquals("GMR(GAMBIR) - BD(BANDUNG)", text(atm, R.id.departTxt));
		// 97 500 is 90000 + 7500, the same amounts one adult adds to the total in the form test.
		assertEquals("IDR 97 500", text(atm, R.id.totalTxt));
		atm.findViewById(R.id.submitBtn).performClick();
		waitFor(atm::isFinishing);
		PaymentAtmTransferTrainSukses done = open(nextStarted(atm));
		// The first step of the ATM guide is shown once the ATM screen has finished.
		assertEquals("ATM BCA", text(done.<ViewGroup>findViewById(R.id.panduanLyt).getChildAt(0), R.id.panduanTxt));
	}

	@Test
	public void klikBcaNeedsTheUserIdThenShowsItsStepsAndTheNextBookingIsANewOrder() {
		PaymentKlikBcaTrain bca = pay(placeOrder(), "KlikBCA");
		// Submitting without a user ID only shows errUserIdKlikBca; after one is typed, the
		// success guide quotes it in its first step.
		bca.findViewById(R.id.submitBtn).performClick();
		assertEquals(bca.getString(R.string.errUserIdKlikBca), alert());

		type(bca.getWindow().getDecorView(), R.id.userIdBcaTxt, "budi1234");
		bca.findViewById(R.id.submitBtn).performClick();
		waitFor(bca::isFinishing);
		PaymentKlikBcaTrainSukses done = open(nextStarted(bca));
		assertTrue(text(done.<ViewGroup>findViewById(R.id.panduanLyt).getChildAt(0), R.id.panduanTxt).contains("budi1234"));

		// A second booking gets a new order id but the same one-leg total, so it does not include
		// the earlier order.
		PaymentKlikBcaTrain next = pay(placeOrder(), "KlikBCA");
		assertNotEquals(text(bca, R.id.orderIdTxt), text(next, R.id.orderIdTxt));
		assertEquals("only its own leg", text(bca, R.id.totalTxt), text(next, R.id.totalTxt));
	}

	@Test
	public void webPaymentLoadsTheLinkAndTellsTheConfirmPageStatus() throws Exception {
		PaymentCimbClicksTrain web = pay(placeOrder(), "CIMB Clicks");
		WebView view = web.findViewById(R.id.web);
		// The loaded link carries the current token as its checkouttoken.
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("&checkouttoken=" + web.UserFunctions.GetLastToken()));

		// reset() clears earlier alerts, so alert() waits for the one raised by this page.
		ShadowAlertDialog.reset();
		followPaymentPage(view);
		// With paidPages false, the page answers unpaid, so an Error alert with order_trouble
		// appears.
		assertEquals("the page answers unpaid", web.getString(R.string.order_trouble), alert());
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ShadowAlertDialog.reset();
		// The flag is static on Core and is set back to false right after the page, so later tests
		// see unpaid pages again.
		Core.paidPages = true;
		followPaymentPage(view);
		Core.paidPages = false;
		assertEquals(web.getString(R.string.payment_success), alert());
	}
}
