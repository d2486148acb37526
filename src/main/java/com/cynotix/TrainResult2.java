/*
 * Shows the train results for the return leg of a search and lets the user pick a return train,
 * filter the list, or switch to a nearby return date. onCreate copies the search extras into
 * fields, binds the views and fills the list with the rows db.GetAllTrain gives for type "1"
 * through RetrieveDataFromDb. That method also rebuilds the strip of nearby dates in
 * GetAnotherDate. Tapping a date starts LoadData, which calls UserFunctions.SearchTrain in the
 * background, replaces the type "1" rows inside one transaction and reloads the list. The Bundle b
 * is shared by the handlers: the item click writes the chosen train with origin and destination
 * swapped, and the back handlers and Wait write the original direction back before passing b to
 * the next screen.
 */
package com.cynotix;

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
 * Uses activity, db and helpers such as convertDate, showAlertDialog, monthLongIn and dpToPx,
 * which are not declared here and so come from AppControllerFragment.
 */
public class TrainResult2 extends AppControllerFragment {
		  DateFormat df;
		  static ImageLoaderConfiguration config;
		  TrainResultAdapter adapter;
		  static DisplayImageOptions options;
		  Button resetButton;
		  RelativeLayout footer;
		  LinearLayout footerLyt;
		  Button notFoundBtn;
		  Button errorDepartureBtn;
		  ImageView goIconImg;
		  SimpleDateFormat format;
		  SimpleDateFormat format2;
		  SimpleDateFormat format3;
		  static ImageLoader imageLoader = ImageLoader.getInstance();
		  LayoutInflater inflater;
		  /**
		   * Holds the launching intent's extras, or an empty bundle when there are none. Handlers
		   * rewrite keys in it and pass it on to the next screen, so what it holds depends on
		   * which handler ran last.
		   */
		  Bundle b;
		  LinearLayout loadingLyt,notFoundLyt,errorDepartureLyt,filterLyt,nearbyGoDateLyt,back_lyt,departureLoadingLyt,returnLoadingLyt,marqueeLyt;
		  TextView departureAirportLoadingTxt,departureDateLoadingTxt,returnAirportLoadingTxt,returnDateLoadingTxt;
		  String departureCode,departureName="",departureCityName="",departureDate,arrivalCode,arrivalName="",arrivalCityName="";
		  /**
		   * A type of "0" gives the one-way icon and header in this class; any other value gives
		   * the round-trip layout.
		   */
		  String returnDate,adult,child,infant,type = "0",classId = "all";
		  int classPositionId = 0;
		  String deleteOrder = null;
		  /**
		   * Compared with the chosen train's time in the item click, so it has to parse with
		   * format2 ("yyyy-MM-dd HH:mm").
		   */
		  String fullDepartureDate = "";
		  TextView departureNameTxt,arrivalNameTxt,dateTxt,dateTitleTxt,pessengerDetailTxt,departTxt,flightTypeTxt;
		  ListView listView;
		  HorizontalScrollView myHorizontalScrollView;
		  boolean newSearch = true;
		  LoadData LoadData;
		  /**
		   * Set at the start of LoadData and cleared in its onPostExecute. While it is true the
		   * filter button does nothing, and onResume restarts a cancelled search.
		   */
		  boolean is_running = false;
		  /**
		   * Handed to the adapter at construction and always cleared and refilled in place, with
		   * notifyDataSetChanged after each change.
		   */
		  ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
		  
		  /**
		   * Request codes passed to startActivityForResult and matched again in onActivityResult.
		   */
		  final static int OPEN_FILTER = 1;
		  final static int OPEN_ORDER_CONFIRMATION = 2;
		  
		  /**
		   * Keys of each ItemList row map; RetrieveDataFromDb and the filter result fill them from
		   * database columns of the same names in lower case.
		   */
		  static final String ARRIVAL_CODE = "ARRIVAL_CODE";
		  static final String ARRIVAL_TIME = "ARRIVAL_TIME";
		  static final String CLASS_NAME = "CLASS_NAME";
		  static final String DEPARTURE_CODE = "DEPARTURE_CODE";
		  static final String DEPARTURE_TIME = "DEPARTURE_TIME";
		  static final String DURATION = "DURATION";
		  static final String SCHEDULE_ID = "SCHEDULE_ID";
		  static final String STATION_NAME = "STATION_NAME";
		  static final String TRAIN_ID = "TRAIN_ID";
		  static final String TRAIN_NAME = "TRAIN_NAME";
		  static final String PRICE_ADULT = "PRICE_ADULT";
		  static final String PRICE_CHILD = "PRICE_CHILD";
		  static final String PRICE_INFANT = "PRICE_INFANT";
		  static final String DETAIL_CLASS_NAME = "DETAIL_CLASS_NAME";
		  static final String IS_PROMO = "IS_PROMO";
		  static final String DETAIL_AVAILABILITY = "DETAIL_AVAILABILITY";
		  static final String SUBCLASS_NAME = "SUBCLASS_NAME";
		 
		  /**
		   * Index of the date chip that equals returnDate. GetAnotherDate sets it and the scroll
		   * runnable reduces it by one.
		   */
		  int widthInflater = 0;
		  
		  String lan="id";
		  Intent ThisIntent;
		  String currency="idr";
		 
			
		/**
		 * The extras are read into fields before SetHeader and RetrieveDataFromDb run at the end,
		 * because both read those fields. The list starts from stored rows, and no search request
		 * runs until a date chip is tapped.
		 */
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.train_result_2);  
			beforeFilter(this);
			ThisIntent = activity.getIntent();
			b = ThisIntent.getExtras();
			inflater = LayoutInflater.from(activity);
			// An empty bundle stands in so the later putString calls always have a target.
			if(b==null){
				b = new Bundle();
			}
			// A key overwrites the field default only when it is present. For example, with no
			// "type" extra, type stays "0" and the screen shows one-way.
			if(ThisIntent.hasExtra("departureCode")){departureCode = b.getString("departureCode");}
			if(ThisIntent.hasExtra("departureName")){departureName = b.getString("departureName");}
			if(ThisIntent.hasExtra("departureCityName")){departureCityName = b.getString("departureCityName");}
			if(ThisIntent.hasExtra("departureDate")){departureDate = b.getString("departureDate");}
			
			if(ThisIntent.hasExtra("arrivalCode")){arrivalCode = b.getString("arrivalCode");}
			if(ThisIntent.hasExtra("arrivalName")){arrivalName = b.getString("arrivalName");}
			if(ThisIntent.hasExtra("arrivalCityName")){arrivalCityName = b.getString("arrivalCityName");}
			if(ThisIntent.hasExtra("returnDate")){returnDate = b.getString("returnDate");}
			if(ThisIntent.hasExtra("adult")){adult = b.getString("adult");}
			if(ThisIntent.hasExtra("child")){child = b.getString("child");}
			if(ThisIntent.hasExtra("infant")){infant = b.getString("infant");}
			if(ThisIntent.hasExtra("type")){type = b.getString("type");}
			if(ThisIntent.hasExtra("classId")){classId = b.getString("classId");}
			if(ThisIntent.hasExtra("classPositionId")){classPositionId = b.getInt("classPositionId");}
			if(ThisIntent.hasExtra("deleteOrder")){deleteOrder = b.getString("deleteOrder");}
			if(ThisIntent.hasExtra("fullDepartureDate")){fullDepartureDate = b.getString("fullDepartureDate");}
			// "2" is the goType that the item click below writes for a return selection.
			if(deleteOrder!=null){db.DeleteOrderTrainTmpByGoType("2");}
			
			 // Three download threads in FIFO order, disk-cached images capped at 400x400 and
			 // stored as PNG at quality 75, with file names taken from an MD5 of the URI.
			 config = new ImageLoaderConfiguration.Builder(
						activity).memoryCache(new WeakMemoryCache())
						.denyCacheImageMultipleSizesInMemory()
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.imageDownloader(new BaseImageDownloader(activity))
						.threadPoolSize(3)
						.discCacheExtraOptions(400, 400,Bitmap.CompressFormat.PNG, 75, null)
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
			
			back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
			departureLoadingLyt = (LinearLayout) activity.findViewById(R.id.departureLoadingLyt);
			returnLoadingLyt = (LinearLayout) activity.findViewById(R.id.returnLoadingLyt);
			loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);
			notFoundLyt = (LinearLayout) activity.findViewById(R.id.notFoundLyt);
			nearbyGoDateLyt = (LinearLayout) activity.findViewById(R.id.nearbyGoDateLyt);
			errorDepartureLyt = (LinearLayout) activity.findViewById(R.id.errorDepartureLyt);
			filterLyt = (LinearLayout) activity.findViewById(R.id.filterLyt);
			departureNameTxt = (TextView) activity.findViewById(R.id.departureNameTxt);
			arrivalNameTxt = (TextView) activity.findViewById(R.id.arrivalNameTxt);
			dateTxt = (TextView) activity.findViewById(R.id.dateTxt);
			dateTitleTxt = (TextView) activity.findViewById(R.id.dateTitleTxt);
			departureAirportLoadingTxt = (TextView) activity.findViewById(R.id.departureAirportLoadingTxt);
			departureDateLoadingTxt = (TextView) activity.findViewById(R.id.departureDateLoadingTxt);
			returnAirportLoadingTxt = (TextView) activity.findViewById(R.id.returnAirportLoadingTxt);
			returnDateLoadingTxt = (TextView) activity.findViewById(R.id.returnDateLoadingTxt);
			notFoundBtn = (Button) activity.findViewById(R.id.notFoundBtn);
			errorDepartureBtn = (Button) activity.findViewById(R.id.errorDepartureBtn);
			myHorizontalScrollView = (HorizontalScrollView) activity.findViewById(R.id.myHorizontalScrollView);
			goIconImg = (ImageView) activity.findViewById(R.id.goIconImg);
			departTxt = (TextView) activity.findViewById(R.id.departTxt);
			flightTypeTxt = (TextView) activity.findViewById(R.id.flightTypeTxt);
			marqueeLyt = (LinearLayout) activity.findViewById(R.id.marqueeLyt);
			pessengerDetailTxt = (TextView) activity.findViewById(R.id.pessengerDetailTxt);
			departTxt.setText(R.string.pulang);
			if(type.equals("0")){
				goIconImg.setImageResource(R.drawable.one_way_icon_white);
			}else{
				goIconImg.setImageResource(R.drawable.round_trip_icon_white);
			}
			// Date-only for the date extras, minutes for the return-time check in the item click,
			// and seconds for the timestamps LoadData stores.
			format = new SimpleDateFormat("yyyy-MM-dd");
			format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df = new DateFormat();
			listView = (ListView) activity.findViewById(R.id.listView);
			// The footer holds the reset button. footerLyt stays hidden until a filter result is
			// shown.
			footer = (RelativeLayout) inflater.inflate(R.drawable.footer_list_flight, null);
			footerLyt = (LinearLayout) footer.findViewById(R.id.footerLyt);
			resetButton = (Button) footer.findViewById(R.id.resetButton);
			resetButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					footerLyt.setVisibility(View.GONE);
					// Dropping the filter reloads the unfiltered rows and also rebuilds the date
					// strip.
					RetrieveDataFromDb();
					
				}
			});
			
			// isSelectable is false, so a tap on the footer never reaches the item click handler.
			listView.addFooterView(footer, null, false);
			
			adapter = new TrainResultAdapter(activity, ItemList);
			listView.setAdapter(adapter);
			

	   		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
	   				
	   				// Values are read back from the row's TextViews, so the adapter's row layout
	   				// must contain every id used here.
	   				String adultPrice = ((TextView)v.findViewById(R.id.adultPriceTxt)).getText().toString();
	   				String childPrice = ((TextView)v.findViewById(R.id.childPriceTxt)).getText().toString();
	   				String infantPrice = ((TextView)v.findViewById(R.id.infantPriceTxt)).getText().toString();
	   				
	   				String trainId = ((TextView)v.findViewById(R.id.trainIdTxt)).getText().toString();
	   				String trainName = ((TextView)v.findViewById(R.id.trainNameTxt)).getText().toString();
	   				String scheduleId = ((TextView)v.findViewById(R.id.scheduleIdTxt)).getText().toString();
	   				String className = ((TextView)v.findViewById(R.id.detailClassNameTxt)).getText().toString();
	   				String subClassName = ((TextView)v.findViewById(R.id.subClassNameTxt)).getText().toString();
	   				String duration = ((TextView)v.findViewById(R.id.durationTxt)).getText().toString();
	   				String departureTime = ((TextView)v.findViewById(R.id.departureTimeTxt)).getText().toString();
	   				String arrivalTime = ((TextView)v.findViewById(R.id.arrivalTimeTxt)).getText().toString();
	   				
	   				// Joins the return date to the row's departure time. For example, a time of
	   				// "08:30" gives returnDate + " 08:30", which format2 parses to that minute.
	   				String fullDate = returnDate +" "+ departureTime;
	   				long timeReturn = 0,timeDeparture = 0;
	   				// If the first parse fails, both times stay 0 and the check below shows the
	   				// alert. If only the second fails, timeDeparture stays 0 and the order goes
	   				// ahead.
	   				try {
						Date fullDateConvert = format2.parse(fullDate);
						timeReturn = fullDateConvert.getTime();
						
						Date fullDepartureDateConvert = format2.parse(fullDepartureDate);
						timeDeparture = fullDepartureDateConvert.getTime();
						
						Log.e(null, "Date Return : "+fullDate);
						Log.e(null, "Timestamp Return : "+timeReturn);
						Log.e(null, "Date Departure : "+fullDepartureDate);
						Log.e(null, "Timestamp Departure : "+timeDeparture);
					} catch (ParseException e) {
						e.printStackTrace();
					}
	   				
	   				// Origin and destination are swapped because this screen lists the return leg,
	   				// running from arrivalCode back to departureCode.
	   				b.putString("goType", "2");
	   				b.putString("departureCode", arrivalCode);
	   				b.putString("departureDate", returnDate);
	   				b.putString("departureName", arrivalName);
	   				b.putString("departureCityName", arrivalCityName);

	   				b.putString("departureTime", departureTime);
	   				b.putString("arrivalCode", departureCode);
	   				b.putString("arrivalName", departureName);
	   				b.putString("arrivalCityName", departureCityName);
	   				b.putString("arrivalTime", arrivalTime);
	   				
	   				b.putString("returnDate", returnDate);
	   				b.putString("adultPrice", adultPrice);
	   				b.putString("childPrice", childPrice);
	   				b.putString("infantPrice", infantPrice);
	   				// A missing count extra leaves the field null, and String.valueOf then turns
	   				// it into the text "null".
	   				b.putString("adult", String.valueOf(adult));
	   				b.putString("child", String.valueOf(child));
	   				b.putString("infant", String.valueOf(infant));
	   				
	   				b.putString("trainId", trainId);
	   				b.putString("trainName", trainName);
	   				b.putString("scheduleId", scheduleId);
	   				b.putString("className", className);
	   				b.putString("subClassName", subClassName);
	   				b.putString("duration", duration);
	   				
	   				
	   				b.putString("type", String.valueOf(type));
		   			// The return train must leave strictly after fullDepartureDate. An equal
		   			// minute also shows the error.
		   			if(timeReturn<=timeDeparture){
		   				showAlertDialog("Error", activity.getResources().getString(R.string.error_return_time), false);
		   			}else{
		   				startActivityForResult(new Intent(activity, TrainOrderConfirmation.class).putExtras(b),OPEN_ORDER_CONFIRMATION);
		   				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
		   			}
	   			}
	   		});
	   		
			back_lyt.setOnClickListener(new View.OnClickListener() {
		   			public void onClick(View v) {
		   				// Writes the original, unswapped search back into b, because an earlier
		   				// item click may have left swapped values there.
		   				b.putString("departureCode", departureCode);
		   				b.putString("departureName", departureName);
		   				b.putString("departureCityName", departureCityName);
		   				b.putString("departureDate", departureDate);
		   				b.putString("arrivalCode", arrivalCode);
		   				b.putString("arrivalName", arrivalName);
		   				b.putString("arrivalCityName", arrivalCityName);
		   				b.putString("returnDate", returnDate);
		   				b.putString("adult", String.valueOf(adult));
		   				b.putString("child", String.valueOf(child));
		   				b.putString("infant", String.valueOf(infant));
		   				b.putString("type", String.valueOf(type));
		   				b.putString("classId", String.valueOf(classId));
		   				b.putInt("classPositionId", classPositionId);	
		   				// Passes newSearch as false to the TrainResult screen it starts.
		   				b.putBoolean("newSearch", false);	
		   				startActivity(new Intent(activity, TrainResult.class).putExtras(b));
		   				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		   				finish();
		   			}
		   	});
			
			notFoundBtn.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {
					// Passes b on unchanged, including any values an item click wrote into it.
					startActivity(new Intent(activity,TrainHome.class).putExtras(b));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
	   			}
			});
			
			errorDepartureBtn.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {
					// Closes the error panel that a date chip shows for a return date before the
					// departure date.
					listView.setVisibility(View.VISIBLE);
					errorDepartureLyt.setVisibility(View.GONE);
	   			}
			});
			
			filterLyt.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {
	   				if(!is_running){
	   					List<Map<String, String>> MinFlight = new ArrayList<Map<String, String>>();
			   				// Reads the price range of the stored type "1" rows. get(0) needs
			   				// GetMinMaxTrain to return at least one row.
			   				MinFlight = db.GetMinMaxTrain("1");
			   				HashMap<String, String> group = new HashMap<String, String>();
			   				group = (HashMap<String, String>) MinFlight.get(0);
			   				// This local bundle hides the field b, so the filter screen gets only
			   				// these three values and the shared bundle is left alone.
			   				Bundle b = new Bundle();
			   				b.putString("minPrice", group.get("min_price"));
			   				b.putString("maxPrice", group.get("max_price"));
			   				b.putString("date", departureDate);
							startActivityForResult(new Intent(activity, FilterTrain.class).putExtras(b),OPEN_FILTER);
							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
	   				}
	   			}
			});
			
			// Before the first fill, the list is shown and the loading, not-found and error panels
			// are hidden.
			loadingLyt.setVisibility(View.GONE);
			notFoundLyt.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			errorDepartureLyt.setVisibility(View.GONE);
			SetHeader();
		    RetrieveDataFromDb();
		    
		    // Moves the marquee from one full width to the right to one full width to the left
		    // over 10 seconds, then repeats without end.
		    Animation animation = new TranslateAnimation(
		    		Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -1f,                        
		            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);         
		    animation.setRepeatCount(-1);
		    animation.setRepeatMode(Animation.RESTART);
		    animation.setDuration(10000);            
		    marqueeLyt.setAnimation(animation);
		    marqueeLyt.startAnimation(animation);
	}
	
	/**
	 * Fills the header and the loading panel from the current fields. LoadData calls it again, so
	 * a newly chosen returnDate appears there too.
	 */
	void SetHeader(){
		departureNameTxt.setText(departureCityName+"("+departureCode+")");
		arrivalNameTxt.setText(arrivalCityName+"("+arrivalCode+")");
		lan=UserFunctions.GetLanguage();
		try {
			Date departureDateConvert = format.parse(departureDate);
			Date returnDateConvert = format.parse(returnDate);
			// convertDate results are the default. When the language is "id", they are replaced
			// below.
			String departureDate2 = convertDate(departureDate, "yyyy-MM-dd", "dd MMMM yyyy");
			String returnDate2 = convertDate(returnDate, "yyyy-MM-dd", "dd MMMM yyyy");
						
			// Builds day, month name and year by hand. For example, month "3" picks
			// monthLongIn[2], because the month number is one-based.
			if(lan.equals("id")){
				Calendar c = Calendar.getInstance();
				c.setTime(departureDateConvert);
				int dayOfWeekFrom = c.get(Calendar.DAY_OF_WEEK);
				c.setTime(returnDateConvert);
				int dayOfWeekTo = c.get(Calendar.DAY_OF_WEEK);
				departureDate2 = String.valueOf(DateFormat.format("dd", departureDateConvert))+" "+monthLongIn[-1+Integer.parseInt(String.valueOf(DateFormat.format("M", departureDateConvert)))]+" "+String.valueOf(DateFormat.format("yyyy", departureDateConvert));
				returnDate2 = String.valueOf(DateFormat.format("dd", returnDateConvert))+" "+monthLongIn[-1+Integer.parseInt(String.valueOf(DateFormat.format("M", returnDateConvert)))]+" "+String.valueOf(DateFormat.format("yyyy", returnDateConvert));
			}
			
			// One-way trips show only the departure date; other types show "departure | return".
			String dateTitle = departureDate2;
			String flightType = activity.getResources().getString(R.string.sekali_jalan);
			
			if(!type.equals("0")) {
				dateTitle = departureDate2 +" | "+returnDate2;
			}
			
			if(type.equals("0")){
				flightType = activity.getResources().getString(R.string.sekali_jalan); 
    		}else{
    			flightType = activity.getResources().getString(R.string.pulang_pergi); 
    		}
			
			flightTypeTxt.setText("(" + flightType + ")");
			dateTxt.setText(dateTitle);
			// The title row under the header shows only the return date, since this screen lists
			// return trains.
			dateTitleTxt.setText(returnDate2);
			pessengerDetailTxt.setText(adult+" "+activity.getResources().getString(R.string.dewasa) +", "+child+" "+activity.getResources().getString(R.string.anak_anak) +", "+infant+" "+activity.getResources().getString(R.string.bayi));
			// The return row of the loading panel shows the reversed route and is hidden for
			// one-way trips.
			departureAirportLoadingTxt.setText(departureCode+" - "+arrivalCode);
			departureDateLoadingTxt.setText(convertDate(departureDate, "yyyy-MM-dd", "dd MMMM yyyy"));
			
			if(lan.equals("id")){
				departureDateLoadingTxt.setText(String.valueOf(DateFormat.format("dd", departureDateConvert))+" "+monthLongIn[-1+Integer.parseInt(String.valueOf(DateFormat.format("M", departureDateConvert)))]+" "+String.valueOf(DateFormat.format("yyyy", departureDateConvert)));
			}
			
			if(type.equals("0")){
				returnLoadingLyt.setVisibility(View.GONE);
			}else{
				returnDateLoadingTxt.setText(convertDate(returnDate, "yyyy-MM-dd", "dd MMMM yyyy"));
				returnAirportLoadingTxt.setText(arrivalCode+" - "+departureCode);
				
				if(lan.equals("id")){
					returnDateLoadingTxt.setText(String.valueOf(DateFormat.format("dd", returnDateConvert))+" "+monthLongIn[-1+Integer.parseInt(String.valueOf(DateFormat.format("M", returnDateConvert)))]+" "+String.valueOf(DateFormat.format("yyyy", returnDateConvert)));
				}

				returnLoadingLyt.setVisibility(View.VISIBLE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		
	}
	
	/**
	 * Builds up to 21 chips around returnDate and never adds a date before today. Eleven slots run
	 * from ten days before returnDate to returnDate; each slot that falls in the past adds one
	 * more day after it. For example, if returnDate is three days after today, seven earlier days
	 * are past, so after becomes 18. The strip then holds four days up to returnDate and seventeen
	 * days after it. If returnDate is too far in the past, no date qualifies and the old strip
	 * stays.
	 */
	void GetAnotherDate(){
		// Reparsing today's yyyy-MM-dd string gives midnight, so today itself passes the >= test.
		String now = String.valueOf(DateFormat.format("yyyy-MM-dd", new Date()));
		Calendar c = Calendar.getInstance();  
		try {
			Date departureDateFormat = format.parse(returnDate);
			
			ArrayList<String> arrAnotherDate = new ArrayList<String>();
			long nowTimeStamp = format.parse(now).getTime();
			int after = 11;
			
			// Each earlier date that lies in the past adds one more date after the return date
			for (int i = -10; i <= 0; i++) {
				c.setTime(departureDateFormat); 
				c.add(Calendar.DATE, i);
				 String selectDate = String.valueOf(DateFormat.format("yyyy-MM-dd", c));
				 
				 if(format.parse(selectDate).getTime() >= nowTimeStamp){
					 arrAnotherDate.add(selectDate);
				 }else{
					 after++;
				 }
				 
			}
			
			// Runs up to after - 1 days past returnDate and skips days that are still in the past.
			for (int i = 1; i < after; i++) {
				c.setTime(departureDateFormat); 
				c.add(Calendar.DATE, i);
				 String selectDate = String.valueOf(DateFormat.format("yyyy-MM-dd", c));
				 
				 if(format.parse(selectDate).getTime() >= nowTimeStamp){
					 arrAnotherDate.add(selectDate);
				 }
			}
			
			// Old chips are removed only when there is a new set to show.
			if(arrAnotherDate.size()>0){
				nearbyGoDateLyt.removeAllViews();
				
				for (int i = 0; i < arrAnotherDate.size(); i++) {
					View vi= inflater.inflate(R.drawable.inflate_nearby_date_train, null);
					final String date = arrAnotherDate.get(i);
					
					TextView nearbyDateTxt = (TextView) vi.findViewById(R.id.nearbyDateTxt);	
					LinearLayout mainLyt = (LinearLayout)vi.findViewById(R.id.mainLyt);
					nearbyDateTxt.setText(convertDate(date, "yyyy-MM-dd", "dd MMM yy"));
					
					// Marks the chip for the current returnDate with a tag that the scroll
					// runnable below looks up. Its spelling must match there.
					if(date.equals(returnDate)){
						mainLyt.setBackgroundResource(R.color.selector_rounded_orange);
						mainLyt.setTag("currrent");
						widthInflater = i;
					}else{
						mainLyt.setBackgroundResource(R.color.selector_rounded_blue);
					}
					
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
					animation.setDuration(500);
	        		vi.setAnimation(animation); 
					
					mainLyt.setOnClickListener(new View.OnClickListener() {
			   			public void onClick(View v) {
			   				try {
								// On a round trip ("1"), a return date before departureDate shows
								// the error panel and starts no search.
								if(format.parse(date).getTime()<format.parse(departureDate).getTime() && type.equals("1")){
									errorDepartureLyt.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									returnDate = date;
									// The previous search is cancelled so that only the newest
									// date's results are written.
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
					
					nearbyGoDateLyt.addView(vi);
			}
				
				// Posted to run later on the UI thread, after the new chips are laid out and have
				// widths to add up.
				myHorizontalScrollView.post(new Runnable() {
				        public void run() {
				        	LinearLayout  current = (LinearLayout)myHorizontalScrollView.findViewWithTag("currrent");
				        	
				        	if(current!=null){
				        		int coord = 0;
					               
							    int total = ((LinearLayout)myHorizontalScrollView.getChildAt(0)).getChildCount();
							    // Scrolls to one chip before the current one so that it is not
							    // pinned to the left edge. Index 0 or 1 gives 0.
							    if((widthInflater-1) > 0){
							    	widthInflater = widthInflater-1;
							    }else{
							    	widthInflater = 0;
							    }
							    // Adds each earlier chip's width plus 5 dp of spacing. For
							    // example, with widthInflater at 3, which becomes 2, coord is
							    // width0 + width1 + 2 × dpToPx(5).
							    for(int i=0; i< total; i++){
							        View child = ((LinearLayout)myHorizontalScrollView.getChildAt(0)).getChildAt(i);
							        if(widthInflater==i) break;
							        coord += child.getWidth()+dpToPx(5);
							    }
							    
							    myHorizontalScrollView.scrollTo(coord, 0);
				        	}
				           
				                
				        }
				 });
		   }
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
	   
		
    }
	
	
	/**
	 * Rebuilds ItemList from every stored type "1" row in the database's order, then refreshes the
	 * date strip.
	 */
	void RetrieveDataFromDb(){
		ItemList.clear();
		adapter.notifyDataSetChanged();
		List<Map<String, String>> Train = new ArrayList<Map<String, String>>();
		Train = db.GetAllTrain("1");
		for (int i = 0; i < Train.size(); i++) {
			HashMap<String, String> group = new HashMap<String, String>();
			group = (HashMap<String, String>) Train.get(i);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(DETAIL_AVAILABILITY, group.get("detail_availability"));
			map.put(SCHEDULE_ID, group.get("schedule_id"));
			map.put(STATION_NAME, group.get("station_name"));
			map.put(TRAIN_ID, group.get("train_id"));
			map.put(TRAIN_NAME, group.get("train_name"));
			map.put(DEPARTURE_TIME, group.get("departure_time"));
			// The codes are swapped to match the return direction, as in the item click.
			map.put(DEPARTURE_CODE, arrivalCode);
			map.put(ARRIVAL_TIME, group.get("arrival_time"));
			map.put(ARRIVAL_CODE, departureCode);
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
		
		// Rebuilt here so that both the first load and every completed search refresh the chips
		// for the current returnDate.
		GetAnotherDate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
	        case OPEN_FILTER:
	    		if (resultCode == RESULT_OK) {
	    			Bundle b = data.getExtras();
	    			ItemList.clear();
					adapter.notifyDataSetChanged();
					// The doubles become strings such as "150000.0" before they are passed to
					// GetAllTrainByFilter.
					String maxPriceResult = String.valueOf(b.getDouble("maxPriceResult"));
		    		String minPriceResult = String.valueOf(b.getDouble("minPriceResult"));
					long minTimeResult =  b.getLong("minTimeResult");
					long maxTimeResult =  b.getLong("maxTimeResult");
					String sort = b.getString("sort");
					List<Map<String, String>> Train = new ArrayList<Map<String, String>>();
					Train = db.GetAllTrainByFilter(minPriceResult,maxPriceResult,minTimeResult,maxTimeResult,sort,"1");
					// Shows the reset footer so the user can go back to the unfiltered list.
					footerLyt.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < Train.size(); i++) {
						HashMap<String, String> group = new HashMap<String, String>();
						group = (HashMap<String, String>) Train.get(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(DETAIL_AVAILABILITY, group.get("detail_availability"));
						map.put(SCHEDULE_ID, group.get("schedule_id"));
						map.put(STATION_NAME, group.get("station_name"));
						map.put(TRAIN_ID, group.get("train_id"));
						map.put(TRAIN_NAME, group.get("train_name"));
						map.put(DEPARTURE_TIME, group.get("departure_time"));
						map.put(DEPARTURE_CODE, arrivalCode);
						map.put(ARRIVAL_TIME, group.get("arrival_time"));
						map.put(ARRIVAL_CODE, departureCode);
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
	            break;
	    		
	        // A confirmed order leads to the totals screen by way of Wait.
	        case OPEN_ORDER_CONFIRMATION:
		    	 if (resultCode == RESULT_OK) {
		    		 Wait();
		    	 }
	    		 break;
		}
	}
	
	/**
	 * Waits 500 ms, then opens the totals screen with b, which holds the last selected train and
	 * the trip's original direction, and closes this one.
	 */
	void Wait(){
		// Created on the UI thread, so the delayed runnable also runs there.
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {
		    @Override
			public void run() {
		    	// Writes the trip's original direction back over the swapped values left in b by
		    	// the item click, so the totals screen's back exits search the same route.
		    	b.putString("departureCode", departureCode);
		    	b.putString("departureName", departureName);
		    	b.putString("departureCityName", departureCityName);
		    	b.putString("departureDate", departureDate);
		    	b.putString("arrivalCode", arrivalCode);
		    	b.putString("arrivalName", arrivalName);
		    	b.putString("arrivalCityName", arrivalCityName);
		    	startActivity(new Intent(activity, TrainOrderConfirmationTotal.class).putExtras(b));
		   		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		   		finish();
		    }
		},500);
	}
	
	
	/**
	 * LoadData is null until a date chip starts a search; the exception that cancel throws then is
	 * caught and printed.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    try{
	    	LoadData.cancel(true);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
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
	
	/**
	 * Back rebuilds the original search in b, reopens TrainResult and closes this screen. Every
	 * event, back included, still goes on to super.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
     if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK )
     {
    	 b.putString("departureCode", departureCode);
			b.putString("departureName", departureName);
			b.putString("departureCityName", departureCityName);
			b.putString("departureDate", departureDate);
			b.putString("arrivalCode", arrivalCode);
			b.putString("arrivalName", arrivalName);
			b.putString("arrivalCityName", arrivalCityName);
			b.putString("returnDate", returnDate);
			b.putString("adult", String.valueOf(adult));
			b.putString("child", String.valueOf(child));
			b.putString("infant", String.valueOf(infant));
			b.putString("type", String.valueOf(type));
			b.putString("classId", String.valueOf(classId));
			b.putInt("classPositionId", classPositionId);	
			b.putBoolean("newSearch", false);	
			startActivity(new Intent(activity, TrainResult.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
     }

     return super.dispatchKeyEvent(event);
    }
	
	/**
	 * Runs one search for the current returnDate and replaces the stored type "1" rows with its
	 * results.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		
		private JSONObject json;
		@Override
		protected void onPreExecute() {
			// Stays true if the task is cancelled, because a cancelled AsyncTask does not reach
			// onPostExecute. onResume relies on this.
			is_running = true;
			// Clears the rows that RetrieveDataFromDb reads, using the same type key "1" that each
			// insert below writes.
			db.DeleteAllTrain("1");
			loadingLyt.setVisibility(View.VISIBLE);
			notFoundLyt.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			errorDepartureLyt.setVisibility(View.GONE);
			// Redraws the header so that a newly chosen returnDate shows while the search loads.
			SetHeader();

		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Sends the current returnDate, which a date chip may have just changed, together with
			// the unchanged search fields.
			json = UserFunctions.SearchTrain(departureCode, arrivalCode, departureDate, returnDate, adult, child,infant,type,classId);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			loadingLyt.setVisibility(View.GONE);
			is_running = false;
			// Every branch below marks the transaction successful, ends it and closes the database;
			// the catch ends it without marking it, so nothing inserted there is kept.
			db.getWritableDatabase().beginTransaction();
			
			try {

				// A missing key or a non-numeric status throws and lands in the catch, which shows
				// the not-found panel.
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));

				if (status==200) {
					// Only a 200 status reloads the list at the end. Other statuses just show the
					// not-found panel.
					JSONObject returns = json.optJSONObject("returns");
					if(returns!=null){
						JSONArray result = returns.optJSONArray("result");	
				    	if (result!=null) {
				    		if (result.length()>0) {
				    			notFoundLyt.setVisibility(View.GONE);
				    			listView.setVisibility(View.VISIBLE);
				    			for (int i = 0; i < result.length(); i++) {
				    				JSONObject c = result.getJSONObject(i);
				    				String detail_availability = c.getString("detail_availability");
				    				String schedule_id = c.getString("schedule_id");
				    				String train_id = c.getString("train_id");
				    				String train_name = c.getString("train_name");
				    				String departure_time = c.getString("departure_time");
				    				String arrival_time = c.getString("arrival_time");
				    				String class_name = c.getString("class_name");
				    				String detail_class_name = c.getString("detail_class_name");
				    				String subclass_name = c.getString("subclass_name");
				    				String is_promo = c.getString("is_promo");
				    				String price_adult = c.getString("price_adult");
				    				String price_child = c.getString("price_child");
				    				String price_infant = c.getString("price_infant");
				    				String duration = c.getString("duration");
				    				
				    				
				    				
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
					    			values.put("type", "1");
					    			
					    			
					    			// Row times come as "HH:mm", so ":00" is added to fit format3.
					    			// For example, "08:30" becomes "<date> 08:30:00".
					    			Date _departureDate = format3.parse(departureDate + " " + departure_time+":00");
									long a = _departureDate.getTime();
					    			values.put("timestamp_departure_time", a);
					    			
					    			Date _arrivalDate = format3.parse(departureDate + " " + arrival_time+":00");
									// This local long b hides the bundle field b inside the loop.
									long b = _arrivalDate.getTime();
					    			values.put("timestamp_arrival_time", b);
					    			db.getWritableDatabase().insert("TABLE_TRAIN", null, values);
					    			Log.e("TrainResult", "SUCCESS INSERT TRAIN DEPARTURE , DEPARTURE TIMESTAMP:" + a);
				        	}
				    			// Committed only after every row is inserted. An exception
				    			// mid-loop jumps to the catch, which rolls back the rows
				    			// already inserted.
				    			db.getWritableDatabase().setTransactionSuccessful();	
			    		   	    db.getWritableDatabase().endTransaction();
							    db.getWritableDatabase().close();
				    		} else {
								notFoundLyt.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								db.getWritableDatabase().setTransactionSuccessful();	
								db.getWritableDatabase().endTransaction();
								db.getWritableDatabase().close();
						    }
						} else {
							notFoundLyt.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							db.getWritableDatabase().setTransactionSuccessful();	
							db.getWritableDatabase().endTransaction();
							db.getWritableDatabase().close();
						}
					} else {
						notFoundLyt.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						db.getWritableDatabase().setTransactionSuccessful();	
						db.getWritableDatabase().endTransaction();
						db.getWritableDatabase().close();
					}
					
					// Rebuilds ItemList and the date strip from the rows stored above, or from
					// none if the result was empty.
					RetrieveDataFromDb();
				} else {
					notFoundLyt.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					db.getWritableDatabase().setTransactionSuccessful();	
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
				}
		
			} catch (Exception e) {
				e.printStackTrace();
				notFoundLyt.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				db.getWritableDatabase().endTransaction();
				db.getWritableDatabase().close();
			}
			
	      }
		
		}

}
