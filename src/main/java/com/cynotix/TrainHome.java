/*
 * Runs a train search form: origin and destination stations picked from a keyword autocomplete fed
 * by a station query, a one-way or round-trip toggle, departure and return dates chosen on a
 * separate picker screen, passenger counters and a class spinner. onCreate first restores an
 * earlier search from the launching intent's extras. It then wires every listener and renders both
 * dates through ChangeDepartureDate and ChangeReturnDate, which keep departureDate and returnDate
 * as yyyy-MM-dd strings. State lives in fields shared by all the listeners, and one extras bundle
 * is reused for the date picker requests and for the final search. Submit validates stations and
 * passenger counts, then hands everything to TrainResult under the same keys and value types
 * onCreate reads back.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners below read and write these fields directly, so a value changed in one handler is
 * what later handlers and the submit step see.
 */
public class TrainHome extends AppControllerFragment {
	
		OneWayAdapter adapterFrom;
		OneWayAdapter adapterTo;
		/**
		 * Four parallel arrays for the origin dropdown, kept index-aligned: entry i of each
		 * describes the same station. They start with one placeholder row and are rebuilt on every
		 * keystroke in fromEdt.
		 */
		String listFrom[]={"Please search..."};
		String listFromCode[]={"CGK"};
		String listFromName[]={"JAKARTA"};
		String listFromStationName[]={"Gambir"};
		
		/**
		 * Destination counterparts of the origin arrays, with the same index alignment, rebuilt by
		 * toEdt's text watcher.
		 */
		String listTo[]={"Please search..."};
		String listToCode[]={"DPS"};
		String listToName[]={"Bali"};
		String listToStationName[]={"Gambir"};
		
		
		/**
		 * Parsed Date values that feed ChangeDepartureDate and ChangeReturnDate. The *Convert
		 * strings hold the rendered "day, dd month year" titles sent to the picker as dateTitle.
		 */
		Date departureDateFormat , returnDateFormat;
		String departureDateConvert , returnDateConvert;
		Intent ThisIntent;
		/**
		 * Starts as the launching intent's extras, or an empty bundle. It is then mutated and
		 * passed on to both PickDateTrain and TrainResult, so every key written earlier travels
		 * along.
		 */
		Bundle extras;
		/**
		 * Trip type: 0 shows one way and 1 shows round trip. On entry, any other value is drawn as
		 * one way.
		 */
		int current_tab_id=0;
		/**
		 * Set only by an autocomplete selection or a clear button, or restored from extras. Submit
		 * treats an empty code as "no station chosen".
		 */
		String departureCode="";
		String departureName="";
		String departureCityName="";
		/**
		 * Always written by ChangeDepartureDate/ChangeReturnDate in yyyy-MM-dd form, which the
		 * date comparisons and picker requests rely on.
		 */
		String departureDate="";
		
		String arrivalCode="";
		String arrivalName="";
		String arrivalCityName="";
		
		String returnDate="";
		String classId="all";
		int classPositionId=0;
		/**
		 * Counter bounds enforced by the +/- handlers: adults 1 to 4, children 0 to 3, infants 0
		 * to 3. Submit further caps the total at 4.
		 */
		int adult=1 , child=0 , infant=0;
		String lan;
		
		/**
		 * Display labels and ids are index-aligned, so the spinner position selects the id at the
		 * same index.
		 */
		String listClass[]={"Semua Kelas" , "Bisnis" , "Eksekutif" , "Ekonomi"};
		String listClassId[]={"all" , "bis" , "eks" , "eco"};
		
		LinearLayout back_lyt , oneWayLyt,roundTripLyt , departureDateLyt , returnDateLyt , returnEmptyLyt ,
		adultLyt , childLyt , infantLyt , clearFromLyt , clearToLyt , listClassLyt;
		
		View oneWayView,roundTripView;
		Button submitBtn;
		ImageView clearFromImg , clearToImg;
		TextView oneWayTxt,roundTripTxt,adultTxt , childTxt , infantTxt , fromdDateTxt , fromMonthTxt , fromDayTxt , returnDateTxt 
				,returnDayTxt , returnMonthTxt , minAdultTxt , plusAdultTxt , minChildTxt , plusChildTxt , minInfantTxt , plusInfantTxt,
				errorDepartureCode , errorArrivalCode , errorInfantNotGreaterThanAdult;
		
		CustomAutocompleteView fromEdt , toEdt;
		
		/**
		 * Screen density scale factor, used to turn 10 dp of padding into pixels in
		 * SetDefaultPadding.
		 */
		float density;
		
		CustomSpinnerAdapter adapterClass;
		Spinner listClassSpinner;
	
		/**
		 * Order matters here: extras and lan must be read before the date methods run, and each
		 * autocomplete's initial setText happens before its text watcher is attached.
		 */
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_home);
		
		beforeFilter(this);
		
			// A null bundle is replaced so later putString calls on extras cannot fail.
			ThisIntent=activity.getIntent();
			extras=ThisIntent.getExtras();
			if(extras==null){
			    extras= new Bundle();
			}
		
		density = activity.getResources().getDisplayMetrics().density;
		
		// Read before ChangeDepartureDate/ChangeReturnDate, which both call lan.equals and choose
		// their localized labels from it.
		lan = UserFunctions.GetLanguage();

		//Get Intent Value 
		if (ThisIntent.hasExtra("departureCode")) 
			departureCode = extras.getString("departureCode");

		if (ThisIntent.hasExtra("departureName")) 
			departureName = extras.getString("departureName");
		
		if (ThisIntent.hasExtra("departureCityName")) 
			departureCityName = extras.getString("departureCityName");

		if (ThisIntent.hasExtra("departureDate")) 
			departureDate = extras.getString("departureDate");
		
		if (ThisIntent.hasExtra("arrivalCode")) 
			arrivalCode = extras.getString("arrivalCode");

		if (ThisIntent.hasExtra("arrivalName")) 
			arrivalName = extras.getString("arrivalName");
		
		if (ThisIntent.hasExtra("arrivalCityName")) 
			arrivalCityName = extras.getString("arrivalCityName");
		
		if (ThisIntent.hasExtra("returnDate")) 
			returnDate = extras.getString("returnDate");
		
		// Passenger counts and type must arrive as numeric strings. getString on a missing or
		// int-typed value gives null, and parseInt then throws NumberFormatException.
		if (ThisIntent.hasExtra("adult")) 
			adult = Integer.parseInt(extras.getString("adult"));
		
		if (ThisIntent.hasExtra("child")) 
			child = Integer.parseInt(extras.getString("child"));
		
		if (ThisIntent.hasExtra("infant")) 
			infant = Integer.parseInt(extras.getString("infant"));
		
		if (ThisIntent.hasExtra("type")) 
			current_tab_id = Integer.parseInt(extras.getString("type"));
		
		// Unlike the counts, classPositionId travels as an int. This matches the putInt on submit.
		if (ThisIntent.hasExtra("classPositionId")) 
			classPositionId = extras.getInt("classPositionId");
		
		//Initialize form
		clearFromImg = (ImageView) activity.findViewById(R.id.clearFromImg);
		clearToImg = (ImageView) activity.findViewById(R.id.clearToImg);
		fromEdt = (CustomAutocompleteView) activity.findViewById(R.id.fromEdt);
		toEdt = (CustomAutocompleteView) activity.findViewById(R.id.toEdt);
		clearFromLyt = (LinearLayout) activity.findViewById(R.id.clearFromLyt);
		clearToLyt = (LinearLayout) activity.findViewById(R.id.clearToLyt);
		departureDateLyt = (LinearLayout) activity.findViewById(R.id.departureDateLyt);
		returnDateLyt = (LinearLayout) activity.findViewById(R.id.returnDateLyt);
		returnEmptyLyt = (LinearLayout) activity.findViewById(R.id.returnEmptyLyt);
		oneWayLyt = (LinearLayout) activity.findViewById(R.id.oneWayLyt);
		roundTripLyt = (LinearLayout) activity.findViewById(R.id.roundTripLyt);
		adultLyt = (LinearLayout) activity.findViewById(R.id.adultLyt);
		childLyt = (LinearLayout) activity.findViewById(R.id.childLyt);
		infantLyt = (LinearLayout) activity.findViewById(R.id.infantLyt);
		fromdDateTxt = (TextView) activity.findViewById(R.id.fromdDateTxt);
		fromMonthTxt = (TextView) activity.findViewById(R.id.fromMonthTxt);
		fromDayTxt = (TextView) activity.findViewById(R.id.fromDayTxt);
		returnDateTxt = (TextView) activity.findViewById(R.id.returnDateTxt);
		returnMonthTxt = (TextView) activity.findViewById(R.id.returnMonthTxt);
		returnDayTxt = (TextView) activity.findViewById(R.id.returnDayTxt);
		oneWayTxt = (TextView) activity.findViewById(R.id.oneWayTxt);
		roundTripTxt = (TextView) activity.findViewById(R.id.roundTripTxt);
		minAdultTxt = (TextView) activity.findViewById(R.id.minAdultTxt);
		adultTxt = (TextView) activity.findViewById(R.id.adultTxt);
		plusAdultTxt = (TextView) activity.findViewById(R.id.plusAdultTxt);
		minChildTxt = (TextView) activity.findViewById(R.id.minChildTxt);
		childTxt = (TextView) activity.findViewById(R.id.childTxt);
		plusChildTxt = (TextView) activity.findViewById(R.id.plusChildTxt);
		minInfantTxt = (TextView) activity.findViewById(R.id.minInfantTxt);
		infantTxt = (TextView) activity.findViewById(R.id.infantTxt);
		plusInfantTxt = (TextView) activity.findViewById(R.id.plusInfantTxt);
		listClassSpinner = (Spinner) activity.findViewById(R.id.listClassSpinner);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		
		oneWayView = (View) activity.findViewById(R.id.oneWayView);
		roundTripView = (View) activity.findViewById(R.id.roundTripView);
		
		listClassLyt = (LinearLayout) activity.findViewById(R.id.listClassLyt);
		
		errorDepartureCode = (TextView) activity.findViewById(R.id.errorDepartureCode);
		errorArrivalCode = (TextView) activity.findViewById(R.id.errorArrivalCode);
		errorInfantNotGreaterThanAdult = (TextView) activity.findViewById(R.id.errorInfantNotGreaterThanAdult);
		
		// Leaves for Home and closes this screen. The transition override is applied right after
		// finish so the slide-right animation is used.
		back_lyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity , Home.class));
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		/******************************************** One Way || Round Trip ****************************************************/
		returnEmptyLyt.setOnClickListener(new OnClickListener() {
			// Tapping the empty return slot has the same effect as choosing the round-trip tab.
			public void onClick(View v) {
				current_tab_id = 1;
				//For showing bolder
				oneWayView.setVisibility(View.INVISIBLE);
				roundTripView.setVisibility(View.VISIBLE);
				
				//For changing text color
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
				
				//For hiding & showing return date
				returnDateLyt.setVisibility(View.VISIBLE);
				returnEmptyLyt.setVisibility(View.GONE);
			}
		});
		
		//Click Event Lyt one way
		oneWayLyt.setOnClickListener(new OnClickListener() {
			// Switching to one way only hides the return date. returnDate keeps its value and is
			// still written to extras on submit.
			public void onClick(View v) {
				current_tab_id = 0;
				//For showing bolder
				oneWayView.setVisibility(View.VISIBLE);
				roundTripView.setVisibility(View.INVISIBLE);
				
				//For changing text color
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				
				//For hiding & showing return date
				returnDateLyt.setVisibility(View.GONE);
				returnEmptyLyt.setVisibility(View.VISIBLE);
			}
		});
		//Click Event Lyt round trip
		roundTripLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				current_tab_id = 1;
				//For showing bolder
				oneWayView.setVisibility(View.INVISIBLE);
				roundTripView.setVisibility(View.VISIBLE);
				
				//For changing text color
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
				
				//For hiding & showing return date
				returnDateLyt.setVisibility(View.VISIBLE);
				returnEmptyLyt.setVisibility(View.GONE);
			}
		});
		
		// Draws the tab restored from extras. It uses the same visibility and colour changes as
		// the tab click handlers.
		switch (current_tab_id) {
		case 0:
			//For showing bolder
			oneWayView.setVisibility(View.VISIBLE);
			roundTripView.setVisibility(View.INVISIBLE);
			
			//For changing text color
			oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
			roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
			
			//For hiding & showing return date
			returnDateLyt.setVisibility(View.GONE);
			returnEmptyLyt.setVisibility(View.VISIBLE);
			break;

		case 1:
			//For showing bolder
			oneWayView.setVisibility(View.INVISIBLE);
			roundTripView.setVisibility(View.VISIBLE);
			
			//For changing text color
			oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
			roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
			
			//For hiding & showing return date
			returnDateLyt.setVisibility(View.VISIBLE);
			returnEmptyLyt.setVisibility(View.GONE);
			break;
			
		// Unknown type values fall back to the one-way look, but current_tab_id itself keeps the
		// unknown value.
		default:
			//For showing bolder
			oneWayView.setVisibility(View.VISIBLE);
			roundTripView.setVisibility(View.INVISIBLE);
			
			//For changing text color
			oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
			roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
			
			//For hiding & showing return date
			returnDateLyt.setVisibility(View.GONE);
			returnEmptyLyt.setVisibility(View.VISIBLE);
			break;
		}
		
		/**************************************** Date Picker ******************************************************************/
		
		Calendar cal = Calendar.getInstance();
		// Defaults are relative to today: departure is tomorrow and return the day after. For
		// example, opened on day 10 they become day 11 and day 12.
		cal.add(Calendar.DATE, 1);
		departureDateFormat = cal.getTime();
		cal.add(Calendar.DATE, 1);
		returnDateFormat = cal.getTime();
		
		// Dates from extras replace the defaults. If parsing fails the exception is only printed
		// and the default from above stays.
		if (ThisIntent.hasExtra("departureDate")) {            
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				departureDateFormat = formatter.parse(extras.getString("departureDate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (ThisIntent.hasExtra("returnDate")) { 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				returnDateFormat = formatter.parse(extras.getString("returnDate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Departure must be rendered first, because ChangeReturnDate compares against the
		// departureDate string that ChangeDepartureDate writes.
		ChangeDepartureDate(departureDateFormat);
		ChangeReturnDate(returnDateFormat);
		
		// Clearing empties the text and the chosen code and name, so submit reports a missing
		// origin again.
		clearFromLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fromEdt.setText("");
				departureCode = "";
				departureName = "";
			}
		});
		
		// The starting adapter shows the placeholder row. The text watcher swaps it for a new
		// adapter on every change.
		adapterFrom =  new OneWayAdapter(activity, android.R.layout.simple_list_item_1, listFrom, listFromCode, listFromName, listFromStationName);
		fromEdt.setAdapter(adapterFrom);
		// Restores the label in the same "code - city - station" shape the dropdown rows use. The
		// text watcher is not attached yet, so this does not trigger a station query.
		if (ThisIntent.hasExtra("departureCode")) {
			fromEdt.setText(departureCode+" - "+departureCityName+" - "+departureName);
		}
			
		fromEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Text made only of spaces is reset to empty on focus. Focus on either station
				// field also resets the spinner's background.
				if(hasFocus == true){
					//set the auto complete to empty
					if(fromEdt.getText().toString().trim().length() == 0) {
						fromEdt.setText("");
					}	
				}	
				
				if(hasFocus){
					listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				}
			}
		});
		
		// The chosen station is read from the clicked row's TextViews, not from the adapter
		// arrays. Typing after a selection leaves departureCode as it was until another selection
		// or a clear.
		fromEdt.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				try{
					TextView code = (TextView)view.findViewById(R.id.airportCodeTxt);
					TextView locationName = (TextView)view.findViewById(R.id.locationNameTxt);
					TextView stationName = (TextView)view.findViewById(R.id.stationNameTxt);
					
					departureCode = code.getText().toString();
					departureName = stationName.getText().toString();
					departureCityName = locationName.getText().toString();
					
					imm.hideSoftInputFromWindow(fromEdt.getWindowToken(), 0);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		// Only onTextChanged does work: each text change queries stations and rebuilds the
		// dropdown.
		fromEdt.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }
		
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	try{
					// The trimmed text is the search keyword. Each result map is expected to carry
					// station_name, station_code and city_name.
					String keywords = fromEdt.getText().toString().trim(); 
					List<Map<String, String>> Station = new ArrayList<Map<String, String>>();
					Station = db.GetAllStationByKeywords(keywords);
					
					// This notifies the old adapter, which is about to be replaced a few lines
					// below.
					adapterFrom.notifyDataSetChanged();
					
		            listFrom = new String[Station.size()];
					listFromCode = new String[Station.size()];
					listFromName = new String[Station.size()];
					listFromStationName = new String[Station.size()];
					Map<String, String> group = new HashMap<String, String>();
					// Each result becomes one row label. For example, code "abc", city "X" and
					// station "Y" give "abc - X - Y", with the code column stored as "ABC".
					for(int i = 0; i < Station.size(); i++) {
						group = Station.get(i);
						String station_name = group.get("station_name");
						String station_code = group.get("station_code");
						String city_name = group.get("city_name");
		    			listFrom[i] = station_code + " - " + city_name + " - " + station_name;				
						// A result with no station_code throws here. The catch below prints it,
						// leaving the arrays partly filled and the adapter unchanged.
						listFromCode[i] = station_code.toUpperCase();
						listFromName[i] = city_name;
						listFromStationName[i] = station_name;
					}
					
					// A fresh adapter is built over the new arrays and set on the field, so the
					// dropdown shows the latest query.
					adapterFrom = new OneWayAdapter(activity, android.R.layout.simple_list_item_1, listFrom, listFromCode, listFromName, listFromStationName);
					fromEdt.setAdapter(adapterFrom);
					
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}catch(Exception ex){
					ex.printStackTrace();
				}
		    }
		});
		
		// Mirrors the origin clear button for the destination field and its code and name.
		clearToLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toEdt.setText("");
				arrivalCode = "";
				arrivalName = "";
			}
		});
		
		adapterTo =  new OneWayAdapter(activity, android.R.layout.simple_list_item_1, listTo, listToCode, listToName, listToStationName);
		toEdt.setAdapter(adapterTo);
		
		// Same label restore as the origin field, also done before toEdt's watcher is added so no
		// query runs.
		if (ThisIntent.hasExtra("arrivalCode")) {
			toEdt.setText(arrivalCode+" - "+arrivalCityName+" - "+arrivalName);
		}
			
		toEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {				
				if(hasFocus == true){
					if(toEdt.getText().toString().trim().length() == 0) {
						toEdt.setText("");
					}	
				}
				
				if(hasFocus){
					listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				}
			}
		});
		
		// Same row-based selection as the origin list, filling the arrival fields instead.
		toEdt.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				try{
					
					TextView code = (TextView)view.findViewById(R.id.airportCodeTxt);
					TextView locationName = (TextView)view.findViewById(R.id.locationNameTxt);
					TextView stationName = (TextView)view.findViewById(R.id.stationNameTxt);
					
					arrivalCode = code.getText().toString();
					arrivalName = stationName.getText().toString();
					arrivalCityName = locationName.getText().toString();
					
					imm.hideSoftInputFromWindow(toEdt.getWindowToken(), 0);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		// Same query-and-rebuild flow as the origin watcher, over the listTo arrays.
		toEdt.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }
		
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	try{
					String keywords = toEdt.getText().toString().trim(); 
					List<Map<String, String>> Station = new ArrayList<Map<String, String>>();
					Station = db.GetAllStationByKeywords(keywords);
					adapterTo.notifyDataSetChanged();
					
		            listTo = new String[Station.size()];
					listToCode = new String[Station.size()];
					listToName = new String[Station.size()];
					listToStationName = new String[Station.size()];
					
					//Fill the dropdown list with the search results
					Map<String, String> group = new HashMap<String, String>();
					// Logs how many stations matched the current keyword.
					Log.e(null, "Station size:"+Station.size());
					for(int i = 0; i < Station.size(); i++) {
						group = Station.get(i);
						String station_name = group.get("station_name");
						String station_code = group.get("station_code");
						String city_name = group.get("city_name");
		    			listTo[i] = station_code + " - " + city_name + " - " + station_name;
						listToCode[i] = station_code.toUpperCase();
						listToName[i] = city_name;
						listToStationName[i] = station_name;
					}
					
					adapterTo = new OneWayAdapter(activity, android.R.layout.simple_list_item_1, listTo, listToCode, listToName, listToStationName);
					toEdt.setAdapter(adapterTo);
					
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}catch(Exception ex){
					ex.printStackTrace();
				}
		    }
		});
		
		// Opens PickDateTrain for the departure date with request code 1. The result comes back
		// through onActivityResult.
		departureDateLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				departureDateLyt.requestFocus();
				// Type "0" marks a departure request. The picker also gets the current title, the
				// selected yyyy-MM-dd date and, below, a minimum date.
				extras.putString("type", "0");
				extras.putString("dateTitle", departureDateConvert);
				extras.putString("selected_date", departureDate);
				
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar currentCal = Calendar.getInstance();
				Date nowDate = currentCal.getTime();
				// The departure minimum is today, formatted as yyyy-MM-dd from the current
				// calendar.
				String time = String.valueOf(DateFormat.format("yyyy-MM-dd", currentCal));		
				
				extras.putString("min_date", String.valueOf(time));
				Intent ThisOverviewIntent = new Intent(activity , PickDateTrain.class).putExtras(extras);
				startActivityForResult(ThisOverviewIntent, 1);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
			}
		});
		
		// Opens the same picker for the return date, with type "1" and the same request code 1.
		returnDateLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				returnDateLyt.requestFocus();
				extras.putString("type", "1");
				extras.putString("dateTitle", returnDateConvert);
				extras.putString("selected_date", returnDate);
			
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					
					// The return minimum is the departure date. If departureDate cannot be parsed,
					// min_date keeps whatever the shared bundle already held.
					String time = String.valueOf(DateFormat.format("yyyy-MM-dd", formatter.parse(departureDate)));
					extras.putString("min_date", String.valueOf(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				Intent ThisOverviewIntent = new Intent(activity , PickDateTrain.class).putExtras(extras);
				startActivityForResult(ThisOverviewIntent, 1);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
			}
		});
		
		// Shows the restored or default adult count before any +/- tap.
		adultTxt.setText(String.valueOf(adult));		
		// Returning false lets the touch carry on to the views inside the row after the spinner
		// background is reset.
		adultLyt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				return false;
			}
		});
		
		minAdultTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				adultLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Adults never go below 1.
				if(adult > 1){
					adult -= 1;
					adultTxt.setText(String.valueOf(adult));
				}
			}
		});
		
		plusAdultTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				adultLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Adults stop at 4, which is also the total passenger cap checked on submit.
				if(adult < 4){
					adult += 1;
					adultTxt.setText(String.valueOf(adult));
				}
			}
		});

		childTxt.setText(String.valueOf(child));		
		childLyt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				return false;
			}
		});
		
		minChildTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				childLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Children never go below 0.
				if(child > 0){
					child -= 1;
					childTxt.setText(String.valueOf(child));
				}
			}
		});
		plusChildTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				childLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Children stop at 3 here, and the total of 4 is checked on submit.
				if(child < 3){
					child += 1;
					childTxt.setText(String.valueOf(child));
				}
			}
		});	
		
		infantTxt.setText(String.valueOf(infant));		
		infantLyt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				return false;
			}
		});
		
		minInfantTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				infantLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Infants never go below 0.
				if(infant > 0){
					infant -= 1;
					infantTxt.setText(String.valueOf(infant));
				}
			}
		});
		
		plusInfantTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				infantLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_with_shadow);
				// Infants stop at 3. Submit also rejects more infants than adults.
				if(infant < 3){
					infant += 1;
					infantTxt.setText(String.valueOf(infant));
				}
			}
		});
		
		
		// The spinner shows the display labels. The ids come from listClassId by position in the
		// selection listener.
		adapterClass =  new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, listClass);
		listClassSpinner.setAdapter(adapterClass);
		// Restores the class position passed in extras. It must be a valid index into listClass.
		listClassSpinner.setSelection(classPositionId);
		// Touching the spinner highlights it and resets the passenger rows. It returns false so
		// the spinner still opens.
		listClassSpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listClassLyt.requestFocus();
				listClassSpinner.setBackgroundResource(R.drawable.rounded_white_border);
				adultLyt.setBackgroundResource(R.color.selector_edit_text);
				childLyt.setBackgroundResource(R.color.selector_edit_text);
				infantLyt.setBackgroundResource(R.color.selector_edit_text);
				return false;
			}
		});
		listClassSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// For example, position 2 gives classId listClassId[2], and the position is kept
				// so it can be restored next time.
				classId = String.valueOf(listClassId[pos]);
				classPositionId = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Submit runs every check without stopping at the first failure, so all the matching error
		// markers show together. Only a clean pass starts TrainResult.
		submitBtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Clears the highlights and messages left by an earlier submit before checking
				// again.
				boolean error = false;
				fromEdt.setBackgroundResource(R.color.selector_edit_text);
				toEdt.setBackgroundResource(R.color.selector_edit_text);
				adultLyt.setBackgroundResource(R.color.selector_edit_text);
				childLyt.setBackgroundResource(R.color.selector_edit_text);
				infantLyt.setBackgroundResource(R.color.selector_edit_text);
				SetDefaultPadding();
				errorDepartureCode.setVisibility(View.GONE);
				errorArrivalCode.setVisibility(View.GONE);
				errorInfantNotGreaterThanAdult.setVisibility(View.GONE);
				
				//Check if from code has the right value
				if(departureCode.isEmpty()){
					errorDepartureCode.setVisibility(View.VISIBLE);
					fromEdt.setBackgroundResource(R.color.selector_edit_text_error);
					SetDefaultPadding();
					error = true;
				}
				//Check if to code has the right value
				if(arrivalCode.isEmpty()){
					// The arrival error text is set on each failure because the same view also
					// carries the same-station message.
					errorArrivalCode.setVisibility(View.VISIBLE);
					toEdt.setBackgroundResource(R.color.selector_edit_text_error);
					errorArrivalCode.setText(activity.getResources().getString(R.string.error_arrival_station));
					SetDefaultPadding();
					error = true;
				}	
				
				// The comparison ignores case. Two empty codes also match, so with no stations
				// chosen the arrival message is replaced by the same-station text.
				if(departureCode.toLowerCase().equals(arrivalCode.toLowerCase())){
					errorArrivalCode.setVisibility(View.VISIBLE);
					toEdt.setBackgroundResource(R.color.selector_edit_text_error);
					errorArrivalCode.setText(activity.getResources().getString(R.string.error_not_same_station));
					SetDefaultPadding();
					error = true;
				}
				
				// For example, 1 adult with 2 infants fails here.
				if(infant > adult){
					errorInfantNotGreaterThanAdult.setVisibility(View.VISIBLE);
					infantLyt.setBackgroundResource(R.color.selector_edit_text_error);
					errorInfantNotGreaterThanAdult.setText(R.string.errorJumlahBayi);
					SetDefaultPadding();
					error = true;
				}
				
				// This shares its message view with the infant check, so when both fail this text
				// wins. For example, 1 adult, 2 children and 2 infants total 5, which is over 4.
				if((infant + adult + child) > 4){
					errorInfantNotGreaterThanAdult.setVisibility(View.VISIBLE);
					adultLyt.setBackgroundResource(R.color.selector_edit_text_error);
					childLyt.setBackgroundResource(R.color.selector_edit_text_error);
					infantLyt.setBackgroundResource(R.color.selector_edit_text_error);
					errorInfantNotGreaterThanAdult.setText(R.string.error_maximal_pessenger);
					SetDefaultPadding();
					error = true;
				}
				
				//If every validation success , the process submit data
				if(!error){
					UserFunctions.GetLastToken();
					
					// Writes the search into the shared bundle under the keys onCreate reads, so
					// returning here with these extras restores the form.
					extras.putString("departureCode", departureCode);
					extras.putString("departureDate", departureDate);
					extras.putString("departureName", departureName);
					extras.putString("departureCityName", departureCityName);
					
					extras.putString("arrivalCode", arrivalCode);
					extras.putString("arrivalName", arrivalName);
					extras.putString("arrivalCityName", arrivalCityName);
					
					extras.putString("returnDate", returnDate);
					// Counts go out as strings because onCreate reads them back with getString and
					// parseInt.
					extras.putString("adult", String.valueOf(adult));
					extras.putString("child", String.valueOf(child));
					extras.putString("infant", String.valueOf(infant));
					
					extras.putString("classId", classId);
					// Written with putInt to match onCreate's getInt. Type goes out as a string
					// for its parseInt.
					extras.putInt("classPositionId", classPositionId);
					extras.putString("type", String.valueOf(current_tab_id));
					// Flags the result screen's launch as a fresh search.
					extras.putBoolean("newSearch", true);	
					
					Intent ThisHomeIntent = new Intent(activity , TrainResult.class).putExtras(extras);
					
					startActivity(ThisHomeIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Finishes after starting TrainResult, so this form does not stay on the back
					// stack.
					finish();
				}
			}
		});
		
	}
		
	/**
	 * Re-applies 10 dp of horizontal padding to both station fields after their background is
	 * swapped. For example, density 2.0 gives 20 px and 1.5 gives 15 px.
	 */
	void SetDefaultPadding(){
		fromEdt.setPadding(Math.round((float)(10.0f * density)), 0, Math.round((float)(10.0f * density)), 0);
		toEdt.setPadding(Math.round((float)(10.0f * density)), 0, Math.round((float)(10.0f * density)), 0);
	}
	
	/**
	 * Renders a departure date into its three labels and stores it in departureDate as yyyy-MM-dd.
	 * That string is what the return date checks and submit use.
	 */
	void ChangeDepartureDate(Date d){
		String fromdDateTxtStr , fromMonthTxtStr , fromDayTxtStr;
		DateFormat date = new DateFormat();
		
		fromdDateTxtStr = String.valueOf(date.format("dd", d));
		// This string is the single source for the departure date elsewhere, so the return date
		// logic depends on it being set here first.
		departureDate = String.valueOf(date.format("yyyy-MM-dd", d));
		
		if(lan.equals("id")){
			// Format "M" gives the month as 1 to 12, so subtracting 1 indexes monthIn from 0. The
			// year is then appended.
			fromMonthTxtStr = String.valueOf(monthIn[Integer.parseInt(String.valueOf(date.format("M", d))) - 1]);
			fromMonthTxtStr += " " + String.valueOf(date.format("yyyy", d));
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// Calendar numbers days from SUNDAY = 1, so index 0 of dayIn is used for Sunday.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			
			fromDayTxtStr = dayIn[dayOfWeek - 1];
		}else{
			// For any other language the system formatter gives the short month with year, and the
			// full weekday name.
			fromMonthTxtStr = String.valueOf(date.format("MMM yyyy", d));
			fromDayTxtStr = String.valueOf(date.format("EEEE", d));
		}
		
		fromdDateTxt.setText(fromdDateTxtStr);
		fromMonthTxt.setText(fromMonthTxtStr);
		fromDayTxt.setText(fromDayTxtStr);
		
		// The title has the form "weekday, dd month-year". It is sent to the picker as dateTitle.
		departureDateConvert = fromDayTxtStr+", " + fromdDateTxtStr +" "+ fromMonthTxtStr;
	}
	
	/**
	 * Renders a return date, moving it forward when it falls before the departure date. A return
	 * on the same day as departure is left as is.
	 */
	void ChangeReturnDate(Date d){
		String returnDateStr , returnMonthStr , returnDayStr;
		DateFormat date = new DateFormat();
		
		returnDateStr = String.valueOf(date.format("dd", d));
		returnDate = String.valueOf(date.format("yyyy-MM-dd", d));
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			
			// Both sides are re-parsed from yyyy-MM-dd strings, so only the calendar day is
			// compared and not the time.
			long fixedDepartureDate = formatter.parse(returnDate).getTime();
			long dateToCompare = formatter.parse(departureDate).getTime();
			if(fixedDepartureDate < dateToCompare){
				Calendar maxCal = Calendar.getInstance();
				// The upper limit is now plus 90 days, including the current time of day. It is
				// compared in seconds.
				maxCal.add(Calendar.DATE , 90);
				long maxDate = maxCal.getTimeInMillis()/1000;
				
				Calendar cal;
				cal = Calendar.getInstance();
				cal.setTime(formatter.parse(departureDate));
				cal.add(Calendar.DATE, 1);
				// The candidate return is midnight of the day after departure, also in seconds.
				long futureDate= cal.getTimeInMillis()/1000;
				
				// With departure on day 20 and a return on day 18, the return becomes day 21. If
				// departure is 90 days out, the day after lies past the limit, so the return
				// equals departure.
				if(futureDate>maxDate){
					returnDate = departureDate;
				}else{
					returnDate = String.valueOf(date.format("yyyy-MM-dd", cal.getTime()));
				}
				
				// The adjusted string is parsed back into d, so the labels below describe the
				// moved date. returnDateFormat is kept in step.
				d = formatter.parse(returnDate);
				returnDateFormat = d;
				returnDateStr = String.valueOf(date.format("dd", d));
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Uses the same localized month and weekday rules as ChangeDepartureDate.
		if(lan.equals("id")){
			returnMonthStr = String.valueOf(monthIn[Integer.parseInt(String.valueOf(date.format("M", d))) - 1]);
			returnMonthStr += " " + String.valueOf(date.format("yyyy", d));
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			
			returnDayStr = dayIn[dayOfWeek - 1];
		}else{
			returnMonthStr = String.valueOf(date.format("MMM yyyy", d));
			returnDayStr = String.valueOf(date.format("EEEE", d));
		}
		
		returnDateTxt.setText(returnDateStr);
		returnMonthTxt.setText(returnMonthStr);
		returnDayTxt.setText(returnDayStr);
		
		returnDateConvert = returnDayStr+", " + returnDateStr +" "+ returnMonthStr;
	}
	
//	Calendar Dialog 
	private CaldroidFragment caldroidFragment;
	private CaldroidFragment dialogCaldroidFragment;
	
	/**
	 * Handles only request code 1 with RESULT_OK. A cancelled picker leaves both dates unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
		    if(resultCode == RESULT_OK){
		    	Bundle b = data.getExtras(); //data is the Intent returned from second activity
		    	
		    	// Each date is replaced only if the picker returned it. Otherwise the last parsed
		    	// Date is rendered again.
		    	if (data.hasExtra("departureDate")) {            
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					try {
						departureDateFormat = formatter.parse(b.getString("departureDate"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (data.hasExtra("returnDate")) { 
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					try {
						returnDateFormat = formatter.parse(b.getString("returnDate"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Departure is re-rendered first so ChangeReturnDate compares against the new
				// departureDate.
				ChangeDepartureDate(departureDateFormat);
				ChangeReturnDate(returnDateFormat);
		    }
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	/**
	 * Stores the dialog calendar's state under a fixed key, but only when that fragment exists.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	   
	    if (dialogCaldroidFragment != null) {
	        dialogCaldroidFragment.saveStatesToKey(outState,
	            "DIALOG_CALDROID_SAVED_STATE");
	    }
	}
	
	/**
	 * A back key press on ACTION_DOWN goes to Home and finishes this screen. The event is still
	 * passed to the super implementation afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    switch (event.getAction()) {
	    case KeyEvent.ACTION_DOWN: {
	        switch (event.getKeyCode()) {

	        // There is no break, so this case falls into the empty default and then reaches the
	        // super call.
	        case KeyEvent.KEYCODE_BACK: {
	        	startActivity(new Intent(activity , Home.class));
	    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
	        	finish();
	        }
	        	
	        default: {
	        }
	        }
	    }
	    default: {
	    }
	    }

	    // Every key event, back included, ends up in the standard dispatch.
	    return super.dispatchKeyEvent(event);
	}
}
