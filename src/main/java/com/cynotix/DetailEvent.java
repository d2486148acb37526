/*
 * Shows one event's details. onCreate reads eventName, eventUri and businessId from the launching
 * Intent, puts the name in the header and starts LoadData. LoadData fetches the event JSON off the
 * main thread. Then, on the main thread, it replaces that event's rows in the local database
 * tables (event, policy, photos, nearby hotels, tickets) inside one transaction.
 * intialiseViewPager then builds four tabs: it runs after a successful store or after any
 * exception, but not when the status is other than 200. The Back key and the header button both
 * return to EventHome, and GotoTiket lets the info tab jump to the ticket tab.
 */
package com.cynotix;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
 * Implements InfoEventFragment.GotoTiket so that the info tab can call back into this activity to
 * switch tabs.
 */
public class DetailEvent extends AppControllerFragment implements InfoEventFragment.GotoTiket{
	TabPageIndicator indicator;
	/**
	 * The titles also fix the pager's page count (4), so this array must match the number of
	 * fragments built in intialiseViewPager.
	 */
	private static final String[] CONTENT = new String[] {"INFO", "TIKET", "PHOTOS", "HOTEL"};
	FragmentPagerAdapter adapter;
	List<Fragment> fragments;
	ViewPager pager;

	Intent ThisIntent;
	/**
	 * Holds the launching Intent's extras, which the Back key forwards to EventHome.
	 */
	Bundle b;

	LinearLayout  back_lyt, loadingLyt, contentLyt;
	TextView headerTitleTxt;

	String eventName, eventUri, eventAddress, businessId;
	LoadData LoadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_event);

		beforeFilter(this);

		// Each extra is read only when it is present, and a missing one stays null. If the Intent
		// has no extras, b is null, but hasExtra is then false for every key, so getString is
		// never reached.
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if(ThisIntent.hasExtra("eventName")){
			eventName = b.getString("eventName");
		}

		if(ThisIntent.hasExtra("eventUri")){
			eventUri = b.getString("eventUri");
		}

		if(ThisIntent.hasExtra("businessId")){
			businessId = b.getString("businessId");
		}

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		
		headerTitleTxt = (TextView) activity.findViewById(R.id.headerTitleTxt);

		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);
		contentLyt = (LinearLayout) activity.findViewById(R.id.contentLyt);

		headerTitleTxt.setText(eventName);

		// The header button starts EventHome with an empty bundle, whereas the Back key forwards
		// the original extras. Both slide out to the right and finish this activity.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				startActivity(new Intent(activity, EventHome.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});

		
		indicator = (TabPageIndicator)activity.findViewById(R.id.indicator);
		
		// An AsyncTask can execute only once, so each onCreate creates a new instance.
		LoadData = new LoadData();
		LoadData.execute();
	}

	/**
	 * Builds the tab fragments in tab order. Each gets a tab_id string from "0" to "3" and the
	 * business id: under businessId for the info and ticket tabs, and under event_id for the
	 * photos and hotel tabs. The ticket tab also gets eventUri and eventName.
	 */
	private void intialiseViewPager() {
		fragments = new Vector<Fragment>();

		Bundle bundle1 = new Bundle();
		bundle1.putString("tab_id", "0");
		bundle1.putString("businessId", businessId);
		fragments.add(Fragment.instantiate(this, InfoEventFragment.class.getName(), bundle1));

		Bundle bundle2 = new Bundle();
		bundle2.putString("tab_id", "1");
		bundle2.putString("businessId", businessId);
		bundle2.putString("eventUri", eventUri);
		bundle2.putString("eventName", eventName);
		fragments.add(Fragment.instantiate(this, TiketEventFragment.class.getName(), bundle2));

		Bundle bundle3 = new Bundle();
		bundle3.putString("tab_id", "2");
		bundle3.putString("event_id", businessId);
		fragments.add(Fragment.instantiate(this, PhotoEventFragment.class.getName(), bundle3));

		Bundle bundle4 = new Bundle();
		bundle4.putString("tab_id", "3");
		bundle4.putString("event_id", businessId);
		fragments.add(Fragment.instantiate(this, NearbyHotelFragment.class.getName(), bundle4));

		this.adapter = new GoogleMusicAdapter(getSupportFragmentManager(), fragments);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(this.adapter);

		// This local is final so that the anonymous listener can capture it. It is found by the
		// same id as the indicator field, so GotoTiket drives the same view.
		final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);


		// Tab 0 starts as current. On each page selection, the selected index is passed with the
		// light and black faces so the indicator can restyle its tabs.
		final Typeface font_default = Typeface.createFromAsset(getAssets(), "font/dinlight.ttf");
		final Typeface font_active = Typeface.createFromAsset(getAssets(), "font/dinblackalternate.ttf");
		indicator.changeFont(font_default, font_active);
		// The listener is registered on the indicator, which is already bound to the pager and
		// passes page events on to it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				indicator.changeFontFace(arg0, font_default, font_active);
			}
		});
	}

	/**
	 * Serves the prebuilt fragments by position. getCount comes from CONTENT rather than from the
	 * list size, so the list must hold at least four fragments or getItem fails.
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
			// The modulo keeps any index in range. For example, position 5 gives 5 % 4 = 1, so the
			// title is "TIKET".
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Only the network fetch runs in the background; all parsing, database writes and view changes
	 * happen in onPostExecute on the main thread.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			loadingLyt.setVisibility(View.VISIBLE);
			contentLyt.setVisibility(View.GONE);
		}
		@Override
		protected Boolean doInBackground(String... args) {
			// Always reports true; success is judged later from the JSON's diagnostic status. A
			// null result makes the first getJSONObject call throw, which sends control to the
			// catch block.
			json = UserFunctions.GetDetailEvent(eventUri);
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			loadingLyt.setVisibility(View.GONE);

			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				// The status arrives as a string, e.g. "200". A non-numeric value throws
				// NumberFormatException and goes to the catch path. A numeric status other than
				// 200 hides the loading view but leaves the content hidden and builds no tabs.
				int status = Integer.parseInt(diagnostic.getString("status"));
				if(status == 200){
					// Every write below is grouped into this single transaction, which is
					// committed only at the end of the block.
					db.getWritableDatabase().beginTransaction();

					contentLyt.setVisibility(View.VISIBLE);
					
					// These profile fields are required: getString throws if any is missing, so
					// control reaches the catch block before the event row is updated.
					// primary_photos is read from the top-level object, not from the profile.
					JSONObject event_profile = json.getJSONObject("event_profile");

					String business_id = event_profile.getString("business_id");
					String event_type = event_profile.getString("event_type");
					String tiket_event_start = event_profile.getString("tiket_event_start");
					String tiket_event_end = event_profile.getString("tiket_event_end");
					String map = event_profile.getString("map");
					String event_type_description = event_profile.getString("event_type_description");
					String description = event_profile.getString("description");
					String primary_photos = json.getString("primary_photos");

					ContentValues values = new ContentValues();
					values.put("EVENT_TYPE", event_type);
					values.put("EVENT_TYPE_DESCRIPTION", event_type_description);
					values.put("EVENT_DESCRIPTION", description);
					values.put("EVENT_MAP", map);
					values.put("EVENT_START", tiket_event_start);
					values.put("EVENT_END", tiket_event_end);
					values.put("EVENT_PRIMARY_PHOTO", primary_photos);

					// Updates the existing event row matched by BUSINESS_ID; no row is inserted
					// when none matches.
					db.getWritableDatabase().update("TABLE_EVENT", values, "BUSINESS_ID = ?", new String[] { business_id });

					// The optional sections (policy, photos, nearby hotels) are read with opt*, so
					// an absent key skips that section. When a section is present, the business's
					// old rows are deleted before its list is inserted. Opening the event again
					// therefore replaces rows rather than duplicating them, and an empty array
					// clears them.
					JSONArray policy = event_profile.optJSONArray("policy");
					if(policy != null){
							db.getWritableDatabase().delete("TABLE_EVENT_POLICY", "BUSINESS_ID = ?", new String[] { business_id });
							for (int i = 0; i < policy.length(); i++) {
								String policyData = policy.getString(i);
	
								ContentValues values1 = new ContentValues();
								values1.put("BUSINESS_ID", business_id);
								values1.put("DESCRIPTION", policyData);
								db.getWritableDatabase().insert("TABLE_EVENT_POLICY", null, values1);
							}
					}

					JSONObject all_event_photo = json.optJSONObject("all_event_photo");
					if(all_event_photo != null){
						JSONArray event_photo = all_event_photo.optJSONArray("event_photo");
						if(event_photo != null){
							db.getWritableDatabase().delete("TABLE_EVENT_PHOTOS", "BUSINESS_ID = ?", new String[] { business_id });
							for (int i = 0; i < event_photo.length(); i++) {
								JSONObject event_photoObj = event_photo.getJSONObject(i);

								String file_name = event_photoObj.getString("file_name");
								// Removes every ".s" occurrence from the file name, e.g.
								// "photo.s.jpg" becomes "photo.jpg".
								String file_nameReplace = file_name.replace(".s", "");

								ContentValues values4 = new ContentValues();
								values4.put("BUSINESS_ID", business_id);
								values4.put("file_name", file_nameReplace);
								db.getWritableDatabase().insert("TABLE_EVENT_PHOTOS", null, values4);
							}
						}
					}

					JSONObject nearby_hotels = json.optJSONObject("nearby_hotels");
					if(nearby_hotels != null){
						JSONArray nearby_hotel = nearby_hotels.optJSONArray("nearby_hotel");

						if(nearby_hotel != null){
							db.getWritableDatabase().delete("TABLE_EVENT_NEARBY_HOTEL", "BUSINESS_ID = ?", new String[] { business_id });
							for (int i = 0; i < nearby_hotel.length(); i++) {
								JSONObject nearby_hotelObj = nearby_hotel.getJSONObject(i);

								String distance = nearby_hotelObj.getString("distance");
								String business_primary_photo = nearby_hotelObj.getString("business_primary_photo");
								String business_primary_photoReplace = business_primary_photo.replace(".s", "");
								String business_uri = nearby_hotelObj.getString("business_uri");

								ContentValues values5 = new ContentValues();
								values5.put("BUSINESS_ID", business_id);
								values5.put("business_primary_photo", business_primary_photoReplace);
								values5.put("distance", distance);
								// The hotel_name column receives business_uri rather than a
								// separate name field.
								values5.put("hotel_name", business_uri);
								db.getWritableDatabase().insert("TABLE_EVENT_NEARBY_HOTEL", null, values5);
							}
						}
					}

					// Unlike the optional sections, tickets are read with getJSONObject and
					// getJSONArray, which throw when the key is missing. A response without
					// event_tikets therefore ends in the catch path, and every earlier write in
					// the transaction is discarded.
					JSONObject event_tikets = json.getJSONObject("event_tikets");
					JSONArray event_tiket = event_tikets.getJSONArray("event_tiket");

					if(event_tiket != null){
						db.getWritableDatabase().delete("TABLE_EVENT_TICKET", "BUSINESS_ID = ?", new String[] { business_id });
						for (int i = 0; i < event_tiket.length(); i++) {
							JSONObject event_tiketObj = event_tiket.getJSONObject(i);

							String tiket_id = event_tiketObj.getString("tiket_id");
							String tiket_start_sell = event_tiketObj.getString("tiket_start_sell");
							String tiket_end_sell = event_tiketObj.getString("tiket_end_sell");
							String tiket_sell_price = event_tiketObj.getString("tiket_sell_price");
							String tiket_publish_price = event_tiketObj.getString("tiket_publish_price");
							String tiket_min_purchase = event_tiketObj.getString("tiket_min_purchase");
							String tiket_max_purchase = event_tiketObj.getString("tiket_max_purchase");
							String tiket_available = event_tiketObj.getString("tiket_available");
							String tiket_price = event_tiketObj.getString("tiket_price");
							String tiket_name = event_tiketObj.getString("tiket_name");
							String tiket_description = event_tiketObj.getString("tiket_description");

							ContentValues values3 = new ContentValues();
							values3.put("BUSINESS_ID", business_id);
							values3.put("TIKET_ID", tiket_id);
							values3.put("TIKET_START_SELL", tiket_start_sell);
							values3.put("TIKET_END_SELL", tiket_end_sell);
							values3.put("TIKET_SELL_PRICE", tiket_sell_price);
							values3.put("TIKET_PUBLISH_PRICE", tiket_publish_price);
							values3.put("TIKET_MIN_PURCHASE", tiket_min_purchase);
							values3.put("TIKET_MAX_PURCHASE", tiket_max_purchase);
							values3.put("TIKET_AVAILABLE", tiket_available);
							values3.put("TIKET_PRICE", tiket_price);
							values3.put("TIKET_NAME", tiket_name);
							values3.put("TIKET_DESCRIPTION", tiket_description);
							db.getWritableDatabase().insert("TABLE_EVENT_TICKET", null, values3);
						}
					}

					// setTransactionSuccessful must come before endTransaction for the writes to
					// be committed. The database is then closed before the tabs are built.
					db.getWritableDatabase().setTransactionSuccessful();
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
					intialiseViewPager();
				}
			}catch (Exception ex) {
				// On any failure the tabs are still built. An open transaction is ended without
				// being marked successful, so SQLite rolls back every write since
				// beginTransaction. The content stays hidden if the failure came before the status
				// check passed.
				ex.printStackTrace();
				intialiseViewPager();
				if (db.getWritableDatabase().isOpen() && db.getWritableDatabase().inTransaction()) {
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a Back key press (key down), returns to EventHome with the original extras and
		// finishes this activity. The event is still passed to super afterwards.
		if (event.getAction()==KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, EventHome.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void GotoTiket() {
		// Selects index 1, the TIKET tab, on both the pager and the indicator. pager is null until
		// intialiseViewPager has run, so this callback depends on LoadData having finished.
		pager.setCurrentItem(1);
		indicator.setCurrentItem(1);
	}
}
