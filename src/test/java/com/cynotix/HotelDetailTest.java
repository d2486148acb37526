/*
 * Opens a hotel's detail screen from a hotel search and walks its four tabs. detail taps a row of
 * the search screen from HotelSearchTest, builds DetailHotel from the intent that tap started, and
 * waits until the content layout is visible and the fragment list exists, because every tab is a
 * fragment taken from that list. tab clicks an indicator tab, drains the main looper so the pager
 * switch takes effect, and returns the selected fragment's view. Every test signs in first in the
 * @Before method.
 */
package com.cynotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** DetailHotel against the stand-in: its INFO, ROOM, PHOTO and MAP tabs. */
public class HotelDetailTest extends AppTest {
	@Before
	public void token() throws Exception {
		signIn();
	}

	/** DetailHotel opened from row `row` of a search, its detail loaded and its pager built. */
	static DetailHotel detail(String q, String room, int row) {
		SearchHotelResult result = HotelSearchTest.results(HotelSearchTest.search(q, room, "2"));
		// The row is given as the clicked view, with its index as both position and id; the click
		// starts DetailHotel with the hotel of that row.
		result.listView.performItemClick(result.adapter.getView(row, null, result.listView), row, row);
		DetailHotel detail = Robolectric.buildActivity(DetailHotel.class, nextStarted(result)).setup().get();
		// Both conditions are needed, since the content can show before the pager's fragments are
		// built.
		waitFor(() -> detail.contentLyt.getVisibility() == View.VISIBLE && detail.fragments != null);
		// Draining the looper lets the fragments create their views before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	static View tab(DetailHotel detail, int index) {
		((TabPageIndicator) detail.findViewById(R.id.indicator)).getTabView(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Fails at once if the tab click did not move the pager.
		assertEquals(index, detail.pager.getCurrentItem());
		Fragment fragment = detail.fragments.get(index);
		return fragment.getView();
	}

	@Test
	public void tabsShowInfoRoomsPhotosAndMap() {
		DetailHotel detail = detail("Menteng", "1", 0);
		TabPageIndicator indicator = detail.findViewById(R.id.indicator);
		assertEquals(4, indicator.getTabCount());
		assertEquals("PHOTO", indicator.getTabView(2).getText().toString());
		assertEquals("Hotel Melati Menteng", text(detail.findViewById(android.R.id.content), R.id.headerTitleTxt));

		View info = detail.fragments.get(0).getView();
		// Prices use spaces between thousands groups, so 450000 reads "Rp 450 000".
		assertEquals("Rp 450 000", text(info, R.id.priceTxt));
		assertEquals(detail.getString(R.string.diskon) + " 19%", text(info, R.id.promoTxt));
		assertEquals(3, ((LinearLayout) info.findViewById(R.id.starLyt)).getChildCount());
		// The description starts cut short, ending in "...", until Read more shows it in full.
		assertTrue(text(info, R.id.hotelDescriptionTxt).endsWith("..."));
		info.findViewById(R.id.readMoreLyt).performClick();
		assertTrue(text(info, R.id.hotelDescriptionTxt).endsWith("by taxi."));
		LinearLayout groups = info.findViewById(R.id.fasilitiyGroupLyt);
		assertEquals(2, groups.getChildCount());
		// Tapping a facility group shows its child list, three items for the first group.
		groups.getChildAt(0).performClick();
		assertEquals(3, ((LinearLayout) groups.getChildAt(0).findViewById(R.id.childLyt)).getChildCount());
		assertEquals(View.VISIBLE, groups.getChildAt(0).findViewById(R.id.childLyt).getVisibility());
		// The order button moves the pager to index 1, ROOM, and marks that tab as selected.
		info.findViewById(R.id.orderBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the order button jumps to ROOM", 1, detail.pager.getCurrentItem());
		assertTrue(indicator.getTabView(1).isSelected());

		ListView rooms = detail.fragments.get(1).getView().findViewById(R.id.listView);
		assertEquals(2, rooms.getAdapter().getCount());
		View deluxe = rooms.getAdapter().getView(1, null, rooms);
		assertEquals("Deluxe", text(deluxe, R.id.roomNameTxt));
		// The rooms-left line puts the count before the localized label.
		assertEquals("3 " + detail.getString(R.string.kamar_tersisa), text(deluxe, R.id.roomLeftTxt));

		GridView grid = tab(detail, 2).findViewById(R.id.grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		// Each photo cell keeps its image address in a text view, which lets the test check it.
		assertEquals("http://api.tiket.com/images/hotel/hotel-melati-menteng-1.crop.jpg", text(cell, R.id.imgUrl));
		grid.performItemClick(cell, 0, 0);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		// The photo dialog closes from its no button.
		photo.findViewById(R.id.noTxt).performClick();
		assertTrue(!photo.isShowing());

		tab(detail, 3);
		SupportMapFragment map = (SupportMapFragment) detail.fragments.get(3).getChildFragmentManager().findFragmentById(R.id.map);
		TextView price = map.getView().findViewById(R.id.hotelPriceTxt);
		// The marker's info window is already open when the map tab shows, with the nightly price
		// and hotel name.
		assertEquals("the hotel's info window opens at once", "IDR 450 000/" + detail.getString(R.string.permalam), price.getText().toString());
		assertEquals("Hotel Melati Menteng", text(map.getView(), R.id.hotelNametxt));

		Intent back = null;
		detail.findViewById(R.id.back_lyt).performClick();
		back = nextStarted(detail);
		assertEquals(SearchHotelResult.class.getName(), back.getComponent().getClassName());
		// The back intent is flagged not to start a new search.
		assertTrue(!back.getBooleanExtra("newSearch", true));
	}
}
