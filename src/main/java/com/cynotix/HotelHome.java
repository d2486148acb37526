/*
 * Hotel search form: it takes a destination through an autocomplete field that queries a
 * suggestion service once typing pauses, check-in and check-out dates through a date-picker
 * screen, and guest and room counts within fixed bounds. It also takes a one-shot network location
 * fix. On submit it packs everything into the extras bundle and opens the results screen. The date
 * strings checkinDate and checkoutDate are shared state: ChangeCheckinDate must run before
 * ChangeCheckoutDate, because the latter reads checkinDate to keep check-out at least one day
 * after check-in.
 */
package com.cynotix;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelHome extends AppControllerFragment implements LocationListener {
	Intent ThisIntent;
	/**
	 * Starts as the incoming extras and is reused as the outgoing extras for both picker launches
	 * and the submit, so keys written for the picker (type, dateTitle, selected_date, min_date)
	 * also reach the results screen.
	 */
	Bundle b;	
	String lan;

	/**
	 * Holds the most recently started suggestion task; the field name is the same as the inner
	 * class name.
	 */
	Search Search;

	AutoCompleteHotelAdapter adapter;

	LinearLayout back_lyt, clearLocationLyt;
	CustomAutocompleteView locationEdt;
	LinearLayout checkinLyt, checkoutLyt, guestLyt, roomLyt;
	TextView checkinDateTxt, checkinMonthTxt, checkinDayTxt, checkoutDateTxt,
			checkoutMonthTxt, checkoutDayTxt, minGuestTxt, plusGuestTxt,
			guestTxt, minRoomTxt, plusRoomTxt, roomTxt;

	Button submitBtn;

	LocationManager locationManager;
	private static final long MIN_TIME = 400;
	private static final float MIN_DISTANCE = 500;
	/**
	 * Guest count starts at 2 and the buttons keep it within 1 to 6; the room count starts at 1
	 * and stays within 1 to 8.
	 */
	int guest = 2;
	int room = 1;

	/**
	 * Each date is kept three ways: as a Date, as a yyyy-MM-dd string for the picker and the
	 * submit, and as a display string for the picker title.
	 */
	Date checkinDateFormat, checkoutDateFormat;
	String checkinDate, checkoutDate, checkinDateConvert, checkoutDateConvert;
	/**
	 * These stay 0 until a location fix arrives, so a submit made before any fix sends "0.0" for
	 * both.
	 */
	double my_latitude = 0, my_longitude = 0;

	/**
	 * Query text sent on submit; typing, choosing a suggestion and the clear button all overwrite
	 * it.
	 */
	String q = "";
	private String keywords;

	/**
	 * Parallel arrays of suggestion labels and values, matched by index; they start with a single
	 * placeholder entry until the first search replaces them.
	 */
	String[] listHotelName = { "Please search..." };
	String[] listHotelValue = { "indonesia" };

	/**
	 * Debounce state: time of the last keystroke, and the delay in milliseconds before a pending
	 * check runs.
	 */
	long last_text_edit = 0;
	long idle_min = 1000;

	Handler h = new Handler();

	/**
	 * These two fields stop repeat searches: lastKeywords skips text that was already searched,
	 * and already_queried marks that a check has just started a search.
	 */
	boolean already_queried = false;
	String lastKeywords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotel_home);
		beforeFilter(this);

		// Starts location updates here; onDestroy removes them again.
		SetUpMap();

		// GET DATA FROM PREVIOUS PAGE
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();

		// Falls back to an empty bundle so the later putString calls always have a bundle to write
		// to.
		if (b == null)
			b = new Bundle();

		lan = UserFunctions.GetLanguage();
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);

		locationEdt = (CustomAutocompleteView) activity
				.findViewById(R.id.locationEdt);
		clearLocationLyt = (LinearLayout) activity
				.findViewById(R.id.clearLocationLyt);

		checkinLyt = (LinearLayout) activity.findViewById(R.id.checkinLyt);
		checkinDateTxt = (TextView) activity.findViewById(R.id.checkinDateTxt);
		checkinMonthTxt = (TextView) activity
				.findViewById(R.id.checkinMonthTxt);
		checkinDayTxt = (TextView) activity.findViewById(R.id.checkinDayTxt);

		checkoutLyt = (LinearLayout) activity.findViewById(R.id.checkoutLyt);
		checkoutDateTxt = (TextView) activity
				.findViewById(R.id.checkoutDateTxt);
		checkoutMonthTxt = (TextView) activity
				.findViewById(R.id.checkoutMonthTxt);
		checkoutDayTxt = (TextView) activity.findViewById(R.id.checkoutDayTxt);

		guestLyt = (LinearLayout) activity.findViewById(R.id.guestLyt);
		minGuestTxt = (TextView) activity.findViewById(R.id.minGuestTxt);
		guestTxt = (TextView) activity.findViewById(R.id.guestTxt);
		plusGuestTxt = (TextView) activity.findViewById(R.id.plusGuestTxt);

		roomLyt = (LinearLayout) activity.findViewById(R.id.roomLyt);
		minRoomTxt = (TextView) activity.findViewById(R.id.minRoomTxt);
		roomTxt = (TextView) activity.findViewById(R.id.roomTxt);
		plusRoomTxt = (TextView) activity.findViewById(R.id.plusRoomTxt);

		submitBtn = (Button) activity.findViewById(R.id.submitBtn);

		back_lyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, Home.class));
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});

		adapter = new AutoCompleteHotelAdapter(this,
				android.R.layout.simple_list_item_1, listHotelName,
				listHotelValue);
		locationEdt.setAdapter(adapter);
		locationEdt.setHint("Cari Tujuan/Nama Hotel");

		locationEdt.addTextChangedListener(new TextWatcherAutoComplete());
		locationEdt.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent,
					final View v, final int position, final long id) {

				// Takes the query from the nameTxt view inside the chosen suggestion row, not from
				// the adapter data.
				q = ((TextView) v.findViewById(R.id.nameTxt)).getText()
						.toString();

			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}

		});

		clearLocationLyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				locationEdt.setText("");
				locationEdt.setHint("Cari Tujuan/Nama Hotel");
				q = "";
			}

		});

		// Default stay is one night: check-in is tomorrow and check-out the day after, so if today
		// is the 10th the defaults are the 11th and 12th. Check-in is formatted first because
		// ChangeCheckoutDate compares against checkinDate.
		java.util.Calendar cal = java.util.Calendar.getInstance();

		cal.add(java.util.Calendar.DATE, 1);
		checkinDateFormat = cal.getTime();

		cal.add(java.util.Calendar.DATE, 1);
		checkoutDateFormat = cal.getTime();

		ChangeCheckinDate(checkinDateFormat);
		ChangeCheckoutDate(checkoutDateFormat);

		guestTxt.setText(String.valueOf(guest));

		minGuestTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guestLyt.requestFocus();

				// Decrement stops at 1 and increment stops at 6; taps outside that range leave the
				// count and the text unchanged.
				if (guest > 1) {
					guest--;
					guestTxt.setText(String.valueOf(guest));
				}

			}
		});

		plusGuestTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guestLyt.requestFocus();

				if (guest < 6) {
					guest++;
					guestTxt.setText(String.valueOf(guest));
				}

			}
		});

		roomTxt.setText(String.valueOf(room));

		minRoomTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roomLyt.requestFocus();

				// Room count uses the same clamping as guests, with an upper limit of 8.
				if (room > 1) {
					room--;
					roomTxt.setText(String.valueOf(room));
				}

			}
		});

		plusRoomTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roomLyt.requestFocus();

				if (room < 8) {
					room++;
					roomTxt.setText(String.valueOf(room));
				}

			}
		});

		checkinLyt.setOnClickListener(new CheckinClick());
		checkoutLyt.setOnClickListener(new CheckoutClick());
		submitBtn.setOnClickListener(new SubmitClick());

	}

	/**
	 * Formats the check-in date into the three header views and stores the yyyy-MM-dd and display
	 * strings for the picker and the submit.
	 */
	void ChangeCheckinDate(Date date) {

		DateFormat DF = new DateFormat();

		String dateFrom = String.valueOf(DF.format("dd", date));

		checkinDate = String.valueOf(DF.format("yyyy-MM-dd", date));

		String monthFrom, dayFrom;
		// For language "id" the month name and weekday come from the monthIn and dayIn arrays. The
		// month number minus 1 gives the index, so March ("3") uses index 2. DAY_OF_WEEK runs from
		// 1 (Sunday) to 7, so it maps to indexes 0 through 6. Any other language uses locale
		// formatting.
		if (lan.equals("id")) {
			monthFrom = monthIn[Integer.parseInt(String.valueOf(DF.format("M",
					date))) - 1]
					+ " " + String.valueOf(DF.format("yyyy", date));

			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(java.util.Calendar.DAY_OF_WEEK);
			dayFrom = dayIn[day - 1];
		} else {
			monthFrom = String.valueOf(DF.format("MMM yyyy", date));
			dayFrom = String.valueOf(DF.format("EEEE", date));
		}

		checkinDateTxt.setText(dateFrom);
		checkinMonthTxt.setText(monthFrom);
		checkinDayTxt.setText(dayFrom);

		// Display form is "weekday, dd month yyyy" and is sent to the picker as its title.
		checkinDateConvert = dayFrom + ", " + dateFrom + " " + monthFrom;

	}

	/**
	 * Formats the check-out date like ChangeCheckinDate, but first moves it to check-in plus one
	 * day when it is not after check-in.
	 */
	void ChangeCheckoutDate(Date date) {
		DateFormat DF = new DateFormat();

		String dateFrom = String.valueOf(DF.format("dd", date));
		checkoutDate = String.valueOf(DF.format("yyyy-MM-dd", date));

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			long checkoutDateTime = df.parse(checkoutDate).getTime();
			long checkinDateTime = df.parse(checkinDate).getTime();

			// Both values come from yyyy-MM-dd strings and so compare whole days. Check-out on the
			// 14th against check-in on the 14th becomes the 15th, and Calendar carries month ends,
			// so check-in on the 31st gives a check-out on the 1st. Updating date and dateFrom
			// here makes the views below show the corrected day.
			if (checkoutDateTime <= checkinDateTime) {
				java.util.Calendar maxCal = java.util.Calendar.getInstance();
				maxCal.add(java.util.Calendar.DATE, 360);
				long maxDate = maxCal.getTimeInMillis() / 1000;

				java.util.Calendar checkinCal = java.util.Calendar
						.getInstance();
				checkinCal.setTime(df.parse(checkinDate));
				checkinCal.add(java.util.Calendar.DATE, 1);
				long checkinPlusONe = checkinCal.getTimeInMillis() / 1000;

				checkoutDate = String.valueOf(DF.format("yyyy-MM-dd",
						checkinCal.getTime()));

				date = df.parse(checkoutDate);
				checkoutDateFormat = date;
				dateFrom = String.valueOf(DF.format("dd", date));

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String monthFrom, dayFrom;
		if (lan.equals("id")) {
			monthFrom = monthIn[Integer.parseInt(String.valueOf(DF.format("M",
					date))) - 1]
					+ " " + String.valueOf(DF.format("yyyy", date));

			java.util.Calendar calendar = java.util.Calendar.getInstance();

			calendar.setTime(date);
			int day = calendar.get(java.util.Calendar.DAY_OF_WEEK);
			dayFrom = dayIn[day - 1];

		} else {
			monthFrom = String.valueOf(DF.format("MMM yyyy", date));
			dayFrom = String.valueOf(DF.format("EEEE", date));
		}

		checkoutDateTxt.setText(dateFrom);
		checkoutMonthTxt.setText(monthFrom);
		checkoutDayTxt.setText(dayFrom);

		checkoutDateConvert = dayFrom + ", " + dateFrom + " " + monthFrom;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers use request code 1. Only the dates present in the result are replaced, then
		// both formatters run again in order, so a new check-in date also corrects an earlier
		// check-out.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();

				if (data.hasExtra("checkinDate")) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

					try {
						checkinDateFormat = df.parse(bundle
								.getString("checkinDate"));
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				if (data.hasExtra("checkoutDate")) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

					try {
						checkoutDateFormat = df.parse(bundle
								.getString("checkoutDate"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				ChangeCheckinDate(checkinDateFormat);
				ChangeCheckoutDate(checkoutDateFormat);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops location updates in case no fix arrived to remove them earlier.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Back on key-down always goes to the home screen with the right-push animation instead of the
	 * default back behaviour.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, Home.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Asks the network provider for updates at most every 400 ms and after 500 m of movement.
	 */
	private void SetUpMap() {
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				MIN_TIME, MIN_DISTANCE, this);
	}

	public void onLocationChanged(Location location) {
		my_latitude = location.getLatitude();
		my_longitude = location.getLongitude();
		// Removing the listener after the first fix makes the location a single reading.
		locationManager.removeUpdates(this);
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	class CheckinClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard opened by the autocomplete field before the picker slides
			// in.
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			checkinLyt.requestFocus();

			// Type "0" marks a check-in pick, and the earliest selectable date is today.
			b.putString("type", "0");
			b.putString("dateTitle", checkinDateConvert);
			b.putString("selected_date", checkinDate);

			// minimal date check in
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			java.util.Calendar maxCal = java.util.Calendar.getInstance();
			long currentDate = maxCal.getTime().getTime();

			DateFormat DF = new DateFormat();
			b.putString("min_date", String.valueOf(DF.format("yyyy-MM-dd",
					maxCal)));

			Intent intent = new Intent(activity, PickDateHotel.class)
					.putExtras(b);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_up,
					R.anim.slide_in_up_half);
		}
	}

	class CheckoutClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			checkoutLyt.requestFocus();

			// Type "1" marks a check-out pick; the current check-in date is sent along.
			b.putString("type", "1");
			b.putString("dateTitle", checkoutDateConvert);
			b.putString("selected_date", checkoutDate);
			b.putString("checkinDate", checkinDate);

			// minimal date check out: the day after check in
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			try {
				DateFormat DF = new DateFormat();
				java.util.Calendar maxCal = java.util.Calendar.getInstance();
				maxCal.setTime(df.parse(checkinDate));
				// Earliest check-out is the day after check-in; if check-in cannot be parsed,
				// min_date keeps whatever the bundle held before.
				maxCal.add(java.util.Calendar.DATE, 1);

				b.putString("min_date", String.valueOf(DF.format("yyyy-MM-dd",
						maxCal)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(activity, PickDateHotel.class)
					.putExtras(b);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_up,
					R.anim.slide_in_up_half);
		}
	}

	/**
	 * Fetches hotel and destination suggestions for the current keywords in the background and
	 * replaces the autocomplete list on the UI thread.
	 */
	private class Search extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			Log.e("SEARCH", "KEYWORDS:" + keywords);
			// The network call runs off the UI thread; the response is kept in json for
			// onPostExecute.
			json = UserFunctions.AutoCompleteHotel(keywords);

			return true;

		}

		protected void onPostExecute(final Boolean success) {
			adapter.notifyDataSetChanged();
			try {
				int status;
				// If the call returned no object or the JSON is malformed, the catch below leaves
				// the current suggestions in place.
				status = Integer.parseInt(json.getJSONObject("diagnostic")
						.getString("status"));

				if (status == 200) {
					JSONArray result = json.getJSONObject("results")
							.getJSONArray("result");
					Log.e("SEARCH", "HASIL PENCARIAN = " + result.length());

					// loop through all hotel suggestions
					listHotelName = new String[result.length()];
					listHotelValue = new String[result.length()];
					for (int i = 0; i < result.length(); i++) {
						JSONObject c = result.getJSONObject(i);

						// Storing each json item in variable
						String label = c.getString("label");
						String value = c.getString("value");
						// Html.fromHtml removes markup from the label so plain text is shown.
						listHotelName[i] = Html.fromHtml(label).toString();
						listHotelValue[i] = value;

					}
					Log.e(null, "MASUK SINI:" + listHotelName.length);
					// A new adapter built from the new arrays is set on the field.
					adapter = new AutoCompleteHotelAdapter(activity,
							android.R.layout.simple_list_item_1,
							listHotelName, listHotelValue);
					locationEdt.setAdapter(adapter);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class TextWatcherAutoComplete implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Debounce: each edit records its time and posts a check to run 1000 ms later. The check
		 * searches only if no edit came in the last 500 ms. Edits at 0 and 800 ms give checks at
		 * 1000 ms (skipped, last edit 200 ms ago) and 1800 ms (search). Edits at 0 and 300 ms give
		 * a search at 1000 ms; the check at 1300 ms finds the same keywords and does nothing.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Tracks the raw text on every change, so a typed query is submitted even when no
			// suggestion is chosen.
			q = s.toString();
			if (s.toString().length() > 0) {
				last_text_edit = System.currentTimeMillis();
				already_queried = false;

				// search only once typing has paused
				Runnable input_finish_checker = new Runnable() {
					public void run() {
						if (System.currentTimeMillis() > (last_text_edit
								+ idle_min - 500)) {

							keywords = locationEdt.getText().toString().trim();

							// Trimmed text that is empty or equal to the last searched keywords
							// never starts a search, which prevents duplicate requests when checks
							// overlap.
							if (!keywords.equals(lastKeywords)
									&& keywords.length() > 0) {
								if (!already_queried) {
									already_queried = true;
									lastKeywords = keywords;
									Search = new Search();
									Search.execute();
								} else {
									already_queried = false;
								}
							} else {
								already_queried = false;
							}

						}
					}
				};
				h.postDelayed(input_finish_checker, idle_min);
			} else {
				// Empty text posts no check and clears already_queried, so the next typed text can
				// search again.
				locationEdt.setHint("Cari Tujuan/Nama Hotel");
				already_queried = false;
			}

		}
	}

	class SubmitClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Nights default to 1 if either date string cannot be parsed; otherwise
			// getSignedDiffInDays gives the count from check-in to check-out.
			int night = 1;
			try {
				night = getSignedDiffInDays(df.parse(checkinDate),
						df.parse(checkoutDate));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Trimming here means the results screen never gets leading or trailing spaces from
			// typing.
			q = q.trim();

			b.putString("q", q);
			b.putString("checkinDate", checkinDate);
			b.putString("checkoutDate", checkoutDate);
			b.putString("room", String.valueOf(room));
			b.putString("guest", String.valueOf(guest));
			b.putString("my_latitude", String.valueOf(my_latitude));
			b.putString("my_longitude", String.valueOf(my_longitude));
			b.putString("night", String.valueOf(night));
			// All values go as strings except newSearch, and the whole shared bundle is forwarded,
			// including any picker keys set earlier.
			b.putBoolean("newSearch", true);

			startActivity(new Intent(activity, SearchHotelResult.class)
					.putExtras(b));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

}
