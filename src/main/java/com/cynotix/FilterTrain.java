/*
 * Presents a train filter screen with the same price and time-of-day sliders as the flight filter,
 * but without an airline list or trip-type choice. onCreate reads string price bounds and a date
 * from the launching intent, builds the two range seek bars and wires listeners that update the
 * result fields and the sort string. OK returns these values with RESULT_OK, while the close
 * control, Cancel and the Back key finish with RESULT_CANCELED and no data.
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

public class FilterTrain extends AppControllerFragment {
	LinearLayout priceLyt, timeLyt, closeLyt, airlineListLyt;
	TextView priceMinTxt, priceMaxTxt, timeMinTxt, timeMaxTxt;
	CheckBox checkAll;
	RadioButton sortPriceAsc, sortPriceDesc, flightTypeTransit, flightTypeDirect, flightTypeAll;
	/**
	 * Values sent back on OK, starting at the incoming bounds and the chosen day's first and last
	 * second.
	 */
	double minPriceResult, maxPriceResult;
	long minTimeResult, maxTimeResult;
	double minPrice = 0;
	double maxPrice = 0;
	ArrayList<String> arrAirline = new ArrayList<String>();
	ArrayList<String> arrAirlineResult = new ArrayList<String>();
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	/**
	 * sort defaults to "asc" and changes only through the two sort buttons.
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
		setContentView(R.layout.filter_train);
		// Runs before the inherited activity and context fields are read below.
		beforeFilter(this);
		
		String lan = UserFunctions.GetLanguage();
		
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		
		// Price extras arrive as strings; if one is absent, its bound and its result both stay 0.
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
		
		priceLyt = (LinearLayout) activity.findViewById(R.id.priceLyt);
		priceMinTxt = (TextView) activity.findViewById(R.id.priceMinTxt);
		priceMaxTxt = (TextView) activity.findViewById(R.id.priceMaxTxt);
		timeLyt = (LinearLayout) activity.findViewById(R.id.timeLyt);
		timeMinTxt = (TextView) activity.findViewById(R.id.timeMinTxt);
		timeMaxTxt = (TextView) activity.findViewById(R.id.timeMaxTxt);
		closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);
		okButton = (Button) activity.findViewById(R.id.okButton);
		cancelButton = (Button) activity.findViewById(R.id.cancelButton);
		
		sortPriceAsc = (RadioButton) activity.findViewById(R.id.sortPriceAsc);
		sortPriceDesc = (RadioButton) activity.findViewById(R.id.sortPriceDesc);
		
		// Spaces group thousands, with up to two decimals for "en" and none otherwise, so
		// 1234567.891 shows as "1 234 567.89" or "1 234 568".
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
		
		// The listener mirrors each thumb move into the result fields and the labels; until then
		// the labels show the formatted bounds.
		RangeSeekBar<Double> seekBar = new RangeSeekBar<Double>(minPrice, maxPrice, context);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
			@Override public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
				minPriceResult = minValue;
				maxPriceResult = maxValue;
				priceMinTxt.setText(formatter.format(minValue));
				priceMaxTxt.setText(formatter.format(maxValue));
			} });
		priceLyt.addView(seekBar);
		
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		outputFormat = new SimpleDateFormat("HH:mm");
		df = new DateFormat();
		
		timeMinTxt.setText("00:00");
		timeMaxTxt.setText("23:59");
		// The day is parsed in the default time zone into millisecond bounds 86,399,000 ms apart
		// on an ordinary day, and the slider's labels show those instants as HH:mm.
		Date minDateConvert = null, maxDateConvert = null;
		try {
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
		
		// Checking one sort button unchecks the other; that second listener sees false and leaves
		// sort alone.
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
		
		// Close and Cancel both finish with a canceled result and no intent, then apply the
		// slide-down animation.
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
		// Only the price, time and sort keys are returned; no airline or trip-type keys are sent
		// from this screen.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent returnIntent = new Intent();
				Bundle b = new Bundle();
				b.putDouble("minPriceResult", minPriceResult);
				b.putDouble("maxPriceResult", maxPriceResult);
				b.putLong("minTimeResult", minTimeResult);
				b.putLong("maxTimeResult", maxTimeResult);
				b.putString("sort", sort);
				returnIntent.putExtras(b);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
	}
	
	/**
	 * Back on key-down cancels like the Cancel button, and the event is still passed on to super.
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
