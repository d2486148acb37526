/*
 * Takes an event order placed through EventOrderTest.placeOrder and exercises each payment path
 * for it: the method list, the ATM transfer screen with its steps, the user-id payment and the
 * embedded web page. Most screens are built from an intent holding only order_id, so they read the
 * rest from the stored order. choose finds a method by its label and returns the intent the list
 * starts, which tests assert on or feed into the next screen. Cancelling from the list or from the
 * web page must delete the order both locally and on the server.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import standin.Core;

/** Choosing a payment method for an event order, cancelling it, and paying by ATM, KlikBCA or web page. */
public class EventPaymentTest extends AppTest {
	static Intent order(Class<?> screen, String orderId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order_id", orderId);
	}

	static PaymentOptionEvent options(String orderId) {
		PaymentOptionEvent options = Robolectric.buildActivity(PaymentOptionEvent.class, order(PaymentOptionEvent.class, orderId)).setup().get();
		// The list is filled asynchronously; loadingLyt going GONE marks it ready, so choose never
		// scans an empty adapter.
		waitFor(() -> options.loadingLyt.getVisibility() == View.GONE);
		return options;
	}

	static Intent choose(PaymentOptionEvent options, String method) {
		ListView list = options.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are made fresh from the adapter for each position, so labels come from its
			// data; performItemClick with position and id i fires the list's click listener.
			View row = list.getAdapter().getView(i, null, list);
			if (EventBrowseTest.text(row, R.id.paymentNameTxt).equals(method)) {
				list.performItemClick(row, i, i);
				// The result is null for a method that only shows an alert.
				return nextStarted(options);
			}
		}
		// Reached only when no label matches, failing the test with the missing name.
		throw new AssertionError("no method " + method);
	}

	@Test
	public void optionsRouteByMethodAndCancelDeletesTheOrder() {
		String orderId = EventOrderTest.placeOrder();
		PaymentOptionEvent options = options(orderId);
		assertEquals("Mandiri Clickpay is left out", 7, options.listView.getAdapter().getCount());
		assertEquals(PaymentKlikBcaEvent.class.getName(), choose(options, "KlikBCA").getComponent().getClassName());
		// Each choice uses a new options screen, so every click is checked on a screen that has
		// started nothing yet.
		assertEquals(PaymentAtmTransferEvent.class.getName(), choose(options(orderId), "ATM Transfer").getComponent().getClassName());
		Intent web = choose(options(orderId), "CIMB Clicks");
		assertEquals(PaymentCimbClicksEvent.class.getName(), web.getComponent().getClassName());
		// Web methods get a ready checkout address holding the order id and a checkout token.
		assertTrue(web.getStringExtra("url").contains("checkout_payment/4?order_id=" + orderId + "&checkouttoken="));
		options = options(orderId);
		choose(options, "Indomaret");
		// This entry starts nothing and only alerts with the payment_on_development text.
		assertEquals(options.getString(R.string.payment_on_development), EventBrowseTest.shadowAlert());

		options.back_lyt.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		// The lambda needs an effectively final variable, and options was reassigned above.
		PaymentOptionEvent cancelled = options;
		waitFor(() -> cancelled.isFinishing());
		assertEquals(EventHome.class.getName(), nextStarted(options).getComponent().getClassName());
		// Cancelling removes the order head locally and the order API then answers 404.
		assertEquals(0, new DatabaseHandler(options).GetOrderEventByOrderId(orderId).size());
		assertEquals("404", new addon.UserFunctions(options).ApiOrder().optJSONObject("diagnostic").optString("status"));
	}

	@Test
	public void atmTransferShowsTheLinesThenTheSteps() {
		String orderId = EventOrderTest.placeOrder();
		PaymentAtmTransferEvent atm = Robolectric.buildActivity(PaymentAtmTransferEvent.class, order(PaymentAtmTransferEvent.class, orderId)).setup().get();
		assertEquals(orderId, atm.orderIdTxt.getText().toString());
		// The first row is the ticket line with quantity and unit price; the second holds 70 000.
		assertEquals("2 x IDR 350 000", EventBrowseTest.text(atm.inflateTiketLyt.getChildAt(0), R.id.tiketPriceTxt));
		assertEquals("IDR 70 000", EventBrowseTest.text(atm.inflateTiketLyt.getChildAt(1), R.id.tiketPriceTxt));
		assertEquals("IDR 2 145 000", atm.subtotalTxt.getText().toString());
		atm.submitBtn.performClick();
		waitFor(() -> atm.isFinishing());
		Intent next = nextStarted(atm);
		assertEquals(PaymentAtmTransferEventSukses.class.getName(), next.getComponent().getClassName());

		PaymentAtmTransferEventSukses done = Robolectric.buildActivity(PaymentAtmTransferEventSukses.class, next).setup().get();
		assertEquals("ATM BCA", EventBrowseTest.text(done.panduanLyt.getChildAt(0), R.id.panduanTxt));
		// The same amount is printed with dots in the steps but with spaces in the subtotal.
		assertTrue(EventBrowseTest.text(done.panduanLyt.getChildAt(3), R.id.panduanTxt).contains("IDR 2.145.000"));
		assertEquals(done.getString(R.string.transactionSuccessAtmTransfer), EventBrowseTest.shadowAlert());
		done.submitBtn.performClick();
		assertEquals(EventHome.class.getName(), nextStarted(done).getComponent().getClassName());
	}

	@Test
	public void klikBcaRefusesAnEmptyIdThenShowsTheSteps() {
		String orderId = EventOrderTest.placeOrder();
		PaymentKlikBcaEvent bca = Robolectric.buildActivity(PaymentKlikBcaEvent.class, order(PaymentKlikBcaEvent.class, orderId)).setup().get();
		// With the user id empty the screen stays open and only alerts.
		bca.submitBtn.performClick();
		assertEquals(bca.getString(R.string.errUserIdKlikBca), EventBrowseTest.shadowAlert());

		((EditText) bca.findViewById(R.id.userIdBcaTxt)).setText("annlee1990");
		bca.submitBtn.performClick();
		waitFor(() -> bca.isFinishing());
		Intent next = nextStarted(bca);
		PaymentKlikBcaEventSukses done = Robolectric.buildActivity(PaymentKlikBcaEventSukses.class, next).setup().get();
		assertEquals(3, done.panduanLyt.getChildCount());
		// The first of the three steps is built from the entered user id.
		assertEquals("Log in to KlikBCA as annlee1990.", EventBrowseTest.text(done.panduanLyt.getChildAt(0), R.id.panduanTxt));
		assertEquals("IDR 2 145 000", done.subtotalTxt.getText().toString());
		assertEquals(done.getString(R.string.transactionSuccessBca), EventBrowseTest.shadowAlert());
	}

	@Test
	public void webPageReportsTheConfirmPageAndBackDeletesTheOrder() throws Exception {
		String orderId = EventOrderTest.placeOrder();
		Intent intent = choose(options(orderId), "CIMB Clicks");
		PaymentCimbClicksEvent web = Robolectric.buildActivity(PaymentCimbClicksEvent.class, intent).setup().get();
		WebView view = web.findViewById(R.id.web);
		// The web view loads the url extra unchanged.
		assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());

		// Alerts are compared by identity: the latest one is kept so the wait ends only when a new
		// alert appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		followPaymentPage(view);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("the page answers unpaid", "Error", shadowOf(alert).getTitle().toString());
		assertEquals(web.getString(R.string.order_trouble), EventBrowseTest.shadowAlert());

		// The static flag makes the page report the order as paid for this one follow; it is reset
		// at once so later tests see an unpaid page.
		Core.paidPages = true;
		followPaymentPage(view);
		Core.paidPages = false;
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(web.getString(R.string.payment_success), EventBrowseTest.shadowAlert());

		// Even after a success alert, back with confirmation deletes both the order lines and the
		// head.
		web.back_lyt.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		waitFor(() -> web.isFinishing());
		assertEquals(EventHome.class.getName(), nextStarted(web).getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(web);
		assertEquals(0, db.GetOrderDataEventByOrderId(orderId).size());
		assertEquals("the event order head is deleted too", 0, db.GetOrderEventByOrderId(orderId).size());
	}
}
