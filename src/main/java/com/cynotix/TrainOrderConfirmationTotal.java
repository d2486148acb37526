/*
 * Shows the confirmation summary for a train booking. onCreate first reads the search parameters
 * from the launching Intent and configures the shared image loader. It then reads the stored order
 * rows for the departure leg ("1") and the return leg ("2") from db and fills two summary sections
 * with route, date, times, class and per-passenger price lines. It adds up each leg's price_value
 * into one total. Both the on-screen back arrow and the hardware back key rebuild the search
 * extras in the shared Bundle b and reopen a result screen chosen by type. The submit button
 * forwards b to the contact-data screen.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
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

public class TrainOrderConfirmationTotal extends AppControllerFragment{
	

	/**
	 * Static, so every instance shares one loader, config and options; config and options are
	 * rebuilt on each onCreate before the singleton is initialised.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	 
	/**
	 * b holds the launching extras, or a new empty Bundle when there are none. The back handlers
	 * write into it and the submit handler sends it on, so any incoming extra not overwritten is
	 * passed along too.
	 */
	Intent 	ThisIntent;
    Bundle b;
    
    /**
     * Each search parameter is copied from the extras only when its key is present; otherwise it
     * stays null until the back handlers send it on.
     */
    String departureCode;
    String arrivalCode;
    String departureDate;
    String returnDate;
    String adult;
    String child;
    String infant;
    String lan;
    
	/**
	 * Uses the pattern yyyy-MM-dd to parse the stored departure_date values for the Indonesian
	 * date text.
	 */
	SimpleDateFormat format;
	
	LinearLayout 	back_lyt;
	
	//layout order 1
	LinearLayout 	inflatePriceLyt;
	
	TextView 	departTxt;
	TextView 	fromAirportTxt;
	TextView 	toAirportTxt;
	TextView 	airlineNameTxt;
	TextView 	goDateTxt;
	TextView 	goTimeTxt;
	TextView 	destTxt;
	TextView 	directTxt;
	TextView 	airlineCodeTxt;
	TextView 	airlineDestTxt;
	TextView 	subtotalTxt;
	TextView 	desTimeTxt;
	ImageView 	airlineLogoImg;
	
	//layout order 2
	LinearLayout 	inflatePriceLyt2;
	
	TextView 	departTxt2;
	TextView 	fromAirportTxt2;
	TextView 	toAirportTxt2;
	TextView 	airlineNameTxt2;
	TextView 	goDateTxt2;
	TextView 	goTimeTxt2;
	TextView 	destTxt2;
	TextView 	directTxt2;
	TextView 	airlineCodeTxt2;
	TextView 	airlineDestTxt2;
	TextView 	subtotalTxt2;
	TextView 	desTimeTxt2;
	ImageView 	airlineLogoIm2;
	
	TextView 	totalTxt;
	Button 	submitBtn;
	LinearLayout closeLyt;
	LinearLayout returnOrderLyt;
	
	LayoutInflater inflater;
	
	DateFormat df;
	/**
	 * Stays "IDR" unless a departure row exists, in which case that row's currency is used for
	 * both sections and the total.
	 */
	String currency = "IDR";
	/**
	 * Sum of the price_value of each leg that has a row; starts at 0.0 so a screen with no rows
	 * shows a total of zero.
	 */
	Double total    = 0.0;
	
	String departureName= "";
	String arrivalName	= "";
	/**
	 * "1" sends the back action to TrainResult2; any other value, including the default "0", goes
	 * to TrainResult.
	 */
	String type			= "0";
	String current_depart= "0";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.train_order_confirmation_total);
        
        // Called before activity is used below, since every view lookup and the Intent come from
        // it.
        beforeFilter(this);
		
		ThisIntent 	= activity.getIntent();
	    b 			= ThisIntent.getExtras();
	    if (b == null){
	    	b = new Bundle();
	    }
	    
	    // Compared with "id" below to switch both date strings to the dayIn and monthLongIn
	    // tables.
	    lan		= UserFunctions.GetLanguage();
	    
	    inflater = LayoutInflater.from(activity);
	    
	    if(ThisIntent.hasExtra("departureCode")) departureCode 	= b.getString("departureCode");
	    if(ThisIntent.hasExtra("arrivalCode"))   arrivalCode	= b.getString("arrivalCode");
	    if(ThisIntent.hasExtra("departureDate")) departureDate	= b.getString("departureDate");
	    if(ThisIntent.hasExtra("returnDate"))    returnDate 	= b.getString("returnDate");
	    if(ThisIntent.hasExtra("adult"))    	 adult 			= b.getString("adult");
	    if(ThisIntent.hasExtra("child"))    	 child 			= b.getString("child");
	    if(ThisIntent.hasExtra("infant"))    	 infant 		= b.getString("infant");
	    
	    if(ThisIntent.hasExtra("type"))    	type= b.getString("type");
	    if(ThisIntent.hasExtra("departureName"))    	departureName= b.getString("departureName");
	    if(ThisIntent.hasExtra("arrivalName"))    	arrivalName= b.getString("arrivalName");
	    if(ThisIntent.hasExtra("current_depart"))    	current_depart= b.getString("current_depart");
	    
	    
	    df = new DateFormat();

	    format= new SimpleDateFormat("yyyy-MM-dd");
	    
		// Weak-reference memory cache, MD5 file names on disk, three download threads and
		// first-in-first-out task order; init must run before the singleton loads any image.
		config = new ImageLoaderConfiguration.Builder(activity)
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(activity))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();

	    ImageLoader.getInstance().init(config);
	    
	    // While an image loads, or when its URI is empty, white_bg is shown; RGB_565 uses 2 bytes
	    // per pixel instead of 4 for ARGB_8888.
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

        //layout order 1
		TextView departTxt 		= (TextView) activity.findViewById(R.id.departTxt);
		TextView fromAirportTxt 	= (TextView) activity.findViewById(R.id.fromAirportTxt);
		TextView toAirportTxt 	= (TextView) activity.findViewById(R.id.toAirportTxt);
		TextView airlineNameTxt 	= (TextView) activity.findViewById(R.id.airlineNameTxt);
		TextView goDateTxt 		= (TextView) activity.findViewById(R.id.goDateTxt);
		TextView goTimeTxt 		= (TextView) activity.findViewById(R.id.goTimeTxt);
		TextView destTxt 		= (TextView) activity.findViewById(R.id.destTxt);
		TextView directTxt 		= (TextView) activity.findViewById(R.id.directTxt);
		TextView airlineCodeTxt 	= (TextView) activity.findViewById(R.id.airlineCodeTxt);
		TextView airlineDestTxt 	= (TextView) activity.findViewById(R.id.airlineDestTxt);
		TextView subtotalTxt 	= (TextView) activity.findViewById(R.id.subtotalTxt);
		TextView desTimeTxt 		= (TextView) activity.findViewById(R.id.desTimeTxt);
		
		LinearLayout inflatePriceLyt = (LinearLayout) activity.findViewById(R.id.inflatePriceLyt);
		
		//layout order 2
		TextView departTxt2 		= (TextView) activity.findViewById(R.id.departTxt2);
		TextView fromAirportTxt2 = (TextView) activity.findViewById(R.id.fromAirportTxt2);
		TextView toAirportTxt2 	= (TextView) activity.findViewById(R.id.toAirportTxt2);
		TextView airlineNameTxt2 = (TextView) activity.findViewById(R.id.airlineNameTxt2);
		TextView goDateTxt2 		= (TextView) activity.findViewById(R.id.goDateTxt2);
		TextView goTimeTxt2 		= (TextView) activity.findViewById(R.id.goTimeTxt2);
		TextView destTxt2 		= (TextView) activity.findViewById(R.id.destTxt2);
		TextView directTxt2 		= (TextView) activity.findViewById(R.id.directTxt2);
		TextView airlineCodeTxt2 = (TextView) activity.findViewById(R.id.airlineCodeTxt2);
		TextView airlineDestTxt2 = (TextView) activity.findViewById(R.id.airlineDestTxt2);
		TextView subtotalTxt2 	= (TextView) activity.findViewById(R.id.subtotalTxt2);
		TextView desTimeTxt2 	= (TextView) activity.findViewById(R.id.desTimeTxt2);
		
		// totalTxt is filled after both legs are processed, so it can show the sum of both.
		TextView totalTxt 		= (TextView) activity.findViewById(R.id.totalTxt);
		
		LinearLayout inflatePriceLyt2 = (LinearLayout) activity.findViewById(R.id.inflatePriceLyt2);
		
		Button submitBtn		= (Button) activity.findViewById(R.id.submitBtn);
		LinearLayout closeLyt		= (LinearLayout) activity.findViewById(R.id.closeLyt);
		
		LinearLayout returnOrderLyt	= (LinearLayout) activity.findViewById(R.id.returnOrderLyt);
	    
		List<Map<String, String>> DepartureData = new ArrayList<>();
		// Departure leg rows; only the first row is read, so further rows for the same leg do not
		// appear on screen.
		DepartureData = db.GetAllOrderTrain("1");
		
		// With no departure row the first section stays as the layout defines it and nothing is
		// added to total.
		if (DepartureData.size() > 0) {
			
			Map<String, String> GroupDepartureData;
			GroupDepartureData = new HashMap<>();
			// Each key read below must exist. A missing child or infant makes .equals throw, and a
			// missing count or price makes the parse calls throw, since no null check is made.
			GroupDepartureData = DepartureData.get(0);
			
			db.getClass();
			String s = GroupDepartureData.get("train_name");
			db.getClass();
			String d_departureCode = GroupDepartureData.get("departure_code");
			db.getClass();
			String d_arrivalCode = GroupDepartureData.get("arrival_code");
			db.getClass();
			String d_subclass = GroupDepartureData.get("subclass_name");
			db.getClass();
			String d_airlineName = GroupDepartureData.get("train_name");
			db.getClass();
			String d_departureDate = GroupDepartureData.get("departure_date");
			db.getClass();
			String d_departureTime = GroupDepartureData.get("departure_time");
			db.getClass();
			String d_arrivalTime = GroupDepartureData.get("arrival_time");
			db.getClass();
			String d_duration = GroupDepartureData.get("duration");
			db.getClass();
			String d_airlineCode = GroupDepartureData.get("train_id");
			db.getClass();
			String d_class = GroupDepartureData.get("class_name");
			db.getClass();
			String d_price_value = GroupDepartureData.get("price_value");
			db.getClass();
			String d_adult = GroupDepartureData.get("adult");
			db.getClass();
			String d_child = GroupDepartureData.get("child");
			db.getClass();
			String d_infant = GroupDepartureData.get("infant");
			db.getClass();
			String d_adult_price = GroupDepartureData.get("price_adult");
			db.getClass();
			String d_child_price = GroupDepartureData.get("price_child");
			db.getClass();
			String d_infant_price = GroupDepartureData.get("price_infant");
			db.getClass();
			currency = GroupDepartureData.get("currency");
			
			
			departTxt.setText(R.string.pergi);
			fromAirportTxt.setText(d_departureCode);
			toAirportTxt.setText(d_arrivalCode);
			airlineNameTxt.setText(d_airlineName);
			
			// The result of convertDate stays on screen unless the language is "id" and the date
			// parses.
			String departureDateString = convertDate(d_departureDate, "yyyy-MM-dd",  "EEEE, dd MM yyyy");
			
			if(lan.equals("id"))
			{
				try 
				{
					// On a ParseException the catch only prints the stack trace, so
					// departureDateString keeps the convertDate value.
					Date departureDateConvert = format.parse(d_departureDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(departureDateConvert);
		            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an
		            // index from 0 to 6. A Tuesday gives 3 and reads dayIn[2].
		            int dayDeparture = calendar.get(Calendar.DAY_OF_WEEK);
		            
		            // Month "M" is 1 to 12 without padding, so a month of 3 reads monthLongIn[2];
		            // day and year are taken straight from the date.
		            departureDateString = dayIn[dayDeparture-1]+", "+DateFormat.format("dd",departureDateConvert)+" "+monthLongIn[Integer.parseInt(String.valueOf(DateFormat.format("M", departureDateConvert)))-1]+" "+DateFormat.format("yyyy", departureDateConvert);
		      	         
				} 
				catch (ParseException e1) 
				{
					e1.printStackTrace();
				}
			}
			
			goDateTxt.setText(departureDateString);
			
			goTimeTxt.setText(d_departureTime+" - "+d_arrivalTime);
			destTxt.setText(d_departureCode+"-"+d_arrivalCode+"("+d_duration+")");
			airlineCodeTxt.setText(d_airlineCode);
			airlineDestTxt.setText(d_departureCode+"-"+d_arrivalCode);
			desTimeTxt.setText(d_departureTime+" - "+d_arrivalTime);
			directTxt.setText(d_class+"(subclass "+d_subclass+")");
			
			
			// Takes the US number format and sets the grouping separator to a space. For example
			// 1250000.0 prints as "1 250 000", and 1234567.5 prints as "1 234 567.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			
			String convertPrice  = formatter.format(Double.parseDouble(d_price_value));
			
			// The total uses the row's price_value, not the passenger counts times their prices
			// shown in the lines below.
			total = total+Double.parseDouble(d_price_value);
			
			subtotalTxt.setText(currency+" "+convertPrice);
			
			
			
			//inflate for adult
			View viAdult = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView) viAdult.findViewById(R.id.priceTxt);
			
			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak   = activity.getResources().getString(R.string.anak_anak);
			String bayi   = activity.getResources().getString(R.string.bayi);
					
			Double subtotalAdult = Integer.parseInt(d_adult)*Double.parseDouble(d_adult_price);
			
			// The line shows the count, the label and the price of one person, for example "2 x "
			// + dewasa + " x IDR 250 000"; the product is not printed.
			priceTxt.setText(d_adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(d_adult_price)));
			
			inflatePriceLyt.addView(viAdult);
			
			//inflate child
			if(!d_child.equals("0"))
			{
				View viChild = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt1 = (TextView) viChild.findViewById(R.id.priceTxt);
				
				Double subtotalChild = Integer.parseInt(d_child)*Double.parseDouble(d_child_price);
				
				priceTxt1.setText(d_child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(d_child_price)));
				
				inflatePriceLyt.addView(viChild);
			}
			
			//inflate infant
			if(!d_infant.equals("0"))
			{
				View viInfant = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt1 = (TextView) viInfant.findViewById(R.id.priceTxt);
				
				Double subtotalInfant = Integer.parseInt(d_infant)*Double.parseDouble(d_infant_price);
				
				priceTxt1.setText(d_infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(d_infant_price)));
				
				inflatePriceLyt.addView(viInfant);
			}
		}
		
		List<Map<String, String>> ReturnData = new ArrayList<>();
		// Return leg rows; as with the departure leg, only the first row is used.
		ReturnData = db.GetAllOrderTrain("2");
		
		if (ReturnData.size() > 0) 
		{
			// The return section is made visible only here, so it shows only when a return row
			// exists.
			returnOrderLyt.setVisibility(LinearLayout.VISIBLE);
			
			Map<String, String> GroupReturnData;
			GroupReturnData = new HashMap<>();
			// Keys are read as in the departure block; no currency is read here, so the return
			// prices use the departure currency or the "IDR" default.
			GroupReturnData = ReturnData.get(0);
			
			db.getClass();
			String s = GroupReturnData.get("train_name");
			db.getClass();
			String r_departureCode = GroupReturnData.get("departure_code");
			db.getClass();
			String r_arrivalCode = GroupReturnData.get("arrival_code");
			db.getClass();
			String r_subclass = GroupReturnData.get("subclass_name");
			db.getClass();
			String r_airlineName = GroupReturnData.get("train_name");
			db.getClass();
			String r_departureDate = GroupReturnData.get("departure_date");
			db.getClass();
			String r_departureTime = GroupReturnData.get("departure_time");
			db.getClass();
			String r_arrivalTime = GroupReturnData.get("arrival_time");
			db.getClass();
			String r_duration = GroupReturnData.get("duration");
			db.getClass();
			String r_airlineCode = GroupReturnData.get("train_id");
			db.getClass();
			String r_class = GroupReturnData.get("class_name");
			db.getClass();
			String r_price_value = GroupReturnData.get("price_value");
			db.getClass();
			String r_adult = GroupReturnData.get("adult");
			db.getClass();
			String r_child = GroupReturnData.get("child");
			db.getClass();
			String r_infant = GroupReturnData.get("infant");
			db.getClass();
			String r_adult_price = GroupReturnData.get("price_adult");
			db.getClass();
			String r_child_price = GroupReturnData.get("price_child");
			db.getClass();
			String r_infant_price = GroupReturnData.get("price_infant");
			
			
			departTxt2.setText(R.string.pulang);
			fromAirportTxt2.setText(r_departureCode);
			toAirportTxt2.setText(r_arrivalCode);
			airlineNameTxt2.setText(r_airlineName);
			
			// Same date formatting as the departure leg, applied to the return row's
			// departure_date.
			String returnDateString = convertDate(r_departureDate, "yyyy-MM-dd",  "EEEE, dd MM yyyy");
			
			if(lan.equals("id"))
			{
				try 
				{
					Date departureDateConvert = format.parse(r_departureDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(departureDateConvert);
		            int dayDeparture = calendar.get(Calendar.DAY_OF_WEEK);
		            
		            returnDateString = dayIn[dayDeparture-1]+", "+DateFormat.format("dd",departureDateConvert)+" "+monthLongIn[Integer.parseInt(String.valueOf(DateFormat.format("M", departureDateConvert)))-1]+" "+DateFormat.format("yyyy", departureDateConvert);
		      	         
				} 
				catch (ParseException e1) 
				{
					e1.printStackTrace();
				}
			}
			
			goDateTxt2.setText(returnDateString);
			
			goTimeTxt2.setText(r_departureTime+" - "+r_arrivalTime);
			destTxt2.setText(r_departureCode+"-"+r_arrivalCode+"("+r_duration+")");
			airlineCodeTxt2.setText(r_airlineCode);
			airlineDestTxt2.setText(r_departureCode+"-"+r_arrivalCode);
			desTimeTxt2.setText(r_departureTime+" - "+r_arrivalTime);
			directTxt2.setText(r_class+"(subclass "+r_subclass+")");
			
			
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			
			String convertPrice  = formatter.format(Double.parseDouble(r_price_value));
			
			// Added on top of any departure price_value, so with both legs the total is their sum.
			// For example 500000 and 450000 give 950000.0, shown as "950 000".
			total = total+Double.parseDouble(r_price_value);
			
			subtotalTxt2.setText(currency+" "+convertPrice);
			
			//inflate for adult
			View viAdult = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView) viAdult.findViewById(R.id.priceTxt);
			
			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak   = activity.getResources().getString(R.string.anak_anak);
			String bayi   = activity.getResources().getString(R.string.bayi);

			Double subtotalAdult = Integer.parseInt(r_adult)*Double.parseDouble(r_adult_price);
			
			priceTxt.setText(r_adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(r_adult_price)));
			
			inflatePriceLyt2.addView(viAdult);
			
			//inflate child
			if(!r_child.equals("0"))
			{
				View viChild = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt1 = (TextView) viChild.findViewById(R.id.priceTxt);
				
				Double subtotalChild = Integer.parseInt(r_child)*Double.parseDouble(r_child_price);
				
				priceTxt1.setText(r_child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(r_child_price)));
				
				inflatePriceLyt2.addView(viChild);
			}
			
			//inflate infant
			if(!r_infant.equals("0"))
			{
				View viInfant = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt1 = (TextView) viInfant.findViewById(R.id.priceTxt);
				
				Double subtotalInfant = Integer.parseInt(r_infant)*Double.parseDouble(r_infant_price);
				
				priceTxt1.setText(r_infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(r_infant_price)));
				
				inflatePriceLyt2.addView(viInfant);
			}
			
		}
		
		// With no rows at all total is still 0.0, and the text becomes currency + " 0".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		String convertPrice  = formatter.format(total);
		
		totalTxt.setText(currency+" "+convertPrice);
		
		back_lyt 		= (LinearLayout) activity.findViewById(R.id.back_lyt);
		
		// Back arrow in the layout. It sends departure and arrival codes and names unchanged, as
		// the hardware back key below does. deleteOrder "1" is passed to the result screen.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// String.valueOf on a null field gives the text "null", so a parameter missing
				// from the launching Intent comes back as "null" rather than being absent.
				b.putString("departureCode", 	departureCode);
				b.putString("departureDate", 	departureDate);
				b.putString("departureName", 	departureName);
				b.putString("arrivalCode", 		arrivalCode);
				b.putString("arrivalName",		arrivalName);
				b.putString("returnDate", 		returnDate);
				b.putString("adult", 			String.valueOf(adult));
				b.putString("child", 			String.valueOf(child));
				b.putString("infant", 			String.valueOf(infant));
				b.putString("type", 			String.valueOf(type));
				b.putString("deleteOrder",		"1");
			    
			    // type decides which result screen is reopened with the updated extras.
			    if(type.equals("1"))
			    {
			    	startActivity(new Intent(activity, TrainResult2.class).putExtras(b));
			    }
			    else
			    {
			    	startActivity(new Intent(activity, TrainResult.class).putExtras(b));
			    }
			    // finish closes this screen so it is not left under the result screen, and the
			    // transition override runs right after it.
			    finish();
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// b is sent on with the extras this screen received, since only the back handlers
				// change it.
				startActivity(new Intent(activity, DataContactOrderTrain.class).putExtras(b));
			    // finish closes this screen after the contact-data screen is started, and the
			    // transition override runs right after it.
			    finish();
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		
    }

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		
    	// Acts only on the key-down event, so a single press of back starts the result screen once
    	// and not again on key-up.
    	if(event.getAction()==KeyEvent.ACTION_DOWN){
    		switch(event.getKeyCode()){
    		// Fills b with the same keys as the back arrow, "deleteOrder" "1" included, and picks
    		// the screen by type in the same way.
    		case KeyEvent.KEYCODE_BACK:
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
			    
			    if(type.equals("1"))
			    {
			    	startActivity(new Intent(activity, TrainResult2.class).putExtras(b));
			    }
			    else
			    {
			    	startActivity(new Intent(activity, TrainResult.class).putExtras(b));
			    }
			    finish();
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    		}
    	}
    	// super runs for every key event, including the back key after this screen has been
    	// finished, so the default back handling still takes place.
    	return super.dispatchKeyEvent(event);
    }
	
}
