/*
 * Searches flights for the route, dates and passenger counts taken from the intent extras, stores
 * the results in local tables, and lists the outbound flights above a strip of nearby departure
 * dates. LoadData clears the flight tables and calls UserFunctions.SearchFlight off the main
 * thread. Its onPostExecute stores departures as type "0" and, for round trips, returns and nearby
 * return dates as type "1", then RetrieveDataFromDb rebuilds ItemList and the date strip from the
 * type "0" rows. Tapping a nearby date reruns the search for that date, and the filter screen's
 * result re-queries the stored rows. The shared bundle b carries the search fields and the chosen
 * flight on to order confirmation and then to the next screen; is_running blocks the filter during
 * a search and lets onResume restart a cancelled one.
 */
package com.cynotix;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightResult extends AppControllerFragment{
	
	/**
	 * Shared image-loading state: imageLoader holds the library singleton, and config and options
	 * are rebuilt in each onCreate and kept in static fields.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	
	/**
	 * Shared bundle that starts as the incoming extras (or empty) and is written to by the item,
	 * back and Wait paths before being handed to the next screen, so values put by one path stay
	 * in it for the others.
	 */
	Bundle b;
    Intent ThisIntent;
    LayoutInflater inflater;
    
    /**
     * Current search task; a new instance is made for every search, and it stays null when the
     * screen opens with newSearch false.
     */
    LoadData LoadData;
    ListView listView;
    SearchFlightAdapter adapter;
    /**
     * Rows shown by the list, one map per flight keyed by the constants below; the adapter holds
     * this same list, so every change is followed by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
    LinearLayout back_lyt,departureLoadingLyt,returnLoadingLyt,loadingLyt,notFoundLyt,nearbyGoDateLyt,errorDepartureLyt,filterLyt;
    Button notFoundBtn;
    TextView departureNameTxt,arrivalNameTxt,dateTxt,dateTitleTxt,departureAirportLoadingTxt,
    departureDateLoadingTxt,returnAirportLoadingTxt,returnDateLoadingTxt,departTxt,flightTypeTxt; 
    ImageView goIconImg;
    Button errorDepartureBtn;
    HorizontalScrollView myHorizontalScrollView;
    
    /**
     * Defaults used when an extra is missing: type "0" (the one-way icon and label), empty airport
     * names, language "id" and currency "idr"; currency is sent to the search and upper-cased as
     * the prefix of nearby prices.
     */
    String departureCode, arrivalCode, departureDate, returnDate, adult, child, infant, departureName = "",arrivalName = "",type = "0", 
    lan = "id", currency = "idr", deleteOrder = null;
    /**
     * Set on each row tap and forwarded by Wait to the return-flight screen.
     */
    String fullDepartureDate = "";
    /**
     * True runs a network search in onCreate; false shows the rows already stored in the tables.
     */
    boolean newSearch = true;
    /**
     * True from onPreExecute until onPostExecute; a cancelled task never reaches onPostExecute, so
     * the flag stays true after onPause cancels it.
     */
    boolean is_running = false;
    
    
    /**
     * Index of the nearby chip that matches departureDate, set while the strip is built and read
     * by the scroll runnable.
     */
    int widthInflater = 0;
    
    /**
     * Request codes that onActivityResult uses to tell the filter result from the order
     * confirmation result.
     */
    static final int OPEN_FILTER 	 = 1;
    static final int OPEN_ORDER_CONFIRMATION 	 = 2;
    
    /**
     * Keys of each ItemList row; RetrieveDataFromDb and the filter result both fill rows with
     * these same keys from the stored columns.
     */
    static final String FLIGHT_LOGO 	 	 	= "FLIGHT_LOGO";
    static final String FLIGHT_NAME 	 	 	= "FLIGHT_NAME";
    static final String FLIGHT_NUMBER 	 	 	= "FLIGHT_NUMBER";
    static final String FLIGHT_PRICE 	 	 	= "FLIGHT_PRICE";
    static final String IS_PROMO 	 	 		= "IS_PROMO";
    static final String DEPARTURE_TIME 	 	 	= "DEPARTURE_TIME";
    static final String DEPARTURE_CODE 	 	 	= "DEPARTURE_CODE";
    static final String ARRIVAL_CODE 	 	 	= "ARRIVAL_CODE";
    static final String ARRIVAL_TIME 	 	 	= "ARRIVAL_TIME";
    static final String DURATION 	 	 	 	= "DURATION";
    static final String TRANSIT 	 	 	 	= "TRANSIT";
    static final String ADULT_PRICE 			= "ADULT_PRICE";
    static final String CHILD_PRICE 			= "CHILD_PRICE";
    static final String INFANT_PRICE 			= "INFANT_PRICE";
    static final String FLIGHT_ID 			 	= "FLIGHT_ID";
    
    /**
     * format reads plain dates such as the extras and nearby dates; format2 joins a date with an
     * HH:mm time to get the stored timestamps.
     */
    SimpleDateFormat format;
    SimpleDateFormat format2;
    
    Button resetButton;
    RelativeLayout footer;
    LinearLayout footerLyt;
    DateFormat df;
	
    /**
     * Reads the search fields, sets up image loading, views and listeners, then either starts a
     * network search or shows the stored rows.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flight_result);

		beforeFilter(this);
		
    	ThisIntent = activity.getIntent();
        b = ThisIntent.getExtras();
        inflater=LayoutInflater.from(activity);
        
        // getExtras can return null when the intent has no extras; an empty bundle keeps the later
        // putString calls on b working.
        if(b == null){
        	b = new Bundle();
        }
        
        // Each field is read only when its extra is present, so a missing extra keeps the field's
        // default or null.
        if (ThisIntent.hasExtra("departureCode"))departureCode=b.getString("departureCode");
        if (ThisIntent.hasExtra("arrivalCode"))arrivalCode=b.getString("arrivalCode");
        if (ThisIntent.hasExtra("departureDate"))departureDate=b.getString("departureDate");
        if (ThisIntent.hasExtra("returnDate"))returnDate=b.getString("returnDate");
        if (ThisIntent.hasExtra("adult"))adult=b.getString("adult");
        if (ThisIntent.hasExtra("child"))child=b.getString("child");
        if (ThisIntent.hasExtra("infant"))infant=b.getString("infant");
        if (ThisIntent.hasExtra("type"))type=b.getString("type");
        if (ThisIntent.hasExtra("departureName"))departureName=b.getString("departureName");
        if (ThisIntent.hasExtra("arrivalName"))arrivalName=b.getString("arrivalName");
        if (ThisIntent.hasExtra("newSearch"))newSearch=b.getBoolean("newSearch");
        if (ThisIntent.hasExtra("deleteOrder"))deleteOrder = b.getString("deleteOrder");
        
        
        db.DeleteAllOrder();
        
       
        
        // IMAGE LOADER
    	{
        	 // Three download threads taking tasks first-in first-out, weak-reference memory cache
        	 // with one size per image, MD5-named disc files, and disc copies limited to 400 by
        	 // 400 PNG.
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
	        // While loading, and for an empty URI, the white_bg drawable is shown; images decode
	        // with integer subsampling into RGB_565, which uses two bytes per pixel, and are
	        // cached on disc.
	        options=new DisplayImageOptions.Builder()
	        		.showImageOnLoading(R.drawable.white_bg)
	        		.showImageForEmptyUri(R.drawable.white_bg)
	        		.showImageForEmptyUri(R.drawable.white_bg)
	                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		        	.considerExifParams(true)
	                .cacheOnDisc(true)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();
    	}
        
        back_lyt=(LinearLayout)activity.findViewById(R.id.back_lyt);
    	departureLoadingLyt=(LinearLayout)activity.findViewById(R.id.departureLoadingLyt);
    	returnLoadingLyt=(LinearLayout)activity.findViewById(R.id.returnLoadingLyt);
    	loadingLyt=(LinearLayout)activity.findViewById(R.id.loadingLyt);
    	notFoundLyt=(LinearLayout)activity.findViewById(R.id.notFoundLyt);
    	nearbyGoDateLyt=(LinearLayout)activity.findViewById(R.id.nearbyGoDateLyt);
    	errorDepartureLyt=(LinearLayout)activity.findViewById(R.id.errorDepartureLyt);
    	filterLyt=(LinearLayout)activity.findViewById(R.id.filterLyt);
    	
    	
    	departureNameTxt=(TextView)activity.findViewById(R.id.departureNameTxt);
    	arrivalNameTxt=(TextView)activity.findViewById(R.id.arrivalNameTxt);
    	dateTxt=(TextView)activity.findViewById(R.id.dateTxt);
    	dateTitleTxt=(TextView)activity.findViewById(R.id.dateTitleTxt);
    	departureAirportLoadingTxt=(TextView)activity.findViewById(R.id.departureAirportLoadingTxt);
    	departureDateLoadingTxt=(TextView)activity.findViewById(R.id.departureDateLoadingTxt);
    	returnAirportLoadingTxt=(TextView)activity.findViewById(R.id.returnAirportLoadingTxt);
    	returnDateLoadingTxt=(TextView)activity.findViewById(R.id.returnDateLoadingTxt);
    	notFoundBtn=(Button)activity.findViewById(R.id.notFoundBtn);
    	errorDepartureBtn=(Button)activity.findViewById(R.id.errorDepartureBtn);
    	myHorizontalScrollView=(HorizontalScrollView)activity.findViewById(R.id.myHorizontalScrollView);
    	goIconImg = (ImageView)activity.findViewById(R.id.goIconImg);
    	departTxt=(TextView)activity.findViewById(R.id.departTxt);
    	flightTypeTxt=(TextView)activity.findViewById(R.id.flightTypeTxt);
    	
    	departTxt.setText(R.string.pergi);
    	
    	// type "0" takes the one-way icon; any other value, including "1", takes the round-trip
    	// icon.
    	if(type.equals("0")){
    		goIconImg.setImageResource(R.drawable.one_way_icon_white);
    	}else{
    		goIconImg.setImageResource(R.drawable.round_trip_icon_white);
    	}
    	
    	
    	// Both formats use the default locale and time zone, so the stored timestamps are local
    	// times.
    	format = new SimpleDateFormat("yyyy-MM-dd");
    	format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	df = new DateFormat();
    	
    	listView = (ListView)activity.findViewById(R.id.listView);
    	// Footer holding the reset button; footerLyt stays hidden until a filter result is shown.
    	footer = (RelativeLayout)inflater.inflate(R.drawable.footer_list_flight, null);
    	footerLyt = (LinearLayout)footer.findViewById(R.id.footerLyt);
    	resetButton = (Button)footer.findViewById(R.id.resetButton);
    	// Reset hides the footer again and reloads every stored type "0" flight, dropping the
    	// filter.
    	resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				footerLyt.setVisibility(View.GONE);
				RetrieveDataFromDb();	
			}
		});
    	// The footer is added before setAdapter, which older platform versions require, and is not
    	// selectable, so taps on it never reach onItemClick.
    	listView.addFooterView(footer, null, false);
    	
    	adapter=new SearchFlightAdapter(activity,ItemList);
		listView.setAdapter(adapter);
		// Tapping a flight row packs the search fields and the tapped flight into b and opens
		// order confirmation for a result.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,int arg2, long arg3) {
				// Values are read back from the row's TextViews rather than from ItemList, so the
				// adapter must put each field, including logo URL, prices and flight id, into
				// these views.
				String airlineName = ((TextView) v.findViewById(R.id.flightNameTxt)).getText().toString();
				String departureTime = ((TextView) v.findViewById(R.id.departureTimeTxt)).getText().toString();
				String arrivalTime = ((TextView) v.findViewById(R.id.arrivalTimeTxt)).getText().toString();
				String airlineCode = ((TextView) v.findViewById(R.id.flightNumberTxt)).getText().toString();
				String airlineLogoUrl = ((TextView) v.findViewById(R.id.logoUrlTxt)).getText().toString();
				String duration = ((TextView) v.findViewById(R.id.durationTxt)).getText().toString();
				String transit = ((TextView) v.findViewById(R.id.transitTxt)).getText().toString();
				String adultPrice = ((TextView) v.findViewById(R.id.adultPriceTxt)).getText().toString();
				String childPrice = ((TextView) v.findViewById(R.id.childPriceTxt)).getText().toString();
				String infantPrice = ((TextView) v.findViewById(R.id.infantPriceTxt)).getText().toString();
				String price = ((TextView) v.findViewById(R.id.priceTxt)).getText().toString();
				String flight_id = ((TextView) v.findViewById(R.id.flightIdTxt)).getText().toString();
				
				// Departure date plus the tapped flight's arrival time, for example departureDate
				// followed by a space and "14:30"; Wait forwards it only on round trips.
				fullDepartureDate = departureDate +" "+arrivalTime ;
				
					// These keys stay in b afterwards, so Wait and the back paths send the chosen
					// flight on as well.
					b.putString("goType", "1");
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
					b.putString("airlineName", airlineName);
					b.putString("airlineLogoUrl", airlineLogoUrl);
					b.putString("departureTime", departureTime);
					b.putString("arrivalTime", arrivalTime);
					b.putString("airlineCode", airlineCode);
					b.putString("duration", duration);
					b.putString("transit", transit);
					b.putString("price", price);
					b.putString("adultPrice", adultPrice);
					b.putString("childPrice", childPrice);
					b.putString("infantPrice", infantPrice);
					b.putString("flight_id", flight_id);
					
					// The result comes back through onActivityResult with OPEN_ORDER_CONFIRMATION.
					startActivityForResult(new Intent(activity, PlaneOrderConfirmation.class)
					.putExtras(b), OPEN_ORDER_CONFIRMATION);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
				
			}
			
		});
    	
    	// Writes the current search fields into b, including a departureDate changed by a nearby
    	// chip, so PlaneHome reopens with them.
    	back_lyt.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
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
 				startActivity(new Intent(activity,PlaneHome.class).putExtras(b));
 	            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
 				finish();
 				
 			}
 		});
    	
    	// Unlike back_lyt, this sends b as it stands, without re-putting the search fields.
    	notFoundBtn.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				startActivity(new Intent(activity,PlaneHome.class).putExtras(b));
 	            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
 				finish();
 				
 			}
 		});
    	
    	// Dismisses the error shown when a nearby date after the return date is picked on a round
    	// trip, and shows the list again.
    	errorDepartureBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			listView.setVisibility(View.VISIBLE);
    			errorDepartureLyt.setVisibility(View.GONE);
    		}
    	});

			
    	// Ignored while a search runs, because the tables are cleared and refilled by LoadData
    	// during that time.
    	filterLyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!is_running){
					Bundle bundle = new Bundle();
					
					ArrayList<String> arrAirline = new ArrayList<String>();
					
					List<Map<String, String>> MinFlight = new ArrayList<Map<String, String>>();
					// Price range of the stored outbound flights; the first row holds min_price
					// and max_price.
					MinFlight = db.GetMinMaxFlight("0");
					
					HashMap<String, String> group = new HashMap<String, String>();
					group = (HashMap<String, String>)MinFlight.get(0);
					
					List<Map<String, String>> AirlineList = new ArrayList<Map<String, String>>();
					AirlineList = db.GetAirlineList("0");
					
					// Collects each outbound airline name so the filter screen can offer them as
					// choices.
					if(AirlineList.size()>0){
						for(int i=0;i<AirlineList.size();i++){
							HashMap<String, String> groupAirline = new HashMap<String, String>();
							groupAirline = (HashMap<String, String>)AirlineList.get(i);
							
							arrAirline.add(groupAirline.get("airlines_name"));
						}
					}
					
					// The filter screen gets the price range, the departure date and the airline
					// names; its answer arrives with OPEN_FILTER.
					bundle.putString("minPrice", group.get("min_price"));
					bundle.putString("maxPrice", group.get("max_price"));
					bundle.putString("date", departureDate);
					bundle.putStringArrayList("arrAirline", arrAirline);
					startActivityForResult(new Intent(activity,FilterPlane.class).putExtras(bundle), OPEN_FILTER);
		            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_in_up_half);
		            
				}
 			    
 			}
		});
    	
    	
    	// With newSearch false no task is created, so LoadData stays null and the stored rows are
    	// shown at once.
    	if(newSearch){
    		LoadData=new LoadData();
			LoadData.execute();
    	}else{
    		loadingLyt.setVisibility(View.GONE);
			notFoundLyt.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			errorDepartureLyt.setVisibility(View.GONE);
			SetHeader();
			RetrieveDataFromDb();
    	}
    	
	}
	
	/**
	 * Fills the route and date header and the loading panel from the current search fields;
	 * LoadData's onPreExecute calls it so a date picked from the strip shows up.
	 */
	void SetHeader(){
		departureNameTxt.setText(departureName);
    	arrivalNameTxt.setText(arrivalName);
    	
    	// The language is read again here, so RetrieveDataFromDb, which runs after this, uses the
    	// same value.
    	lan = UserFunctions.GetLanguage();
    	
    	Date date, date2;
		// Both dates must parse even for one-way, since a ParseException on either skips the rest
		// of the header.
		try {
			date = format.parse(departureDate);
			date2 = format.parse(returnDate);
			
			String departureDate2 = convertDate(departureDate, "yyyy-MM-dd", "dd MMMM yyyy");
			String returnDate2= convertDate(returnDate, "yyyy-MM-dd", "dd MMMM yyyy");
			
			// For "id" the month name comes from monthLongIn instead of convertDate's output.
			if(lan.equals("id")){
				Calendar cal = Calendar.getInstance();
              	cal.setTime(date);
              	cal.get(Calendar.DAY_OF_WEEK);

              	cal.setTime(date2);
              	cal.get(Calendar.DAY_OF_WEEK);
				
              	// M is the month as 1 to 12, so monthLongIn is indexed by M minus one; month 3
              	// reads index 2.
              	departureDate2 = DateFormat.format("dd",date)+" "+monthLongIn[Integer.parseInt(String.valueOf(df.format("M", date)))-1]+" "+DateFormat.format("yyyy",date);
              	returnDate2 = DateFormat.format("dd",date2)+" "+monthLongIn[Integer.parseInt(String.valueOf(df.format("M", date2)))-1]+" "+DateFormat.format("yyyy",date2);
			}
			
			
			
			
			String dateTxt2 = departureDate2;
			// One-way shows only the departure date; a round trip shows "departure | return".
			if(type.equals("0")){
				dateTxt2 = departureDate2;
			}else{
				dateTxt2 = departureDate2+" | "+returnDate2;
			}
			
			
			String typeTxt = "";
			
			if(type.equals("0")){
				typeTxt = activity.getResources().getString(R.string.sekali_jalan);
			}else{
				typeTxt = activity.getResources().getString(R.string.pulang_pergi);
			}
			
			flightTypeTxt.setText("("+typeTxt+")");
			dateTxt.setText(dateTxt2);
			dateTitleTxt.setText(departureDate2);
			
			// The loading panel shows the route as codes, and for a round trip a second line with
			// the codes swapped.
			departureAirportLoadingTxt.setText(departureCode+" - "+arrivalCode);
			departureDateLoadingTxt.setText(convertDate(departureDate, "yyyy-MM-dd", "dd MMMM yyyy"));
			if(lan.equals("id")){
				departureDateLoadingTxt.setText(DateFormat.format("dd",date)+" "+monthLongIn[Integer.parseInt(String.valueOf(df.format("M", date)))-1]+" "+DateFormat.format("yyyy",date));
			}
			// The return line of the loading panel is hidden for one-way and shown again for a
			// round trip.
			if(type.equals("0")){
				returnLoadingLyt.setVisibility(View.GONE);
			}else{
				returnDateLoadingTxt.setText(convertDate(returnDate, "yyyy-MM-dd", "dd MMMM yyyy"));
				
				
				
				returnAirportLoadingTxt.setText(arrivalCode+" - "+departureCode);
				if(lan.equals("id")){
					returnDateLoadingTxt.setText(DateFormat.format("dd",date2)+" "+monthLongIn[Integer.parseInt(String.valueOf(df.format("M", date2)))-1]+" "+DateFormat.format("yyyy",date2));
				}
				returnLoadingLyt.setVisibility(View.VISIBLE);
			}
			
			
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the list from the stored type "0" flights, then rebuilds the nearby-date strip and
	 * scrolls it to the current date.
	 */
	void RetrieveDataFromDb() {
    	
	    // Clearing first keeps the adapter from showing rows of an earlier search or filter.
	    ItemList.clear();
	    adapter.notifyDataSetChanged();
	    
	    List<Map<String, String>> Flight = new ArrayList<Map<String, String>>();
	    // Each stored column is copied under its row key, for example price_value to FLIGHT_PRICE
	    // and stop to TRANSIT.
	    Flight = db.GetAllFlight("0");
	    
	    for(int i=0;i<Flight.size();i++){
	    	HashMap<String, String> group = new HashMap<String, String>();
			group = (HashMap<String, String>)Flight.get(i);
			
			HashMap<String, String> group2 = new HashMap<String, String>();
        	
        	group2.put(FLIGHT_LOGO, group.get("image"));
        	group2.put(FLIGHT_NAME, group.get("airlines_name"));
        	group2.put(FLIGHT_NUMBER, group.get("flight_number"));
        	group2.put(FLIGHT_PRICE, group.get("price_value"));
        	group2.put(IS_PROMO, group.get("is_promo"));
        	group2.put(DEPARTURE_TIME, group.get("simple_departure_time"));
        	group2.put(DEPARTURE_CODE, group.get("departure_city"));
        	group2.put(ARRIVAL_CODE, group.get("arrival_city"));
        	group2.put(ARRIVAL_TIME, group.get("simple_arrival_time"));
        	group2.put(DURATION, group.get("duration"));
        	group2.put(TRANSIT, group.get("stop"));
        	group2.put(ADULT_PRICE, group.get("price_adult"));
        	group2.put(CHILD_PRICE, group.get("price_child"));
        	group2.put(INFANT_PRICE, group.get("price_infant"));
        	group2.put(FLIGHT_ID, group.get("flight_id"));
            
        	ItemList.add(group2);	
			adapter.notifyDataSetChanged();
			
	    }
	    
	    
	    List<Map<String, String>> FlightNearby = new ArrayList<Map<String, String>>();
	    FlightNearby = db.GetAllFlightNearby("0");
	    // The strip is rebuilt only when nearby rows exist; with none, the chips already in it
	    // stay.
	    if(FlightNearby.size()>0){
	    	nearbyGoDateLyt.removeAllViews();
	    	
	    	for(int i=0;i<FlightNearby.size();i++){
	    		HashMap<String, String> group = new HashMap<String, String>();
	    		group = (HashMap<String, String>)FlightNearby.get(i);
	    		
	    		String date = group.get("date");
	    		String price = group.get("price");
	    		
	    		View vi = inflater.inflate(R.drawable.inflate_nearby_date, null);
	    		
	    		TextView nearbyPriceTxt = (TextView) vi.findViewById(R.id.nearbyPriceTxt);
	    		TextView nearbyDateTxt = (TextView) vi.findViewById(R.id.nearbyDateTxt);
	    		LinearLayout mainLyt = (LinearLayout) vi.findViewById(R.id.mainLyt);
	    		
	    		// Chip label is day and month only, in convertDate's wording, or with the
	    		// monthLongIn name for "id".
	    		nearbyDateTxt.setText(convertDate(date, "yyyy-MM-dd", "dd MMMM"));
	    		
	    		if(lan.equals("id")){
					nearbyDateTxt.setText(convertDate(date, "yyyy-MM-dd", "dd")+" "+monthLongIn[Integer.parseInt(convertDate(date, "yyyy-MM-dd", "M"))-1]);
				}
	    		
	    		// Rows stored without a price show "-".
	    		if(price != null){
	    			// US grouping with a space separator and the upper-cased currency in front, so
	    			// a price of "1250000" shows as "IDR 1 250 000".
	    			final DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
	    	        final DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	    	        symbols.setGroupingSeparator(' ');
	    	        formatter.setDecimalFormatSymbols(symbols);
	    	        String convertPrice = formatter.format(Double.parseDouble(price));
	    			nearbyPriceTxt.setText(currency.toUpperCase()+" "+convertPrice);
	    		}else{
	    			nearbyPriceTxt.setText("-");
	    		}
	    		
	    		// The chip for the searched date is orange and tagged "currrent" so the scroll
	    		// runnable can find it; the others are blue.
	    		if(date.equals(departureDate)){
	    			mainLyt.setBackgroundResource(R.color.selector_rounded_orange);
	    			mainLyt.setTag("currrent");
	    			
	    			
	    			
	    			// Remembers the chip index for the scroll below, for example 3 when the fourth
	    			// chip matches.
	    			widthInflater = i;
				}else{
					mainLyt.setBackgroundResource(R.color.selector_rounded_blue);
				}
	    		// Each chip slides in from the left over 500 ms.
	    		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
	            animation.setDuration(500);
	            vi.setAnimation(animation);
				
	    		// A chip tap searches again for that date, unless it is a round trip and the date
	    		// lies after the return date.
	    		mainLyt.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				try {
	    					Date date2 = format.parse(date);
		    				Date date3 = format.parse(returnDate);
		    				
		    				// Millisecond comparison of two midnight dates, so the same day as the
		    				// return date is still allowed.
		    				if(date2.getTime()>date3.getTime() && type.equals("1")){
		    					errorDepartureLyt.setVisibility(View.VISIBLE);
		        				listView.setVisibility(View.GONE);
		    				}else{
		    					// A new task is needed because an AsyncTask instance can run only
		    					// once; the old one is cancelled so its onPostExecute does not
		    					// also run.
		    					departureDate=date;
			    				if(LoadData != null) LoadData.cancel(true);
			    				LoadData=new LoadData();
								LoadData.execute();
		    				}
	    					
						} catch (ParseException e) {
							e.printStackTrace();
						}
	    				
	    				
			 		}
				});
	    		
	    		nearbyGoDateLyt.addView(vi);
	    	}
	    	
	    	
	    	
	        // Posted so it runs after layout; before that the chips report a width of zero.
	        myHorizontalScrollView.post(new Runnable(){
	            public void run(){
	    			// The lookup must use the same "currrent" tag set above; when no chip matches,
	    			// nothing scrolls.
	    			LinearLayout vwParentRow = (LinearLayout)myHorizontalScrollView.findViewWithTag("currrent");
	    	    	int j = 0;
	    	    	if(vwParentRow != null){
	    	    		
	    	    		LinearLayout vwParentRow2 = (LinearLayout)myHorizontalScrollView.getChildAt(0);
			        	
			        	int count = vwParentRow2.getChildCount();
			    		
						int getChildNew = 0;
						
						// Aims at the chip before the current one, so one neighbour stays visible
						// on the left: index 3 gives 2, while 1 or 0 give 0, which means no
						// scroll.
						if(widthInflater-1>0){
							getChildNew = widthInflater-1;
						}else{
							getChildNew = 0;
						}
						
						// widthInflater is overwritten with the target index, and the next rebuild
						// sets it again when a chip matches.
						widthInflater = getChildNew;
						
						// Sum the widths of the items before the selected one
						for (int i=0; i<count; i++) {
							
							View child=((LinearLayout)myHorizontalScrollView.getChildAt(0)).getChildAt(i);
						    
						    if(getChildNew == i){
						    	break;
						    }
						    
						    j = j + child.getWidth() +dpToPx(5) ;						    
						}
						
	    	        	// Scroll offset is the widths of the chips before the target plus 5 dp
	    	        	// each; target 2 gives width(0) + width(1) + 2 × dpToPx(5).
	    	        	myHorizontalScrollView.scrollTo(j, 0);
	    			}
	            }
	        });

	        
	    }
	    
	}
	

	/**
	 * One search run: clears the stored results, fetches JSON off the main thread, stores
	 * departures, returns and nearby dates, then rebuilds the list.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
        private JSONObject json;
        /**
         * Runs on the main thread before doInBackground, so the tables are empty and the loading
         * panel is shown before the request starts.
         */
        protected void onPreExecute() {
        	is_running = true;
        	// Removing old rows here means a cancelled search leaves the tables empty rather than
        	// holding the previous date's flights.
        	db.DeleteAllFlight();
        	db.DeleteAllFlightNearby();
        	loadingLyt.setVisibility(View.VISIBLE);
        	notFoundLyt.setVisibility(View.GONE);
        	listView.setVisibility(View.GONE);
        	errorDepartureLyt.setVisibility(View.GONE);
        	SetHeader();
        }
        @Override
        protected Boolean doInBackground(String... args0) {
        	// Only the network call runs in the background; all parsing and database writes happen
        	// in onPostExecute on the main thread.
        	json = UserFunctions.SearchFlight(departureCode,arrivalCode,departureDate,returnDate,adult,child,infant,type,currency);
            return true;
        }
        /**
         * Any missing key, bad number or bad time throws into the catch below, which shows the
         * not-found layout; a null json lands there too.
         */
        protected void onPostExecute(final Boolean success) {
        	loadingLyt.setVisibility(View.GONE);
        	is_running = false;
        	try {
        		// diagnostic, go_det and search_queries must all be present even though only the
        		// status is used.
        		JSONObject diagnostic = json.getJSONObject("diagnostic");
        		JSONObject go_det = json.getJSONObject("go_det");
        		JSONObject search_queries = json.getJSONObject("search_queries");
        		
        		JSONObject dep_airport = go_det.getJSONObject("dep_airport");
        		JSONObject arr_airport = go_det.getJSONObject("arr_airport");
            	// The values are not kept; these reads only require the keys to be present.
            	dep_airport.getString("location_name");
            	arr_airport.getString("location_name");
            	search_queries.getString("date");
        		
        		// The status comes as a string; a non-numeric value throws NumberFormatException
        		// into the catch.
        		String s4 = diagnostic.getString("status");
                int status = Integer.parseInt(s4);
                
                // Only 200 stores anything; any other status shows the not-found layout with the
                // tables still empty from onPreExecute.
                if(status == 200){
                	JSONObject departures = null;
                	departures = json.optJSONObject("departures");
        			if(departures != null){
        				JSONArray result = null;
        				result = departures.optJSONArray("result");
        				if(result != null){
        					if(result.length()>0){
            					notFoundLyt.setVisibility(View.GONE);
            	            	listView.setVisibility(View.VISIBLE);
            	            	
            	            	// All departures go in one transaction, so a failure part way
            	            	// through leaves none of them stored.
            	            	db.getWritableDatabase().beginTransaction();
            	            	for (int i = 0; i < result.length(); i++) {
            	            		
        	            			JSONObject c = result.getJSONObject(i);
        	            			
        	            			JSONObject flight_infos = c.getJSONObject("flight_infos");
        	                        JSONArray flight_info = flight_infos.getJSONArray("flight_info");
        	                        // The departure city is the first segment's, the arrival city
        	                        // the last segment's.
        	                        JSONObject info = flight_info.getJSONObject(0);
        	            			
        	            			String flight_id = c.getString("flight_id");
        	            			String image = c.getString("image");
        	            			String airlines_name = c.getString("airlines_name");
        	            			airlines_name = c.getString("airlines_name");
        	            			String flight_number = c.getString("flight_number");
        	            			String timestamp = c.getString("timestamp");
        	            			String price_value = c.getString("price_value");
        	            			price_value = c.getString("price_value");
        	            			String price_adult = c.getString("price_adult");
        	            			String price_child = c.getString("price_child");
        	            			String price_infant = c.getString("price_infant");
        	            			String simple_departure_time = c.getString("simple_departure_time");
        	            			// The time must be in HH:mm form to match format2; it is
        	            			// joined to departureDate, and a time that does not parse
        	            			// throws and rolls the transaction back.
        	            			long timestamp_departure_time = format2.parse(departureDate+" "+simple_departure_time).getTime();
        	            			String simple_arrival_time = c.getString("simple_arrival_time");
        	            			long timestamp_arrival_time = format2.parse(departureDate+" "+simple_arrival_time).getTime();
        	            			String long_via = c.getString("long_via");
        	            			String fullvia = c.getString("full_via");
        	            			String need_beggage = c.getString("need_baggage");
        	            			String is_promo = c.getString("is_promo");
        	            			c.getString("simple_departure_time");
        	            			String departure_code = info.getString("departure_city");
        	            			c.getString("simple_arrival_time");
        	            			// With a single segment, index 0 and length minus one are the
        	            			// same object, so both cities come from it.
        	            			String arrival_code = flight_info.getJSONObject(flight_info.length() - 1).getString("arrival_city");
        	            			String stop = c.getString("stop");
        	            			String duration = c.getString("duration");
        	            			
        	            			ContentValues values;
        	            			values = new ContentValues();
        	            			
        	            			values.put("flight_id", flight_id);
        	            			values.put("airlines_name", airlines_name);
        	            			values.put("flight_number", flight_number);
        	            			values.put("timestamp", timestamp);
        	            			values.put("price_value", price_value);
        	            			values.put("price_adult", price_adult);
        	            			values.put("price_child", price_child);
        	            			values.put("price_infant", price_infant);
        	            			values.put("is_promo", is_promo);
        	            			values.put("simple_departure_time", simple_departure_time);
        	            			values.put("timestamp_departure_time", timestamp_departure_time);
        	            			values.put("simple_arrival_time", simple_arrival_time);
        	            			values.put("timestamp_arrival_time", timestamp_arrival_time);
        	            			values.put("stop", stop);
        	            			values.put("long_via", long_via);
        	            			values.put("full_via", fullvia);
        	            			values.put("need_baggage", need_beggage);
        	            			values.put("duration", duration);
        	            			values.put("image", image);
        	            			values.put("departure_city", departure_code);
        	            			values.put("arrival_city", arrival_code);
        	            			// Type "0" marks outbound flights; this screen, the filter and
        	            			// the min/max query all read type "0".
        	            			values.put("type", "0");
        	            			db.getWritableDatabase().insert("TABLE_FLIGHT", null, values);
        	            			
            	            	} 
            	            	db.getWritableDatabase().setTransactionSuccessful();
            	                db.getWritableDatabase().endTransaction();
            	            	db.getWritableDatabase().close();
            				}else{
            					notFoundLyt.setVisibility(View.VISIBLE);
            	            	listView.setVisibility(View.GONE);
            				}
        				}else{
        					notFoundLyt.setVisibility(View.VISIBLE);
        	            	listView.setVisibility(View.GONE);
        				}
        			}else{
        				notFoundLyt.setVisibility(View.VISIBLE);
    	            	listView.setVisibility(View.GONE);
        			}
                	
                	// Return flights are stored only for round trips, as type "1, for the next
                	// screen; an empty list changes nothing here.
                	if(type.equals("1")){
                    	JSONObject returns = null;
                    	returns = json.optJSONObject("returns");
            			if(returns != null){
            				JSONArray result = null;
            				result = returns.optJSONArray("result");
            				if(result != null){
            					if(result.length()>0){
                					
                					db.getWritableDatabase().beginTransaction();
                	            	for (int i = 0; i < result.length(); i++) {
                	            		
            	            			JSONObject c = result.getJSONObject(i);
            	            			
            	            			JSONObject flight_infos = c.getJSONObject("flight_infos");
            	                        JSONArray flight_info = flight_infos.getJSONArray("flight_info");
            	                        JSONObject info = flight_info.getJSONObject(0);
            	            			
            	            			String flight_id = c.getString("flight_id");
            	            			String image = c.getString("image");
            	            			String airlines_name = c.getString("airlines_name");
            	            			String flight_number = c.getString("flight_number");
            	            			String timestamp = c.getString("timestamp");
            	            			String price_value = c.getString("price_value");
            	            			String price_adult = c.getString("price_adult");
            	            			String price_child = c.getString("price_child");
            	            			String price_infant = c.getString("price_infant");
            	            			String simple_departure_time = c.getString("simple_departure_time");
            	            			long timestamp_departure_time = format2.parse(departureDate+" "+simple_departure_time).getTime();
            	            			String simple_arrival_time = c.getString("simple_arrival_time");
            	            			long timestamp_arrival_time = format2.parse(departureDate+" "+simple_arrival_time).getTime();
            	            			String long_via = c.getString("long_via");
            	            			String fullvia = c.getString("full_via");
            	            			String need_beggage = c.getString("need_baggage");
            	            			String is_promo = c.getString("is_promo");
            	            			String departure_code = info.getString("departure_city");
            	            			String arrival_code = flight_info.getJSONObject(flight_info.length() - 1).getString("arrival_city");
            	            			String stop = c.getString("stop");
            	            			String duration = c.getString("duration");
            	            			
            	            			ContentValues values;
            	            			values = new ContentValues();
            	            			
            	            			values.put("flight_id", flight_id);
            	            			values.put("airlines_name", airlines_name);
            	            			values.put("flight_number", flight_number);
            	            			values.put("timestamp", timestamp);
            	            			values.put("price_value", price_value);
            	            			values.put("price_adult", price_adult);
            	            			values.put("price_child", price_child);
            	            			values.put("price_infant", price_infant);
            	            			values.put("is_promo", is_promo);
            	            			values.put("simple_departure_time", simple_departure_time);
            	            			values.put("timestamp_departure_time", timestamp_departure_time);
            	            			values.put("simple_arrival_time", simple_arrival_time);
            	            			values.put("timestamp_arrival_time", timestamp_arrival_time);
            	            			values.put("stop", stop);
            	            			values.put("long_via", long_via);
            	            			values.put("full_via", fullvia);
            	            			values.put("need_baggage", need_beggage);
            	            			values.put("duration", duration);
            	            			values.put("image", image);
            	            			values.put("departure_city", departure_code);
            	            			values.put("arrival_city", arrival_code);
            	            			values.put("type", "1");
            	            			db.getWritableDatabase().insert("TABLE_FLIGHT", null, values);
            	            			
                	            	} 
                	            	db.getWritableDatabase().setTransactionSuccessful();
                	                db.getWritableDatabase().endTransaction();
                	            	db.getWritableDatabase().close();
                				}
            				}else{
            					notFoundLyt.setVisibility(View.VISIBLE);
            	            	listView.setVisibility(View.GONE);
            				}
            			}else{
            				notFoundLyt.setVisibility(View.VISIBLE);
        	            	listView.setVisibility(View.GONE);
            			}
                    }
                	
                	// Nearby return dates are stored as type "1"; a missing object or array here
                	// changes no view.
                	if(type.equals("1")){
                		JSONObject nearby_ret_date = null;
                		nearby_ret_date = json.optJSONObject("nearby_ret_date");
            			if(nearby_ret_date != null){
            				JSONArray nearby = null;
            				nearby = nearby_ret_date.optJSONArray("nearby");
            				if(nearby != null){
            					if(nearby.length()>0){
            						db.getWritableDatabase().beginTransaction();
            						for (int i = 0; i < nearby.length(); i++) {
            							JSONObject c = nearby.getJSONObject(i);
            							
            							String dateFlight = c.getString("date");
            							
            							ContentValues values;
            	            			values = new ContentValues();
            	            			
            	            			values.put("type", "1");
            	            			values.put("date", dateFlight);
            	            			
            	            			// Price is optional, and rows without it show "-" in the
            	            			// strip.
            	            			if(c.has("price")){
            	            				String price = c.getString("price");
            	            				values.put("price", price);
            	            			}
            	            			
            	            			db.getWritableDatabase().insert("TABLE_FLIGHT_NEARBY", null, values);
            							
            						}
            						db.getWritableDatabase().setTransactionSuccessful();
                	                db.getWritableDatabase().endTransaction();
                	            	db.getWritableDatabase().close();
                				}
            				}
            			}
                	}
                	
                	
                	
                	// Nearby departure dates are stored as type "0" and are what
                	// RetrieveDataFromDb draws as chips.
                	JSONObject nearby_go_date = null;
            		nearby_go_date = json.optJSONObject("nearby_go_date");
        			if(nearby_go_date != null){
        				JSONArray nearby = null;
        				nearby = nearby_go_date.optJSONArray("nearby");
        				if(nearby != null){
        					if(nearby.length()>0){
        						db.getWritableDatabase().beginTransaction();
        						for (int i = 0; i < nearby.length(); i++) {
        							JSONObject c = nearby.getJSONObject(i);
        							
        							String dateFlight = c.getString("date");
        							
        							ContentValues values;
        	            			values = new ContentValues();
        	            			
        	            			values.put("type", "0");
        	            			values.put("date", dateFlight);
        	            			
        	            			if(c.has("price")){
        	            				String price = c.getString("price");
        	            				values.put("price", price);
        	            			}
        	            			
        	            			db.getWritableDatabase().insert("TABLE_FLIGHT_NEARBY", null, values);
        							
        						}
        						db.getWritableDatabase().setTransactionSuccessful();
            	                db.getWritableDatabase().endTransaction();
            	            	db.getWritableDatabase().close();
            				}
        				}
        			}
                	
                	
                	// Called only after all inserts, so the list and strip see the complete
                	// search.
                	RetrieveDataFromDb();
                	
                }else{
                	notFoundLyt.setVisibility(View.VISIBLE);
	            	listView.setVisibility(View.GONE);
                }
                
                
    		} catch (Exception e) {
    			notFoundLyt.setVisibility(View.VISIBLE);
            	listView.setVisibility(View.GONE);
            	// Ending a transaction that was never marked successful rolls back the rows
            	// inserted in it.
            	if(db.getWritableDatabase().inTransaction()){
            		db.getWritableDatabase().endTransaction();
            	}
    			e.printStackTrace();
    		}
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == OPEN_FILTER) {
			if (resultCode == RESULT_OK) {
				
				Bundle bundle = data.getExtras();
				// The previous rows are cleared before the filtered ones are added.
				ItemList.clear();
			    adapter.notifyDataSetChanged();
			    
			    // The price bounds arrive as doubles and are passed as text, so 350000 becomes
			    // "350000.0"; a missing key gives 0.0.
			    String maxPrice = String.valueOf(bundle.getDouble("maxPriceResult"));
			    String minPrice = String.valueOf(bundle.getDouble("minPriceResult"));
			    long minTime = bundle.getLong("minTimeResult");
			    long maxTime = bundle.getLong("maxTimeResult");
			    ArrayList<String> arrAirline = bundle.getStringArrayList("arrAirlineResult");
			    String sort = bundle.getString("sort");
			    String flightType = bundle.getString("flightType");
				
				List<Map<String, String>> Flight = new ArrayList<Map<String, String>>();
			    // Filters the stored type "0" flights by price, time range, airlines and flight
			    // type, in the order given by sort.
			    Flight = db.GetAllFlightByFilter(minPrice,maxPrice,minTime,maxTime,arrAirline,sort,flightType,"0");
			    
			    // Shows the reset footer, whose button reloads the unfiltered list.
			    footerLyt.setVisibility(View.VISIBLE);
			    
			    for(int i=0;i<Flight.size();i++){
			    	HashMap<String, String> group = new HashMap<String, String>();
					group = (HashMap<String, String>)Flight.get(i);
					
					HashMap<String, String> group2 = new HashMap<String, String>();
		        	
		        	group2.put(FLIGHT_LOGO, group.get("image"));
		        	group2.put(FLIGHT_NAME, group.get("airlines_name"));
		        	group2.put(FLIGHT_NUMBER, group.get("flight_number"));
		        	group2.put(FLIGHT_PRICE, group.get("price_value"));
		        	group2.put(IS_PROMO, group.get("is_promo"));
		        	group2.put(DEPARTURE_TIME, group.get("simple_departure_time"));
		        	group2.put(DEPARTURE_CODE, group.get("departure_city"));
		        	group2.put(ARRIVAL_CODE, group.get("arrival_city"));
		        	group2.put(ARRIVAL_TIME, group.get("simple_arrival_time"));
		        	group2.put(DURATION, group.get("duration"));
		        	group2.put(TRANSIT, group.get("stop"));
		        	group2.put(ADULT_PRICE, group.get("price_adult"));
		        	group2.put(CHILD_PRICE, group.get("price_child"));
		        	group2.put(INFANT_PRICE, group.get("price_infant"));
		        	group2.put(FLIGHT_ID, group.get("flight_id"));
		            
		        	ItemList.add(group2);	
					adapter.notifyDataSetChanged();
					
			    }
			    
			}
		}else if(requestCode == OPEN_ORDER_CONFIRMATION) {
			// A confirmed order moves on through Wait.
			if (resultCode == RESULT_OK) {
				
				Wait();
				
			}
		}
    }
	
	/**
	 * After 500 ms on the main thread, moves on from this screen and finishes it.
	 */
	void Wait(){
        new Handler().postDelayed(new Runnable() {
                public void run() {
                	// Round trips go to FlightResult2 to pick the return flight, with
                	// fullDepartureDate added; one-way goes to PlaneOrderConfirmationTotal with b
                	// as filled by the row tap.
                	if(type.equals("1")){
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
        				b.putString("fullDepartureDate", fullDepartureDate);
		            	startActivity(new Intent(activity,FlightResult2.class).putExtras(b));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
		           }else{
		        	   startActivity(new Intent(activity,PlaneOrderConfirmationTotal.class).putExtras(b));
					   overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					   finish();
		           }
                }
        }, 500);
    }
	 
	
	/**
	 * Cancelling makes AsyncTask skip onPostExecute, so leaving mid-search leaves the tables
	 * empty until onResume searches again. LoadData is null when the screen opened with
	 * newSearch false, and the catch absorbs that.
	 */
	@Override
	public void onPause(){   
	   super.onPause();
	   try {
		   LoadData.cancel(true);
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   // A search cancelled in onPause is started again, so the tables are filled once more.
	   if(LoadData != null && LoadData.isCancelled() && is_running){
		   // The cancelled task cannot run again, so a new instance repeats the search for the
		   // current departureDate.
		   LoadData = new LoadData();
		   LoadData.execute();
	   }
	}
	
	/**
	 * On back-key down, writes the current search fields into b and returns to PlaneHome, as
	 * back_lyt does.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {	    
	    // Only the key-down is handled, so one press opens PlaneHome once.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:{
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
        	            	
	            	startActivity(new Intent(activity,PlaneHome.class).putExtras(b));
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					finish();
            		}
	        }
	    }
	    // The event is still passed to the base class after the redirect.
	    return super.dispatchKeyEvent(event);
	}
	
	
}
