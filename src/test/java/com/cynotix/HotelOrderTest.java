/*
 * Covers booking a hotel room through to payment. book drives DetailHotel's Book button and
 * HotelOrderConfirmation to the guest form. fill enters guest data and submits, and confirm
 * answers the confirmation dialog and waits until the form finishes or a non-progress alert shows;
 * order chains these steps to the payment-option intent. The tests check form validation, the
 * local order and line rows and their removal when payment is cancelled, and the server's refusal
 * message. They also run the ATM, bank-login and web-page payment screens; on the second pass over
 * the web page Core.paidPages is set, and the page then reports the order as paid.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import addon.UserFunctions;
import standin.Core;

/** Booking a room (confirmation, guest form, order chain), choosing and cancelling payment, and the three ways to pay. */
public class HotelOrderTest extends AppTest {
	@Before
	public void startFillsCountries() throws Exception {
		startApp();
		// Runs before each test, after startApp, so every screen built later sees a SIM country of
		// "id".
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
	}

	/** Book button of a room in DetailHotel, then HotelOrderConfirmation's OK: gives DataOrderHotel. */
	static DataOrderHotel book(String q, String rooms, int room, List<String> confirmation) {
		DetailHotel detail = HotelDetailTest.detail(q, rooms, 0);
		ListView list = detail.fragments.get(1).getView().findViewById(R.id.listView);
		list.getAdapter().getView(room, null, list).findViewById(R.id.bookBtn).performClick();
		Intent open = nextStarted(detail);
		HotelOrderConfirmation confirm = Robolectric.buildActivity(HotelOrderConfirmation.class, open).setup().get();
		View screen = confirm.findViewById(android.R.id.content);
		// The list collects, in order, the room price line, the subtotal, then one name per policy
		// group; the tests index into it by that order.
		confirmation.add(text(screen, R.id.kamarPriceTxt));
		confirmation.add(text(screen, R.id.subtotalTxt));
		LinearLayout policy = confirm.findViewById(R.id.roomPolicyInflate);
		for (int i = 0; i < policy.getChildCount(); i++) {
			confirmation.add(text(policy.getChildAt(i), R.id.groupNameTxt));
		}
		confirm.findViewById(R.id.okButton).performClick();
		// RESULT_OK is passed explicitly together with the confirmation's data, as the reply to
		// the Book request.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		// The 600 ms idle gives DetailHotel time to start the guest form before nextStarted reads
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = nextStarted(detail);
		assertEquals(DataOrderHotel.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DataOrderHotel.class, next).setup().get();
	}

	static void fill(DataOrderHotel form, String email) {
		// Sets every required field, so after this only the email can fail validation.
		form.salutationSpinner.setSelection(1);
		form.firstNameEdt.setText("Budi");
		form.lastNameEdt.setText("Santoso");
		form.phoneEdt.setText("8123456");
		form.emailEdt.setText(email);
		form.submitBtn.performClick();
	}

	/** Yes in the confirmation dialog, then the order chain against the stand-in. */
	static void confirm(DataOrderHotel form) {
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		// ProgressDialog is a kind of AlertDialog, so the loading dialog is excluded; the wait
		// ends on success, when the form finishes, or on a real alert showing the server's
		// message.
		waitFor(() -> form.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != null
			&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}

	/** A room booked through the screens; gives PaymentOptionHotel's intent. */
	static Intent order() {
		DataOrderHotel form = book("Bandung", "1", 0, new ArrayList<String>());
		fill(form, "budi@mail.com");
		confirm(form);
		return nextStarted(form);
	}

	@Test
	public void bookRoomChecksTheFormOrdersAndCancelsEveryLine() throws Exception {
		List<String> confirmation = new ArrayList<String>();
		DataOrderHotel form = book("Sudirman", "1", 0, confirmation);
		// One room for two nights at 1 600 000 gives the 3 200 000 subtotal.
		assertEquals("1 kamar x 2 malam IDR 1 600 000", confirmation.get(0));
		assertEquals("IDR 3 200 000", confirmation.get(1));
		// Two entries for price and subtotal plus two policy groups make four.
		assertEquals("both policy tiers", 4, confirmation.size());

		// An empty form shows the salutation, first-name and email errors together.
		form.submitBtn.performClick();
		assertEquals(form.getString(R.string.errSalutation), form.errorSalutation.getText().toString());
		assertEquals(form.getString(R.string.errFirstName), form.errorFirstName.getText().toString());
		assertEquals(form.getString(R.string.errEmail), form.errorEmail.getText().toString());
		fill(form, "budi@mail");
		assertEquals(form.getString(R.string.errEmailFormat), form.errorEmail.getText().toString());
		// The second fill clears the name error and leaves only the email format error.
		assertEquals(View.GONE, form.errorFirstName.getVisibility());

		UserFunctions user = new UserFunctions(form);
		// The call to the add-order API reuses the form's bookUri, so the server gets one more
		// line on the same order before the form submits its own.
		assertEquals("a second line on the same order", "200",
			user.ApiAddOrderHotel(form.bookUri).getJSONObject("diagnostic").getString("status"));
		fill(form, "budi@mail.co.id");
		confirm(form);
		Intent payment = nextStarted(form);
		assertEquals(PaymentOptionHotel.class.getName(), payment.getComponent().getClassName());
		String orderId = payment.getStringExtra("order_id");
		DatabaseHandler db = new DatabaseHandler(form);
		assertEquals(1, db.GetOrderHotelByOrderId(orderId).size());
		// One stored order with two lines: the one added by hand and the form's own.
		assertEquals(2, db.GetOrderDataHotelByOrderId(orderId).size());

		PaymentOptionHotel options = Robolectric.buildActivity(PaymentOptionHotel.class, payment).setup().get();
		waitFor(() -> options.listView.getAdapter().getCount() > 0);
		assertEquals("KlikBCA", text(options.listView.getAdapter().getView(0, null, options.listView), R.id.paymentNameTxt));
		options.findViewById(R.id.back_lyt).performClick();
		// Yes in the cancel dialog cancels the order and goes back to the hotel home screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		waitFor(() -> options.isFinishing());
		assertEquals(HotelHome.class.getName(), nextStarted(options).getComponent().getClassName());
		// The server no longer finds the order, and both local tables lose its rows.
		assertEquals("every line cancelled on the server", "404", user.ApiOrder().getJSONObject("diagnostic").getString("status"));
		assertEquals(0, db.GetOrderDataHotelByOrderId(orderId).size());
		assertEquals(0, db.GetOrderHotelByOrderId(orderId).size());
	}

	@Test
	public void addOrderRefusedShowsTheServersMessage() {
		// The second room of a two-room search is refused by the server, and its reason is shown
		// as given.
		DataOrderHotel form = book("Sudirman", "2", 1, new ArrayList<String>());
		fill(form, "budi@mail.com");
		confirm(form);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Only 1 Suite room(s) left.", shadowOf(alert).getMessage().toString());
		// After a refusal the form stays open, so the guest can change the booking.
		assertTrue(!form.isFinishing());
	}

	private static int steps(Activity sukses) {
		// Counts the guide rows the success screen shows.
		return ((LinearLayout) sukses.findViewById(R.id.panduanLyt)).getChildCount();
	}

	@Test
	public void payByAtmTransferKlikBcaAndWebPage() throws Exception {
		Intent payment = order();
		String orderId = payment.getStringExtra("order_id");
		// Each payment screen needs only the order id, so one intent serves both the ATM and the
		// bank-login screens.
		Intent pay = new Intent().putExtra("order_id", orderId);

		PaymentAtmTransferHotel atm = Robolectric.buildActivity(PaymentAtmTransferHotel.class, pay).setup().get();
		atm.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> atm.isFinishing());
		Intent atmDone = nextStarted(atm);
		// The ATM result carries seven guide steps, and the success screen shows each of them as
		// one row.
		assertEquals(7, atmDone.getStringArrayExtra("bundleStep").length);
		Activity atmSukses = Robolectric.buildActivity(PaymentAtmTransferHotelSukses.class, atmDone).setup().get();
		assertEquals("the ATM steps are shown", 7, steps(atmSukses));
		assertEquals("ATM BCA", text(((LinearLayout) atmSukses.findViewById(R.id.panduanLyt)).getChildAt(0), R.id.panduanTxt));

		PaymentKlikBcaHotel bca = Robolectric.buildActivity(PaymentKlikBcaHotel.class, pay).setup().get();
		bca.findViewById(R.id.submitBtn).performClick();
		// An empty user id raises its alert before any payment call is made.
		assertEquals(bca.getString(R.string.errUserIdKlikBca), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		bca.userIdBcaTxt.setText("budi1234");
		bca.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> bca.isFinishing());
		Activity bcaSukses = Robolectric.buildActivity(PaymentKlikBcaHotelSukses.class, nextStarted(bca)).setup().get();
		assertEquals(3, steps(bcaSukses));

		PaymentOptionHotel options = Robolectric.buildActivity(PaymentOptionHotel.class, payment).setup().get();
		waitFor(() -> options.listView.getAdapter().getCount() > 0);
		ListView list = options.listView;
		int cimb = 0;
		// Steps through the options until the one with this name; if it is not listed, the loop
		// runs past the end of the adapter.
		while (!text(list.getAdapter().getView(cimb, null, list), R.id.paymentNameTxt).equals("CIMB Clicks")) {
			cimb++;
		}
		list.performItemClick(list.getAdapter().getView(cimb, null, list), cimb, cimb);
		Intent web = nextStarted(options);
		// The web option's address carries a checkout token.
		assertTrue(web.getStringExtra("url").contains("&checkouttoken="));
		PaymentCimbClicksHotel page = Robolectric.buildActivity(PaymentCimbClicksHotel.class, web).setup().get();
		WebView view = page.findViewById(R.id.web);
		followPaymentPage(view);
		// On the first pass the page reports the order as unpaid, which shows an Error alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("the page answers unpaid", page.getString(R.string.order_trouble), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The flag is set only for the second pass and cleared right after, so later page loads
		// report unpaid again.
		Core.paidPages = true;
		followPaymentPage(view);
		Core.paidPages = false;
		waitFor(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals(page.getString(R.string.payment_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
