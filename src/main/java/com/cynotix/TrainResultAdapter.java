/*
 * List adapter that turns each HashMap in data, one per train result, into a list_item_train row.
 * getView reads fixed keys from the map at its position and writes them twice. Formatted values go
 * into display labels: name with id, subclass, departure and arrival times, and a price per
 * passenger type with spaced thousands. Raw values go unchanged into separate text views such as
 * scheduleIdTxt and adultPriceTxt. getItem and getItemId both return the position, not the map.
 */
package com.cynotix;

import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TrainResultAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * inflater is held per instance and taken from the activity passed in.
	 */
	private LayoutInflater inflater = null;
	/**
	 * The field has the same name as its class, so in the constructor UserFunctions.GetLanguage()
	 * resolves to the field and calls the instance created on the line before.
	 */
	private UserFunctions UserFunctions;
	String lang;
	String currency="idr";
	
	/**
	 * data is held by reference, so later changes the caller makes to that list show up once
	 * notifyDataSetChanged runs, because getCount and getView read it on demand.
	 */
	public TrainResultAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Context context = activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		lang = UserFunctions.GetLanguage();
	}
	public int getCount() {
		return data.size();
	}
	/**
	 * Returns the position boxed as an Integer rather than the row's HashMap.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}
	
	/**
	 * convertView is reused when given, and list_item_train is inflated only otherwise. Every text
	 * view is set on each call, so a reused row keeps no value from its previous position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.drawable.list_item_train, null);
		HashMap<String, String> hash = new HashMap<String, String>();
		hash = data.get(position);
		// A missing key yields null, which the concatenated labels below print as the text "null".
		String detailAvailability = hash.get("DETAIL_AVAILABILITY");
		String schedule_id = hash.get("SCHEDULE_ID");
		String train_id = hash.get("TRAIN_ID");
		String train_name = hash.get("TRAIN_NAME");
		String departure_time = hash.get("DEPARTURE_TIME");
		String departure_code = hash.get("DEPARTURE_CODE");
		String arrival_time = hash.get("ARRIVAL_TIME");
		String arrival_code = hash.get("ARRIVAL_CODE");
		String className = hash.get("CLASS_NAME");
		String detail_class_name = hash.get("DETAIL_CLASS_NAME");
		String subclass_name = hash.get("SUBCLASS_NAME");
		String isPromo = hash.get("IS_PROMO");
		String price_adult = hash.get("PRICE_ADULT");
		String price_child = hash.get("PRICE_CHILD");
		String price_infant = hash.get("PRICE_INFANT");
		String duration = hash.get("DURATION");
		TextView scheduleIdTxt = (TextView) vi.findViewById(R.id.scheduleIdTxt);
		TextView trainIdTxt = (TextView) vi.findViewById(R.id.trainIdTxt);
		TextView trainNameTxt = (TextView) vi.findViewById(R.id.trainNameTxt);
		TextView departureTimeTxt = (TextView) vi.findViewById(R.id.departureTimeTxt);
		TextView departureCodeTxt = (TextView) vi.findViewById(R.id.departureCodeTxt);
		TextView arrivalTimeTxt = (TextView) vi.findViewById(R.id.arrivalTimeTxt);
		TextView arrivalCodeTxt = (TextView) vi.findViewById(R.id.arrivalCodeTxt);
		TextView subClassNameTxt = (TextView) vi.findViewById(R.id.subClassNameTxt);
		TextView detailClassNameTxt = (TextView) vi.findViewById(R.id.detailClassNameTxt);
		TextView durationTxt = (TextView) vi.findViewById(R.id.durationTxt);
		TextView adultPriceTxt = (TextView) vi.findViewById(R.id.adultPriceTxt);
		TextView childPriceTxt = (TextView) vi.findViewById(R.id.childPriceTxt);
		TextView infantPriceTxt = (TextView) vi.findViewById(R.id.infantPriceTxt);
		
		TextView trainNameDisplayTxt = (TextView) vi.findViewById(R.id.trainNameDisplayTxt);
		TextView subClassNameDisplayTxt = (TextView) vi.findViewById(R.id.subClassNameDisplayTxt);
		TextView adultPriceDisplayTxt = (TextView) vi.findViewById(R.id.adultPriceDisplayTxt);
		TextView childPriceDisplayTxt = (TextView) vi.findViewById(R.id.childPriceDisplayTxt);
		TextView infantPriceDisplayTxt = (TextView) vi.findViewById(R.id.infantPriceDisplayTxt);
		TextView timeDisplayTxt = (TextView) vi.findViewById(R.id.timeDisplayTxt);

		trainNameDisplayTxt.setText(train_name+"("+train_id+")");
		subClassNameDisplayTxt.setText("Subclass "+subclass_name);
		// Joins the localized pergi_small and tiba_small labels, e.g. "<pergi_small> : 08:00,
		// <tiba_small> : 11:30", with two spaces after the comma.
		timeDisplayTxt.setText(activity.getResources().getString(R.string.pergi_small)+" : "+departure_time+",  "+activity.getResources().getString(R.string.tiba_small)+" : "+arrival_time);
		
	    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	    symbols.setGroupingSeparator(' ');
	    formatter.setDecimalFormatSymbols(symbols);

	    // Each price must be a numeric string, because a missing key gives null and parseDouble
	    // throws. With Locale.US, 150000 is shown as "150 000".
	    String price_adult_convert = formatter.format(Double.parseDouble(price_adult));
	    String price_child_convert = formatter.format(Double.parseDouble(price_child));
	    String price_infant_convert = formatter.format(Double.parseDouble(price_infant));
	    
		// Each price line labels the detail class with a localized passenger type and the fixed
		// text "IDR", e.g. "<detail class>(<dewasa>) : IDR 150 000".
		adultPriceDisplayTxt.setText(detail_class_name+"("+activity.getResources().getString(R.string.dewasa)+") : IDR "+price_adult_convert);
		childPriceDisplayTxt.setText(detail_class_name+"("+activity.getResources().getString(R.string.anak_anak)+") : IDR "+price_child_convert);
		infantPriceDisplayTxt.setText(detail_class_name+"("+activity.getResources().getString(R.string.bayi)+") : IDR "+price_infant_convert);

		// These views get the raw strings, so adultPriceTxt holds "150000" while
		// adultPriceDisplayTxt shows the spaced form.
		scheduleIdTxt.setText(schedule_id);
		trainIdTxt.setText(train_id);
		trainNameTxt.setText(train_name);
		departureTimeTxt.setText(departure_time);
		departureCodeTxt.setText(departure_code);
		arrivalTimeTxt.setText(arrival_time);
		arrivalCodeTxt.setText(arrival_code);
		subClassNameTxt.setText(subclass_name);
		detailClassNameTxt.setText(detail_class_name);
		durationTxt.setText(duration);
		adultPriceTxt.setText(price_adult);
		childPriceTxt.setText(price_child);
		infantPriceTxt.setText(price_infant);

		return vi;
	}

}
