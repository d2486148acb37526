/*
 * Presents a flight filter screen whose starting ranges come from the launching intent's extras
 * and whose choices go back to the caller as an activity result. onCreate reads price bounds, a
 * date and an airline list, builds two range seek bars (price and time of day) plus one checkbox
 * row per airline, and wires listeners that write each change into the result fields and the sort
 * and flightType strings. Those fields are read only when OK is tapped, which packs them into the
 * returned intent. The close control, Cancel and the Back key all finish with RESULT_CANCELED and
 * no data.
 */
package com.cynotix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FilterPlane extends AppControllerFragment {
	LinearLayout priceLyt, timeLyt,closeLyt, airlineListLyt;
	TextView priceMinTxt, priceMaxTxt, timeMinTxt, timeMaxTxt;
	CheckBox checkAll;
	RadioButton sortPriceAsc, sortPriceDesc, flightTypeTransit, flightTypeDirect, flightTypeAll;
	/**
	 * Selections sent back on OK: the price pair starts at the incoming bounds and the time pair
	 * at the day's first and last second, then each follows its seek bar.
	 */
	double minPriceResult, maxPriceResult;
	long minTimeResult, maxTimeResult;
	double minPrice = 0;
	double maxPrice = 0;
	/**
	 * arrAirline supplies the rows to show; arrAirlineResult holds the checked names, kept free of
	 * duplicates by the row listeners.
	 */
	ArrayList<String> arrAirline = new ArrayList<String>();
	ArrayList<String> arrAirlineResult = new ArrayList<String>();
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	/**
	 * sort is "asc" or "desc"; flightType is set to "1" by the direct button, "2" by transit and
	 * "3" by all, and the defaults here are what OK returns if those controls are never touched.
	 */
	String sort = "asc", flightType = "3", date;
	Button cancelButton, okButton;
	Bundle b;
	LayoutInflater inflater;
	SimpleDateFormat format, outputFormat;
	DateFormat df;
	Intent ThisIntent;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_plane);
		// Runs before the inherited activity and context fields are read below.
		beforeFilter(this);
		
		String lan = UserFunctions.GetLanguage();
		
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		
		// Bounds arrive as strings and are parsed; a missing key leaves both the bound and its
		// result at 0.
		if (ThisIntent.hasExtra("minPrice")) {
			minPrice = Double.parseDouble(b.getString("minPrice"));
			minPriceResult = Double.parseDouble(b.getString("minPrice"));
		}
		if (ThisIntent.hasExtra("maxPrice")) {
			maxPrice = Double.parseDouble(b.getString("maxPrice"));
			maxPriceResult = Double.parseDouble(b.getString("maxPrice"));
		}
		if (ThisIntent.hasExtra("date")) {
			date = b.getString("date");
		}
		if (ThisIntent.hasExtra("arrAirline")) {
			arrAirline = b.getStringArrayList("arrAirline");
			// When the key is present, the result list starts out holding every incoming airline
			// name, so nothing is excluded until a row is unchecked.
			arrAirlineResult = b.getStringArrayList("arrAirline");
		}
		
		priceLyt = (LinearLayout) activity.findViewById(R.id.priceLyt);
		priceMinTxt = (TextView) activity.findViewById(R.id.priceMinTxt);
		priceMaxTxt = (TextView) activity.findViewById(R.id.priceMaxTxt);
		timeLyt = (LinearLayout) activity.findViewById(R.id.timeLyt);
		timeMinTxt = (TextView) activity.findViewById(R.id.timeMinTxt);
		timeMaxTxt = (TextView) activity.findViewById(R.id.timeMaxTxt);
		closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);
		okButton = (Button) activity.findViewById(R.id.okButton);
		cancelButton = (Button) activity.findViewById(R.id.cancelButton);
		airlineListLyt = (LinearLayout) activity.findViewById(R.id.airlineListLyt);
		checkAll = (CheckBox) activity.findViewById(R.id.checkAll);
		inflater = LayoutInflater.from(activity);
		
		sortPriceAsc = (RadioButton) activity.findViewById(R.id.sortPriceAsc);
		sortPriceDesc = (RadioButton) activity.findViewById(R.id.sortPriceDesc);
		flightTypeTransit = (RadioButton) activity.findViewById(R.id.flightTypeTransit);
		flightTypeDirect = (RadioButton) activity.findViewById(R.id.flightTypeDirect);
		flightTypeAll = (RadioButton) activity.findViewById(R.id.flightTypeAll);
		
		// US symbols with the grouping separator swapped for a space: 1234567.891 shows as "1 234
		// 567.89" for "en" and "1 234 568" for any other language.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		if (lan.equals("en")) {
			nf.setMaximumFractionDigits(2);
		} else {
			nf.setMaximumFractionDigits(0);
		}
		formatter = (DecimalFormat)nf;
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		priceMinTxt.setText(formatter.format(minPrice));
		priceMaxTxt.setText(formatter.format(maxPrice));
		
		// The slider spans exactly the incoming bounds, and its listener keeps the result fields
		// and labels in step, so the labels show the formatted bounds until a thumb moves.
		RangeSeekBar<Double> seekBar = new RangeSeekBar<Double>(minPrice, maxPrice, context);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
			@Override public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
				minPriceResult = minValue;
				maxPriceResult = maxValue;
				priceMinTxt.setText(formatter.format(minValue));
				priceMaxTxt.setText(formatter.format(maxValue));
			} });
		priceLyt.addView(seekBar);
		
		// The date extra is parsed in the device's default time zone.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		outputFormat = new SimpleDateFormat("HH:mm");
		df = new DateFormat();
		
		timeMinTxt.setText("00:00");
		timeMaxTxt.setText("23:59");
		Date minDateConvert = null, maxDateConvert = null;
		try {
			// The bounds are midnight and 23:59:59 of the given day in epoch milliseconds,
			// 86,399,000 ms apart on a day without a clock change. The slider works in those
			// milliseconds and its labels reduce them to HH:mm.
			minDateConvert = format.parse(date + " 00:00:00");
			maxDateConvert = format.parse(date + " 23:59:59");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long minTimeStamp = minDateConvert.getTime();
		minTimeResult = minTimeStamp;
		long maxTimeStamp = maxDateConvert.getTime();
		maxTimeResult = maxTimeStamp;
		
		RangeSeekBar<Long> seekBarDate = new RangeSeekBar<Long>(minTimeStamp, maxTimeStamp, context);
		seekBarDate.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
			@Override public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
				minTimeResult = minValue;
				maxTimeResult = maxValue;
				timeMinTxt.setText(df.format("HH:mm", new Date(minValue)));
				timeMaxTxt.setText(df.format("HH:mm", new Date(maxValue)));
			} });
		timeLyt.addView(seekBarDate);
		
		// Setting each row checkbox fires that row's own listener, so arrAirlineResult gains or
		// loses every name through that path rather than here.
		checkAll.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// each airline row holds its checkbox as the first child of its second child
						for (int i=0; i < airlineListLyt.getChildCount(); i++) {
							LinearLayout ll = (LinearLayout) airlineListLyt.getChildAt(i);
							LinearLayout rl = (LinearLayout) ll.getChildAt(1);
							CheckBox checkBox = (CheckBox) rl.getChildAt(0);
							checkBox.setChecked(isChecked);
						}
					}
				});
		// Rows are built only when airlines were supplied; removeAllViews first clears whatever
		// the layout placed in the list.
		if (arrAirline.size() > 0) {
			airlineListLyt.removeAllViews();
			for (int i=0; i < arrAirline.size(); i++) {
				final View vi = inflater.inflate(R.drawable.inflate_airline_list, null);
				TextView airlineNameTxt = (TextView) vi.findViewById(R.id.airlineNameTxt);
				CheckBox checkBoxAirline = (CheckBox) vi.findViewById(R.id.checkBoxAirline);
				
				// Captured as final so each row's listener adds or removes its own name.
				final String airlineName = arrAirline.get(i);
				airlineNameTxt.setText(airlineName);
				
				checkBoxAirline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The contains checks make repeated events harmless and keep each name at
						// most once.
						if (isChecked) {
							if (arrAirlineResult.contains(airlineName) == false) arrAirlineResult.add(airlineName);
						} else {
							if (arrAirlineResult.contains(airlineName)) arrAirlineResult.remove(airlineName);
						}
					}
				});
				
				airlineListLyt.addView(vi);
			}
		}
		
		// The three buttons form a group by hand. A checked button unchecks the other two, whose
		// listeners then see isChecked false and do nothing, so only the newly checked one sets
		// flightType.
		flightTypeTransit.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							flightTypeDirect.setChecked(false);
							flightTypeAll.setChecked(false);
							flightType = "2";
						}
					}
				});
		flightTypeDirect.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							flightTypeTransit.setChecked(false);
							flightTypeAll.setChecked(false);
							flightType = "1";
						}
					}
				});
		flightTypeAll.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							flightTypeTransit.setChecked(false);
							flightTypeDirect.setChecked(false);
							flightType = "3";
						}
					}
				});
		
		// The sort pair uses the same manual exclusion, leaving sort at the last checked
		// direction.
		sortPriceAsc.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							sortPriceDesc.setChecked(false);
							sort = "asc";
						}
					}
				});
		sortPriceDesc.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							sortPriceAsc.setChecked(false);
							sort = "desc";
						}
					}
				});
		
		// Finishing with a canceled result and no intent tells the caller to keep its current
		// filter; the slide-down animation is set after finish.
		closeLyt.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		// Returns the current state under the keys minPriceResult, maxPriceResult, minTimeResult,
		// maxTimeResult, arrAirlineResult, sort and flightType; values never touched keep their
		// initial ones.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent returnIntent = new Intent();
				Bundle b = new Bundle();
				b.putDouble("minPriceResult", minPriceResult);
				b.putDouble("maxPriceResult", maxPriceResult);
				b.putLong("minTimeResult", minTimeResult);
				b.putLong("maxTimeResult", maxTimeResult);
				b.putStringArrayList("arrAirlineResult", arrAirlineResult);
				b.putString("sort", sort);
				b.putString("flightType", flightType);
				returnIntent.putExtras(b);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
	}
	
	/**
	 * Back on key-down cancels the same way as the Cancel button; the event is still passed to
	 * super afterwards.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
