/*
 * Shows the detail screen for one hotel. It reads the search parameters and the hotel identifiers
 * from the launching intent. A background task then fetches the hotel's detail JSON and clears and
 * refills the local tables for policies, facilities, photos and rooms. It builds the four-tab
 * pager (info, room, photo, map) when the status is 200 or when handling fails. The header back
 * control and the hardware back key both return to the search results with the same parameters. A
 * result for request code 1 forwards its extras to the order screen after a short delay.
 */
package com.cynotix;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements InfoHotelFragment.GotoRoom so the info tab can switch the pager to the room tab.
 */
public class DetailHotel extends AppControllerFragment implements
		InfoHotelFragment.GotoRoom {

	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	List<Fragment> fragments;
	ViewPager pager;
	/**
	 * Search parameters copied from the intent extras. Any extra that is absent leaves its field
	 * null, and that null is then put into every bundle built from it.
	 */
	String q, hotelName, checkinDate, checkoutDate, room, guest, my_latitude,
			my_longitude, night, hotel_id, hotelBusinessUrl;
	LinearLayout contentLyt, loadingLyt, back_lyt;
	TextView headerTitleTxt;
	/**
	 * Tab titles in pager order. The adapter takes its page count from this array, so it must stay
	 * in step with the four fragments added in intialiseViewPager.
	 */
	private static final String[] CONTENT = new String[] { "INFO", "ROOM",
			"PHOTO", "MAP" };
	Bundle b;
	Intent ThisIntent;
	/**
	 * Field named the same as its class. It holds the current load task so onPause can cancel it
	 * and onResume can check whether it was cancelled.
	 */
	LoadData LoadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_hotel);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();

		// Each extra is read only when the intent has it, so b is only dereferenced when extras
		// exist.
		if (ThisIntent.hasExtra("q")) {
			q = b.getString("q");
		}
		if (ThisIntent.hasExtra("checkinDate")) {
			checkinDate = b.getString("checkinDate");
		}
		if (ThisIntent.hasExtra("checkoutDate")) {
			checkoutDate = b.getString("checkoutDate");
		}
		if (ThisIntent.hasExtra("room")) {
			room = b.getString("room");
		}
		if (ThisIntent.hasExtra("guest")) {
			guest = b.getString("guest");
		}
		if (ThisIntent.hasExtra("my_latitude")) {
			my_latitude = b.getString("my_latitude");
		}
		if (ThisIntent.hasExtra("my_longitude")) {
			my_longitude = b.getString("my_longitude");
		}
		if (ThisIntent.hasExtra("night")) {
			night = b.getString("night");
		}
		if (ThisIntent.hasExtra("hotelName")) {
			hotelName = b.getString("hotelName");
		}
		if (ThisIntent.hasExtra("hotelBusinessUrl")) {
			hotelBusinessUrl = b.getString("hotelBusinessUrl");
		}
		if (ThisIntent.hasExtra("hotel_id")) {
			hotel_id = b.getString("hotel_id");
		}
		Log.e(null, "hotelBusinessUrl:" + hotelBusinessUrl);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		headerTitleTxt = (TextView) activity.findViewById(R.id.headerTitleTxt);
		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);
		contentLyt = (LinearLayout) activity.findViewById(R.id.contentLyt);

		headerTitleTxt.setText(hotelName);

		// Rebuilds only the search parameters, without the hotel fields, and returns to the
		// results with newSearch false so no new search starts. Then it finishes this activity.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("q", q);
				b.putString("checkinDate", checkinDate);
				b.putString("checkoutDate", checkoutDate);
				b.putString("room", room);
				b.putString("guest", guest);
				b.putString("my_latitude", my_latitude);
				b.putString("my_longitude", my_longitude);
				b.putString("night", night);
				b.putBoolean("newSearch", false);
				startActivity(new Intent(activity, SearchHotelResult.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();

			}
		});

		indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		// The load starts at once, and the pager stays unbuilt until the task's onPostExecute
		// runs.
		LoadData = new LoadData();
		LoadData.execute();

	}

	/**
	 * Builds four fragments in tab order. Each tab_id string "0" to "3" equals the fragment's
	 * index and its CONTENT title. Only the room tab gets the full search parameters and
	 * hotelBusinessUrl; the others get just the hotel id.
	 */
	private void intialiseViewPager() {
		fragments = new Vector<Fragment>();
		Bundle bundle1 = new Bundle();
		bundle1.putString("tab_id", "0");
		bundle1.putString("hotel_id", hotel_id);
		fragments.add(Fragment.instantiate(this,
				InfoHotelFragment.class.getName(), bundle1));

		Bundle bundle2 = new Bundle();
		bundle2.putString("tab_id", "1");
		bundle2.putString("q", q);
		bundle2.putString("hotel_id", hotel_id);
		bundle2.putString("hotelName", hotelName);
		bundle2.putString("checkinDate", checkinDate);
		bundle2.putString("checkoutDate", checkoutDate);
		bundle2.putString("room", room);
		bundle2.putString("guest", guest);
		bundle2.putString("my_latitude", my_latitude);
		bundle2.putString("my_longitude", my_longitude);
		bundle2.putString("night", night);
		bundle2.putBoolean("newSearch", false);
		bundle2.putString("hotelBusinessUrl", hotelBusinessUrl);

		fragments.add(Fragment.instantiate(this,
				RoomHotelFragment.class.getName(), bundle2));

		Bundle bundle3 = new Bundle();
		bundle3.putString("tab_id", "2");
		bundle3.putString("hotel_id", hotel_id);
		fragments.add(Fragment.instantiate(this,
				PhotoHotelFragment.class.getName(), bundle3));

		Bundle bundle4 = new Bundle();
		bundle4.putString("tab_id", "3");
		bundle4.putString("hotel_id", hotel_id);
		fragments.add(Fragment.instantiate(this,
				MapHotelFragment.class.getName(), bundle4));

		// create our fragment pager adapter to pass our
		// fragments
		adapter = new GoogleMusicAdapter(getSupportFragmentManager(), fragments);
		pager = (ViewPager) findViewById(R.id.pager);

		// assign our pager this adapter
		// now the viewpager has our fragment and is ready
		// for display
		pager.setAdapter(adapter);
		// This local indicator shadows the field, and the page listener below captures the local.
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);

		final Typeface font_default = Typeface.createFromAsset(getAssets(),
				"font/dinlight.ttf");
		final Typeface font_active = Typeface.createFromAsset(getAssets(),
				"font/dinblackalternate.ttf");
		// The default and active typefaces come from the app's assets. The indicator swaps between
		// them to mark the selected tab.
		indicator.changeFont(font_default, font_active);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(final int arg0) {
				indicator.changeFontFace(arg0, font_default, font_active);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// A cancelled task skips onPostExecute, so leaving before the load ends means the
			// pager is not built. onResume starts the load again in that case.
			LoadData.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only a task that was cancelled while no pager exists. The pager check keeps an
		// already built pager from being rebuilt on every resume.
		if (LoadData != null && LoadData.isCancelled() && pager == null) {
			LoadData = new LoadData();
			LoadData.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. Its extras are passed on unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				Wait(b);
			}
		}
	}

	/**
	 * Posts to a Handler on the calling thread and runs after 500 ms. It opens the order screen
	 * with the returned extras and finishes this activity.
	 */
	void Wait(final Bundle b) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(activity, DataOrderHotel.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		}, 500);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the key-down of back and does the same as the header back control. The
		// event still goes on to super afterwards.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Bundle b = new Bundle();
			b.putString("q", q);
			b.putString("checkinDate", checkinDate);
			b.putString("checkoutDate", checkoutDate);
			b.putString("room", room);
			b.putString("guest", guest);
			b.putString("my_latitude", my_latitude);
			b.putString("my_longitude", my_longitude);
			b.putString("night", night);
			b.putBoolean("newSearch", false);
			startActivity(new Intent(activity, SearchHotelResult.class)
					.putExtras(b));
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Pager adapter over the fixed fragment list built in intialiseViewPager.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public GoogleMusicAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT. With positions 0 to 3 it returns the
			// title at the same index, for example position 2 gives "PHOTO".
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			// The count comes from CONTENT, not from the fragment list, and getItem indexes that
			// list. Both sizes must stay at four.
			return CONTENT.length;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

	}

	@Override
	public void GotoRoom() {
		// Index 1 is the ROOM tab. The pager and the indicator are both moved so the tab highlight
		// matches.
		pager.setCurrentItem(1);
		indicator.setCurrentItem(1);
	}

	/**
	 * Fetches the hotel detail off the main thread, then writes it to the database and builds the
	 * pager on the main thread.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the fetch. It hides the content behind the loading
			// view and removes this hotel's cached rows so the tabs cannot show stale data.
			loadingLyt.setVisibility(View.VISIBLE);
			contentLyt.setVisibility(View.GONE);

			db.DeleteAllHotelFacilities(hotel_id);
			db.DeleteAllHotelPhotos(hotel_id);
			db.DeleteAllHotelRoom(hotel_id);
			db.DeleteAllHotelPolicy(hotel_id);
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Always returns true, and onPostExecute ignores the flag. Success is judged from the
			// response's diagnostic status instead.
			json = UserFunctions.GetDetailHotel(hotelBusinessUrl);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loadingLyt.setVisibility(View.GONE);
			try {
				// If the fetch yielded null or the diagnostic block is missing, the exception
				// lands in the catch below.
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				// For any status other than 200, the loading view is hidden, the content stays
				// gone and no pager is built.
				if (status == 200) {
					contentLyt.setVisibility(View.VISIBLE);
					JSONObject general = json.getJSONObject("general");
					String description = general.getString("description");
					String primaryPhotos_large = json.getString(
							"primaryPhotos_large");
					// UpdateHotel runs before the transaction begins, so its write is kept even if
					// a later step fails.
					db.UpdateHotel(hotel_id, primaryPhotos_large, description);
					// Every insert below belongs to this one transaction. It commits only once it
					// is marked successful after all four sections are parsed.
					db.getWritableDatabase().beginTransaction();

					/*** Policy ***/
					JSONArray policy = json.optJSONArray("policy");
					if (policy != null) {
						for (int i = 0; i < policy.length(); i++) {
							JSONObject c = policy.getJSONObject(i);
							String policy_name = c.getString("name");
							// Missing tier fields are stored as empty strings rather than null.
							String tier_one = "";
							if (c.has("tier_one")) {
								tier_one = c.getString("tier_one");
							}
							String tier_two = "";
							if (c.has("tier_two")) {
								tier_two = c.getString("tier_two");
							}

							ContentValues values = new ContentValues();
							values.put("hotel_id", hotel_id);
							// The policy name is stored in the room_name column of the policy
							// table.
							values.put("room_name", policy_name);
							values.put("tier_one", tier_one);
							values.put("tier_two", tier_two);

							db.getWritableDatabase().insert(
									"TABLE_HOTEL_ROOM_POLICY", null, values);

						}
					}

					/*** Hotel Facilities ***/
					JSONObject avail_facilities = json
							.getJSONObject("avail_facilities");

					// The avail_facilities object is required, because getJSONObject throws when
					// it is absent. The inner array is optional and is skipped when null or empty.
					JSONArray avail_facilitiy = avail_facilities
							.optJSONArray("avail_facilitiy");
					if (avail_facilitiy != null && avail_facilitiy.length() > 0) {
						for (int i = 0; i < avail_facilitiy.length(); i++) {
							JSONObject c = avail_facilitiy.getJSONObject(i);
							String facility_type = c.getString("facility_type");
							String facility_name = c.getString("facility_name");

							ContentValues values = new ContentValues();
							values.put("hotel_id", hotel_id);
							values.put("facility_type", facility_type);
							values.put("facility_name", facility_name);

							db.getWritableDatabase().insert(
									"TABLE_HOTEL_FACILITIES", null, values);

						}
					}

					/*** Photos ***/
					JSONObject all_photo = json.getJSONObject("all_photo");
					JSONArray photo = all_photo.optJSONArray("photo");
					if (photo != null && photo.length() > 0) {
						for (int i = 0; i < photo.length(); i++) {
							JSONObject c = photo.getJSONObject(i);
							String file_name = c.getString("file_name");
							// Rewrites every ".s." in the name; for example "a.s.jpg" becomes
							// "a.crop.jpg".
							file_name = file_name.replace(".s.", ".crop.");

							String photo_type = c.getString("photo_type");

							ContentValues values = new ContentValues();
							values.put("hotel_id", hotel_id);
							values.put("file_name", file_name);
							values.put("photo_type", photo_type);

							db.getWritableDatabase().insert(
									"TABLE_HOTEL_PHOTOS", null, values);
						}
					}

					/*** Room ***/
					JSONObject results = json.getJSONObject("results");
					JSONArray result = results.optJSONArray("result");
					if (result != null && result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject c = result.getJSONObject(i);
							// Each room field read with getString is required. One missing key
							// throws, which rolls back every row inserted so far in this load.
							String id = c.getString("id");
							String room_available = c
									.getString("room_available");
							String room_id = c.getString("room_id");
							String currency = c.getString("currency");
							String minimum_stays = c
									.getString("minimum_stays");

							String with_breakfasts = c
									.getString("with_breakfasts");
							// required field; a missing value aborts parsing
							c.getString("all_photo_room");
							String photo_url = c.getString("photo_url");
							String room_name = c.getString("room_name");
							String bookUri = c.getString("bookUri");
							String oldprice = "";
							if (c.has("oldprice")) {
								oldprice = c.getString("oldprice");
							}
							String price = c.getString("price");
							String room_description;
							// A literal "false" description means none, and it is stored as an
							// empty string.
							if (c.getString("room_description").equals("false")) {
								room_description = "";
							} else {
								room_description = c
										.getString("room_description");
							}

							ContentValues values = new ContentValues();
							values.put("id", id);
							values.put("room_available", room_available);
							values.put("room_id", room_id);
							values.put("hotel_id", hotel_id);
							values.put("currency", currency);
							values.put("minimum_stays", minimum_stays);
							values.put("with_breakfasts", with_breakfasts);
							values.put("photo_url", photo_url);
							values.put("room_name", room_name);
							values.put("oldprice", oldprice);
							values.put("price", price);
							values.put("room_description", room_description);
							values.put("bookUri", bookUri);

							db.getWritableDatabase().insert("TABLE_HOTEL_ROOM",
									null, values);

							/*** Facility Per Room ***/
							JSONArray room_facility = c
									.optJSONArray("room_facility");
							if (room_facility != null) {
								// Removes this room's existing facility rows before inserting. If
								// the same room_id appears twice in the results, for example "5",
								// the second list replaces the first.
								db.getWritableDatabase().delete(
										"TABLE_HOTEL_ROOM_FACILITIY",
										"room_id" + "=?" + " AND "
												+ "hotel_id" + " = ?",
										new String[] { room_id,
												String.valueOf(hotel_id) });
								for (int j = 0; j < room_facility.length(); j++) {
									// toString accepts any element type, so a numeric entry 3 is
									// stored as "3".
									String room_facility_name = room_facility
											.get(j).toString();

									ContentValues values2 = new ContentValues();
									values2.put("room_id", room_id);
									values2.put("hotel_id", hotel_id);
									values2.put("room_facility",
											room_facility_name);

									db.getWritableDatabase().insert(
											"TABLE_HOTEL_ROOM_FACILITIY",
											null, values2);

								}
							}

						}
					}

					// Marking the transaction successful before ending it is what commits the
					// inserts. Ending it without the mark discards them.
					db.getWritableDatabase().setTransactionSuccessful();
					db.getWritableDatabase().endTransaction();

					// The database is closed before the pager is built, once all rows are
					// committed.
					db.getWritableDatabase().close();
					intialiseViewPager();
				}
			} catch (Exception e) {
				// On any failure the content is shown and the pager is still built.
				contentLyt.setVisibility(View.VISIBLE);
				// The open transaction is ended without being marked successful, so rows inserted
				// before the failure are rolled back.
				if (db.getWritableDatabase().isOpen()
						&& db.getWritableDatabase().inTransaction()) {
					db.getWritableDatabase().endTransaction();

					db.getWritableDatabase().close();

				}
				// After a rollback, the four tables cleared in onPreExecute hold no rows for this
				// hotel. The fragments then find only what UpdateHotel wrote.
				intialiseViewPager();
				e.printStackTrace();
			}

		}
	}

}
