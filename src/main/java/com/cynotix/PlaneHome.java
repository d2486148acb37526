/*
 * Drives a flight search form: it takes departure and arrival airports, a one-way or round-trip
 * choice, travel dates and adult, child and infant counts, and then opens FlightResult with them.
 * onCreate seeds the field state from built-in defaults or from Intent extras, binds every view
 * and installs the listeners. The listeners then change that shared state: the airport
 * autocompletes query the db, the date rows open PickDate, and the counters and spinners set the
 * passenger counts. Dates come back through onActivityResult, and ChangeDepartureDate must run
 * before ChangeReturnDate because the return date is clamped against the departure string. Submit
 * validates the shared fields and copies them into the reused extras bundle.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class PlaneHome extends AppControllerFragment {
	LinearLayout back_lyt,childLyt,infantLyt,returnEmptyLyt,adultLyt,oneWayLyt,roundTripLyt,returnDateLyt,departureDateLyt,clearFromLyt,clearToLyt;
	TextView minAdultTxt,plusAdultTxt,minChildTxt,plusChildTxt,minInfantTxt,plusInfantTxt,adultTxt,childTxt,infantTxt,fromdDateTxt,fromMonthTxt,fromDayTxt,returnDateTxt,returnMonthTxt,returnDayTxt,roundTripTxt,oneWayTxt,errorDepartureCode,errorArrivalCode;
	CustomAutocompleteView toEdt,fromEdt;
	ImageView clearFromImg,clearToImg;
	Button submitBtn;
	Spinner listAdultSpinner,listChildSpinner,listInfantSpinner;
	CustomSpinnerAdapter adapterAnak,adapterDewasa,adapterBayi;

	String lan;
	View oneWayView,roundTripView;
	OneWayAdapter adapterTo,adapterFrom;
	private CaldroidFragment dialogCaldroidFragment,caldroidFragment;
	/**
	 * Trip type: 1 is round trip and any other value is shown as one way. It is sent to PickDate
	 * and FlightResult as the string extra "type".
	 */
	int current_tab_id=0;
	/**
	 * Default route used when the Intent carries no airport extras. Each code must match a db row,
	 * because onCreate reads row 0 of the lookup without a size check.
	 */
	String departureCode = "CGK";
	String departureName = "Jakarta";
	String departureDate = ""; 
	String arrivalCode = "DPS";
	String arrivalName = "Bali";
	String returnDate = ""; 
	int adult = 1;
	int child = 0;
	int infant = 0;
	/**
	 * Human-readable dates such as "weekday, dd month year", built by ChangeDepartureDate and
	 * ChangeReturnDate and sent to PickDate as "dateTitle".
	 */
	String departureDateConvert,returnDateConvert;
	/**
	 * Parsed dates fed to the Change*Date methods. ChangeReturnDate may overwrite returnDateFormat
	 * when it clamps the return date.
	 */
	Date departureDateFormat,returnDateFormat;
	/**
	 * Three parallel arrays per direction with the same index: the display text "CODE - location -
	 * airport", the upper-cased code and the upper-cased location. The text watchers replace all
	 * three together on each search.
	 */
	String[] listFrom = {"Please search..."};
	String[] listFromCode = {"CGK"};
	String[] listFromName = {"JAKARTA"};
	String[] listTo = {"Please search..."};
	String[] listToCode = {"DPS"};
	String[] listToName = {"Bali"};
	/**
	 * Spinner choices as strings. Selection handlers parse them back with Integer.parseInt, so
	 * each entry must stay numeric. Adults start at 1, while children and infants start at 0.
	 */
	String[] listDewasa={"1","2","3","4","5","6","7","8","9","10","11"};
	String[] listAnak={"0","1","2","3","4","5","6","7","8","9","10","11"};
	String[] listBayi={"0","1","2","3","4","5","6","7","8","9","10","11"};
	/**
	 * One bundle is reused for the incoming extras, the PickDate requests and the FlightResult
	 * launch. Keys written for the picker, such as dateTitle and min_date, therefore stay in it
	 * and travel on to FlightResult.
	 */
	Bundle extras;
	Intent ThisIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_home);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		extras = ThisIntent.getExtras();
		// With no extras, an empty bundle keeps the later putString calls in the date and submit
		// handlers from failing on null.
		if(extras == null) {
			extras = new Bundle();
			
		}
		
		lan = UserFunctions.GetLanguage();
		
		//from other activities
		if(ThisIntent.hasExtra("departureCode")){
			departureCode = extras.getString("departureCode");
		}
		if(ThisIntent.hasExtra("arrivalCode")){
			arrivalCode = extras.getString("arrivalCode");
		} 
		if(ThisIntent.hasExtra("departureDate")){
			departureDate = extras.getString("departureDate");
		} 
		if(ThisIntent.hasExtra("returnDate")){
			returnDate = extras.getString("returnDate");
		}
		if(ThisIntent.hasExtra("adult")){
			adult = Integer.parseInt(extras.getString("adult"));
		}
		if(ThisIntent.hasExtra("child")){
			child = Integer.parseInt(extras.getString("child"));
		}
		if(ThisIntent.hasExtra("infant")){
			infant = Integer.parseInt(extras.getString("infant"));
		}
		if(ThisIntent.hasExtra("type")){
			current_tab_id = Integer.parseInt(extras.getString("type"));
		}
		if(ThisIntent.hasExtra("departureName")){
			departureName = extras.getString("departureName");
		}
		if(ThisIntent.hasExtra("arrivalName")){
			arrivalName = extras.getString("arrivalName");
		}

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
		errorDepartureCode = (TextView) activity.findViewById(R.id.errorDepartureCode);
		errorArrivalCode = (TextView) activity.findViewById(R.id.errorArrivalCode);
		listAdultSpinner = (Spinner) activity.findViewById(R.id.listAdultSpinner);
		listChildSpinner = (Spinner) activity.findViewById(R.id.listChildSpinner);
		listInfantSpinner = (Spinner) activity.findViewById(R.id.listInfantSpinner);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		oneWayView = activity.findViewById(R.id.oneWayView);
		roundTripView = activity.findViewById(R.id.roundTripView);
		
		back_lyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves for Home with a right-to-left slide and finishes, so this screen is not
				// kept on the back stack. The hardware back key in dispatchKeyEvent does the same.
				PlaneHome.this.startActivity(new Intent(activity, Home.class));
				PlaneHome.this.finish();
				PlaneHome.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
		// Tapping the empty return placeholder switches to round trip, exactly like tapping the
		// round-trip tab. The placeholder and returnDateLyt are always shown one at a time.
		returnEmptyLyt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_tab_id = 1;
				oneWayView.setVisibility(View.INVISIBLE);
				roundTripView.setVisibility(View.VISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
				returnDateLyt.setVisibility(View.VISIBLE);
				returnEmptyLyt.setVisibility(View.GONE);
			}
		});	
		
		oneWayLyt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_tab_id = 0;
				oneWayView.setVisibility(View.VISIBLE);
				roundTripView.setVisibility(View.INVISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				returnDateLyt.setVisibility(View.GONE);
				returnEmptyLyt.setVisibility(View.VISIBLE);
			}
		});
		
		roundTripLyt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_tab_id = 1;
				oneWayView.setVisibility(View.INVISIBLE);
				roundTripView.setVisibility(View.VISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
				returnDateLyt.setVisibility(View.VISIBLE);
				returnEmptyLyt.setVisibility(View.GONE);				
			}
		});
		
		// Applies the initial trip type from the "type" extra. The default branch shows the
		// one-way layout but leaves current_tab_id unchanged.
		switch (current_tab_id) {
			case 0 :
				oneWayView.setVisibility(View.VISIBLE);
				roundTripView.setVisibility(View.INVISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				returnDateLyt.setVisibility(View.GONE);
				returnEmptyLyt.setVisibility(View.VISIBLE);
				break;
			case 1 :
				oneWayView.setVisibility(View.INVISIBLE);
				roundTripView.setVisibility(View.VISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.black));
				returnDateLyt.setVisibility(View.VISIBLE);
				returnEmptyLyt.setVisibility(View.GONE);	
				break;
			default :
				oneWayView.setVisibility(View.VISIBLE);
				roundTripView.setVisibility(View.INVISIBLE);
				oneWayTxt.setTextColor(activity.getResources().getColor(R.color.black));
				roundTripTxt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
				returnDateLyt.setVisibility(View.GONE);
				returnEmptyLyt.setVisibility(View.VISIBLE);
				break;
		}
		
		// Default dates: departure is tomorrow and return is the day after, both taken from the
		// same Calendar advanced one day at a time.
		Calendar cal = Calendar.getInstance();  
		
	    cal.add(Calendar.DATE, 1);  
	    departureDateFormat = cal.getTime();
	    
	    cal.add(Calendar.DATE, 1);  
	    returnDateFormat = cal.getTime(); 
	    
		// A supplied date must be yyyy-MM-dd. If parsing fails, the stack trace is printed and the
		// tomorrow-based default above is kept.
		if(ThisIntent.hasExtra("departureDate")) {
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	try {
				departureDateFormat = dateFormat.parse(extras.getString("departureDate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	    
		if(ThisIntent.hasExtra("returnDate")) {
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	try {
				returnDateFormat = dateFormat.parse(extras.getString("returnDate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	    
		// Departure must be set first, because ChangeReturnDate compares against the departureDate
		// string written by ChangeDepartureDate.
		ChangeDepartureDate(departureDateFormat);
		ChangeReturnDate(returnDateFormat);
		
		List<Map<String, String>> Airport=new ArrayList<Map<String, String>>();
		Map<String, String> group = new HashMap<String, String>();
		// The lookup must return at least one row; the first row's airport_code, location_name and
		// airport_name form the initial from-field text.
		Airport = this.db.GetAllAirportByCode(departureCode);
		group = (HashMap<String, String>) Airport.get(0);
		
		String airport_name = group.get("airport_name");
		String airport_code = group.get("airport_code");
		String location_name = group.get("location_name");
		// Clearing blanks both the text and departureCode/departureName, so submit reports the
		// missing departure airport until a suggestion is picked again.
		clearFromLyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fromEdt.setText("");
				departureCode = "";
				departureName = "";
			}
		});
		adapterFrom = new OneWayAdapter(PlaneHome.this,android.R.layout.simple_list_item_1,listFrom,listFromCode,listFromName);
		fromEdt.setAdapter(adapterFrom);
		// The text is set before the TextWatcher is added below, so this initial value does not
		// start a keyword search.
		fromEdt.setText(airport_code+" - "+location_name+" - "+airport_name);

		fromEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focus) {}
		});
		
		// departureCode and departureName change only here or through the clear button. Typing
		// alone leaves the last picked code in place. The values are read back from the row views
		// airportCodeTxt and locationNameTxt.
		fromEdt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try{
					TextView code = (TextView) v.findViewById(R.id.airportCodeTxt);
					TextView locationName = (TextView) v.findViewById(R.id.locationNameTxt);        
					departureCode = code.getText().toString();
					departureName = locationName.getText().toString();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		fromEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// Runs on every edit, including an empty string after clearing. The trimmed
					// text is passed as keywords to the db search.
					String keywords = fromEdt.getText().toString().trim();
					List<Map<String, String>> Airport = new ArrayList<Map<String, String>>();
					Airport = PlaneHome.this.db.GetAllAirportByKeywords(keywords);
					adapterFrom.notifyDataSetChanged();
					// The arrays are reallocated to the result size. With zero rows the adapter
					// below gets empty arrays, so no suggestions are shown.
					listFrom = new String[Airport.size()];
					listFromCode = new String[Airport.size()];
					listFromName = new String[Airport.size()];
					for(int i=0;i<Airport.size();i++){
						Map<String,String> group = new HashMap<String,String>();
						group = (HashMap<String, String>) Airport.get(i);
						String airport_name = group.get("airport_name");
						String airport_code = group.get("airport_code");
						String location_name = group.get("location_name");
						PlaneHome.this.listFrom[i] = airport_code+" - "+location_name+" - "+airport_name;
						PlaneHome.this.listFromCode[i] = airport_code.toUpperCase();
						PlaneHome.this.listFromName[i] = location_name.toUpperCase();
					}
					// A fresh adapter is built and set on each keystroke instead of mutating the
					// old one, because the arrays it was given were replaced.
					adapterFrom = new OneWayAdapter(activity,android.R.layout.simple_list_item_1,listFrom,listFromCode,listFromName);
					PlaneHome.this.fromEdt.setAdapter(adapterFrom);
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		List<Map<String, String>> AirportArrival = new ArrayList<Map<String, String>>(); 
		AirportArrival = this.db.GetAllAirportByCode(arrivalCode);
		Map<String,String> groupArrival = new HashMap<String, String>();
		groupArrival = (HashMap<String, String>) AirportArrival.get(0);
		
		String airport_name_arrival = groupArrival.get("airport_name");
		String airport_code_arrival = groupArrival.get("airport_code");
		String location_name_arrival = groupArrival.get("location_name");
		// As with the from field, this initial text is set before the watcher exists, so it
		// triggers no search.
		toEdt.setText(airport_code_arrival+" - "+location_name_arrival+" - "+airport_name_arrival);
		
		
		
		clearToLyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toEdt.setText("");
				arrivalCode = "";
				arrivalName = "";
			}
		});
		adapterTo = new OneWayAdapter(this,android.R.layout.simple_list_item_1,listTo,listToCode,listToName);
		
		toEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focus) {}
		});
		
		toEdt.setAdapter(adapterTo);
		toEdt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try{
					TextView code = (TextView) v.findViewById(R.id.airportCodeTxt);
					TextView locationName = (TextView) v.findViewById(R.id.locationNameTxt);      
					  
					arrivalCode = code.getText().toString();
					arrivalName = locationName.getText().toString();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		toEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					String keywords = PlaneHome.this.toEdt.getText().toString().trim();
					// Unlike the from field, an empty query or a search with no hits keeps the
					// previous suggestion list and adapter.
					if(keywords.length()>0){
						List<Map<String, String>> Airport = new ArrayList<Map<String, String>>();
						Airport = PlaneHome.this.db.GetAllAirportByKeywords(keywords);
						
						if(Airport.size()>0){
							adapterTo.notifyDataSetChanged();
							PlaneHome.this.listTo = new String[Airport.size()];
							PlaneHome.this.listToCode = new String[Airport.size()];
							PlaneHome.this.listToName = new String[Airport.size()];
							for(int i=0;i<Airport.size();i++){
								Map<String,String> group = new HashMap<String,String>();
								group = (HashMap<String, String>) Airport.get(i);
								String airport_name = group.get("airport_name");
								String airport_code = group.get("airport_code");
								String location_name = group.get("location_name");
								PlaneHome.this.listTo[i] = airport_code+" - "+location_name+" - "+airport_name;
								PlaneHome.this.listToCode[i] = airport_code.toUpperCase();
								PlaneHome.this.listToName[i] = location_name.toUpperCase();
							}
							adapterTo = new OneWayAdapter(activity,android.R.layout.simple_list_item_1,listTo,listToCode,listToName);
							PlaneHome.this.toEdt.setAdapter(adapterTo);
						}
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		departureDateLyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Hides the soft keyboard of the currently focused view and moves focus onto the
	            // date row before the picker opens.
	            InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        	departureDateLyt.requestFocus();
				
				// Tells PickDate this is the departure date (type "0") and passes the current
				// value in yyyy-MM-dd plus its display title.
				extras.putString("type", "0");
				extras.putString("dateTitle", departureDateConvert);
				extras.putString("selected_date", departureDate);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				Date currentLocalTime = cal.getTime();
				// the earliest selectable departure date is today
				extras.putString("min_date", String.valueOf(DateFormat.format("yyyy-MM-dd", cal)));						
	            // Both date rows use request code 1; onActivityResult tells them apart by which
	            // extra, departureDate or returnDate, comes back.
	            PlaneHome.this.startActivityForResult(new Intent(activity,PickDate.class).putExtras(extras), 1);
				PlaneHome.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
			}
		});
		
		returnDateLyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            returnDateLyt.requestFocus();
	            
				extras.putString("type", "1");
				extras.putString("dateTitle", returnDateConvert);
				extras.putString("selected_date", returnDate);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// the earliest selectable return date is the departure date
					Date date = dateFormat.parse(departureDate);  
					extras.putString("min_date", String.valueOf(DateFormat.format("yyyy-MM-dd", date)));
				} catch (ParseException e) {
					e.printStackTrace();
				}						
	            PlaneHome.this.startActivityForResult(new Intent(PlaneHome.this.activity,PickDate.class).putExtras(extras), 1);
				PlaneHome.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
	        }
		});
		
		 adultTxt.setText(String.valueOf(adult));
		    
		    minAdultTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adultLyt.requestFocus();
					// The buttons keep adult between 1 and 6, and child and infant between 0 and
					// 6. They update only the text view, not the spinner selection.
					if (adult > 1) {
						adult--;
						adultTxt.setText(String.valueOf(adult));
					}
				}
			});
		    
			plusAdultTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adultLyt.requestFocus();
					if (adult < 6 ) {
						adult++;
						adultTxt.setText(String.valueOf(adult));
					}
				}
			});
		    
			adapterDewasa = new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, listDewasa);
			listAdultSpinner.setSelection(0);
			listAdultSpinner.setAdapter(adapterDewasa);
			// A selection parses the chosen string into adult, so position 2 gives "3". This
			// writes the same field as the plus and minus buttons.
			listAdultSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    	adult = Integer.parseInt(listDewasa[position]);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			// Moves the spinner to the incoming count. For example, adult 3 is found at position 2
			// of listDewasa, while child 2 is position 2 of listAnak because that list starts at
			// "0".
			CustomSpinnerAdapter adapterDewasaDefault = (CustomSpinnerAdapter) listAdultSpinner.getAdapter();    
			int spinnerPositionDewasa = adapterDewasaDefault.getPosition(String.valueOf(adult));    
			listAdultSpinner.setSelection(spinnerPositionDewasa);

			//child
		    childTxt.setText(String.valueOf(child));
		    minChildTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					childLyt.requestFocus();
					if (child > 0) {
						child--;
						childTxt.setText(String.valueOf(child));
					}
				}
			});
		    
			plusChildTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					childLyt.requestFocus();
					if (child < 6 ) {
						child++;
						childTxt.setText(String.valueOf(child));
					}			
				}
			});

			adapterAnak = new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, listAnak);
			listChildSpinner.setAdapter(adapterAnak);
			listChildSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    	child = Integer.parseInt(listAnak[position]);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			CustomSpinnerAdapter adapterAnakDefault = (CustomSpinnerAdapter) listChildSpinner.getAdapter();    
			int spinnerPositionAnak = adapterAnakDefault.getPosition(String.valueOf(child));    
			listChildSpinner.setSelection(spinnerPositionAnak);
			
		  //infant
		    infantTxt.setText(String.valueOf(infant));
			minInfantTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infantLyt.requestFocus();
					if (infant > 0 ) {
						infant--;
						infantTxt.setText(String.valueOf(infant));
					}
				}
			});
			    
			plusInfantTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infantLyt.requestFocus();
					if (infant < 6 ) {
						infant++;
						infantTxt.setText(String.valueOf(infant));
					}
				}
			});
			
			adapterBayi = new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, listBayi);
			listInfantSpinner.setAdapter(adapterBayi);
			listInfantSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    	infant = Integer.parseInt(listBayi[position]);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			CustomSpinnerAdapter adapterBayiDefault = (CustomSpinnerAdapter) listInfantSpinner.getAdapter();    
			int spinnerPositionBayi = adapterBayiDefault.getPosition(String.valueOf(infant));    
			listInfantSpinner.setSelection(spinnerPositionBayi);


						
			submitBtn.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					boolean error = false;
					String message = "";
					
					// The checks run in order, and each later failure overwrites the message. The
					// reported error therefore follows this priority: missing departure, then
					// missing arrival, then same airport, then more infants than adults. If both
					// codes were cleared they compare equal, but the departure message wins.
					if(infant > adult){
						error = true;
						message = activity.getResources().getString(R.string.errorJumlahBayi);
					}
					// The comparison ignores case, since typed text and db codes may differ in
					// case.
					if(departureCode.toLowerCase().equals(arrivalCode.toLowerCase())){
						error = true;
						message = activity.getResources().getString(R.string.errorKotaTidakBolehSama);
					}
					
					if(arrivalCode.isEmpty()){
						error = true;
						message = activity.getResources().getString(R.string.error_arrival_airport);
					}

					if(departureCode.isEmpty()){
						error = true;
						message = activity.getResources().getString(R.string.error_departure_airport);
					}
					
					
					if(error){
						showAlertDialog("Error",message,false);
					}else{
						String lastToken = UserFunctions.GetLastToken();
						
						// Everything the result screen needs is written as strings. Counts and the
						// trip type go through String.valueOf, matching how onCreate parses them
						// when this screen is reopened.
						extras.putString("departureCode",departureCode);
						extras.putString("departureDate",departureDate);
						extras.putString("departureName",departureName);
						
						extras.putString("arrivalCode",arrivalCode);
						extras.putString("arrivalName",arrivalName);
						extras.putString("returnDate",returnDate);

						
						extras.putString("adult",String.valueOf(adult));
						extras.putString("child",String.valueOf(child));
						extras.putString("infant",String.valueOf(infant));
						extras.putString("type",String.valueOf(current_tab_id));
						// Finishes after launching, so returning from FlightResult does not land
						// back on this instance.
						PlaneHome.this.startActivity(new Intent(activity, FlightResult.class).putExtras(extras));
						PlaneHome.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						PlaneHome.this.finish(); 
					}
					
				}
			});
	}
	
	
	/**
	 * Formats the departure date for the three date views and stores it as departureDate in
	 * yyyy-MM-dd, the form used by the return-date clamp, the picker's min_date and the search
	 * extras.
	 */
	void ChangeDepartureDate(Date date){
        String dateFrom = "",monthFrom = "",dayFrom = "";
        
        DateFormat fmt = new DateFormat();
		dateFrom = String.valueOf(fmt.format("dd", date));
		departureDate = String.valueOf(fmt.format("yyyy-MM-dd", date));

		
		if(lan.equals("id")){
			// For language "id", monthIn is indexed by the month number minus 1, so month 3 reads
			// monthIn[2]. dayIn is indexed by DAY_OF_WEEK minus 1, with Sunday at index 0. Other
			// languages use the platform's "MMM yyyy" and "EEEE" formatting.
			monthFrom = String.valueOf(monthIn[Integer.parseInt(String.valueOf(fmt.format("M", date)))-1])+ " " +String.valueOf(fmt.format("yyyy", date));
			Calendar cal = Calendar.getInstance();  
		    cal.setTime(date);
	        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	        dayFrom = dayIn[dayOfWeek-1];
		}else{
			monthFrom = String.valueOf(fmt.format("MMM yyyy", date));
			dayFrom = String.valueOf(fmt.format("EEEE", date));
		}

		fromdDateTxt.setText(dateFrom);
		fromMonthTxt.setText(monthFrom);
		fromDayTxt.setText(dayFrom);
		
		// Builds a title such as "weekday, 07 month year", later passed to PickDate as dateTitle.
		departureDateConvert = dayFrom + ", "+ dateFrom + " " + monthFrom;
	}
	
	/**
	 * Formats the return date the same way as ChangeDepartureDate, after first making sure it does
	 * not fall before the departureDate string set by that method.
	 */
	void ChangeReturnDate(Date date){
        String dateFrom = "",monthFrom = "",dayFrom = "";
        
        DateFormat fmt = new DateFormat();
		dateFrom = String.valueOf(fmt.format("dd", date));
		returnDate = String.valueOf(fmt.format("yyyy-MM-dd", date));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			// a return date before the departure date moves to the day after departure,
			// unless that day lies beyond 360 days from now
			Date startDate = dateFormat.parse(returnDate);
			Date endDate = dateFormat.parse(departureDate);
			if(startDate.getTime() < endDate.getTime()){
				Date DateMax = new Date();  
				Calendar now = Calendar.getInstance();  
				now.add(Calendar.DATE, 360);  
				DateMax = now.getTime();
				// Both limits are compared in whole seconds by dividing milliseconds by 1000.
				long MaxDateInMillis = DateMax.getTime() / (long) (1000);	
				
				Calendar c = Calendar.getInstance();
				Date EndingDate = dateFormat.parse(departureDate);
				
				c.setTime(EndingDate);
				c.add(Calendar.DATE, 1);
				Date NextDate = c.getTime();

				Long NextDateInMillis = NextDate.getTime() / (long) (1000);
				
				// Example: departure on day D and return on D-2 give a return of D+1. If D+1 is
				// later than now plus 360 days, the return equals the departure instead.
				if(NextDateInMillis > MaxDateInMillis){
					returnDate = departureDate;
				}else{
					returnDate = String.valueOf(fmt.format("yyyy-MM-dd", c.getTime()));
				}
				// The clamped value is parsed back so returnDateFormat, the day text and the date
				// used for the month and weekday all describe the adjusted day.
				startDate = dateFormat.parse(returnDate);
				returnDateFormat = startDate;
				
				dateFrom = String.valueOf(fmt.format("dd", startDate));
				date = startDate; 
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(lan.equals("id")){
			monthFrom = String.valueOf(monthIn[Integer.parseInt(String.valueOf(fmt.format("M", date)))-1])+ " " +String.valueOf(fmt.format("yyyy", date));
			Calendar cal = Calendar.getInstance();  
			cal.setTime(date);
	        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	        dayFrom = dayIn[dayOfWeek-1];
		}else{
			monthFrom = String.valueOf(fmt.format("MMM yyyy", date));
			dayFrom = String.valueOf(fmt.format("EEEE", date));
		}

		returnDateTxt.setText(dateFrom);
		returnMonthTxt.setText(monthFrom);
		returnDayTxt.setText(dayFrom);
		
		returnDateConvert = dayFrom + ", "+ dateFrom + " " + monthFrom;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from both date pickers, which share request code 1. Any other request
        // code, or a result other than RESULT_OK, is ignored.
        if (requestCode == 1) {
	        if (resultCode == RESULT_OK) {
             	// This local bundle holds the picker's result and shadows the extras field, so
             	// returned dates do not go into the bundle used for later launches.
             	Bundle extras = data.getExtras();
               
                if(data.hasExtra("departureDate")) {
        	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        	    	try {
        	    		departureDateFormat = dateFormat.parse(extras.getString("departureDate"));
        			} catch (ParseException e) {
        				e.printStackTrace();
        			}
        		}
                if(data.hasExtra("returnDate")) {
        	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        	    	try {
        	    		returnDateFormat = dateFormat.parse(extras.getString("returnDate"));
        			} catch (ParseException e) {
        				e.printStackTrace();
        			}
        		}
                
                // Both methods run after either pick, so a new departure date also re-clamps the
                // existing return date.
                ChangeDepartureDate(departureDateFormat);
                ChangeReturnDate(returnDateFormat);

            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The dialog's state is saved under a fixed key only when the dialog field is non-null.
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }
	
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) 
    { 
        // On key-down of back, opens Home with the same slide as the back button and finishes. The
        // event is still passed to the superclass afterwards.
        if(event.getAction() == KeyEvent.ACTION_DOWN) 
        { 
            switch(event.getKeyCode()) 
            { 
              case KeyEvent.KEYCODE_BACK: 
		          startActivity(new Intent(activity,Home.class));
		    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    		finish();
            } 
        } 
        return super.dispatchKeyEvent(event); 
    } 	

}
