/*
 * Takes flight orders placed through FlightOrderTest.placeOrder and checks each payment path: the
 * method list and where each entry leads, ATM transfer, the user-id payment and the web payment
 * page. Helpers turn screen state into plain strings: steps joins the instruction rows, alert
 * gives the latest alert as title and message, shown tells whether a real alert rather than a
 * progress dialog is up, and orderTotal formats the order API's total the way the steps print it.
 * Cancelling must remove the order both locally and on the server.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import addon.DatabaseHandler;
import addon.UserFunctions;
import standin.Core;

/** Payment of a placed flight order: the method list, ATM transfer, KlikBCA and the web payment page. */
public class FlightPaymentTest extends AppTest {

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as name and value pairs, so an odd count fails on the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String steps(Activity screen) {
		LinearLayout steps = screen.findViewById(R.id.panduanLyt);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < steps.getChildCount(); i++) {
			// Each step's text is followed by a newline, so tests can look for fragments with
			// contains.
			all.append(((TextView) steps.getChildAt(i).findViewById(R.id.panduanTxt)).getText()).append('\n');
		}
		return all.toString();
	}

	static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A title or message left unset shows up as "null" in the result.
		return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
	}

	static boolean shown() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A progress dialog is also an AlertDialog, so it is excluded; null means nothing was
		// shown since the last reset.
		return alert != null && !(alert instanceof android.app.ProgressDialog);
	}

	static String orderTotal(Activity screen) throws Exception {
		long total = new UserFunctions(screen).ApiOrder().getJSONObject("myorder").getLong("total");
		// Grouping with dots: 2145000 becomes "IDR 2.145.000" when the default locale groups with
		// commas.
		return "IDR " + String.format("%,d", total).replace(',', '.');
	}

	@Test
	public void paymentOptionsRouteEachMethodAndBackDeletesTheOrder() {
		String orderId = FlightOrderTest.placeOrder(true);
		List<String> names = new ArrayList<String>();
		// Each entry is a list label and the screen it must start; the web methods share one
		// screen, and null means the method only alerts.
		String[][] routes = {{"KlikBCA", PaymentKlikBca.class.getName()}, {"ATM Transfer", PaymentAtmTransfer.class.getName()},
			{"CIMB Clicks", PaymentCimbClicks.class.getName()}, {"Kartu Kredit", PaymentCimbClicks.class.getName()},
			{"BCA KlikPay", PaymentCimbClicks.class.getName()}, {"ePay BRI", PaymentCimbClicks.class.getName()}, {"Indomaret", null}};
		for (String[] route : routes) {
			// A new screen for each method, since a clicked screen has already started its next
			// activity.
			PaymentOptions screen = open(PaymentOptions.class, "order_id", orderId);
			ListView list = screen.findViewById(R.id.listView);
			waitFor(() -> list.getAdapter().getCount() > 0);
			names.clear();
			// Every pass collects all labels and clicks the matching row, so after the loop names
			// holds the full list from the last pass.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				names.add(((TextView) row.findViewById(R.id.paymentNameTxt)).getText().toString());
				if (names.get(i).equals(route[0])) {
					list.performItemClick(row, i, i);
				}
			}
			Intent next = nextStarted(screen);
			if (route[1] == null) {
				assertEquals(null, next);
				assertEquals("Error: " + screen.getString(R.string.payment_on_development), alert());
				continue;
			}
			assertEquals(route[1], next.getComponent().getClassName());
			assertEquals(orderId, next.getStringExtra("order_id"));
			if (route[1].equals(PaymentCimbClicks.class.getName())) {
				assertEquals(route[0], next.getStringExtra("name"));
				// Web methods carry their label as name and a url holding the current checkout
				// token.
				assertTrue(next.getStringExtra("url").contains("&checkouttoken=" + new UserFunctions(screen).GetLastToken() + "&btn_booking=1"));
			}
		}
		assertTrue("Mandiri Clickpay is left out", !names.contains("Mandiri Clickpay") && names.size() == 7);

		PaymentOptions screen = open(PaymentOptions.class, "order_id", orderId);
		// Back arrives as a key down and up pair; the screen stays open behind a confirmation
		// dialog until yes is pressed.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("the key-up leaves the screen open behind the dialog", !screen.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesTxt).performClick();
		waitFor(() -> screen.isFinishing());
		// Confirming returns to the flight home, deletes the order's lines and flight rows, and
		// leaves the server answering 404.
		assertEquals(PlaneHome.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(0, new DatabaseHandler(screen).GetOrderDataByOrderId(orderId).size());
		assertEquals(0, new DatabaseHandler(screen).GetOrderFlightByOrderId(orderId).size());
		assertEquals("404", new UserFunctions(screen).ApiOrder().optJSONObject("diagnostic").optString("status"));
	}

	@Test
	public void atmTransferShowsSummaryAndTheTransferSteps() throws Exception {
		String orderId = FlightOrderTest.placeOrder(false);
		PaymentAtmTransfer screen = open(PaymentAtmTransfer.class, "order_id", orderId);
		assertEquals(orderId, text(screen, R.id.orderIdTxt));
		Double subtotal = Double.parseDouble(new DatabaseHandler(screen).GetOrderDataByOrderId(orderId).get(0).get("customer_price"));
		// The shown total is the line's customer_price plus 3000, rounded and grouped with spaces:
		// 500000 gives "IDR 503 000".
		assertEquals("IDR " + String.format(java.util.Locale.US, "%,d", Math.round(subtotal + 3000)).replace(',', ' '), text(screen, R.id.totalTxt));
		assertEquals(View.GONE, screen.findViewById(R.id.returnLyt).getVisibility());
		// Read before submitting so it can be compared with the success screen's steps.
		String total = orderTotal(screen);

		screen.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> screen.isFinishing());
		Intent next = nextStarted(screen);
		assertEquals(PaymentAtmTransferSukses.class.getName(), next.getComponent().getClassName());
		Activity done = Robolectric.buildActivity(PaymentAtmTransferSukses.class, next).setup().get();
		assertTrue(steps(done).contains("ATM BCA") && steps(done).contains(total) && steps(done).contains(orderId));
		assertEquals("Success: " + done.getString(R.string.transactionSuccessAtmTransfer), alert());
		// The server still knows the order after the ATM transfer and answers 200.
		assertEquals("200", new UserFunctions(done).ApiOrder().getJSONObject("diagnostic").getString("status"));
	}

	@Test
	public void klikBcaNeedsTheUserIdThenShowsTheSteps() throws Exception {
		String orderId = FlightOrderTest.placeOrder(true);
		PaymentKlikBca screen = open(PaymentKlikBca.class, "order_id", orderId);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.returnLyt).getVisibility());
		screen.findViewById(R.id.submitBtn).performClick();
		// An empty user id only alerts and leaves the screen open.
		assertEquals("Error: " + screen.getString(R.string.errUserIdKlikBca), alert());
		assertTrue(!screen.isFinishing());

		((TextView) screen.findViewById(R.id.userIdBcaTxt)).setText("budi0101");
		screen.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> screen.isFinishing());
		Intent next = nextStarted(screen);
		assertEquals(PaymentKlikBcaSukses.class.getName(), next.getComponent().getClassName());
		Activity done = Robolectric.buildActivity(PaymentKlikBcaSukses.class, next).setup().get();
		assertTrue(steps(done).contains("budi0101") && steps(done).contains(orderTotal(done)));
		assertEquals("Success: " + done.getString(R.string.transactionSuccessBca), alert());
	}

	@Test
	public void webPaymentLoadsTheLinkAndReadsTheConfirmPage() throws Exception {
		String orderId = FlightOrderTest.placeOrder(false);
		PaymentOptions options = open(PaymentOptions.class, "order_id", orderId);
		ListView list = options.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Clicks the third listed method; the header assertion below confirms which one opened.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		PaymentCimbClicks screen = Robolectric.buildActivity(PaymentCimbClicks.class, nextStarted(options)).setup().get();
		assertEquals("CIMB Clicks", text(screen, R.id.headerTxt));
		WebView web = screen.findViewById(R.id.web);

		// Resetting before each follow lets shown detect only the alert this follow produces.
		ShadowAlertDialog.reset();
		followPaymentPage(web);
		waitFor(() -> shown());
		assertEquals("the page answers unpaid", "Error: " + screen.getString(R.string.order_trouble), alert());

		ShadowAlertDialog.reset();
		// The flag makes the page report the order as paid for this follow only; it is static, so
		// it is reset right away to keep it from carrying into other tests.
		Core.paidPages = true;
		followPaymentPage(web);
		Core.paidPages = false;
		waitFor(() -> shown());
		assertEquals("Success: " + screen.getString(R.string.payment_success), alert());
	}
}
