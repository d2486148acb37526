/*
 * Binds flight search results to list rows. Each row is a map of string fields such as
 * FLIGHT_PRICE, ADULT_PRICE and TRANSIT. getView reuses or inflates a row and loads the logo
 * through FlightResult's static loader and options. It shows ADULT_PRICE with space grouping after
 * "IDR", and it picks a timeline image from the transit text. Raw values are copied into hidden
 * text views, and the row starts a push-up animation. The language read once in the constructor
 * decides the duration unit letter and the wording for direct flights.
 */
package com.cynotix;

import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchFlightAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference, so the caller's changes to the list appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater is taken from this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	private UserFunctions UserFunctions;
	/**
	 * Read once here; a later language change is not seen by an existing adapter.
	 */
	String lang;
	/**
	 * Only used uppercased, as the "IDR" prefix of the shown price.
	 */
	String currency = "idr";

	public SearchFlightAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		lang = UserFunctions.GetLanguage();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row still shows its previous values until each setter below overwrites them.
		if (convertView == null)
			vi = inflater.inflate(R.drawable.list_item_search_flight, null);

		// UI
		ImageView logoImg = (ImageView) vi.findViewById(R.id.logoImg);
		TextView flightNameTxt = (TextView) vi.findViewById(R.id.flightNameTxt);
		TextView flightNumberTxt = (TextView) vi.findViewById(R.id.flightNumberTxt);
		TextView flightPriceTxt = (TextView) vi.findViewById(R.id.flightPriceTxt);
		ImageView promoImg = (ImageView) vi.findViewById(R.id.promoImg);
		TextView departureTimeTxt = (TextView) vi.findViewById(R.id.departureTimeTxt);
		TextView departureCodeTxt = (TextView) vi.findViewById(R.id.departureCodeTxt);
		TextView durationTxt = (TextView) vi.findViewById(R.id.durationTxt);
		ImageView timelineImg = (ImageView) vi.findViewById(R.id.timelineImg);
		TextView arrivalCodeTxt = (TextView) vi.findViewById(R.id.arrivalCodeTxt);
		TextView arrivalTimeTxt = (TextView) vi.findViewById(R.id.arrivalTimeTxt);
		TextView transitTxt = (TextView) vi.findViewById(R.id.transitTxt);
		TextView logoUrlTxt = (TextView) vi.findViewById(R.id.logoUrlTxt);
		TextView adultPriceTxt = (TextView) vi.findViewById(R.id.adultPriceTxt);
		TextView childPriceTxt = (TextView) vi.findViewById(R.id.childPriceTxt);
		TextView infantPriceTxt = (TextView) vi.findViewById(R.id.infantPriceTxt);
		TextView priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
		TextView flightIdTxt = (TextView) vi.findViewById(R.id.flightIdTxt);

		// set data to textview
		HashMap<String, String> result = new HashMap<String, String>();
		result = data.get(position);

		String flightLogo = result.get("FLIGHT_LOGO");
		String flightName = result.get("FLIGHT_NAME");
		String flightNumber = result.get("FLIGHT_NUMBER");
		String flightTempPrice = result.get("FLIGHT_PRICE");
		// parseDouble throws if FLIGHT_PRICE is missing or not numeric; the cast truncates, for
		// example "1250000.75" to 1250000.
		int flightPrice = (int) Double.parseDouble(flightTempPrice);
		String is_promo = result.get("IS_PROMO");
		String departure_time = result.get("DEPARTURE_TIME");
		String departure_code = result.get("DEPARTURE_CODE");
		String arrival_time = result.get("ARRIVAL_TIME");
		String arrival_code = result.get("ARRIVAL_CODE");
		String stop = result.get("TRANSIT");
		String duration = result.get("DURATION");
		String adultPrice = result.get("ADULT_PRICE");
		String childPrice = result.get("CHILD_PRICE");
		String infantPrice = result.get("INFANT_PRICE");
		String flightId = result.get("FLIGHT_ID");

		// Relies on FlightResult's static imageLoader and options.
		FlightResult.imageLoader.displayImage(flightLogo, logoImg,
				FlightResult.options);
		
		flightNameTxt.setText(flightName);
		flightNumberTxt.setText("("+flightNumber+")");
		
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(0);
		// getDecimalFormatSymbols returns a copy, so setDecimalFormatSymbols is needed for the
		// space separator to take effect.
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');		
		formatter.setDecimalFormatSymbols(symbols);
		// The displayed price is ADULT_PRICE, not FLIGHT_PRICE. It must parse as a number; for
		// example "1250000" is shown as "IDR 1 250 000".
		String convertPrice = formatter.format(Double.parseDouble(result.get("ADULT_PRICE")));
		flightPriceTxt.setText(currency.toUpperCase() + " " + convertPrice);

		// A promo value of exactly "1" shows the badge. INVISIBLE keeps the badge's space in the
		// layout, and a null IS_PROMO would fail here.
		if (is_promo.equals("1")) {
			promoImg.setVisibility(View.VISIBLE);
		} else {
			promoImg.setVisibility(View.INVISIBLE);
		}
		
		departureTimeTxt.setText(departure_time);
		departureCodeTxt.setText(departure_code);
		arrivalTimeTxt.setText(arrival_time);
		arrivalCodeTxt.setText(arrival_code);
		
		// hidden textview
		logoUrlTxt.setText(flightLogo);
		// The hidden views keep the raw strings, so priceTxt holds FLIGHT_PRICE as given, not the
		// formatted ADULT_PRICE.
		adultPriceTxt.setText(adultPrice);
		childPriceTxt.setText(childPrice);
		infantPriceTxt.setText(infantPrice);
		priceTxt.setText(result.get("FLIGHT_PRICE"));
		flightIdTxt.setText(flightId);

		// Outside Indonesian, every "j" becomes "h", for example "2j 30m" to "2h 30m".
		if (lang.equals("id")) {
			duration = duration;
		} else {
			duration = duration.replace("j", "h");
		}
		
		if (lang.equals("id")){
			stop = stop.toLowerCase();
		}else{
			stop = stop.toLowerCase();
		}
		
		durationTxt.setText(duration);
		
		// "langsung" or "direct" is relabelled into the current language; "1", "2" or "3" with
		// "transit" or "stop" picks the matching timeline image. Any other value falls back to the
		// one-transit image and is shown lowercased as received.
		if (stop.toLowerCase().equals("langsung") || stop.toLowerCase().equals("direct")) {
			timelineImg.setImageResource(R.drawable.timeline_langsung);
			if (lang.equals("id")){
				stop = "langsung";
			}else{
				stop = "direct";
			}			
		}  else if (stop.toLowerCase().equals("1 transit") || stop.toLowerCase().equals("1 stop")){
			timelineImg.setImageResource(R.drawable.timeline_transit);
		} else if (stop.toLowerCase().equals("2 transit") || stop.toLowerCase().equals("2 stop")){
			timelineImg.setImageResource(R.drawable.timeline_2_transit);
		} else if (stop.toLowerCase().equals("3 transit") || stop.toLowerCase().equals("3 stop")){
			timelineImg.setImageResource(R.drawable.timeline_3_transit);
		} else {
			timelineImg.setImageResource(R.drawable.timeline_transit);
		}
		
		transitTxt.setText(stop);
		
		// The animation is loaded on every bind, so recycled rows also slide in for 500 ms while
		// scrolling.
		Animation animation = AnimationUtils.loadAnimation(activity,R.anim.push_up_in);
		animation.setDuration(500);
		vi.setAnimation(animation);

		return vi;
		
	}

}
