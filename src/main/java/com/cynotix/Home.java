/*
 * Drives a home screen of six image buttons whose artwork and labels follow the saved language.
 * onCreate inflates the layout, finds the images and hands off to SetIconLanguage. SetIconLanguage
 * picks the on/off drawable pairs for the current language and swaps them on press and release. It
 * also binds the clicks: the plane opens PlaneHome and closes this screen, settings opens a
 * language picker, and the other four show an in-development notice. Confirming a language updates
 * the app locale, stores it through UserFunctions and runs SetIconLanguage again to redraw
 * everything; the Back key is intercepted to ask before closing.
 */
package com.cynotix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Home extends AppController {
	ImageView planeImg, hotelImg, trainImg, eventImg, carImg, settingsImg;
	/**
	 * selected_lan is the language now in force as a picker index, 0 English or 1 Bahasa;
	 * tmpChoose holds the pending pick until OK is pressed.
	 */
	int tmpChoose, selected_lan;
	Dialog dialog_alert, dialog_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they find nothing.
		setContentView(R.layout.home);
		beforeFilter(this);

		planeImg = (ImageView) activity.findViewById(R.id.planeImg);
		hotelImg = (ImageView) activity.findViewById(R.id.hotelImg);
		trainImg = (ImageView) activity.findViewById(R.id.trainImg);
		eventImg = (ImageView) activity.findViewById(R.id.eventImg);
		carImg = (ImageView) activity.findViewById(R.id.carImg);
		settingsImg = (ImageView) activity.findViewById(R.id.settingsImg);

		/* set icons for the current language */
		SetIconLanguage();
		
		// Logs only whether a token is stored, true or false, never the token text itself.
		Log.e("TEST", "TOKEN:" + (UserFunctions.GetLastToken() != null));
	}
	
	/**
	 * Builds a list of date strings around a fixed departure: days from ten before it up to the
	 * departure day, then days after it, keeping only dates not earlier than today. Each earlier
	 * day dropped for being past raises max by one, so that many extra later days are tried.
	 */
	void GetAnotherDate()   {
		DateFormat df = new DateFormat();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Today is formatted and then reparsed, so times2 is midnight today and the >= checks
		// compare whole days, not times of day.
		String dt = String.valueOf(df.format("yyyy-MM-dd",  new java.util.Date()));
		String departureDate = "2014-11-05";
		
		java.util.Calendar c = java.util.Calendar.getInstance();
		
		try {
			Date date1 = format.parse(departureDate);//depart_date
			ArrayList<String> arr_another_date = new ArrayList<String>();
			int max = 11;
			Date date2 = format.parse(dt);//now
			long times2 = date2.getTime();
			// Walks from ten days before the departure to the departure itself, n = -10..0.
			// Example: if three of these eleven days fall before today, max goes from 11 to 14.
			for(int n = -10; n <= 0; n = n+1) {
				// The calendar is reset from date1 on each pass because add() changes it in place
				// rather than returning a copy.
				c.setTime(date1); 
				c.add(java.util.Calendar.DATE, n);
				java.util.Date resultdate = new Date(c.getTimeInMillis());
				String tmp = String.valueOf(df.format("yyyy-MM-dd",  resultdate));
				long times3 = format.parse(tmp).getTime();
				
				if(times3 >= times2)   {
					arr_another_date.add(tmp);
				} else {
					max++;
				}
			}
										
			// With max at 14 this tries days +1 through +13, making up for the three past days
			// with later ones; the same check still drops any of these that are past.
			for(int n = 1; n < max; n = n+1) {
				c.setTime(date1); 
				c.add(java.util.Calendar.DATE, n);
				java.util.Date resultdate = new Date(c.getTimeInMillis());
				String tmp = String.valueOf(df.format("yyyy-MM-dd",  resultdate));
				long times3 = format.parse(tmp).getTime();
				
				if(times3 >= times2)   {
					arr_another_date.add(tmp);
				}
			}
										
		} catch (ParseException e) {
			// A parse failure only prints the trace and leaves the list partly built.
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "id" selects the Bahasa art and index 1; any other value falls back to English and 0.
	 * Calling it again rebinds every listener, and each set call replaces the earlier listener
	 * rather than adding another.
	 */
	void SetIconLanguage()   {			
		String lan = UserFunctions.GetLanguage();
		// Both are reset so the picker opens on the language now in force.
		tmpChoose = selected_lan = (lan.equals("id")) ? 1 : 0;
		
		int plane_on = (lan.equals("id")) ? R.drawable.plane_id_on : R.drawable.plane_en_on;
		int plane_off = (lan.equals("id")) ? R.drawable.plane_id_off : R.drawable.plane_en_off;
		int hotel_on = (lan.equals("id")) ? R.drawable.hotel_id_on : R.drawable.hotel_en_on;
		int hotel_off = (lan.equals("id")) ? R.drawable.hotel_id_off : R.drawable.hotel_en_off;
		int train_on = (lan.equals("id")) ? R.drawable.train_id_on : R.drawable.train_en_on;
		int train_off = (lan.equals("id")) ? R.drawable.train_id_off : R.drawable.train_en_off;
		int event_on = (lan.equals("id")) ? R.drawable.event_id_on : R.drawable.event_en_on;
		int event_off = (lan.equals("id")) ? R.drawable.event_id_off : R.drawable.event_en_off;
		int car_on = (lan.equals("id")) ? R.drawable.car_id_on : R.drawable.car_en_on;
		int car_off = (lan.equals("id")) ? R.drawable.car_id_off : R.drawable.car_en_off;
		int settings_on = (lan.equals("id")) ? R.drawable.settings_id_on : R.drawable.settings_en_on;
		int settings_off = (lan.equals("id")) ? R.drawable.settings_id_off : R.drawable.settings_en_off;
		
		// The labels stand in for the words of the icons' art, so they switch with it.
		((TextView) findViewById(R.id.planeTxt)).setText(R.string.plane);
		((TextView) findViewById(R.id.hotelTxt)).setText(R.string.hotel);
		((TextView) findViewById(R.id.trainTxt)).setText(R.string.train);
		((TextView) findViewById(R.id.eventTxt)).setText(R.string.event);
		((TextView) findViewById(R.id.carTxt)).setText(R.string.car);
		((TextView) findViewById(R.id.settingsTxt)).setText(R.string.settings);
		
		// Starts in the released state; the touch listener switches to the pressed art on
		// ACTION_DOWN and back on ACTION_UP.
		planeImg.setImageResource(plane_off);
		// Copied into final locals so the anonymous listener below can capture them.
		final int plane_pressed = plane_on;
		final int plane_released = plane_off;
		planeImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
				    	planeImg.setImageResource(plane_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
				    	planeImg.setImageResource(plane_released);
				    	break;
				}
				// Returning false leaves the touch unconsumed, so the view still runs its own
				// click handling and the click listener fires on release.
				return false;
			}
		});	
		planeImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				Intent intent = new Intent(activity, PlaneHome.class);
				startActivity(intent);
				// Must follow startActivity to replace the default transition; finish() then
				// removes this screen from the back stack.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
        	}
		});

		hotelImg.setImageResource(hotel_off);
		final int hotel_pressed = hotel_on;
		final int hotel_released = hotel_off;
		hotelImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
						hotelImg.setImageResource(hotel_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
						hotelImg.setImageResource(hotel_released);
				    	break;
				}
				return false;
			}
		});	
		// Hotel, train, event and car share the same pressed-state handling and each opens the
		// in-development notice.
		hotelImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				showAlertDialog();
        	}
		});
		
		trainImg.setImageResource(train_off);
		final int train_pressed = train_on;
		final int train_released = train_off;
		trainImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
						trainImg.setImageResource(train_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
						trainImg.setImageResource(train_released);
				    	break;
				}
				return false;
			}
		});	
		trainImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				showAlertDialog();
        	}
		});
		
		eventImg.setImageResource(event_off);
		final int event_pressed = event_on;
		final int event_released = event_off;
		eventImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
						eventImg.setImageResource(event_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
						eventImg.setImageResource(event_released);
				    	break;
				}
				return false;
			}
		});	
		eventImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				showAlertDialog();
        	}
		});
		
		carImg.setImageResource(car_off);
		final int car_pressed = car_on;
		final int car_released = car_off;
		carImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
						carImg.setImageResource(car_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
						carImg.setImageResource(car_released);
				    	break;
				}
				return false;
			}
		});	
		carImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				showAlertDialog();
        	}
		});
		
		settingsImg.setImageResource(settings_off);
		final int settings_pressed = settings_on;
		final int settings_off1 = settings_off;
		settingsImg.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())   {
					case MotionEvent.ACTION_DOWN:
						settingsImg.setImageResource(settings_pressed);
				    	break;
					case MotionEvent.ACTION_UP:
						settingsImg.setImageResource(settings_off1);
				    	break;
				}
				return false;
			}
		});	
		settingsImg.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {	
				// Drops any pick left over from an earlier dialog that was cancelled.
				tmpChoose = selected_lan;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Select Language");
		
				List<String> listItems = new ArrayList<String>();
				listItems.add("English");
				listItems.add("Bahasa");
			
				// List order defines the index, 0 English and 1 Bahasa, matching the values of
				// selected_lan.
				final CharSequence[] choiceList = listItems.toArray(new CharSequence[listItems.size()]);
		
				builder.setSingleChoiceItems(choiceList,
					selected_lan,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only records the tap; nothing changes until OK, and Cancel just
							// closes the dialog.
							tmpChoose = which;
						}
					})
					.setCancelable(true)
					.setNegativeButton("Cancel", null)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 
						@Override
						public void onClick(DialogInterface dialog, int which) {
 							selected_lan = tmpChoose;
							// Example: picking Bahasa gives which = 1, so lan is "id", and
							// SetIconLanguage later reads "id" back and selects index 1 again.
							String lan = (selected_lan == 0) ? "en" : "id";
							
							Locale locale = new Locale(lan); 
							Locale.setDefault(locale);
							Configuration config = new Configuration();
							config.locale = locale;
							// Updating the resources configuration makes the R.string lookups in
							// SetIconLanguage return text for the new locale.
							getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
							
							/* simpan setting bahasa */
							UserFunctions.SetLanguage(lan);
							
							// Redraws images and labels in the new language and rebinds their
							// listeners.
							SetIconLanguage();
						}
					}); 
				
				AlertDialog alert = builder.create();
				alert.show();
        	}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is intercepted; returning true consumes it, so the default
		// Back handling does not run for it.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
	            	DialogExit();
	                return true;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each call builds a new dialog and stores it in dialog_alert, which the Yes handler
	 * dismisses.
	 */
	public void showAlertDialog() {
		dialog_alert = new Dialog(activity, 0);
		dialog_alert.getWindow();
		// requestWindowFeature must come before setContentView, or the window rejects the request
		// once content is added.
		dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_alert.setContentView(R.drawable.dialog_alert);
		dialog_alert.setCancelable(true);
		dialog_alert.setCanceledOnTouchOutside(true);

		((TextView) dialog_alert.findViewById(R.id.headerTxt)).setText(R.string.feature_on_header);
		((TextView) dialog_alert.findViewById(R.id.contentTxt)).setText(R.string.feature_on_development);
		TextView yesTxt = (TextView) dialog_alert.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog_alert.dismiss();	
			}
		});
		dialog_alert.show();	
	}
	
	/**
	 * Asks before leaving: Yes dismisses the dialog and finishes this activity, No only dismisses
	 * it, and tapping outside or pressing Back cancels it.
	 */
	void DialogExit()   {
		dialog_exit = new Dialog(activity, 0);
		dialog_exit.getWindow();
		dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_exit.setContentView(R.drawable.dialog_confirm);
		dialog_exit.setCancelable(true);
		dialog_exit.setCanceledOnTouchOutside(true);
	 
		((TextView) dialog_exit.findViewById(R.id.headerTxt)).setText(R.string.exit_pps);
		((TextView) dialog_exit.findViewById(R.id.contentTxt)).setText(R.string.do_you_realy_want_to_exit);
		TextView yesTxt = (TextView) dialog_exit.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog_exit.dismiss();	
				finish();
			}
		});
		TextView noTxt = (TextView) dialog_exit.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog_exit.dismiss();	
			}
		});
		dialog_exit.show();		
	}
}
