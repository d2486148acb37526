/*
 * Renders one list row per event map: it shows the event's name, date range, address, link,
 * business id and a minimum price with spaces between thousands, and loads the event image. It
 * reads each row from a list that it shares with EventHome and uses the string keys that EventHome
 * defines. The image is fetched through the static loader and display options on EventHome, so
 * EventHome must set these up before the first row is drawn. The link and business id are written
 * into row views so that EventHome's click handler can read them back.
 */
package com.cynotix;

import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapter over a list of string maps, one map per event, keyed by the constants in EventHome.
 */
public class EventAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * This is the same list object that EventHome fills, so rows added there show up here after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Per adapter, so each adapter uses the inflater from its own context.
	 */
	private LayoutInflater inflater = null;
	private UserFunctions UserFunctions;
	String lang;
	float density;
	String currency = "idr";
	
	DateFormat df;
	/**
	 * Parses the start and end strings as year-month-day with 24-hour time and seconds, in the
	 * device's default time zone.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public EventAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		lang = UserFunctions.GetLanguage();
		
		Resources r = activity.getResources();
		density = r.getDisplayMetrics().density;
		
		df = new DateFormat();
	}

	public int getCount() {
		// The row count tracks the shared list's current size.
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row's map, so getItem and getItemId give the same
		// number.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its old views and contents, so every text field and the image are
		// set again below on each call.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_item_event, null);
		}
		
		// Uses the US locale so the decimal mark is '.', and only the grouping character is
		// changed to a space. By default NumberFormat keeps at most three fraction digits, so
		// "10.12345" gives "10.123".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		HashMap<String, String> event = new HashMap<String, String>();
		event = data.get(position);
		
		final String business_id = event.get(EventHome.BUSINESS_ID);
		String business_name = event.get(EventHome.BUSINESS_NAME);
		String businessLive = event.get(EventHome.BUSINESS_LIVE);
		String fileName = event.get(EventHome.FILE_NAME);
		String event_img = event.get(EventHome.EVENT_IMG);
		String tiket_event_start = event.get(EventHome.EVENT_START);
		String tiket_event_end = event.get(EventHome.EVENT_END);
		String event_uri = event.get(EventHome.EVENT_URI);
		// Throws if the price is null or not numeric. Grouped with spaces, "150000" gives "IDR
		// 150 000" and "1500.5" gives "IDR 1 500.5".
		String event_min_price ="IDR "+ formatter.format(Double.parseDouble(event.get(EventHome.EVENT_MIN_PRICE)));
		
		Date date_start = null;
		Date date_end = null;
		try {
			date_start = format.parse(tiket_event_start);
			date_end = format.parse(tiket_event_end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String event_time_txt = "";
		
		// Same day with the same HH:mm shows only the start. If only the time differs,
		// it shows the start day and both times. An event from the 5th at 19:00 to the 7th at
		// 22:00 shows both full dates. Different days show both full
		// dates.
		if ((DateFormat.format("yyyy-MM-dd", date_start)).equals(DateFormat.format("yyyy-MM-dd", date_end))) {
			if ((DateFormat.format("HH:mm", date_start)).equals(DateFormat.format("HH:mm", date_end))) {
				event_time_txt = DateFormat.format("dd MMM yyyy", date_start) + ", "+ DateFormat.format("HH:mm", date_start);
			} else {
				// Same day with different times gives "dd MMM yyyy, HH:mm  -  HH:mm", with two
				// spaces on each side of the dash.
				event_time_txt = DateFormat.format("dd MMM yyyy", date_start) + ", "+ DateFormat.format("HH:mm", date_start) + "  -  "+ DateFormat.format("HH:mm", date_end);
			}
		} else {
			event_time_txt = DateFormat.format("dd MMM yyyy", date_start) + ", "+ DateFormat.format("HH:mm", date_start) + "  -  "+ DateFormat.format("dd MMM yyyy", date_end) + ", "+ DateFormat.format("HH:mm", date_end);
		}
		
		// Only the first address line and the country are shown; the other place fields in the map
		// are not used here.
		String event_addres_txt = event.get(EventHome.BUSINESS_ADDRESS1)+", "+event.get(EventHome.BUSINESS_COUNTRY);
		
		final ImageView thumb_image = (ImageView) vi.findViewById(R.id.hotelImg);
		final ProgressBar loadingImg = (ProgressBar) vi.findViewById(R.id.loadingImg);
		
		TextView eventNameTxt = (TextView) vi.findViewById(R.id.eventNameTxt);
		TextView eventTimeTxt = (TextView) vi.findViewById(R.id.eventTimeTxt);
		TextView eventAddressTxt = (TextView) vi.findViewById(R.id.eventAddressTxt);
		TextView eventUriTxt = (TextView) vi.findViewById(R.id.eventUriTxt);
		TextView businessIdTxt = (TextView) vi.findViewById(R.id.businessIdTxt);
		TextView priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
		
		// The name is parsed as HTML, so entities and tags in it are rendered, not shown as
		// literal text.
		eventNameTxt.setText(Html.fromHtml(business_name));
		eventTimeTxt.setText(event_time_txt);
		eventAddressTxt.setText(event_addres_txt);
		// EventHome's click handler reads eventUriTxt and businessIdTxt back from the clicked row,
		// so these views carry the values it passes on to DetailEvent.
		eventUriTxt.setText(event_uri);
		businessIdTxt.setText(business_id);
		priceTxt.setText(event_min_price);
		
		// The spinner is hidden on completion, failure or cancel.
		EventHome.imageLoader.displayImage(event_img, thumb_image, EventHome.options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The spinner appears when the load starts and stays up until one of the three
				// callbacks below hides it.
				loadingImg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingImg.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingImg.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingImg.setVisibility(View.GONE);
			}
		});
		return vi;
	}
}
