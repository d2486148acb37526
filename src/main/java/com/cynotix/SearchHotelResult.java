/*
 * Shows hotel search results as a paged list and as map markers. On a new search an AsyncTask
 * fetches results from the server and stores each named hotel in a local table. From then on every
 * listing, filter, sort and scroll reads that table in pages of three. Each reload path first sets
 * the shared filter strings, sort index and next page number, then calls RetrieveDataFirstTime,
 * which counts matches, clears the list and loads page one, while the scroll listener loads later
 * pages. Marker ids key several hashtables that the info window adapter and click handlers read to
 * show details and open the detail screen.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the activity, db and beforeFilter members, which this class does not declare, so they come
 * from AppControllerFragment.
 */
public class SearchHotelResult extends AppControllerFragment{
	
	/**
	 * The field has the same name as its class, so in onCreate the expression LoadData.execute()
	 * resolves to this field, because a variable name obscures a type name.
	 */
	LoadData LoadData;
	LinearLayout loadingLyt;
	TextView titleLoadingTxt;
	TextView dateLoadingTxt;
	TextView roomLoadingTxt;
	TextView titleHeadertxt;
	TextView dateTitleTxt;
	TextView headerTitleTxt;
	TextView headerSubTitleTxt;
	Button filterBtn;
	ListView listView;
	SearchHotelResultAdapter adapter;
	Intent ThisIntent;
	Bundle b;
	TextView totalFoundTxt;
	LayoutInflater inflater;
	
	/**
	 * Search parameters are read from the intent extras and passed unchanged to
	 * UserFunctions.SearchHotel; an empty q is shown to the user as a search near the current
	 * location.
	 */
	String q,checkinDate,checkoutDate,room,guest,my_latitude,my_longitude,night;
	SimpleDateFormat format;
	String[] hotelImg,hotelName,hotelStar,hotelId;
	double[] latitude,longitude;
	
	LinearLayout back_lyt;
	RelativeLayout mapLyt;
	LinearLayout filterLyt;
	
	/**
	 * Toggled by FilterLayoutOnClick to switch between the map view and the list view.
	 */
	Boolean mapOpen = false;
	/**
	 * Defaults to true; when the intent sets it to false, the network fetch is skipped and rows
	 * already in the local table are shown.
	 */
	boolean newSearch = true;
	
	private GoogleMap mMap;
	RelativeLayout footer;
	DateFormat df;
	/**
	 * Backing list of the adapter; each entry is keyed by the HOTEL_* constants, is cleared on
	 * every reload and grows by one page at a time.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	/**
	 * page is the next 1-based page to read and advances only when a read returns rows; pageCount
	 * and totalItem are recomputed by GetTotalPage for the current filters.
	 */
	int pageCount = 0, itemPerPage = 3, page = 1,totalItem = 0;
	/**
	 * Starts at 13 and is overwritten by the camera listener, so re-centering on a reload keeps
	 * the user's last zoom.
	 */
	private float ZOOM = 13;
	LinearLayout mainContent,footerLyt,notFoundLyt;
	ImageView rightIconImg;
	Button notFoundBtn,resetBtn;
	
	Button orderBtn;
	
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	
	/**
	 * Request code for the filter screen, matched in onActivityResult.
	 */
	static final int OPEN_FILTER = 1;
	
	/**
	 * Filter values in the string form that GetTotalHotel and GetAllHotel take; empty strings and
	 * promo "-1" are the unfiltered defaults that the reset button restores.
	 */
	String minPriceResult = "", maxPriceResult = "",
			minStarResult = "", maxStarResult = "";
	String promo = "-1";
	
	/**
	 * An index of -1 means no sort is chosen and is passed on as the string "-1";
	 * order_selected_tmp holds the dialog pick until OK is pressed.
	 */
	int order_selected_index = -1,order_selected_tmp = -1;
	
	/**
	 * Keys of each ItemList row, which is handed to SearchHotelResultAdapter.
	 */
	static final String HOTEL_IMAGE = "HOTEL_IMAGE";
	static final String HOTEL_STAR = "HOTEL_STAR";
	static final String HOTEL_NAME = "HOTEL_NAME";
	static final String HOTEL_PRICE = "HOTEL_PRICE";
	static final String HOTEL_OLD_PRICE = "HOTEL_OLD_PRICE";
	static final String HOTEL_ID = "HOTEL_ID";
	static final String HOTEL_RATING = "HOTEL_RATING";
	static final String HOTEL_PROMO_NAME = "HOTEL_PROMO_NAME";
	static final String HOTEL_BUSINESS_URL = "HOTEL_BUSINESS_URL";
	
	/**
	 * Every table below is keyed by Marker.getId() and filled in RetrieveDataFromDb; this one maps
	 * a marker to its hotel photo URL for the info window.
	 */
	private Hashtable<String,String> markers;
	private Hashtable<String,String> hashHotelAddress;
	private Hashtable<String,String> hashHotelPrice;
	private Hashtable<String,String> hashHotelId;
	private Hashtable<String,String> hashBusinessUrl;
	private Hashtable<String,String> hashHotelName;
	private String[] orderList;
	/**
	 * Marker whose info window was built most recently, used by getInfoContents to redraw that
	 * window once its image arrives.
	 */
	private Marker marker;
	
	static ImageLoaderConfiguration config;
	
	private LocationClient mLocationClient;
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(1000)
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below can find the views.
		setContentView(R.layout.search_hotel_result);
		beforeFilter(this);		
		
		// These tables must exist before any call to RetrieveDataFromDb, which can run within this
		// method.
		markers = new Hashtable<String, String>();
		hashHotelAddress = new Hashtable<String, String>();
		hashHotelPrice = new Hashtable<String, String>();
		hashHotelId = new Hashtable<String, String>();
		hashBusinessUrl = new Hashtable<String, String>();
		hashHotelName = new Hashtable<String, String>();
				
		ThisIntent=activity.getIntent();
		b=ThisIntent.getExtras();
		// A missing extras bundle is replaced by an empty one, because later handlers call
		// putString on b and pass it to new intents.
		if (b == null) {
			b = new Bundle();
		}
		inflater = (LayoutInflater) LayoutInflater.from(activity);
		
		// Each extra is read only when present; a missing one leaves its field null.
		if(ThisIntent.hasExtra("q")){
			q = b.getString("q");
		}
		
		if(ThisIntent.hasExtra("checkinDate")){
			checkinDate = b.getString("checkinDate");
		}
		
		if(ThisIntent.hasExtra("checkoutDate")){
			checkoutDate = b.getString("checkoutDate");
		}
		
		if(ThisIntent.hasExtra("room")){
			room = b.getString("room");
		}
		
		if(ThisIntent.hasExtra("guest")){
			guest = b.getString("guest");
		}
		
		if(ThisIntent.hasExtra("my_latitude")){
			my_latitude = b.getString("my_latitude");
		}
		
		if(ThisIntent.hasExtra("my_longitude")){
			my_longitude = b.getString("my_longitude");
		}
		
		if(ThisIntent.hasExtra("night")){
			night = b.getString("night");
		}
		
		if(ThisIntent.hasExtra("newSearch")){
			newSearch = b.getBoolean("newSearch");
		}
		

		// The position of each label in this array is the sort index that DialogOrder stores and
		// GetAllHotel receives.
		orderList = new String[] {
				activity.getResources().getString(R.string.harga_rendah_tinggi),
				activity.getResources().getString(R.string.harga_tinggi_ke_rendah),
				activity.getResources().getString(R.string.bintang_rendah_ke_tinggi),
				activity.getResources().getString(R.string.bintang_tinggi_ke_rendah)
		};
		
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		df = new DateFormat();
		
		// Images use a weak memory cache holding one size per image, disk files named by the MD5
		// of the URL, three FIFO loader threads, and disk copies limited to 400x400 PNG at quality
		// 75.
		config =
				new ImageLoaderConfiguration.Builder(activity).memoryCache(new WeakMemoryCache())
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(activity)).threadPoolSize(3)
                    .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
                    .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        imageLoader.init(config);
        
        // Shows white_bg while loading and default_image for an empty URI or a failed load;
        // RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.white_bg)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        

		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);
		titleLoadingTxt = (TextView) activity.findViewById(R.id.titleLoadingTxt);
		dateLoadingTxt = (TextView) activity.findViewById(R.id.dateLoadingTxt);
		roomLoadingTxt = (TextView) activity.findViewById(R.id.roomLoadingTxt);
		titleHeadertxt = (TextView) activity.findViewById(R.id.titleHeadertxt);
		dateTitleTxt = (TextView) activity.findViewById(R.id.dateTitleTxt);
		headerTitleTxt = (TextView) activity.findViewById(R.id.headerTitleTxt);
		headerSubTitleTxt = (TextView) activity.findViewById(R.id.headerSubTitleTxt);
		totalFoundTxt = (TextView) activity.findViewById(R.id.totalFoundTxt);
		listView = (ListView) activity.findViewById(R.id.listView);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		mapLyt = (RelativeLayout) activity.findViewById(R.id.mapLyt);
		
		filterLyt = (LinearLayout) activity.findViewById(R.id.filterLyt);
		mainContent = (LinearLayout) activity.findViewById(R.id.mainContent);
		rightIconImg = (ImageView) activity.findViewById(R.id.rightIconImg);
		footerLyt = (LinearLayout) activity.findViewById(R.id.footerLyt);
		
		notFoundLyt = (LinearLayout) activity.findViewById(R.id.notFoundLyt);
		notFoundBtn = (Button) activity.findViewById(R.id.notFoundBtn);
		
		filterBtn = (Button) activity.findViewById(R.id.filterBtn);
		resetBtn = (Button) activity.findViewById(R.id.resetBtn);
		orderBtn = (Button) activity.findViewById(R.id.orderBtn);
		
		// An empty query means a location-based search, so the three titles show the
		// nearMyLocation label instead of the query text.
		if(q.isEmpty()){
			titleLoadingTxt.setText(R.string.nearMyLocation);
			titleHeadertxt.setText(R.string.nearMyLocation);
			headerTitleTxt.setText(R.string.nearMyLocation);
		}else{
			titleLoadingTxt.setText(q);
			titleHeadertxt.setText(q);
			headerTitleTxt.setText(q);
		}

		
		// Dates arrive as yyyy-MM-dd and are shown in dd MMM yy form, followed by the night count
		// and room count with their localized labels.
		dateLoadingTxt.setText(convertDate(checkinDate,"yyyy-MM-dd","dd MMM yy") + " - " + convertDate(checkoutDate,"yyyy-MM-dd","dd MMM yy"));
		roomLoadingTxt.setText(night + " " + activity.getResources().getString(R.string.NIGHT)+ " | " + room + " " + activity.getResources().getString(R.string.ROOM));
		
		dateTitleTxt.setText(convertDate(checkinDate,"yyyy-MM-dd","dd MMM yy") + " - " + convertDate(checkoutDate,"yyyy-MM-dd","dd MMM yy") +
				" | " + night + " " + activity.getResources().getString(R.string.NIGHT)+ " | " + room + " " + activity.getResources().getString(R.string.ROOM));
		
		headerSubTitleTxt.setText(convertDate(checkinDate,"yyyy-MM-dd","dd MMM yy") + " - " + convertDate(checkoutDate,"yyyy-MM-dd","dd MMM yy") +
				" | " + night + " " + activity.getResources().getString(R.string.NIGHT)+ " | " + room + " " + activity.getResources().getString(R.string.ROOM));
		

		// The adapter keeps a reference to ItemList, so changing the list and calling
		// notifyDataSetChanged refreshes the rows.
		adapter = new SearchHotelResultAdapter(activity, ItemList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new ListViewClick());
		
		// Returns to HotelHome with the same extras bundle and finishes this screen, as the back
		// key does.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,HotelHome.class)
				.putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		
		// A new search fills the table through LoadData; otherwise the loading overlay is hidden
		// and the existing rows are listed with default filters and no sort.
		if(newSearch){
			LoadData = new LoadData();
			LoadData.execute();
		}else{
			loadingLyt.setVisibility(View.GONE);
			RetrieveDataFirstTime(minPriceResult,maxPriceResult, minStarResult,
					maxStarResult, promo, order_selected_index);
		}	
		
		
		// The not-found button leads back to the search home with the current extras.
		notFoundBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,HotelHome.class)
				.putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		// The price range of the stored hotels comes from the first row of GetMinMaxHotel and is
		// passed to FilterHotel; its answer comes back through onActivityResult with OPEN_FILTER.
		filterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Map<String, String>> MinHotel = new ArrayList<Map<String, String>>();  
				Map<String, String> map = new HashMap<String, String>();
			    MinHotel = db.GetMinMaxHotel();
			    map = MinHotel.get(0);
			    Bundle bundle = new Bundle();
			    bundle.putString("minPrice", map.get("min_price"));
			    bundle.putString("maxPrice", map.get("max_price"));
				startActivityForResult(new Intent(activity, FilterHotel.class).putExtras(bundle), OPEN_FILTER);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);  
				
			}
		});
		
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the old markers, restores every filter and the sort to the defaults, and
				// sets page to 1, because RetrieveDataFirstTime reads from the page field.
				mMap.clear();
				resetBtn.setVisibility(View.GONE);
				minPriceResult= ""; maxPriceResult = "";
				minStarResult= ""; maxStarResult = "";
				promo = "-1";
				page=1;
				order_selected_index = -1;
				RetrieveDataFirstTime(minPriceResult,maxPriceResult, minStarResult,
						maxStarResult, promo, order_selected_index);
			}
		});
		
	}
	
	
	/**
	 * The pick is committed only when OK is pressed with a choice made; the map is then cleared
	 * and the list reloads from page one with the new order under the current filters. Cancel
	 * changes nothing.
	 */
	private void DialogOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Order Data");
		builder.setSingleChoiceItems(orderList, order_selected_index, new DialogInterface.OnClickListener() {
			
	            public void onClick(DialogInterface dialog, int which) {
	                order_selected_tmp = which;  
	                
	            }
	        })
	        .setCancelable(true)
	        .setNegativeButton("Cancel", null)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int arg1) {
	            	if(order_selected_tmp > -1){
	            		order_selected_index = order_selected_tmp;
						mMap.clear();
						page=1;
						RetrieveDataFirstTime(minPriceResult,maxPriceResult, minStarResult,
								maxStarResult, promo, order_selected_index);
	            	}
	            	dialog.dismiss();
	            }                    
	        });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Called from RetrieveDataFirstTime before markers are added; if getMap returns null, mMap
	 * stays null and the next call tries again.
	 */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();      
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
	 
	 /**
	  * Runs once, when the map is first obtained, and installs the location layer, the zoom
	  * tracking and the info window handlers.
	  */
	 private void setUpMap() {
		 mMap.setMyLocationEnabled(true);
		 
		 mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition position) {
					// Stores the zoom the user chose so the first-page re-centering in
					// RetrieveDataFromDb reuses it.
					ZOOM = position.zoom;
		            mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM));
			}
		});
		 
		mMap.setInfoWindowAdapter(new MarkerAdapter());
		
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The hotel is looked up by marker id; writing into b changes the shared bundle,
				// so later navigation from this screen also carries these keys.
				String hotelName = hashHotelName.get(marker.getId());
				String hotelBusinessUrl = hashBusinessUrl.get(marker.getId());
				String hotelId = hashHotelId.get(marker.getId());
				
				b.putString("hotelName", hotelName);
				b.putString("hotelBusinessUrl", hotelBusinessUrl);
				b.putString("hotel_id", hotelId);
				
				startActivity(new Intent(activity,DetailHotel.class)
				.putExtras(b));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);   
				finish();
			}
		});
	 }
	 
	
	/**
	 * onPreExecute empties the table on the UI thread, doInBackground runs the server search, and
	 * onPostExecute parses and inserts the rows on the UI thread and then lists them.
	 */
	@SuppressLint("NewApi")
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		 
	    private JSONObject json;
		@Override
	    protected void onPreExecute() {
	    	
	    	// Emptying the table first means only this search's rows are counted; a failed or
	    	// non-200 response leaves it empty, and the list then shows the not-found state.
	    	db.DeleteAllHotel();
	    	
	    	loadingLyt.setVisibility(View.VISIBLE);
	    	
	    }
	    @Override
	    protected Boolean doInBackground(String... args) {
	    	 
	    	     	
			// The result is kept in json for onPostExecute; the returned Boolean is always true
			// and is not checked.
			json = UserFunctions.SearchHotel(q, checkinDate,  checkoutDate,  night,
					guest,  room,  my_latitude,  my_longitude);
			
			return true;
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean IsDownload) {
	    	
	    	loadingLyt.setVisibility(View.GONE);
	    	
	    	try {
	    		
				// A null response or any missing key throws, and the catch block shows the
				// not-found state.
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				
				// The status arrives as a string, for example "200", and is parsed to an int
				// before the comparison.
				int status = Integer.parseInt(diagnostic.getString("status"));
				if(status == 200){
					
										
					JSONObject results = json.getJSONObject("results");
					JSONArray result = results.getJSONArray("result");
					
					if(result.length() > 0){
						
						// All inserts share one transaction; if an exception stops the loop,
						// setTransactionSuccessful is skipped and endTransaction rolls back every
						// row of this batch.
						db.getWritableDatabase().beginTransaction();
						try {
						
						for(int i=0;i<result.length();i++)
						{
							JSONObject c = result.getJSONObject(i);
	
							// Each field is read with getString, so one missing key in any result
							// throws a JSONException and aborts the whole batch.
							String id = c.getString("id");					
							String room_available = c.getString("room_available");
							String _latitude = c.getString("latitude");
							String _longitude = c.getString("longitude");
							String star_rating = c.getString("star_rating");
							String business_uri = c.getString("business_uri");
							String province_name = c.getString("province_name");
							String kecamatan_name = c.getString("kecamatan_name");
							String kelurahan_name = c.getString("kelurahan_name");
							String photo_primary = c.getString("photo_primary");
							String room_max_occupancies = c.getString("room_max_occupancies");
							String room_facility_name = c.getString("room_facility_name");
							String oldprice = c.getString("oldprice");
							String address = c.getString("address");
							String wifi = c.getString("wifi");
							String price = c.getString("price");
							String total_price = c.getString("total_price");
							String regional = c.getString("regional");
							String name = c.getString("name");
							String hotel_id = c.getString("hotel_id");
							String rating = c.getString("rating");
							String promo_name = c.getString("promo_name");
							
							
							ContentValues values = new ContentValues();
							values.put("id", id);
							values.put("room_available", room_available);
							values.put("latitude", _latitude);
							values.put("longitude", _longitude);
							values.put("star_rating", star_rating);
							values.put("business_uri", business_uri);
							// The area names are trimmed because they are later joined with single
							// spaces into the address shown in the info window.
							values.put("province_name", province_name.trim());
							values.put("kecamatan_name", kecamatan_name.trim());
							values.put("kelurahan_name", kelurahan_name.trim());
							values.put("photo_primary", photo_primary);
							values.put("room_max_occupancies", room_max_occupancies);
							values.put("room_facility_name", room_facility_name);
							values.put("oldprice", oldprice);
							values.put("address", address);
							values.put("wifi", wifi);
							values.put("price", price);
							values.put("total_price", total_price);
							values.put("regional", regional);
							values.put("name", name);
							values.put("hotel_id", hotel_id);
							values.put("rating", rating);
							values.put("promo_name", promo_name);
							
								
								// Rows with an empty name are not stored, so counts and pages
								// include only named hotels.
								if(!name.isEmpty()){
								
								db.getWritableDatabase().insert("TABLE_HOTEL", null, values);
								
							}
							
						}
						
						db.getWritableDatabase().setTransactionSuccessful();
						} finally {
						db.getWritableDatabase().endTransaction();		
						}
						db.getWritableDatabase().close();
					}
					
				}
				
				// Runs whatever the status was, so a non-200 response reaches the not-found branch
				// through the empty table.
				RetrieveDataFirstTime(minPriceResult,maxPriceResult, minStarResult,
						maxStarResult, promo, order_selected_index);
					
				
				
	    	}catch (Exception e) {
				
				// Same not-found layout that RetrieveDataFirstTime uses when no rows match.
				notFoundLyt.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);	
				footerLyt.setVisibility(View.GONE);	
				filterLyt.setClickable(false);
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Example: 7 matching hotels with 3 per page give pageCount 3, and 2 hotels give 1. 0 hotels
	 * give 0, which RetrieveDataFirstTime treats as no results.
	 */
	void GetTotalPage(String minPrice, String maxPrice, String minStar,
			String maxStar, String promo) {
		
		// Counts the rows in the local table that match the filters; the count sets both the total
		// shown and the number of pages.
		totalItem = db.GetTotalHotel(minPrice,maxPrice,minStar, maxStar,promo);
		
		if (totalItem > 0) {
			if (totalItem >= itemPerPage) {
				// Ceiling division: 6 hotels give (6 + 3 - 1) / 3 = 2 pages.
				pageCount = (totalItem + itemPerPage - 1) / itemPerPage;
			} else {
				pageCount = 1;
			}
		} else {
			pageCount = 0;
		}
	
	}
	
	
	/**
	 * Callers must set page to 1 beforehand; onCreate relies on the field's initial value of 1.
	 * Only page one is loaded here, and the scroll listener loads the rest.
	 */
	void RetrieveDataFirstTime(String minPrice, String maxPrice, String minStar,
			String maxStar, String promo, int order){
		
		GetTotalPage(minPrice, maxPrice, minStar,maxStar, promo);
		
		if(pageCount > 0){
			
			// The list is cleared before loading so a reload does not append to the previous
			// results.
			ItemList.clear();
			adapter.notifyDataSetChanged();
			// The map must exist before RetrieveDataFromDb adds markers to it.
			setUpMapIfNeeded();
			RetrieveDataFromDb(minPrice, maxPrice, minStar,maxStar, promo, order);
			
			totalFoundTxt.setText(totalItem + " Hotel");

			// The listeners are attached again on every successful reload, and each new instance
			// replaces the previous one.
			listView.setOnScrollListener(new ScrollListView());
			filterLyt.setOnClickListener(new FilterLayoutOnClick());
			orderBtn.setOnClickListener(new SortirButtonOnClick());
			
			footerLyt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			notFoundLyt.setVisibility(View.GONE);
			
		}else{
			
			notFoundLyt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);	
			footerLyt.setVisibility(View.GONE);	
			// A later successful reload makes the layout clickable again, because
			// setOnClickListener marks the view clickable.
			filterLyt.setClickable(false);
		
		}
	
	}
	
	class SortirButtonOnClick  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			DialogOrder();
			
		}

	}
	
	/**
	 * Each tap swaps the visible view between the map and the list; the icon then shows the view
	 * the next tap switches to.
	 */
	class FilterLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			if (!mapOpen) {
				
				mapLyt.setVisibility(View.VISIBLE);
				mapOpen = true;
				mainContent.setVisibility(View.GONE);
				rightIconImg.setImageResource(R.drawable.list_icon);
				
			} else {
				
				mapLyt.setVisibility(View.GONE);
				mapOpen = false;
				mainContent.setVisibility(View.VISIBLE);
				rightIconImg.setImageResource(R.drawable.map_icon);
				
			}
			
		}

	}
	
	class ScrollListView implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastInScreen equals totalItemCount once the last row is visible. With pageCount 3,
			// page is 2 after the first load; the bottom loads page 2 and then page 3, after which
			// page is 4, the guard fails and no more reads run.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen == totalItemCount) {
				if (page <= pageCount) {

					RetrieveDataFromDb(minPriceResult,maxPriceResult, minStarResult,
							maxStarResult, promo, order_selected_index);
				
				}   
			}
		}
	}
	
	
	/**
	 * Reads one page of up to itemPerPage rows under the given filters and order, appends each row
	 * to ItemList and adds one map marker per row. If the read returns no rows, page stays
	 * unchanged.
	 */
	@SuppressLint("NewApi")
	void RetrieveDataFromDb(String minPrice, String maxPrice, String minStar,
			String maxStar, String promo, int order) {
		
		// Prices are grouped with spaces. For example, 1500000 becomes "IDR 1 500 000".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		 DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		 symbols.setGroupingSeparator(' ');
		 formatter.setDecimalFormatSymbols(symbols);
		List<Map<String, String>> Hotel = new ArrayList<Map<String, String>>();
				// The sort index goes in as a string, for example "-1" when no sort is chosen or
				// "2" for the third entry of orderList.
				Hotel = db.GetAllHotel(page,itemPerPage,pageCount,minPrice,maxPrice,minStar,maxStar,promo,String.valueOf(order));
		if (Hotel.size() > 0) {
			for (int i = 0; i < Hotel.size(); i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				map = Hotel.get(i);
								
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(HOTEL_IMAGE, map.get("photo_primary"));
				data.put(HOTEL_NAME, map.get("name"));
				data.put(HOTEL_PRICE, map.get("price"));
				data.put(HOTEL_OLD_PRICE, map.get("oldprice"));
				data.put(HOTEL_STAR, map.get("star_rating"));
				data.put(HOTEL_ID, map.get("hotel_id"));
				data.put(HOTEL_RATING, map.get("rating"));
				data.put(HOTEL_PROMO_NAME, map.get("promo_name"));
				data.put(HOTEL_BUSINESS_URL, map.get("business_uri"));
				ItemList.add(data);
				// The adapter is notified after each row, so rows appear one by one.
				adapter.notifyDataSetChanged();
				
				
				// An empty coordinate string leaves 0 for that axis.
				double lat = 0;
				double lon = 0;
				if(!map.get("latitude").isEmpty()){
					lat = Double.parseDouble(map.get("latitude"));
				}
				if(!map.get("longitude").isEmpty()){
					lon = Double.parseDouble(map.get("longitude"));
				}
				
				String hotelName = map.get("name");
				String price = "IDR " + formatter.format(Double.parseDouble(map.get("price")));
				
				
				LatLng latLong = new LatLng(lat,lon);
					
					// The camera centers only on the first row of page one, so loading later pages
					// does not move the map.
					if(i == 0 && page == 1){
						mMap.moveCamera(CameraUpdateFactory.newLatLng(latLong));       
						mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM));
					}
						// The name passes through Html.fromHtml so HTML entities show as plain
						// text, for example "&amp;" as "&".
						Marker markerT = mMap.addMarker(new MarkerOptions()
				        .position(latLong)
				        .title(Html.fromHtml(hotelName).toString())
				        .position(latLong)
				       .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
						
						// Every table is filled under the new marker's id, which the info window
						// and its click handler later look up.
						markers.put(markerT.getId(), map.get("photo_primary"));
						// The address is the street address followed by the kelurahan, kecamatan
						// and province names, separated by single spaces.
						hashHotelAddress.put(markerT.getId(), String.valueOf(map.get("address")) + " " + map.get("kelurahan_name") + " " + map.get("kecamatan_name") + " " + map.get("province_name"));
						// The formatted price is followed by "/" and the permalam string.
						hashHotelPrice.put(markerT.getId(), String.valueOf(price) + "/" + activity.getResources().getString(R.string.permalam));
						hashHotelId.put(markerT.getId(), map.get("hotel_id"));
						hashHotelName.put(markerT.getId(), map.get("name"));
						hashBusinessUrl.put(markerT.getId(), map.get("business_uri"));
				
					
			}
			page++;
		}
		
	}
	
	
	/**
	 * getInfoWindow returns a complete custom view, so the map never uses getInfoContents for
	 * content; the image listener calls getInfoContents only to redraw the window.
	 */
	public class MarkerAdapter implements GoogleMap.InfoWindowAdapter {
	@Override
	  public View getInfoContents(Marker marker) {
	    // The map draws an info window as a static snapshot, so hiding and showing the stored
	    // marker again rebuilds the window, this time with the loaded image. This happens only
	    // while its window is still open.
	    if (SearchHotelResult.this.marker != null && SearchHotelResult.this.marker.isInfoWindowShown()) {
	      SearchHotelResult.this.marker.hideInfoWindow();
	      SearchHotelResult.this.marker.showInfoWindow();
	    }
	    return null;
	  }

	  @Override
	  public View getInfoWindow(final Marker marker) {
	    // Stores the marker so a later image callback knows which window to redraw.
	    SearchHotelResult.this.marker = marker;

	    View v  = getLayoutInflater().inflate(R.drawable.inflate_info_windows, null);
	    
	    TextView hotelNametxt = (TextView) v.findViewById(R.id.hotelNametxt);
	    TextView hotelAddressTxt = (TextView) v.findViewById(R.id.hotelAddressTxt);
	    TextView hotelPriceTxt = (TextView) v.findViewById(R.id.hotelPriceTxt);
	    String address = hashHotelAddress.get(marker.getId());
		String price = hashHotelPrice.get(marker.getId());
		
		hotelNametxt.setText(marker.getTitle());
		hotelAddressTxt.setText(address);
		hotelPriceTxt.setText(price);

		// The photo URL is taken only when the table has an entry for this marker id.
		String url = null;
		if (marker.getId() != null
				&& markers != null
				&& markers.size() > 0
				&& markers.get(marker.getId()) != null) {
			url = markers.get(marker.getId());
		}
		
		ImageView image = ((ImageView) v.findViewById(R.id.hotelImg));
		
		
		 // With no usable URL the image is shown without a listener, and the fallback drawables
		 // from options fill it.
		 if (url == null
					|| url.equalsIgnoreCase("null")
					|| url.equalsIgnoreCase("")) {
				imageLoader.displayImage(url, image, options);

			} else {
				imageLoader.displayImage(url, image, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								
								
								// Once the image has loaded, the window is rebuilt so it shows the
								// image.
								getInfoContents(marker);

							}
						});
			}

	    return v;
	  }
	}
	
	
	/**
	 * The hotel data is read from the TextViews of the tapped row rather than from ItemList; this
	 * screen is finished after DetailHotel starts.
	 */
	class ListViewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View vi, int position, long arg3) {
			
			String hotelName = ((TextView) vi.findViewById(R.id.hotelNameTxt)).getText().toString();
    		String hotelBusinessUrl = ((TextView) vi.findViewById(R.id.businessUrlTxt)).getText().toString();
    		String hotelId = ((TextView) vi.findViewById(R.id.hotelIdTxt)).getText().toString();
    		
    		b.putString("hotelName", hotelName);
			b.putString("hotelBusinessUrl", hotelBusinessUrl);
			b.putString("hotel_id", hotelId);
			startActivity(new Intent(activity,DetailHotel.class)
	    	.putExtras(b));
	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);   
			finish();
		
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only an OK result from the filter screen changes anything; a cancelled filter keeps the
	    // current results.
	    if(requestCode == OPEN_FILTER && resultCode == Activity.RESULT_OK){
	    	mMap.clear();
	    	Bundle bundle = data.getExtras();
	    	ItemList.clear();		    	 
	    adapter.notifyDataSetChanged();
	    // The numbers are stored as strings, for example a price of 250000.0 becomes "250000.0"
	    // and a star value of 4 becomes "4"; promo is kept as returned.
	    maxPriceResult = String.valueOf(bundle.getDouble("maxPriceResult"));
		minPriceResult = String.valueOf(bundle.getDouble("minPriceResult"));
		maxStarResult = String.valueOf(bundle.getInt("maxStarResult"));
		minStarResult = String.valueOf(bundle.getInt("minStarResult"));
		promo = bundle.getString("promo");
	    page = 1;
	    // Shows the reset button so the user can clear the new filters.
	    resetBtn.setVisibility(View.VISIBLE);
	    RetrieveDataFirstTime(minPriceResult, maxPriceResult, minStarResult,
				maxStarResult, promo, order_selected_index);
	   
	    }
	    
	}


	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	
		// Acts only on ACTION_DOWN, so each back press navigates once; it opens HotelHome with the
		// current extras, finishes this screen and still passes the event to super.
		if (event.getAction()==KeyEvent.ACTION_DOWN){
			int keyCode = event.getKeyCode();
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: 
			
				startActivity(new Intent(activity,HotelHome.class)
				.putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
				
				break;

			}
			
		}
		
		return super.dispatchKeyEvent(event);
	
	}
	
}
