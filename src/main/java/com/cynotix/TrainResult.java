/*
 * Shows the outbound train results for a one-way or round-trip search and hands the chosen train
 * on to booking. onCreate reads the search from the launching intent and wires the list, buttons
 * and filter. It then either starts LoadData for a fresh search or redisplays rows already stored.
 * LoadData fetches results with UserFunctions.SearchTrain in the background and, back on the UI
 * thread, inserts departure rows tagged "0" and, for round trips, return rows tagged "1" into
 * TABLE_TRAIN. RetrieveDataFromDb then copies the "0" rows into ItemList for the adapter and
 * rebuilds the nearby-date strip. The extras bundle is shared by every navigation path and gathers
 * the selected row before TrainOrderConfirmation is opened.
 */
package com.cynotix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the inherited activity reference, not this, for view lookups, intents and resources.
 */
public class TrainResult extends AppControllerFragment {

	/**
	 * Parses and prints plain yyyy-MM-dd text, so two dates compare by day alone in GetAnotherDate
	 * and in the nearby-date taps.
	 */
	SimpleDateFormat format = null;
	SimpleDateFormat format2 = null;
	/**
	 * Reads a date joined to a row's HH:mm time with ":00" appended, giving the millisecond
	 * timestamps stored with each row.
	 */
	SimpleDateFormat format3 = null;
	DateFormat df = null;
	Button resetButton = null;
	
	/**
	 * Holds the launching intent's extras, or an empty bundle when there are none. It is reused as
	 * the outgoing bundle for every screen this one opens, so keys written for one navigation are
	 * still in it for the next.
	 */
	Bundle extras;
	Intent ThisIntent;
	
	String departureCode;
	String departureName = "";
	String departureCityName = "";
	String arrivalCode;
	String arrivalName = "";
	String arrivalCityName = "";
	/**
	 * Kept as yyyy-MM-dd text. A tap on a nearby date replaces it before a new search starts.
	 */
	String departureDate;
	String returnDate;
	String adult;
	String child;
	String infant;
	/**
	 * "0" means one-way and picks the one-way icon and header text; "1" turns on return-row
	 * loading, the return-date check and the route to TrainResult2.
	 */
	String type = "0";
	/**
	 * Passed to the search call and written back into extras when returning to TrainHome.
	 */
	String classId = "all";
	int classPositionId = 0;
	/**
	 * These keys name the values in each row map held by ItemList. DEPARTURE_CODE and ARRIVAL_CODE
	 * are also written as literal strings with the same text.
	 */
	static final String TRAIN_ID = "TRAIN_ID";
	static final String TRAIN_NAME = "TRAIN_NAME";
	static final String SCHEDULE_ID = "SCHEDULE_ID";
	static final String CLASS_NAME = "CLASS_NAME";
	static final String SUBCLASS_NAME = "SUBCLASS_NAME";
	static final String DETAIL_CLASS_NAME = "DETAIL_CLASS_NAME";
	static final String IS_PROMO = "IS_PROMO";
	static final String DETAIL_AVAILABILITY = "DETAIL_AVAILABILITY";
	static final String PRICE_ADULT = "PRICE_ADULT";
	static final String PRICE_CHILD = "PRICE_CHILD";
	static final String PRICE_INFANT = "PRICE_INFANT";
	static final String DEPARTURE_TIME = "DEPARTURE_TIME";
	static final String ARRIVAL_TIME = "ARRIVAL_TIME";
	static final String DEPARTURE_CODE = "DEPARTURE_CODE";
	static final String ARRIVAL_CODE = "ARRIVAL_CODE";
	static final String DURATION = "DURATION";
	static final String STATION_NAME = "STATION_NAME";
	/**
	 * Set when a row is tapped and forwarded to TrainResult2 by Wait on a round trip.
	 */
	String fullDepartureDate = "";

	/**
	 * True by default, which starts a network search. False redisplays rows already stored, with
	 * no request.
	 */
	boolean newSearch = true;
	/**
	 * Set in onPreExecute and cleared only in onPostExecute. While true, the filter button does
	 * nothing, and onResume uses it to spot an interrupted search.
	 */
	boolean is_running = false;

	String deleteOrder = null;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static final int OPEN_FILTER = 1;
	static final int OPEN_ORDER_CONFIRMATION = 2;
	
	LinearLayout 
	back_lyt,
	departureLoadingLyt,
	returnLoadingLyt,
	loadingLyt,
	nearbyGoDateLyt,
	filterLyt,
	notFoundLyt,
	errorDepartureLyt,
	footerLyt,
	marqueeLyt
	;
	
	RelativeLayout
	footer;
	
	TextView
	departureNameTxt,
	arrivalNameTxt,
	departureAirportLoadingTxt,
	departureDateLoadingTxt,
	dateTxt,
	dateTitleTxt,
	returnAirportLoadingTxt,
	returnDateLoadingTxt,
	departTxt,
	flightTypeTxt,
	pessengerDetailTxt;
	
	Button
	notFoundBtn,
	errorDepartureBtn;
	
	ImageView
	goIconImg;
	
	HorizontalScrollView
	myHorizontalScrollView;
	
	ListView listView;
	TrainResultAdapter adapter;
	/**
	 * The backing list handed to the adapter once. It is cleared and refilled in place so the
	 * adapter keeps seeing the same object.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Static, so the loader setup is shared by every instance of this screen, and each onCreate
	 * overwrites it.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	
	LayoutInflater inflater;
	/**
	 * Index in the date strip of the item matching departureDate. The scroll runnable lowers it by
	 * one to pick the scroll offset.
	 */
	int widthInflater = 0;
	
	/**
	 * Holds the task now running so that a new date tap or onPause can cancel it before another is
	 * started.
	 */
	LoadData LoadData;
	
	/**
	 * Set from UserFunctions.GetLanguage in SetHeader. "id" switches the header dates to names
	 * taken from monthLongIn.
	 */
	String lan = "id";
	String currency = "idr";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_result);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		extras = ThisIntent.getExtras();
		inflater = LayoutInflater.from(activity);
		// An intent without extras gets an empty bundle, so the putString calls in the listeners
		// always have a target.
		if (extras == null) {
			extras = new Bundle();
		}
		// Each field keeps its default when its key is absent, which leaves codes, dates and
		// passenger counts null.
		if(ThisIntent.hasExtra("departureCode")){
			departureCode = extras.getString("departureCode");
		}
		if(ThisIntent.hasExtra("departureName")){
			departureName = extras.getString("departureName");
		}
		if(ThisIntent.hasExtra("departureCityName")){
			departureCityName = extras.getString("departureCityName");
		}
		if(ThisIntent.hasExtra("departureDate")){
			departureDate = extras.getString("departureDate");
		}
		if(ThisIntent.hasExtra("arrivalCode")){
			arrivalCode = extras.getString("arrivalCode");
		}
		if(ThisIntent.hasExtra("arrivalName")){
			arrivalName = extras.getString("arrivalName");
		}
		if(ThisIntent.hasExtra("arrivalCityName")){
			arrivalCityName = extras.getString("arrivalCityName");
		}
		if(ThisIntent.hasExtra("returnDate")){
			returnDate = extras.getString("returnDate");
		}
		if(ThisIntent.hasExtra("adult")){
			adult = extras.getString("adult");
		}
		if(ThisIntent.hasExtra("child")){
			child = extras.getString("child");
		}
		if(ThisIntent.hasExtra("infant")){
			infant = extras.getString("infant");
		}
		if(ThisIntent.hasExtra("type")){
			type = extras.getString("type");
		}
		if(ThisIntent.hasExtra("classId")){
			classId = extras.getString("classId");
		}
		if(ThisIntent.hasExtra("classPositionId")){
			// Read as an int, unlike the other extras, and written back with putInt when returning
			// to TrainHome.
			classPositionId = extras.getInt("classPositionId");
		}
		if(ThisIntent.hasExtra("newSearch")){
			newSearch = extras.getBoolean("newSearch");
		}
		
		if(ThisIntent.hasExtra("deleteOrder")){deleteOrder = extras.getString("deleteOrder");}

		
		db.DeleteAllOrderTrainTmp();
		
		// Three download threads in FIFO order, disk-cache file names hashed with MD5, and a
		// weak-reference memory cache that frees bitmaps under memory pressure.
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
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);
		departureLoadingLyt = (LinearLayout)activity.findViewById(R.id.departureLoadingLyt);
		returnLoadingLyt = (LinearLayout)activity.findViewById(R.id.returnLoadingLyt);
		loadingLyt = (LinearLayout)activity.findViewById(R.id.loadingLyt);
		notFoundLyt = (LinearLayout)activity.findViewById(R.id.notFoundLyt);
		nearbyGoDateLyt = (LinearLayout)activity.findViewById(R.id.nearbyGoDateLyt);
		errorDepartureLyt = (LinearLayout)activity.findViewById(R.id.errorDepartureLyt);
		filterLyt = (LinearLayout)activity.findViewById(R.id.filterLyt);
		
		departureNameTxt = (TextView)activity.findViewById(R.id.departureNameTxt);
		arrivalNameTxt = (TextView)activity.findViewById(R.id.arrivalNameTxt);
		dateTxt = (TextView)activity.findViewById(R.id.dateTxt);
		dateTitleTxt = (TextView)activity.findViewById(R.id.dateTitleTxt);
		departureAirportLoadingTxt = (TextView)activity.findViewById(R.id.departureAirportLoadingTxt);
		departureDateLoadingTxt = (TextView)activity.findViewById(R.id.departureDateLoadingTxt);
		returnAirportLoadingTxt = (TextView)activity.findViewById(R.id.returnAirportLoadingTxt);
		returnDateLoadingTxt = (TextView)activity.findViewById(R.id.returnDateLoadingTxt);
		
		notFoundBtn = (Button)activity.findViewById(R.id.notFoundBtn);
		errorDepartureBtn = (Button)activity.findViewById(R.id.errorDepartureBtn);

		myHorizontalScrollView = (HorizontalScrollView)activity.findViewById(R.id.myHorizontalScrollView);
		
		goIconImg = (ImageView)activity.findViewById(R.id.goIconImg);
		
		departTxt = (TextView)activity.findViewById(R.id.departTxt);
		flightTypeTxt = (TextView)activity.findViewById(R.id.flightTypeTxt);
		
		marqueeLyt = (LinearLayout)activity.findViewById(R.id.marqueeLyt);
		
		pessengerDetailTxt = (TextView)activity.findViewById(R.id.pessengerDetailTxt);
		
		departTxt.setText(R.string.pergi);
		// Only "0" gets the one-way icon; any other type value shows the round-trip icon.
		if(type.equals("0")){
			goIconImg.setImageResource(R.drawable.one_way_icon_white);
		}else{
			goIconImg.setImageResource(R.drawable.round_trip_icon_white);
		}
		
		// The formats are created here, so date parsing must run after this point; SetHeader and
		// LoadData are started only further down.
		format = new SimpleDateFormat("yyyy-MM-dd");
		format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df = new DateFormat();
		
		listView = (ListView)activity.findViewById(R.id.listView);
		// The footer holds the reset button. It is made visible only after a filter is applied,
		// and reset hides it again and reloads the unfiltered rows.
		footer = (RelativeLayout)inflater.inflate(R.drawable.footer_list_flight, null);
		footerLyt = (LinearLayout)footer.findViewById(R.id.footerLyt);
		resetButton = (Button) footer.findViewById(R.id.resetButton);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				footerLyt.setVisibility(View.GONE);
				RetrieveDataFromDb();
			}
		});
		// Added before setAdapter, as older ListView versions require. Passing false makes the
		// footer unselectable, so taps on it never reach onItemClick.
		listView.addFooterView(footer, null, false);
		adapter = new TrainResultAdapter(activity, ItemList);
		listView.setAdapter(adapter);
		// Values are read back from the TextViews inside the tapped row, not from ItemList, so the
		// row layout must contain every one of these ids.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				TextView adultPriceTxt = (TextView)view.findViewById(R.id.adultPriceTxt);
				TextView childPriceTxt = (TextView)view.findViewById(R.id.childPriceTxt);
				TextView infantPriceTxt = (TextView)view.findViewById(R.id.infantPriceTxt);
				TextView trainIdTxt = (TextView)view.findViewById(R.id.trainIdTxt);
				TextView trainNameTxt = (TextView)view.findViewById(R.id.trainNameTxt);
				TextView scheduleIdTxt = (TextView)view.findViewById(R.id.scheduleIdTxt);
				TextView detailClassNameTxt = (TextView)view.findViewById(R.id.detailClassNameTxt);
				TextView subClassNameTxt = (TextView)view.findViewById(R.id.subClassNameTxt);
				TextView durationTxt = (TextView)view.findViewById(R.id.durationTxt);
				TextView departureTimeTxt = (TextView)view.findViewById(R.id.departureTimeTxt);
				TextView arrivalTimeTxt = (TextView)view.findViewById(R.id.arrivalTimeTxt);
				
				String adultPrice = adultPriceTxt.getText().toString();
				String childPrice = childPriceTxt.getText().toString();
				String infantPrice = infantPriceTxt.getText().toString();
				String trainId = trainIdTxt.getText().toString();
				String trainName = trainNameTxt.getText().toString();
				String scheduleId = scheduleIdTxt.getText().toString();
				String className = detailClassNameTxt.getText().toString();
				String subClassName = subClassNameTxt.getText().toString();
				String duration = durationTxt.getText().toString();
				String departureTime = departureTimeTxt.getText().toString();
				String arrivalTime = arrivalTimeTxt.getText().toString();
				// Joins the search date to the row's arrival time with a space. This field is read
				// only by Wait on the round-trip path.
				fullDepartureDate = departureDate+" "+arrivalTime;
				
				// Everything goes into the shared extras bundle. Opening with
				// OPEN_ORDER_CONFIRMATION means a RESULT_OK reply reaches Wait through
				// onActivityResult.
				extras.putString("goType", "1");
				extras.putString("departureCode", departureCode);
				extras.putString("departureDate", departureDate);
				extras.putString("departureName", departureName);
				extras.putString("departureCityName", departureCityName);
				extras.putString("departureTime", departureTime);
				extras.putString("arrivalCode", arrivalCode);
				extras.putString("arrivalName", arrivalName);
				extras.putString("arrivalCityName", arrivalCityName);
				extras.putString("arrivalTime", arrivalTime);
				extras.putString("returnDate", returnDate);
				extras.putString("adultPrice", adultPrice);
				extras.putString("childPrice", childPrice);
				extras.putString("infantPrice", infantPrice);
				// String.valueOf on a null count gives the text "null", not an exception.
				extras.putString("adult", String.valueOf(adult));
				extras.putString("child", String.valueOf(child));
				extras.putString("infant", String.valueOf(infant));
				extras.putString("trainId", trainId);
				extras.putString("trainName", trainName);
				extras.putString("scheduleId", scheduleId);
				extras.putString("className", className);
				extras.putString("subClassName", subClassName);
				extras.putString("duration", duration);
				extras.putString("type", String.valueOf(type));
				startActivityForResult(new Intent(activity, TrainOrderConfirmation.class).putExtras(extras), OPEN_ORDER_CONFIRMATION);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
				
			}
		});
		
		// Writes the search fields back into extras so TrainHome can refill its form, then
		// finishes. The back key in dispatchKeyEvent does the same.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				extras.putString("departureCode", departureCode);
				extras.putString("departureName", departureName);
				extras.putString("departureCityName", departureCityName);
				extras.putString("departureDate", departureDate);
				extras.putString("arrivalCode", arrivalCode);
				extras.putString("arrivalName", arrivalName);
				extras.putString("arrivalCityName", arrivalCityName);
				extras.putString("returnDate", returnDate);
				extras.putString("adult", String.valueOf(adult));
				extras.putString("child", String.valueOf(child));
				extras.putString("infant", String.valueOf(infant));
				extras.putString("type", String.valueOf(type));
				extras.putString("classId", String.valueOf(classId));
				extras.putInt("classPositionId", classPositionId);
				startActivity(new Intent(activity,TrainHome.class).putExtras(extras));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		// Unlike the back button, this passes extras unchanged, without rewriting the search
		// fields.
		notFoundBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity,TrainHome.class).putExtras(extras));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		// Only dismisses the error panel. departureDate stays as it was, and no search starts.
		errorDepartureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				errorDepartureLyt.setVisibility(View.GONE);
			}
		});
		
		// Ignored while a search is running, so the price bounds come from a complete set of rows.
		// The first map from GetMinMaxTrain("0") supplies min_price and max_price, which are sent
		// to FilterTrain along with the date.
		filterLyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!is_running){
					List<Map<String, String>> MinFlight = new ArrayList<Map<String, String>>();;
					HashMap<String, String> group = new HashMap<String, String>();
					MinFlight = db.GetMinMaxTrain("0");
					group = (HashMap<String, String>) MinFlight.get(0);
					Bundle bundle = new Bundle();
					bundle.putString("minPrice", group.get("min_price"));
					bundle.putString("maxPrice", group.get("max_price"));
					bundle.putString("date", departureDate);
					startActivityForResult(new Intent(activity, FilterTrain.class).putExtras(bundle), OPEN_FILTER);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
				}
			}
		});
		
		// For a reused search, the panels are set here directly instead of by onPreExecute and
		// onPostExecute.
		if(newSearch){
			LoadData = new LoadData();
			LoadData.execute();
		}
		else{
			loadingLyt.setVisibility(View.GONE);
			notFoundLyt.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			errorDepartureLyt.setVisibility(View.GONE);
			// SET data
			SetHeader();
			RetrieveDataFromDb();
		}
		
		// Moves the marquee from one of its own widths to the right to one to the left. Each pass
		// takes 10 seconds, and a repeat count of -1 repeats it without end.
		Animation mAnimation = new TranslateAnimation(
			    TranslateAnimation.RELATIVE_TO_SELF, 1f, 
			    TranslateAnimation.RELATIVE_TO_SELF, -1f, 
			    TranslateAnimation.RELATIVE_TO_SELF, 0f,
			    TranslateAnimation.RELATIVE_TO_SELF, 0f);

			mAnimation.setRepeatCount(-1);
			mAnimation.setRepeatMode(Animation.RESTART);
			mAnimation.setDuration(10000);
			marqueeLyt.setAnimation(mAnimation);
			marqueeLyt.startAnimation(mAnimation);
			
		
	}

	/**
	 * The route names are set before the try. The date texts, trip type and passenger line are set
	 * only after both departureDate and returnDate parse, so a ParseException leaves them
	 * unchanged.
	 */
	void SetHeader(){
		departureNameTxt.setText(departureCityName+"("+departureCode+")");
		arrivalNameTxt.setText(arrivalCityName+"("+arrivalCode+")");
		
		lan = UserFunctions.GetLanguage();
		Date date = null;;
		Date date2=null;;
		String date3 = null;
		String date4 = null;

		try{
			date = format.parse(departureDate);
			date2 = format.parse(returnDate);
			date3 = convertDate(departureDate, "yyyy-MM-dd" , "dd MMMM yyyy");
			date4 = convertDate(returnDate, "yyyy-MM-dd" , "dd MMMM yyyy");
			// For "id", each date is built from the day, the monthLongIn entry at month minus one,
			// and the year. Month 3, for example, picks index 2.
			if(lan.equals("id")){
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				c.setTime(date2);
				int dayOfWeek2 = c.get(Calendar.DAY_OF_WEEK);
				date3 = String.valueOf(DateFormat.format("dd", date)) + " " + monthLongIn[ Integer.parseInt(String.valueOf(DateFormat.format("M", date)))-1  ]+ " " + String.valueOf(DateFormat.format("yyyy", date));
				date4 = String.valueOf(DateFormat.format("dd", date2)) + " " + monthLongIn[ Integer.parseInt(String.valueOf(DateFormat.format("M", date2)))-1  ]+ " " + String.valueOf(DateFormat.format("yyyy", date2));
			}
			
			String fullDate = null;
			// One-way shows only the departure date. A round trip joins both dates with " | ".
			if(type.equals("0")){
				fullDate = date3;
			}else{
				fullDate = date3+" | "+date4;
			}
			
			String flightType = null;
			if(type.equals("0")){
				flightType = activity.getResources().getString(R.string.sekali_jalan);
			}else{
				flightType = activity.getResources().getString(R.string.pulang_pergi);
			}
			
			flightTypeTxt.setText(flightType);
			dateTxt.setText(fullDate);
			dateTitleTxt.setText(date3);
			pessengerDetailTxt.setText(String.valueOf(adult)+" "+activity.getResources().getString(R.string.dewasa)+", "+String.valueOf(child)+" "+activity.getResources().getString(R.string.anak_anak)+", "+String.valueOf(infant)+" "+activity.getResources().getString(R.string.bayi));
			departureAirportLoadingTxt.setText(departureCode+" - "+arrivalCode);
			departureDateLoadingTxt.setText(convertDate(departureDate, "yyyy-MM-dd" , "dd MMMM yyyy"));
			if(lan.equals("id")){
				departureDateLoadingTxt.setText(String.valueOf(DateFormat.format("dd", date)) + " " + monthLongIn[ Integer.parseInt(String.valueOf(DateFormat.format("M", date)))-1  ]+ " " + String.valueOf(DateFormat.format("yyyy", date)));
			}
			// The return part of the loading panel is hidden for one-way searches and filled and
			// shown otherwise.
			if(type.equals("0")){
				returnLoadingLyt.setVisibility(View.GONE);
			}else{
				returnDateLoadingTxt.setText(convertDate(returnDate, "yyyy-MM-dd" , "dd MMMM yyyy"));
				returnAirportLoadingTxt.setText(arrivalCode+" - "+departureCode);
				if(lan.equals("id")){
					returnDateLoadingTxt.setText(String.valueOf(DateFormat.format("dd", date2)) + " " + monthLongIn[ Integer.parseInt(String.valueOf(DateFormat.format("M", date2)))-1  ]+ " " + String.valueOf(DateFormat.format("yyyy", date2)));
				}
				returnLoadingLyt.setVisibility(View.VISIBLE);
			}
			
		}catch (ParseException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Builds the tappable strip of nearby departure dates, 10 days either side of departureDate,
	 * with no date before today. The window is shifted forward to keep its length. With
	 * departureDate three days after today, i = -10 to -4 are seven past days, which raises loop
	 * to 18. That keeps i = -3 to 0 and 1 to 17, 21 dates in all. The strip holds 21 dates
	 * whenever departureDate is today or later.
	 */
	void GetAnotherDate(){
		String now = String.valueOf(DateFormat.format("yyyy-MM-dd", new Date()));
		Calendar c = Calendar.getInstance();;
		ArrayList<String> arrAnotherDate;
		try{
			Date departureDateParsed = format.parse(departureDate);
			arrAnotherDate = new ArrayList<String>();
			// Today is formatted and parsed back through format, so both sides of each comparison
			// are midnight timestamps and only the day counts.
			long nowTimeStamp = format.parse(now).getTime();
			int loop = 11;
			int i;
			// past days before today extend the range of days after the departure date
			for(i=-10;i<loop;i++){
				if(i<=0){
					c.setTime(departureDateParsed);
					c.add(Calendar.DATE, i);
					String selectDate = String.valueOf(DateFormat.format("yyyy-MM-dd", c));
					long selectDateTimeStamp = format.parse(selectDate).getTime();
					if(selectDateTimeStamp>=nowTimeStamp){
						arrAnotherDate.add(selectDate);					
					}else{
						loop++;
					}
				}else{
					c.setTime(departureDateParsed);
					c.add(Calendar.DATE, i);
					String selectDate = String.valueOf(DateFormat.format("yyyy-MM-dd", c));
					long selectDateTimeStamp = format.parse(selectDate).getTime();
					if(selectDateTimeStamp>=nowTimeStamp){
						arrAnotherDate.add(selectDate);					
					}
				}
			}
			
			// The strip is rebuilt only when at least one date qualifies; otherwise the old items
			// stay.
			if(arrAnotherDate.size()>0){
				nearbyGoDateLyt.removeAllViews();
				for(int j=0;j<arrAnotherDate.size();j++){
					View itemView = inflater.inflate(R.drawable.inflate_nearby_date_train, null);
					final String date = arrAnotherDate.get(j);
					TextView nearbyDateTxt = (TextView)itemView.findViewById(R.id.nearbyDateTxt);
					LinearLayout mainLyt = (LinearLayout)itemView.findViewById(R.id.mainLyt);
					nearbyDateTxt.setText(convertDate(date, "yyyy-MM-dd" , "dd MMM yy"));
					
					// The item equal to departureDate turns orange and gets the tag "currrent",
					// spelled as findViewWithTag looks it up, and its index is saved for
					// scrolling.
					if(date.equals(departureDate)){
						mainLyt.setBackgroundResource(R.color.selector_rounded_orange);
						mainLyt.setTag("currrent");
						widthInflater = j;
					}else{
						mainLyt.setBackgroundResource(R.color.selector_rounded_blue);
					}
					
					Animation pushRightInAnim = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
					pushRightInAnim.setDuration(500);
					itemView.setAnimation(pushRightInAnim);
					
					mainLyt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// On a round trip, a date later than returnDate shows the error
								// panel instead of searching. Otherwise the date becomes the new
								// departureDate, the running task is cancelled, so its
								// onPostExecute is skipped, and a fresh LoadData starts.
								if(format.parse(date).getTime()>format.parse(returnDate).getTime() && type.equals("1")){
									errorDepartureLyt.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									departureDate = date;
									if(LoadData != null){
										LoadData.cancel(true);
									}
									LoadData = new LoadData();
									LoadData.execute();
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
					nearbyGoDateLyt.addView(itemView); 
				}
				
				// Posted so it runs after layout, when child widths are known. The offset is the
				// sum of each earlier item's width plus dpToPx(5). Index 3 becomes 2 and scrolls
				// past items 0 and 1, which leaves one date in view before the current one; index
				// 0 or 1 scrolls to 0.
				myHorizontalScrollView.post(new Runnable() { 
			        public void run() { 
			        	LinearLayout currentLyt = (LinearLayout)myHorizontalScrollView.findViewWithTag("currrent");
				        if(currentLyt!=null){
				        	int scrollToWidth = 0;
				        	LinearLayout layout = (LinearLayout) myHorizontalScrollView.getChildAt(0);   
				        	int childCounts = layout.getChildCount();
				        	if((widthInflater-1)>0){
				        		widthInflater = widthInflater-1;
				        	}else{
				        		widthInflater = 0;
				        	}
				        	for(int i=0;i<childCounts;i++){
				        		View selectElement = layout.getChildAt(i);
				        		if(widthInflater==i){
				        			break;
				        		}
				        		scrollToWidth = scrollToWidth + selectElement.getWidth() + dpToPx(5);
				        	}
		
				        	myHorizontalScrollView.scrollTo(scrollToWidth, 0);
				        }
			        } 
			    });
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows every stored "0" row. It runs after each search and after a reset, and always ends by
	 * rebuilding the date strip. Station codes come from the fields, not from the rows.
	 */
	void RetrieveDataFromDb(){
		ItemList.clear();
		adapter.notifyDataSetChanged();
		List<Map<String, String>> Train = new ArrayList<Map<String, String>>();
		HashMap<String, String> group = new HashMap<String, String>();
		// Each map returned by GetAllTrain("0") is copied into a new map under this screen's key
		// names.
		Train = db.GetAllTrain("0");
		for(int i=0;i<Train.size();i++){
			group = (HashMap<String, String>) Train.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put(DETAIL_AVAILABILITY, group.get("detail_availability"));
			map.put(SCHEDULE_ID, group.get("schedule_id"));
			map.put(STATION_NAME, group.get("station_name"));
			map.put(TRAIN_ID, group.get("train_id"));
			map.put(TRAIN_NAME, group.get("train_name"));
			map.put(DEPARTURE_TIME, group.get("departure_time"));
			map.put("DEPARTURE_CODE", departureCode);
			map.put(ARRIVAL_TIME, group.get("arrival_time"));
			map.put("ARRIVAL_CODE", arrivalCode);
			map.put(CLASS_NAME, group.get("class_name"));
			map.put(SUBCLASS_NAME, group.get("subclass_name"));
			map.put(DETAIL_CLASS_NAME, group.get("detail_class_name"));
			map.put(IS_PROMO, group.get("is_promo"));
			map.put(PRICE_ADULT, group.get("price_adult"));
			map.put(PRICE_CHILD, group.get("price_child"));
			map.put(PRICE_INFANT, group.get("price_infant"));
			map.put(DURATION, group.get("duration"));
			
			ItemList.add(map);
			adapter.notifyDataSetChanged();
		}
		
		GetAnotherDate();
		
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * Because of this, all TABLE_TRAIN writes happen on the UI thread in onPostExecute.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		
		private JSONObject json;
		
		protected void onPreExecute() {
			is_running = true;
			// Stored rows are cleared before each request, so results from an earlier date never
			// mix with the new ones.
			db.DeleteAllTrain();
			loadingLyt.setVisibility(View.VISIBLE);
			notFoundLyt.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			errorDepartureLyt.setVisibility(View.GONE);
			// SET data
			SetHeader();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.SearchTrain(departureCode, arrivalCode, departureDate, returnDate, adult, child, infant, type, classId);
			return true;
		}
		
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			loadingLyt.setVisibility(View.GONE);
			is_running = false;
			
			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				// The status arrives as text. A non-numeric value throws NumberFormatException,
				// which the catch handles.
				int statusGoCode = Integer.parseInt(diagnostic.getString("status"));
				if(statusGoCode==200){
					JSONObject departures = json.optJSONObject("departures");
					if(departures != null){
						JSONArray resultGoMain = departures.optJSONArray("result");
						if(resultGoMain != null){
							if(resultGoMain.length()>0){
								notFoundLyt.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								
								// One transaction per batch. Inserts are kept only if
								// setTransactionSuccessful runs before endTransaction.
								db.getWritableDatabase().beginTransaction();

								for(int i=0;i<resultGoMain.length();i++){

									JSONObject item = resultGoMain.getJSONObject(i);
									String detail_availability = item.getString("detail_availability");
									String schedule_id = item.getString("schedule_id");
									String train_id = item.getString("train_id");
									String train_name = item.getString("train_name");
									String departure_time = item.getString("departure_time");
									String arrival_time = item.getString("arrival_time");
									String class_name = item.getString("class_name");
									String detail_class_name = item.getString("detail_class_name");
									String subclass_name = item.getString("subclass_name");
									String is_promo = item.getString("is_promo");
									String price_adult = item.getString("price_adult");
									String price_child = item.getString("price_child");
									String price_infant = item.getString("price_infant");
									String duration = item.getString("duration");
									
									ContentValues values = new ContentValues();
									values.put("detail_availability", detail_availability);
									values.put("schedule_id", schedule_id);
									values.put("train_id", train_id);
									values.put("train_name", train_name);
									values.put("departure_time", departure_time);
									values.put("arrival_time", arrival_time);
									values.put("class_name", class_name);
									values.put("detail_class_name", detail_class_name);
									values.put("subclass_name", subclass_name);
									values.put("is_promo", is_promo);
									values.put("price_adult", price_adult);
									values.put("price_child", price_child);
									values.put("price_infant", price_infant);
									values.put("duration", duration);
									
									// Tags the row's direction. This screen reads back only "0"
									// rows.
									values.put("type", "0");/*0=departure,1=return*/
									
									// The search date, the row's HH:mm time and ":00" form text
									// such as "... 07:30:00", which format3 parses in the device's
									// default time zone.
									Date _departureDate = format3.parse(departureDate+" "+departure_time+":00");
									long departureTimestamp = _departureDate.getTime();/*Value in miliseconds*/
									values.put("timestamp_departure_time", departureTimestamp);
									
									
									
									Date _arrivalDate = format3.parse(departureDate+" "+arrival_time+":00");
									long arrivalTimestamp = _arrivalDate.getTime();/*Value in miliseconds*/
									
									values.put("timestamp_arrival_time", arrivalTimestamp);
									
									db.getWritableDatabase().insert("TABLE_TRAIN", null, values);
									Log.e("TrainResult", "SUCCESS INSERT TRAIN DEPARTURE , DEPARTURE TIMESTAMP:"+departureTimestamp);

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
					
					// The return block runs after the departure block and sets the same two
					// panels, so on a round trip its outcome decides which panel ends up visible.
					if(type.equals("1")){
						JSONObject returns = json.optJSONObject("returns");
						if(returns != null){
							JSONArray resultReturnMain = returns.optJSONArray("result");
							if(resultReturnMain != null){
								if(resultReturnMain.length()>0){
									notFoundLyt.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									
									db.getWritableDatabase().beginTransaction();
									
									for(int i=0;i<resultReturnMain.length();i++){
	
										JSONObject item = resultReturnMain.getJSONObject(i);
										String detail_availability = item.getString("detail_availability");
										String schedule_id = item.getString("schedule_id");
										String train_id = item.getString("train_id");
										String train_name = item.getString("train_name");
										String departure_time = item.getString("departure_time");
										String arrival_time = item.getString("arrival_time");
										String class_name = item.getString("class_name");
										String detail_class_name = item.getString("detail_class_name");
										String subclass_name = item.getString("subclass_name");
										String is_promo = item.getString("is_promo");
										String price_adult = item.getString("price_adult");
										String price_child = item.getString("price_child");
										String price_infant = item.getString("price_infant");
										String duration = item.getString("duration");
										
										ContentValues values = new ContentValues();
										values.put("detail_availability", detail_availability);
										values.put("schedule_id", schedule_id);
										values.put("train_id", train_id);
										values.put("train_name", train_name);
										values.put("departure_time", departure_time);
										values.put("arrival_time", arrival_time);
										values.put("class_name", class_name);
										values.put("detail_class_name", detail_class_name);
										values.put("subclass_name", subclass_name);
										values.put("is_promo", is_promo);
										values.put("price_adult", price_adult);
										values.put("price_child", price_child);
										values.put("price_infant", price_infant);
										values.put("duration", duration);
										
										values.put("type", "1");/*0=departure,1=return*/
										
										// Return rows take their timestamps from departureDate
										// too, so they are built in the same way as the departure
										// rows above.
										Date _departureDate = format3.parse(departureDate+" "+departure_time+":00");
										long departureTimestamp = _departureDate.getTime();/*Value in miliseconds*/
										values.put("timestamp_departure_time", departureTimestamp);
										
										
										
										Date _arrivalDate = format3.parse(departureDate+" "+arrival_time+":00");
										long arrivalTimestamp = _arrivalDate.getTime();/*Value in miliseconds*/
										
										values.put("timestamp_arrival_time", arrivalTimestamp);
										
										db.getWritableDatabase().insert("TABLE_TRAIN", null, values);
										Log.e("TrainResult", "SUCCESS INSERT TRAIN DEPARTURE , DEPARTURE TIMESTAMP:"+departureTimestamp);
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
					}
					
					//retrieve data to view
					RetrieveDataFromDb();

				}else{
					notFoundLyt.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}catch (Exception e) {
				e.printStackTrace();
				notFoundLyt.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				if(db.getWritableDatabase().inTransaction()){
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
				}
			}
				
		}
	}
	
	/**
	 * FilterTrain returns prices as doubles, sent on as text, so 150000 becomes "150000.0". Times
	 * come as longs and sort as a string. Only "0" rows are requested, and the date strip is left
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == OPEN_FILTER){//requestCode from previous intent
			if (resultCode == Activity.RESULT_OK) {//resultCode
				Bundle extras = data.getExtras();
				ItemList.clear();
				adapter.notifyDataSetChanged();
				
				String maxPriceResult = String.valueOf(extras.getDouble("maxPriceResult"));
				String minPriceResult = String.valueOf(extras.getDouble("minPriceResult"));
				long minTimeResult = extras.getLong("minTimeResult");
				long maxTimeResult = extras.getLong("maxTimeResult");
				String sort = extras.getString("sort");
				
				List<Map<String, String>> Train = new ArrayList<Map<String, String>>();
				HashMap<String, String> group = new HashMap<String, String>();
				Train = db.GetAllTrainByFilter(minPriceResult, maxPriceResult, minTimeResult, maxTimeResult, sort, "0");
				// Showing the footer exposes the reset button, which restores the unfiltered list.
				footerLyt.setVisibility(View.VISIBLE);
				for(int i=0;i<Train.size();i++){
					group = (HashMap<String, String>) Train.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put(DETAIL_AVAILABILITY, group.get("detail_availability"));
					map.put(SCHEDULE_ID, group.get("schedule_id"));
					map.put(STATION_NAME, group.get("station_name"));
					map.put(TRAIN_ID, group.get("train_id"));
					map.put(TRAIN_NAME, group.get("train_name"));
					map.put(DEPARTURE_TIME, group.get("departure_time"));
					map.put("DEPARTURE_CODE", departureCode);
					map.put(ARRIVAL_TIME, group.get("arrival_time"));
					map.put("ARRIVAL_CODE", arrivalCode);
					map.put(CLASS_NAME, group.get("class_name"));
					map.put(SUBCLASS_NAME, group.get("subclass_name"));
					map.put(DETAIL_CLASS_NAME, group.get("detail_class_name"));
					map.put(IS_PROMO, group.get("is_promo"));
					map.put(PRICE_ADULT, group.get("price_adult"));
					map.put(PRICE_CHILD, group.get("price_child"));
					map.put(PRICE_INFANT, group.get("price_infant"));
					map.put(DURATION, group.get("duration"));
					ItemList.add(map);
					adapter.notifyDataSetChanged();
				}
			}
		}else if(requestCode == OPEN_ORDER_CONFIRMATION){//requestCode from previous intent
			// A confirmed order moves on through Wait, and extras still holds the selected row's
			// fields from the tap.
			if (resultCode == Activity.RESULT_OK) {//resultCode
				Wait();
			}
		}
	}
	/**
	 * Waits 500 ms on a Handler bound to the calling thread's looper, then moves on. A round trip
	 * goes to TrainResult2 with fullDepartureDate added; any other type goes to
	 * TrainOrderConfirmationTotal. Either way this screen finishes.
	 */
	void Wait(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
		    public void run(){
		    	if(type.equals("1")){
		    		extras.putString("fullDepartureDate", fullDepartureDate);
					startActivity(new Intent(activity,TrainResult2.class).putExtras(extras));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
		    	}else{
		    		startActivity(new Intent(activity,TrainOrderConfirmationTotal.class).putExtras(extras));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
		    	}
		    }
		}, 500);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A search cancelled in onPause is started again so the results and panels are restored.
		if(LoadData != null && LoadData.isCancelled() && is_running){
			LoadData = new LoadData();
			LoadData.execute();
		}
	}
	@Override
	public void onPause() {
        super.onPause();
        try{
        	// Called on every pause. Before any task exists, LoadData is null and the resulting
        	// exception is caught and printed.
        	LoadData.cancel(true);
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event){   
	     // Only the press-down of the back key is handled. It repeats the back button's writes and
	     // navigation.
	     if(event.getAction() == KeyEvent.ACTION_DOWN){
	         int keyCode = event.getKeyCode();  
	         switch(keyCode){
	         	case KeyEvent.KEYCODE_BACK:
	         		extras.putString("departureCode", departureCode);
					extras.putString("departureName", departureName);
					extras.putString("departureCityName", departureCityName);
					extras.putString("departureDate", departureDate);
					extras.putString("arrivalCode", arrivalCode);
					extras.putString("arrivalName", arrivalName);
					extras.putString("arrivalCityName", arrivalCityName);
					extras.putString("returnDate", returnDate);
					extras.putString("adult", String.valueOf(adult));
					extras.putString("child", String.valueOf(child));
					extras.putString("infant", String.valueOf(infant));
					extras.putString("type", String.valueOf(type));
					extras.putString("classId", String.valueOf(classId));
					extras.putInt("classPositionId", classPositionId);
					startActivity(new Intent(activity,TrainHome.class).putExtras(extras));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
					break;
	         	default:
	        		break;  
	         }     
	     }  
	     // The event is still passed to the superclass after the back key is handled.
	     return super.dispatchKeyEvent(event); 
	}
}
