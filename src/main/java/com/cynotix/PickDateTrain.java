/*
 * Shows a calendar where the user picks an outbound or return train date, returned to the caller
 * as an activity result. onCreate reads the leg type, title, preselected date and earliest date
 * from the intent and parses them as yyyy-MM-dd. It then sets a window on a CaldroidFragment that
 * runs from that earliest date to 90 days after the current time. A tap on a day is handled by the
 * listener, which finishes with departureDate or returnDate. The close row and back key finish
 * with only result=ss, so the caller must check for those date keys to see whether a pick was
 * made.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickDateTrain  extends AppControllerFragment {
	/**
	 * Parsed min_date and selected_date. The tap listener compares them to decide whether to
	 * repaint the old selection.
	 */
	Date minDateFormat,selectedDateFormat;
	LinearLayout calendar1,closeLyt;
	private CaldroidFragment caldroidFragment;
	Intent ThisIntent;
	/**
	 * type defaults to "0" for the outbound leg. Any other value switches both the label and the
	 * result key.
	 */
	String type,selected_date,min_date,dateTitle,lan;
	TextView oneWayTxt,dateTxt;
	Bundle extras;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        beforeFilter(this);
        
        type = "0";
        
        ThisIntent = activity.getIntent();
        extras = ThisIntent.getExtras();
		  if(extras == null) {
		  		extras = new Bundle();
		  	}
		    // Each field is read only if the intent carries its key; otherwise type stays "0" and
		    // the rest stay null.
		    if(ThisIntent.hasExtra("type"))
		        type = extras.getString("type");
		    if(ThisIntent.hasExtra("dateTitle"))
		        dateTitle = extras.getString("dateTitle");
		    if(ThisIntent.hasExtra("selected_date")) {
		        selected_date = extras.getString("selected_date");
		        
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		        
		        // Parse the string into Date Object
		        try {
					// A string not in yyyy-MM-dd form throws ParseException, which is only
					// printed, so the field keeps its earlier value.
					selectedDateFormat = dateFormat.parse(selected_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }
		    if(ThisIntent.hasExtra("min_date"))
		        min_date = extras.getString("min_date");
		    
		    closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);
		    calendar1 = (LinearLayout) activity.findViewById(R.id.calendar1);
		    
		    oneWayTxt = (TextView) activity.findViewById(R.id.oneWayTxt);
		    dateTxt = (TextView) activity.findViewById(R.id.dateTxt);
		    
		    lan = UserFunctions.GetLanguage();
		    
		    // Only the exact string "0" gets the outbound label. Every other type gets the return
		    // label.
		    if(type.equals("0"))
				  oneWayTxt.setText(activity.getResources().getString(R.string.pergi).toUpperCase());
			  else
				  oneWayTxt.setText(activity.getResources().getString(R.string.pulang).toUpperCase());
			  
			  dateTxt.setText(dateTitle);
			  
			  // Closing without a pick still reports RESULT_OK, with result=ss as the only extra.
			  closeLyt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result","ss");
					setResult(RESULT_OK,returnIntent);
					finish();
					overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
				}
			});
		    
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    Calendar currentTime = Calendar.getInstance();
		    
		    
		    try {
				minDateFormat = dateFormat.parse(min_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		    caldroidFragment = new CaldroidFragment();
		    
		    // In return mode the earliest allowed day is tinted main_color, so it stays marked
		    // while the user picks the return date.
		    if(type.equals("1")) {
		    	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.main_color)), minDateFormat);
		    }
		    
		    CaldroidListener listener = new CaldroidListener() {

	            @Override
	            public void onSelectDate(Date date, View view) {
	            	
	            	// When the old selection is that earliest day, the white repaint is skipped so
	            	// its main_color marker survives.
	            	if(!minDateFormat.equals(selectedDateFormat)) {
	    	        	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.white)), selectedDateFormat);
	            	}
	            	// Disabled and selected dates are cleared before the tapped day is selected
	            	// and tinted. refreshView makes the change visible.
	            	caldroidFragment.clearDisableDates();
	            	caldroidFragment.clearSelectedDates();
	            	caldroidFragment.setSelectedDates(date, date);
	            	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.main_color)), date);
	            	caldroidFragment.refreshView();
	            	
	            	DateFormat dateFormat1 = new DateFormat();
	            	// DateFormat.format returns a CharSequence, which is turned into yyyy-MM-dd
	            	// text matching the form of the incoming extras.
	            	String selectDate = String.valueOf(dateFormat1.format("yyyy-MM-dd", date));
	            	
	            	Intent returnIntent = new Intent();
	            	if(type.equals("0"))
	            		returnIntent.putExtra("departureDate",selectDate);
	            	else
	            		returnIntent.putExtra("returnDate",selectDate);
		    		// The result is set before finish, so the caller receives the chosen key.
		    		// overridePendingTransition sets the slide-down exit.
		    		setResult(RESULT_OK,returnIntent);
		    		finish();
					overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
	            		            	
	            }
	            

	            @Override
	            public void onCaldroidViewCreated() {
	            }

	        };
	        
	        // Setup Caldroid
	        caldroidFragment.setCaldroidListener(listener);
	        
	        try {
	        	// The window is tighter than 360 days: dates run from min_date to 90 days after
	        	// the current clock time. A min_date that fails to parse stops the block, so
	        	// neither limit is set.
	        	caldroidFragment.setMinDate(dateFormat.parse(min_date));
	        	Calendar cal = Calendar.getInstance();
	        	cal.add(Calendar.DATE, 90);
	        	caldroidFragment.setMaxDate(cal.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        // The incoming date is selected and tinted so it shows as the current choice when the
	        // grid opens.
	        caldroidFragment.setSelectedDates(selectedDateFormat, selectedDateFormat);
        	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.main_color)), selectedDateFormat);
	        
	        // Setup arguments
	        Calendar currentCalendar = Calendar.getInstance();
	        // The grid opens on the month of the preselected date.
	        currentCalendar.setTime(selectedDateFormat);

	        // If activity is recreated (such as from screen rotate), restore
	        // the previous calendar state from "CALDROID_SAVED_STATE"
	        if (savedInstanceState != null && savedInstanceState.containsKey("CALDROID_SAVED_STATE")) {
	            // Saved state supplies month, year and selection, so arguments are built only when
	            // no state was saved.
	            caldroidFragment.restoreStatesFromKey(savedInstanceState,
	                    "CALDROID_SAVED_STATE");
	            
	        } else {
	            Bundle args = new Bundle();
	            
	            args.putString("dialogTitle", null);
	            // Calendar.MONTH counts from 0, so a March date gives 2 and the argument carries
	            // 3.
	            args.putInt("month", currentCalendar.get(Calendar.MONTH) + 1);
	            args.putInt("year", currentCalendar.get(Calendar.YEAR));
	            args.putBoolean("enableSwipe", true);
	            args.putBoolean("sixWeeksInCalendar", true);
	            args.putString("en", lan);
	            // White weekday header: style CaldroidFlight (res/values/styles_flight.xml).
	            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidFlight);
	          
	            caldroidFragment.setArguments(args);
	        }
	        
	        // replace swaps out whatever fragment calendar1 already holds for this one.
	        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
	        t.replace(R.id.calendar1, caldroidFragment);
	        t.commit();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN half of a back press finishes the picker, so one press closes it
		// once. super still receives the event.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","ss");
				setResult(RESULT_OK,returnIntent);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		}
		return super.dispatchKeyEvent(event);
	}
		

    
}
