/*
 * Shows a confirmation of a flight booking by reading saved order rows for the outbound leg (group
 * "1") and the optional return leg (group "2") from the database and filling two matching card
 * layouts with route, date, times, airline logo and per-passenger-type price lines. The two legs'
 * price values are added into a running total shown at the bottom in the same currency. Search
 * parameters arrive as intent extras, are kept in fields and are sent back to the flight result
 * screen when the user goes back. Submitting forwards the same extras to the contact data screen.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen built on AppControllerFragment, which supplies the activity, db, the Indonesian name
 * arrays and convertDate used below.
 */
public class PlaneOrderConfirmationTotal extends AppControllerFragment{
	String lan;
	TextView departTxt,fromAirportTxt,toAirportTxt,goDateTxt,goTimeTxt,destTxt,subtotalTxt,desTimeTxt,
	directTxt,airlineNameTxt,airlineDestTxt,airlineCodeTxt,totalTxt,
	airlineNameTxt2,airlineDestTxt2,airlineCodeTxt2,departTxt2,fromAirportTxt2,
	toAirportTxt2,goDateTxt2,goTimeTxt2,destTxt2,subtotalTxt2,desTimeTxt2,
	directTxt2;
	/**
	 * Currency starts as "IDR" and is overwritten by the outbound row's currency, so the return
	 * card and the grand total reuse it. If there is no outbound row, "IDR" stays.
	 */
	String currency = "IDR",departureDate,returnDate,adult,child,infant,departureCode,arrivalCode;
	/**
	 * Grand total: the sum of each loaded leg's price_value. It starts at zero, so with no rows
	 * the total reads "IDR 0".
	 */
	Double total = 0.0;
	SimpleDateFormat format;
	DateFormat df;
	LinearLayout inflatePriceLyt,inflatePriceLyt2,back_lyt,closeLyt,returnOrderLyt;
	LayoutInflater inflater;
	ImageView airlineLogoImg,airlineLogoIm2;
	Button submitBtn;
	String departureName = "",arrivalName = "";
	Bundle b;
	Intent ThisIntent;
	/**
	 * The search type is only compared with "1" when going back, to pick FlightResult2 over
	 * FlightResult. The default "0" picks FlightResult.
	 */
	String type = "0";
	String current_depart = "0";
	/**
	 * Static loader state is shared by every instance of this screen; config and options are
	 * rebuilt on each onCreate.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
    static DisplayImageOptions options;
    static ImageLoaderConfiguration config;
	/**
	 * Fills the whole screen in one pass: read extras, set up image loading, load and render the
	 * outbound leg, then the return leg, then the total, and finally wire the back and submit
	 * handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_order_confirmation_total);
		// beforeFilter runs before the intent is read because the code below relies on activity
		// and db, which are not set anywhere in this class.
		beforeFilter(this);
		ThisIntent = activity.getIntent();
        b = ThisIntent.getExtras();
        // Without extras, an empty bundle stands in so the later putString calls and putExtras
        // have a bundle to work on.
        if(b ==null){
			b = new Bundle();
		}
        
        lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		
		// Each field is set only when its extra is present, so the defaults declared above (type
		// "0", current_depart "0", empty names) survive a missing key.
		if(ThisIntent.hasExtra("departureCode")){
			departureCode = b.getString("departureCode");
		}
		if(ThisIntent.hasExtra("arrivalCode")){
			arrivalCode = b.getString("arrivalCode");
		}
		if(ThisIntent.hasExtra("departureDate")){
			departureDate = b.getString("departureDate");
		}
		if(ThisIntent.hasExtra("returnDate")){
			returnDate = b.getString("returnDate");
		}
		if(ThisIntent.hasExtra("adult")){
			adult = b.getString("adult");
		}
		if(ThisIntent.hasExtra("child")){
			child = b.getString("child");
		}
		if(ThisIntent.hasExtra("infant")){
			infant = b.getString("infant");
		}
		if(ThisIntent.hasExtra("type")){
			type = b.getString("type");
		}
		if(ThisIntent.hasExtra("departureName")){
			departureName = b.getString("departureName");
		}
		if(ThisIntent.hasExtra("arrivalName")){
			arrivalName = b.getString("arrivalName");
		}
		if(ThisIntent.hasExtra("current_depart")){
			current_depart = b.getString("current_depart");
		}
		
		df = new DateFormat();
		// Parses the stored yyyy-MM-dd departure dates of both legs for the Indonesian day and
		// month lookup.
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// Disc cache images are capped at 400x400 and saved as PNG at quality 75. Downloads use
		// three threads, served in the order they were queued, and only one decoded size per image
		// is kept in memory.
		config = new ImageLoaderConfiguration.Builder(activity)
        .memoryCache(new WeakMemoryCache())
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .imageDownloader(new BaseImageDownloader(activity))
        .threadPoolSize(3)
        .discCacheExtraOptions(400, 400,Bitmap.CompressFormat.PNG, 75, null)
        .tasksProcessingOrder(QueueProcessingType.FIFO)
        .build();
		ImageLoader.getInstance().init(config);
		// A white background is shown while a logo loads and when its URL is empty. Images are
		// downscaled by whole-number factors, EXIF orientation is applied, and RGB_565 decoding
		// uses two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.white_bg)
        .showImageForEmptyUri(R.drawable.white_bg)
        .showImageForEmptyUri(R.drawable.white_bg)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .considerExifParams(true)
	    .cacheOnDisc(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
		
		// Each view is looked up into a local variable, and the code below uses these locals for
		// the rest of onCreate.
		TextView departTxt = (TextView)activity.findViewById(R.id.departTxt);
		TextView fromAirportTxt = (TextView)activity.findViewById(R.id.fromAirportTxt);
		TextView toAirportTxt = (TextView)activity.findViewById(R.id.toAirportTxt);
		TextView airlineNameTxt = (TextView)activity.findViewById(R.id.airlineNameTxt);
		TextView goDateTxt = (TextView)activity.findViewById(R.id.goDateTxt);
		TextView goTimeTxt = (TextView)activity.findViewById(R.id.goTimeTxt);
		TextView destTxt =  (TextView)activity.findViewById(R.id.destTxt);
		TextView directTxt = (TextView)activity.findViewById(R.id.directTxt);
		TextView airlineCodeTxt = (TextView)activity.findViewById(R.id.airlineCodeTxt);
		TextView airlineDestTxt = (TextView)activity.findViewById(R.id.airlineDestTxt);
		TextView subtotalTxt = (TextView)activity.findViewById(R.id.subtotalTxt);
		TextView desTimeTxt= (TextView)activity.findViewById(R.id.desTimeTxt);
		ImageView airlineLogoImg = (ImageView)activity.findViewById(R.id.airlineLogoImg);
		LinearLayout inflatePriceLyt = (LinearLayout)activity.findViewById(R.id.inflatePriceLyt);
		
		TextView departTxt2 = (TextView)activity.findViewById(R.id.departTxt2);
		TextView fromAirportTxt2 = (TextView)activity.findViewById(R.id.fromAirportTxt2);
		TextView toAirportTxt2 = (TextView)activity.findViewById(R.id.toAirportTxt2);
		TextView airlineNameTxt2 = (TextView)activity.findViewById(R.id.airlineNameTxt2);
		TextView goDateTxt2 = (TextView)activity.findViewById(R.id.goDateTxt2);
		TextView goTimeTxt2 = (TextView)activity.findViewById(R.id.goTimeTxt2);
		TextView destTxt2 =  (TextView)activity.findViewById(R.id.destTxt2);
		TextView directTxt2 = (TextView)activity.findViewById(R.id.directTxt2);
		TextView airlineCodeTxt2 = (TextView)activity.findViewById(R.id.airlineCodeTxt2);
		TextView airlineDestTxt2 = (TextView)activity.findViewById(R.id.airlineDestTxt2);
		TextView subtotalTxt2 = (TextView)activity.findViewById(R.id.subtotalTxt2);
		TextView desTimeTxt2= (TextView)activity.findViewById(R.id.desTimeTxt2);
		TextView totalTxt = (TextView)activity.findViewById(R.id.totalTxt);
		ImageView airlineLogoImg2 = (ImageView)activity.findViewById(R.id.airlineLogoImg2);
		LinearLayout inflatePriceLyt2 = (LinearLayout)activity.findViewById(R.id.inflatePriceLyt2);
		Button submitBtn = (Button)activity.findViewById(R.id.submitBtn);
	
		
		LinearLayout closeLyt = (LinearLayout)activity.findViewById(R.id.closeLyt);
		LinearLayout returnOrderLyt = (LinearLayout)activity.findViewById(R.id.returnOrderLyt);
		
		// GetAllOrder("1") yields the saved outbound rows. Only the first row is read, and an
		// empty list leaves the outbound card unfilled.
		List<Map<String, String>> DepartureData = new ArrayList<Map<String,String>>();
		DepartureData = db.GetAllOrder("1");
		if(DepartureData.size() > 0)
		{
			HashMap<String, String> GroupDepartureData = new HashMap<String, String>();
			GroupDepartureData = (HashMap<String, String>) DepartureData.get(0);
	        String airlineName = GroupDepartureData.get("airlines_name");
	        String d_departureCode = GroupDepartureData.get("departure_code");
			String d_arrivalCode = GroupDepartureData.get("arrival_code");
			String d_airlineLogoUrl = GroupDepartureData.get("airline_logo"); 
			String d_airlineName = GroupDepartureData.get("airlines_name");
			String d_departureDate = GroupDepartureData.get("departure_date");
			String d_departureTime = GroupDepartureData.get("departure_time");
			String d_arrivalTime = GroupDepartureData.get("arrival_time");
			String d_duration = GroupDepartureData.get("duration");
			String d_airlineCode = GroupDepartureData.get("flight_number");
			String d_transit = GroupDepartureData.get("transit");
			String d_price_value = GroupDepartureData.get("price_value");
			
			String d_adult = GroupDepartureData.get("adult");
			String d_child = GroupDepartureData.get("child");
			String d_infant = GroupDepartureData.get("infant");
			
			String d_adult_price = GroupDepartureData.get("price_adult");
			String d_child_price = GroupDepartureData.get("price_child");
			String d_infant_price = GroupDepartureData.get("price_infant");
			
			// The outbound row's currency becomes the one used for every amount on the screen,
			// including the return leg and the total.
			currency = GroupDepartureData.get("currency");
			
			
			departTxt.setText(R.string.pergi);
			fromAirportTxt.setText(d_departureCode);
			toAirportTxt.setText(d_arrivalCode);
			imageLoader.displayImage((d_airlineLogoUrl), airlineLogoImg, options);
			airlineNameTxt.setText(d_airlineName);
			
			// Without Indonesian, this converted text is shown. With Indonesian, it is kept if the
			// date fails to parse.
			String d_departureDate_ = convertDate(d_departureDate, "yyyy-MM-dd", "EEEE, dd MM yyyy");
			
			// Indonesian day and month names
			if (lan.equals("id")) {
				try {
					Date d = format.parse(d_departureDate);
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
					// indexes dayIn from 0. For a Wednesday in March, dayIn[3] and monthLongIn[2]
					// are used, since "M" gives 3.
					int dayEndT = c.get(Calendar.DAY_OF_WEEK);
					
					d_departureDate_ = dayIn[dayEndT - 1] + ", "
	                        + DateFormat.format("dd", d) + " "
	                        + monthLongIn[Integer.parseInt(String.valueOf(DateFormat.format("M", d))) - 1] + " "
	                        + DateFormat.format("yyyy", d);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			goDateTxt.setText(d_departureDate_);
			goTimeTxt.setText(d_departureTime+" - "+d_arrivalTime);
			destTxt.setText(d_departureCode+"-"+d_arrivalCode+"("+d_duration+")");
			airlineCodeTxt.setText(d_airlineCode);
			airlineDestTxt.setText(d_departureCode+"-"+d_arrivalCode);
			desTimeTxt.setText(d_departureTime+" - "+d_arrivalTime);
			
			// Only the exact lowercase values "langsung" or "direct" are shown as-is in upper case
			// ("LANGSUNG", "DIRECT"). Any other value is shown as "TRANSIT".
			if(d_transit.equals("langsung") || d_transit.equals("direct"))
			{
				directTxt.setText(d_transit.toUpperCase());
			}
			else
			{
				directTxt.setText("TRANSIT");
			}
			
			// With Locale.US and a space as the grouping separator, at most three fraction digits
			// are kept. For example, 1500000.0 prints as "1 500 000" and 1500000.5 as
			// "1 500 000.5".
			DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			
			symbols.setGroupingSeparator(' ');
			
			formatter.setDecimalFormatSymbols(symbols);
			// The leg's subtotal is the stored price_value as given, not rebuilt from the
			// passenger lines below. The same value is added to the grand total.
			String convertPrice = formatter.format(Double.parseDouble(d_price_value));
			total = total + Double.parseDouble(d_price_value);
			subtotalTxt.setText(currency+" "+convertPrice);
			
			// One price row is inflated per passenger type. The adult row is always added, while
			// the child and infant rows follow only when their count is not "0".
			View viAdult = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView)viAdult.findViewById(R.id.priceTxt);
			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak = activity.getResources().getString(R.string.anak_anak);
			String bayi = activity.getResources().getString(R.string.bayi);
			Double adultPrice = Integer.parseInt(d_adult)*Double.parseDouble(d_adult_price);
			// The amount shown is the unit fare, not count times fare. For example, 2 adults at
			// 750000 read "2 x <adult label> x IDR 750 000".
			priceTxt.setText(d_adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(d_adult_price)));
			inflatePriceLyt.addView(viAdult);
			
			// The count is compared as text, so only the exact string "0" hides the row.
			if(!d_child.equals("0")){
				View viChild = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt3 = (TextView)viChild.findViewById(R.id.priceTxt);
				Double childPrice = Integer.parseInt(d_child)*Double.parseDouble(d_child_price);
				priceTxt3.setText(d_child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(d_child_price)));
				inflatePriceLyt.addView(viChild);
			}
			if(!d_infant.equals("0")){
				View viInfant = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView)viInfant.findViewById(R.id.priceTxt);
				Double infantPrice = Integer.parseInt(d_infant)*Double.parseDouble(d_infant_price);
				priceTxt2.setText(d_infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(d_infant_price)));
				inflatePriceLyt.addView(viInfant);
			}
			
			
		}
		
		// GetAllOrder("2") holds the return leg. When it is empty, the return card keeps its
		// layout visibility and adds nothing to the total.
		List<Map<String, String>> ReturnData = new ArrayList<Map<String,String>>();
		ReturnData = db.GetAllOrder("2");
		if(ReturnData.size() > 0)
		{
			// The return card is made visible only here, once a return row exists.
			returnOrderLyt.setVisibility(View.VISIBLE);
			HashMap<String, String> GroupReturnData = new HashMap<String, String>();
			GroupReturnData = (HashMap<String, String>) ReturnData.get(0);
			String airlineName2 = GroupReturnData.get("airlines_name");
			String r_departureCode = GroupReturnData.get("departure_code");
			String r_arrivalCode = GroupReturnData.get("arrival_code");
			String r_airlineLogoUrl = GroupReturnData.get("airline_logo"); 
			String r_airlineName = GroupReturnData.get("airlines_name");
			String r_departureDate = GroupReturnData.get("departure_date");
			String r_departureTime = GroupReturnData.get("departure_time");
			String r_arrivalTime = GroupReturnData.get("arrival_time");
			String r_duration = GroupReturnData.get("duration");
			String r_airlineCode = GroupReturnData.get("flight_number");
			String r_transit = GroupReturnData.get("transit");
			String r_price_value = GroupReturnData.get("price_value");
			String r_adult = GroupReturnData.get("adult");
			String r_child = GroupReturnData.get("child");
			String r_infant = GroupReturnData.get("infant");
			
			String r_adult_price = GroupReturnData.get("price_adult");
			String r_child_price = GroupReturnData.get("price_child");
			String r_infant_price = GroupReturnData.get("price_infant");
			
			// The return card uses the same steps as the outbound card, but with its own
			// "2"-suffixed views and R.string.pulang as the heading.
			departTxt2.setText(R.string.pulang);
			fromAirportTxt2.setText(r_departureCode);
			toAirportTxt2.setText(r_arrivalCode);
			imageLoader.displayImage((r_airlineLogoUrl), airlineLogoImg2, options);
			airlineNameTxt2.setText(r_airlineName);
			
			String r_departureDate_ = convertDate(r_departureDate, "yyyy-MM-dd", "EEEE, dd MM yyyy");
			
			// Same Indonesian day and month lookup as the outbound leg, applied to the return
			// date.
			if (lan.equals("id")) {
				try {
					Date d = format.parse(r_departureDate);
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					int dayEndT = c.get(Calendar.DAY_OF_WEEK);
					r_departureDate_ = dayIn[dayEndT - 1] + ", "
	                        + DateFormat.format("dd", d) + " "
	                        + monthLongIn[Integer.parseInt(String.valueOf(DateFormat.format("M", d))) - 1] + " "
	                        + DateFormat.format("yyyy", d);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			goDateTxt2.setText(r_departureDate_);
			goTimeTxt2.setText(r_departureTime+" - "+r_arrivalTime);
			destTxt2.setText(r_departureCode+"-"+r_arrivalCode+"("+r_duration+")");
			airlineCodeTxt2.setText(r_airlineCode);
			airlineDestTxt2.setText(r_departureCode+"-"+r_arrivalCode);
			desTimeTxt2.setText(r_departureTime+" - "+r_arrivalTime);
			
			if(r_transit.equals("langsung") || r_transit.equals("direct"))
			{
				directTxt2.setText(r_transit.toUpperCase());
			}
			else
			{
				directTxt2.setText("TRANSIT");
			}
			
			// A fresh formatter with the same space grouping as the outbound card, because the
			// earlier one is scoped to that block.
			DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			
			symbols.setGroupingSeparator(' ');
			
			formatter.setDecimalFormatSymbols(symbols);
			String convertPrice = formatter.format(Double.parseDouble(r_price_value));
			// Adds the return fare on top of the outbound one. For example, 1500000 plus 1250000
			// gives a total of 2750000.
			total = total + Double.parseDouble(r_price_value);
			// The return subtotal is labelled with the currency taken from the outbound row, or
			// "IDR" if there was none.
			subtotalTxt2.setText(currency+" "+convertPrice);
			
			
			View viAdult = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView)viAdult.findViewById(R.id.priceTxt);
			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak = activity.getResources().getString(R.string.anak_anak);
			String bayi = activity.getResources().getString(R.string.bayi);
			Double adultPrice = Integer.parseInt(r_adult)*Double.parseDouble(r_adult_price);
			// The return leg's passenger rows go into inflatePriceLyt2, using the same format and
			// zero-count rules as the outbound leg.
			priceTxt.setText(r_adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(r_adult_price)));
			inflatePriceLyt2.addView(viAdult);
			
			if(!r_child.equals("0")){
				View viChild = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt3 = (TextView)viChild.findViewById(R.id.priceTxt);
				Double childPrice = Integer.parseInt(r_child)*Double.parseDouble(r_child_price);
				priceTxt3.setText(r_child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(r_child_price)));
				inflatePriceLyt2.addView(viChild);
			}
			if(!r_infant.equals("0")){
				View viInfant = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView)viInfant.findViewById(R.id.priceTxt);
				Double infantPrice = Integer.parseInt(r_infant)*Double.parseDouble(r_infant_price);
				priceTxt2.setText(r_infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(r_infant_price)));
				inflatePriceLyt2.addView(viInfant);
			}
		}
		
		
		// Formats the grand total after both legs have been added. Continuing the example,
		// 2750000.0 shows as "IDR 2 750 000".
		DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		
		symbols.setGroupingSeparator(' ');
		
		formatter.setDecimalFormatSymbols(symbols);
		String convertPrice = formatter.format(total);
		totalTxt.setText(currency+" "+convertPrice);
		
		back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);
		// The on-screen back control rebuilds the search extras and returns to the result list.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back from this button passes the endpoints unchanged, as the hardware back
				// key below does.
				b.putString("departureCode", departureCode);
				b.putString("departureDate", departureDate);
				b.putString("departureName", departureName);
				b.putString("arrivalCode", arrivalCode);
				b.putString("arrivalName", arrivalName);
				b.putString("returnDate", returnDate);
				b.putString("adult", String.valueOf(adult));
				b.putString("child", String.valueOf(child));
				b.putString("infant", String.valueOf(infant));
				b.putString("type", String.valueOf(type));
				// deleteOrder "1" is added to the bundle only on the way back, never on submit.
				b.putString("deleteOrder", "1");
				// Type "1" goes to FlightResult2 and every other value goes to FlightResult, the
				// same choice the back key makes.
				if(type.equals("1")){
	        		startActivity(new Intent(activity, FlightResult2.class).putExtras(b));
	        	}
	        	else{
	        		startActivity(new Intent(activity, FlightResult.class).putExtras(b));
	        	}
	        	// finish() closes this screen so it is not left under the result list, and the
	        	// right-sliding animation marks backward navigation.
	        	finish();
	        	overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, DataContactOrderNew.class).putExtras(b));
		  		finish();
		  		overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		
		 

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event is handled, so one press of back starts navigation once rather
		// than again on key-up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back key path: writes the same extras as the back control, including deleteOrder
				// "1", then opens the matching result screen.
				b.putString("departureCode", departureCode);
				b.putString("departureDate", departureDate);
				b.putString("departureName", departureName);
				b.putString("arrivalCode", arrivalCode);
				b.putString("arrivalName", arrivalName);
				b.putString("returnDate", returnDate);
				b.putString("adult", String.valueOf(adult));
				b.putString("child", String.valueOf(child));
				b.putString("infant", String.valueOf(infant));
				b.putString("type", String.valueOf(type));
				b.putString("deleteOrder", "1");
				if(type.equals("1")){
	        		startActivity(new Intent(activity, FlightResult2.class).putExtras(b));
	        	}
	        	else{
	        		startActivity(new Intent(activity, FlightResult.class).putExtras(b));
	        	}
	        	finish();
	        	overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				// Logs the endpoints and dates sent back, with a null tag, at error level.
				Log.e(null, "departureCode:"+departureCode+", departureDate"+departureDate+", departureName:"+departureName+", arrivalCode:"+arrivalCode+", arrivalName:"+arrivalName+", returnDate: "+returnDate);
				break;
			
			}
		}
		// The event is still passed to the superclass after the back key has started navigation
		// and called finish().
		return super.dispatchKeyEvent(event);
	}
}
