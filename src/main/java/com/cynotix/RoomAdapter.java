/*
 * Binds a list of room maps, one row per map, into a hotel's room list. Each row shows the room
 * name, the rooms left, the photo through RoomHotelFragment's shared loader and options, and the
 * nightly price; when OLD_PRICE is not empty it also shows a struck-through old price. The book
 * button opens HotelOrderConfirmation for a result, passing the row's hotel and room ids together
 * with the search state held in RoomHotelFragment's static fields.
 */
package com.cynotix;

import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RoomAdapter extends BaseAdapter {
	/**
	 * Each map is read by fixed keys; OLD_PRICE and PRICE must be present, since one is
	 * dereferenced and the other parsed as a double.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater is held per adapter and bound to its own activity.
	 */
	private LayoutInflater inflater = null;
	private Activity activity;
	private UserFunctions UserFunctions;
	Typeface dinlightBold,dinlightNormal;
	
	public RoomAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Context con = activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		
		// Both typefaces are loaded once per adapter and reused for every row.
		dinlightBold = Typeface.createFromAsset(activity.getAssets(),"font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(activity.getAssets(),"font/dinlight.ttf");		
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Callers get the index back, not the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is, and every value that changes per row is set again
		// below, including the old-price visibility in both branches, so nothing from its previous
		// position stays visible.
		if (convertView == null)
			vi = inflater.inflate(R.drawable.list_item_item_room, null);

		HashMap<String, String> result = new HashMap<String, String>();
		result = data.get(position);
		// The formatter is rebuilt for every row, with spaces as group separators, e.g. 750000
		// gives "750 000".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
	
		String hotelImageUrl = result.get("PHOTO_URL");
		
		String oldPrice = result.get("OLD_PRICE");
		String convertOldPrice = "";
		if (!oldPrice.isEmpty()) {
			convertOldPrice = "IDR " + formatter.format(Double.parseDouble(oldPrice));
		}
		
		String price = result.get("PRICE");
		String convertPrice = "IDR " + formatter.format(Double.parseDouble(price));
		String roomName = result.get("ROOM_NAME");
		String roomLeft = result.get("ROOM_AVAILABLE");
		String bookUrl = result.get("BOOK_URL");
		// The listener captures this row's ids and name, while the RoomHotelFragment fields it
		// reads are taken at click time, not when the row is bound.
		final String hotelId = result.get("HOTEL_ID");
		final String roomId = result.get("ROOM_ID");
		
		ImageView hotelImg = (ImageView) vi.findViewById(R.id.roomImg);
		TextView roomNameTxt = (TextView) vi.findViewById(R.id.roomNameTxt);
		TextView oldPriceTxt = (TextView) vi.findViewById(R.id.oldPriceTxt);
		TextView priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
		TextView roomLeftTxt = (TextView) vi.findViewById(R.id.roomLeftTxt);
		TextView bookBtn = (TextView) vi.findViewById(R.id.bookBtn);
		
		roomNameTxt.setTypeface(dinlightBold);
		oldPriceTxt.setTypeface(dinlightNormal);
		priceTxt.setTypeface(dinlightBold);
		roomLeftTxt.setTypeface(dinlightNormal);
		
		roomNameTxt.setText(roomName);
		roomLeftTxt.setText(roomLeft + " " + activity.getResources().getString(R.string.kamar_tersisa));
		
		RoomHotelFragment.imageLoader.displayImage(hotelImageUrl, hotelImg, RoomHotelFragment.options);
		
		// old price is shown struck through
		if (!oldPrice.isEmpty()) {
			SpannableString spannable = new SpannableString(convertOldPrice);
			// The span covers the whole string, e.g. "IDR 750 000" spans 0 to 11.
			spannable.setSpan(new StrikethroughSpan(), 0, convertOldPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			oldPriceTxt.setText(spannable);
			oldPriceTxt.setVisibility(View.VISIBLE);
		}else{
			oldPriceTxt.setVisibility(View.GONE);			
		}
		
		// For example, a PRICE of 500000 reads "IDR 500 000/" followed by the permalam string.
		priceTxt.setText(convertPrice +"/"+ activity.getResources().getString(R.string.permalam));
		
		// Setting a new listener replaces the one from the view's previous binding, so a recycled
		// row books its current room.
		bookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("hotelId",hotelId);
				// The hotel id is sent under both the hotelId and the hotel_id keys.
				b.putString("hotel_id",hotelId);
				b.putString("hotelName",RoomHotelFragment.hotelName);
				b.putString("roomId",roomId);
				b.putString("roomName",roomName);
				b.putString("q", RoomHotelFragment.q);
				b.putString("checkinDate", RoomHotelFragment.checkinDate);
				b.putString("checkoutDate", RoomHotelFragment.checkoutDate);
				b.putString("room",RoomHotelFragment.room);
				b.putString("guest",RoomHotelFragment.guest);
				b.putString("my_latitude", RoomHotelFragment.my_latitude);
				b.putString("my_longitude", RoomHotelFragment.my_longitude);
				b.putString("night", RoomHotelFragment.night);
				b.putBoolean("newSearch", RoomHotelFragment.newSearch);
				b.putString("hotelBusinessUrl", RoomHotelFragment.hotelBusinessUrl);
			
				// Request code 1 tags the result that comes back to this activity's
				// onActivityResult, and the slide-up transition plays as the confirmation opens.
				activity.startActivityForResult(new Intent(activity, HotelOrderConfirmation.class).putExtras(b), 1);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);

			}
		});
		
		
	
		return vi;
	}
}
