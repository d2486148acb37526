/*
 * Robolectric tests of the event screens: EventHome's list, DetailEvent's four tabs, and the
 * ticket order that opens EventOrderConfirmation. Each test reaches its screen through eventHome
 * or detail, which sign in and wait for background loads. The tests then fire clicks directly and
 * check texts, child counts and the extras of the next started intent. Every expected value
 * depends on the event data the test API serves.
 */
package com.cynotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Browsing events: the list, one event's tabs, and choosing tickets. */
public class EventBrowseTest extends AppTest {
	/**
	 * The first row of the list; the row checks and the title check rely on this event coming
	 * first.
	 */
	static final String JAZZ = "Java Jazz Garden";

	/** Opens EventHome against the stand-in and waits for its rows (this also fills TABLE_EVENT). */
	static EventHome eventHome() {
		// Stores a token in preferences, where the app's token-bearing requests read it.
		signIn();
		EventHome home = Robolectric.buildActivity(EventHome.class).setup().get();
		// The rows arrive from a background load, so this keeps running the looper until the
		// adapter has rows, failing after 15 s.
		waitFor(() -> home.listView.getAdapter().getCount() > 0);
		return home;
	}

	/** Opens the jazz event as EventHome's row tap would, and waits for its tabs. */
	static DetailEvent detail() {
		EventHome home = eventHome();
		ListView list = home.listView;
		// The click listener only records the intent it starts; Robolectric opens no screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// DetailEvent is built from the recorded intent so it receives the same extras a real
		// start would pass.
		DetailEvent detail = Robolectric.buildActivity(DetailEvent.class, nextStarted(home)).setup().get();
		waitFor(() -> detail.pager != null);
		return detail;
	}

	static View tab(DetailEvent detail, int position) {
		detail.pager.setCurrentItem(position);
		// Because the condition is already true, waitFor just runs the main looper once, which
		// lets the pager build the selected page's view.
		waitFor(() -> true);
		return ((FragmentPagerAdapter) detail.pager.getAdapter()).getItem(position).getView();
	}

	@Test
	public void listShowsEventsAndRowOpensDetail() {
		EventHome home = eventHome();
		ListView list = home.listView;
		// Two events are listed. Row 0 is the jazz event on a single day, and row 1 spans several
		// days.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(JAZZ, text(row, R.id.eventNameTxt));
		// Months use the Indonesian short forms (Agu). A one-day event shows its date once with
		// two times, while the multi-day row checked next shows two full dates.
		assertEquals("14 Agu 2030, 16:00  -  23:00", text(row, R.id.eventTimeTxt));
		assertEquals("Jl. Asia Afrika 8, Indonesia", text(row, R.id.eventAddressTxt));
		assertEquals("IDR 250 000", text(row, R.id.priceTxt));
		assertEquals("20 Jul 2030, 09:00  -  22 Jul 2030, 17:00", text(list.getAdapter().getView(1, null, list), R.id.eventTimeTxt));

		list.performItemClick(row, 0, 0);
		Intent next = nextStarted(home);
		assertEquals(DetailEvent.class.getName(), next.getComponent().getClassName());
		assertEquals(JAZZ, next.getStringExtra("eventName"));
		// The intent passes the event's name, its business id and the URI that DetailEvent loads.
		assertEquals("7101", next.getStringExtra("businessId"));
		assertEquals("http://api.tiket.com/event/java-jazz-garden", next.getStringExtra("eventUri"));
	}

	@Test
	public void detailShowsInfoWithReadMoreAndOrderJumpsToTickets() {
		DetailEvent detail = detail();
		assertEquals(JAZZ, text(detail, R.id.headerTitleTxt));
		View info = tab(detail, 0);
		String description = text(info, R.id.eventDescriptionTxt);
		// The description starts shortened with "...", and tapping readMoreLyt replaces it with
		// the full text.
		assertTrue(description.endsWith("...") && description.startsWith("An evening of jazz"));
		info.findViewById(R.id.readMoreLyt).performClick();
		assertTrue(text(info, R.id.eventDescriptionTxt).trim().endsWith("after dark."));
		// The detail tab prefixes the same 250 000 with Rp, while the list row uses IDR.
		assertEquals("Rp 250 000", text(info, R.id.priceTxt));

		LinearLayout policies = info.findViewById(R.id.policyGroupLyt);
		// Five policy groups show at first, and read-more adds the last two for seven in total.
		assertEquals(5, policies.getChildCount());
		assertEquals("TICKETS ARE NOT REFUNDABLE", text(policies.getChildAt(0), R.id.groupNameTxt));
		info.findViewById(R.id.readMorePolicyLyt).performClick();
		assertEquals(7, policies.getChildCount());

		info.findViewById(R.id.orderBtn).performClick();
		// The info tab's order button moves the pager to page 1, the ticket tab.
		assertEquals(1, detail.pager.getCurrentItem());
	}

	@Test
	public void photosAndNearbyHotelsOpenThePhotoDialog() {
		DetailEvent detail = detail();
		GridView photos = tab(detail, 2).findViewById(R.id.grid_view);
		// Page 2 holds four photos. Tapping one opens a dialog, and noTxt closes it before the
		// hotel check.
		assertEquals(4, photos.getAdapter().getCount());
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.noTxt).performClick();

		GridView hotels = tab(detail, 3).findViewById(R.id.grid_view);
		assertEquals("three of the four hotels are within 10 km", 3, hotels.getAdapter().getCount());
		View first = hotels.getAdapter().getView(0, null, hotels);
		// Distances under 1 km show as "< 1 Km", and larger ones with two decimals, such as "2.06
		// Km".
		assertEquals("< 1 Km", text(first, R.id.distanceTxt));
		assertEquals("2.06 Km", text(hotels.getAdapter().getView(1, null, hotels), R.id.distanceTxt));
		hotels.performItemClick(first, 0, 0);
		// Tapping a hotel must open a new dialog, so identity with the photo dialog is checked.
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ticketsRefuseNoneAndOverMaximumThenOrder() {
		DetailEvent detail = detail();
		View tickets = tab(detail, 1);
		LinearLayout rows = tickets.findViewById(R.id.tiketLyt);
		// Three ticket types are listed; the third is sold out, so its quantity area is hidden.
		assertEquals(3, rows.getChildCount());
		assertEquals("Rp 350 000", text(rows.getChildAt(0), R.id.tiketPriceTxt));
		assertEquals(detail.getString(R.string.max_purchase_ticket) + " : 4 " + detail.getString(R.string.tiket), text(rows.getChildAt(0), R.id.tiketMaxTxt));
		assertEquals("sold out", View.GONE, rows.getChildAt(2).findViewById(R.id.tiketAvailableLyt).getVisibility());

		tickets.findViewById(R.id.orderBtn).performClick();
		// Ordering with every count empty raises the no-order alert.
		assertEquals(detail.getString(R.string.error_no_order), shadowAlert());

		((EditText) rows.getChildAt(0).findViewById(R.id.tiketCountTxt)).setText("5");
		tickets.findViewById(R.id.orderBtn).performClick();
		// 5 is more than the maximum of 4, so the order is refused and the row's error text
		// becomes visible.
		assertEquals(detail.getString(R.string.error_count_tiket), shadowAlert());
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tiketErrorTxt).getVisibility());

		((EditText) rows.getChildAt(0).findViewById(R.id.tiketCountTxt)).setText("2");
		((EditText) rows.getChildAt(1).findViewById(R.id.tiketCountTxt)).setText("1");
		// 2 of the first type and 1 of the second pass. Only rows with a count go into the
		// parallel id, quantity and price arrays, in row order, with prices as unformatted digits.
		tickets.findViewById(R.id.orderBtn).performClick();
		Intent next = nextStarted(detail);
		assertEquals(EventOrderConfirmation.class.getName(), next.getComponent().getClassName());
		assertEquals("7101", next.getStringExtra("businessId"));
		assertArrayEquals(new String[] {"81001", "81002"}, next.getStringArrayExtra("tiketIdList"));
		assertArrayEquals(new String[] {"2", "1"}, next.getStringArrayExtra("tiketQtyList"));
		assertArrayEquals(new String[] {"350000", "1250000"}, next.getStringArrayExtra("tiketPriceList"));
		// DetailEvent finishes itself once it has started the confirmation screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void ticketsOrderAfterVisitingTheHotelTab() {
		DetailEvent detail = detail();
		// page by page to HOTEL and back, as a swipe goes: the TIKET page is built again
		for (int page : new int[] {1, 2, 3, 2}) {
			tab(detail, page);
		}
		View tickets = tab(detail, 1);
		LinearLayout rows = tickets.findViewById(R.id.tiketLyt);
		((EditText) rows.getChildAt(1).findViewById(R.id.tiketCountTxt)).setText("1");
		tickets.findViewById(R.id.orderBtn).performClick();
		Intent next = nextStarted(detail);
		assertEquals(EventOrderConfirmation.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[] {"81002"}, next.getStringArrayExtra("tiketIdList"));
	}

	/**
	 * Returns the newest alert's message and taps its OK button, so the alert is closed before the
	 * test goes on.
	 */
	static String shadowAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = org.robolectric.Shadows.shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return message;
	}
}
