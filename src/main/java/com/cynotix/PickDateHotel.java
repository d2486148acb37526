/*
 * Shows a calendar for picking a hotel check-in or check-out date and returns the pick to the
 * caller as an activity result. onCreate reads the type, title, preselected date and earliest date
 * from the intent, plus the check-in date when picking check-out, and parses them as yyyy-MM-dd.
 * It then sets limits and highlights on a CaldroidFragment and places it into calendar1. In
 * check-out mode the upper limit depends on the check-in date; otherwise it is a fixed span from
 * today. A tap returns checkinDate or checkoutDate. The close row and back key finish with only
 * result=ss.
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

public class PickDateHotel  extends AppControllerFragment {
	Date minDateFormat,selectedDateFormat;
	LinearLayout calendar1,closeLyt;
	private CaldroidFragment caldroidFragment;
	Intent ThisIntent;
	/**
	 * checkinDate is used only when type is "1", to mark and bound the check-out choice.
	 */
	String type,selected_date,min_date,dateTitle,lan,checkinDate;
	TextView oneWayTxt,dateTxt;
	Bundle extras;
	/**
	 * Parsed check-in day, tinted main_color in check-out mode.
	 */
	Date checkinDateFormat;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_date_hotel);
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
					// On a malformed string the ParseException is only printed, and
					// selectedDateFormat keeps its earlier value.
					selectedDateFormat = dateFormat.parse(selected_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }
		    if(ThisIntent.hasExtra("min_date"))
		        min_date = extras.getString("min_date");
		    if(ThisIntent.hasExtra("checkinDate"))
		        checkinDate = extras.getString("checkinDate");
		    
		    closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);
		    calendar1 = (LinearLayout) activity.findViewById(R.id.calendar1);
		    
		    oneWayTxt = (TextView) activity.findViewById(R.id.oneWayTxt);
		    dateTxt = (TextView) activity.findViewById(R.id.dateTxt);
		    
		    lan = UserFunctions.GetLanguage();
		    
		    // The labels are fixed English strings, not resources. Only the exact string "0" means
		    // check-in; any other type means check-out.
		    if(type.equals("0"))
				  oneWayTxt.setText("Checkin");
			  else
				  oneWayTxt.setText("Checkout");
			  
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
		    
		    caldroidFragment = new CaldroidFragment();
		    
		    // In check-out mode the check-in day is parsed and tinted so the start of the stay
		    // stays visible. If checkinDate fails to parse, the tint is skipped.
		    if(type.equals("1")) {
		    	try {
		    		checkinDateFormat = dateFormat.parse(checkinDate);
		    		caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.main_color)), checkinDateFormat);
		    	} catch (ParseException e) {
					e.printStackTrace();
				}
		    	
		    }
		    
		    CaldroidListener listener = new CaldroidListener() {

	            @Override
	            public void onSelectDate(Date date, View view) {
	            	
	            	// The previous selection is repainted white on every tap, whatever day it is.
	            	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.white)), selectedDateFormat);
	            	
	            	// Disabled and selected dates are cleared before the tapped day is selected
	            	// and tinted. refreshView makes the grid show these changes.
	            	caldroidFragment.clearDisableDates();
	            	caldroidFragment.clearSelectedDates();
	            	caldroidFragment.setSelectedDates(date, date);
	            	caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.main_color)), date);
	            	caldroidFragment.refreshView();
	            	
	            	DateFormat dateFormat1 = new DateFormat();
	            	// DateFormat.format returns a CharSequence, which is turned into yyyy-MM-dd
	            	// text for the result extra.
	            	String selectDate = String.valueOf(dateFormat1.format("yyyy-MM-dd", date));
	            	
	            	Intent returnIntent = new Intent();
	            	// Type "0" returns the pick as checkinDate, and every other type returns it as
	            	// checkoutDate. The activity then finishes after this first tap.
	            	if(type.equals("0"))
	            		returnIntent.putExtra("checkinDate",selectDate);
	            	else
	            		returnIntent.putExtra("checkoutDate",selectDate);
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
	        	// Days before min_date are blocked. A ParseException from min_date or checkinDate
	        	// stops the block, so no max date is set.
	        	caldroidFragment.setMinDate(dateFormat.parse(min_date));
	        	Calendar cal = Calendar.getInstance();
	        	if(type.equals("1")) {
	        		// Check-out is capped 15 days after check-in. For example, a check-in on the
	        		// 1st of a month allows dates up to the 16th. Setting cal from the parsed day
	        		// drops the current time of day.
	        		cal.setTime(dateFormat.parse(checkinDate));
		        	cal.add(Calendar.DATE, 15);
		        	caldroidFragment.setMaxDate(cal.getTime());
	        	} else {
	        		// Check-in is capped 360 days after the current clock time.
	        		cal.add(Calendar.DATE, 360);
		        	caldroidFragment.setMaxDate(cal.getTime());
	        	}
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
	            // White weekday header: style CaldroidHotel (res/values/styles_hotel.xml).
	            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidHotel);
	          
	            caldroidFragment.setArguments(args);
	        }
	        
	        // replace swaps out whatever fragment calendar1 already holds for this one.
	        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
	        t.replace(R.id.calendar1, caldroidFragment);
	        t.commit();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN half of a back press finishes the picker, with the same result=ss
		// as the close row. The event still goes on to super.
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
