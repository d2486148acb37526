/*
 * Binds hotel search results to list rows. Each row is a map of string fields such as HOTEL_NAME,
 * HOTEL_STAR and HOTEL_PRICE. getView decodes the HTML name and adds one star image per
 * HOTEL_STAR. It shows a struck-through old price only when one is given, and the price with space
 * grouping plus the per-night suffix. Rating and promo are hidden when empty, and a promo switches
 * the row to the orange background. The hotel image loads through SearchHotelResult's static
 * loader and options, and the business URL and id go into hidden text views.
 */
package com.cynotix;

import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchHotelResultAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	private UserFunctions UserFunctions;
	String lang, currency = "idr";
	/**
	 * Converts the dp sizes of the star images to pixels.
	 */
	float density;

	public SearchHotelResultAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		lang = UserFunctions.GetLanguage();
		density = activity.getResources().getDisplayMetrics().density;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row keeps its old content until each part below is reset or overwritten.
		if (convertView == null)
			vi = inflater
					.inflate(R.drawable.list_item_search_result_hotel, null);

		HashMap<String, String> result = new HashMap<String, String>();
		result = data.get(position);

		String hotelImageUrl = result.get("HOTEL_IMAGE");
		// Html.fromHtml decodes markup and entities in the name before it is shown.
		Spanned name = Html.fromHtml(result.get("HOTEL_NAME"));
		// HOTEL_STAR must be an integer string, for example "3" for three stars.
		int star = Integer.parseInt(result.get("HOTEL_STAR"));
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		// An empty string means no old price; the value must not be null, because isEmpty is
		// called on it.
		String oldPrice = result.get("HOTEL_OLD_PRICE");
		// For example, "350000" is shown as "IDR 350 000".
		String convertOldPrice = oldPrice.isEmpty() ? "" : "IDR "
				+ formatter.format(Double.parseDouble(oldPrice));
		String price = result.get("HOTEL_PRICE");
		// HOTEL_PRICE must parse as a number, for example "425000" becomes "IDR 425 000".
		String convertPrice = "IDR "
				+ formatter.format(Double.parseDouble(price));
		String rating = result.get("HOTEL_RATING");
		String promo_name = result.get("HOTEL_PROMO_NAME");
		String businessUrl = result.get("HOTEL_BUSINESS_URL");
		String hotelId = result.get("HOTEL_ID");
		
		// UI
		ImageView hotelImg = (ImageView) vi.findViewById(R.id.hotelImg);
		TextView hotelNameTxt = (TextView) vi.findViewById(R.id.hotelNameTxt);
		LinearLayout ratingLyt = (LinearLayout) vi.findViewById(R.id.ratingLyt);
		TextView oldPriceTxt = (TextView) vi.findViewById(R.id.oldPriceTxt);
		TextView priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
		TextView ratingTxt = (TextView) vi.findViewById(R.id.ratingTxt);
		LinearLayout promoLyt = (LinearLayout) vi.findViewById(R.id.promoLyt);
		TextView promoTxt = (TextView) vi.findViewById(R.id.promoTxt);
		LinearLayout relativelyt = (LinearLayout) vi.findViewById(R.id.relativelyt);
		ImageView promoImg = (ImageView) vi.findViewById(R.id.promoImg);
		TextView businessUrlTxt = (TextView) vi.findViewById(R.id.businessUrlTxt);
		TextView hotelIdTxt = (TextView) vi.findViewById(R.id.hotelIdTxt);
		
		SearchHotelResult.imageLoader.displayImage(hotelImageUrl, hotelImg, SearchHotelResult.options);
		hotelNameTxt.setText(name);
		// Clears stars left from a previous binding of a recycled row; without this, they would
		// pile up.
		ratingLyt.removeAllViews();
		
		if (star > 0) {
			for (int i = 0; i < star; i++) {
				ImageView img = new ImageView(activity);
				img.setImageResource(R.drawable.star);
				// Stars are 15dp square with a 5dp right margin; at density 2.0 that is 30px with
				// a 10px margin.
				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
						Math.round(15 * density), Math.round(15 * density));
				vp.setMargins(0, 0, Math.round(5 * density), 0);
				img.setLayoutParams(vp);
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ratingLyt.addView(img);
			}
			
			ratingLyt.setVisibility(View.VISIBLE);
			
		} else {
			ratingLyt.setVisibility(View.GONE);
		}
		if (!oldPrice.isEmpty()) {
			SpannableString spannable = new SpannableString(convertOldPrice);
			// The strikethrough covers the whole old-price text, including the "IDR " prefix.
			spannable.setSpan(new StrikethroughSpan(), 0,
					convertOldPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			oldPriceTxt.setText(spannable);
			oldPriceTxt.setVisibility(View.VISIBLE);
		} else {
			oldPriceTxt.setVisibility(View.GONE);
		}
		priceTxt.setText(convertPrice + "/" + activity.getResources().getString(R.string.permalam));
		if (!rating.isEmpty()) {
			ratingTxt.setText(rating);
			ratingTxt.setVisibility(View.VISIBLE);
		} else {
			ratingTxt.setVisibility(View.GONE);
		}
		// A non-empty promo name shows the promo block and the orange background. Both branches
		// set the background, so recycled rows never keep the wrong one.
		if (!promo_name.isEmpty()) {
			promoTxt.setText(promo_name);
			promoLyt.setVisibility(View.VISIBLE);
			relativelyt.setBackgroundResource(R.drawable.rounded_orange_with_shadow);
		} else {
			promoLyt.setVisibility(View.GONE);
			relativelyt.setBackgroundResource(R.drawable.rounded_white_with_shadow);
		}
		// Hidden views carry the raw business URL and hotel id with the row.
		businessUrlTxt.setText(businessUrl);
		hotelIdTxt.setText(hotelId);

		return vi;
	}

}
