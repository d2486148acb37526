/*
 * Shows the rooms of one hotel as a list. onCreate sets up the shared image loader and display
 * options, then fills the search parameters and ItemList from one of two sources. If saved state
 * holds KEY_ITEM_LIST, it restores everything from there. Otherwise it reads the fragment
 * arguments and loads the rooms with db.GetHotelRoom. onCreateView wraps ItemList in a RoomAdapter
 * and shows the not-found text when the list is empty. onSaveInstanceState writes the same values
 * back under the keys that onCreate restores from, so a recreated fragment does not query the
 * database again.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RoomHotelFragment extends Fragment {
	/**
	 * Created in onCreateView over the same ItemList reference, so the adapter shows whatever
	 * ItemList holds at that moment.
	 */
	RoomAdapter adapter;
	float density;
	Bundle bundle;
	String hotel_id;
	DecimalFormatSymbols symbols;
	DecimalFormat formatter;
	boolean readMoreOpen = false;
	/**
	 * Static and rebuilt on every onCreate, so the most recently created instance overwrites it.
	 */
	static ImageLoaderConfiguration config;
	/**
	 * Static, so other classes can reach these display options through the class rather than
	 * through an instance.
	 */
	static DisplayImageOptions options;
	ImageLoadingListener loadingListener;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	Typeface dinlightNormal, dinlightBold;
	/**
	 * Public static search parameters are shared by every instance; each onCreate overwrites them
	 * with that fragment's arguments or saved state.
	 */
	public static String q, checkinDate, checkoutDate, room, guest, night,
			hotelBusinessUrl, hotelName;
	/**
	 * Always assigned from the primitive getBoolean in onCreate, so the unboxing in
	 * onSaveInstanceState finds a value.
	 */
	public static Boolean newSearch;
	LayoutInflater inflater;
	LinearLayout v;
	DatabaseHandler db;
	public static String my_latitude, my_longitude;
	/**
	 * Each entry maps the item-key constants below to one room's values; it is either restored
	 * whole from saved state or built from database rows.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	
	// Hotel item key.
	static final String ID = "ID";
	/**
	 * These keys name the fields of each ItemList map; onCreate copies database columns into them,
	 * for example "oldprice" into OLD_PRICE and "bookUri" into BOOK_URL.
	 */
	static final String HOTEL_ID = "HOTEL_ID";
	static final String ROOM_AVAILABLE = "ROOM_AVAILABLE";
	static final String ROOM_ID = "ROOM_ID";
	static final String CURRENCY = "CURRENCY";
	static final String MINIMUM_STAYS = "MINIMUM_STAYS";
	static final String WITH_BREAKFASTS = "WITH_BREAKFASTS";
	static final String PHOTO_URL = "PHOTO_URL";
	static final String ROOM_NAME = "ROOM_NAME";
	static final String OLD_PRICE = "OLD_PRICE";
	static final String PRICE = "PRICE";
	static final String BOOK_URL = "BOOK_URL";
	static final String DESCRIPTION = "DESCRIPTION";
	
	/**
	 * Saved-state keys; onSaveInstanceState and the restore branch of onCreate must use the same
	 * constant for each value.
	 */
	private static final String KEY_ITEM_LIST = "KEY_ITEM_LIST";
	private static final String KEY_HOTEL_ID = "KEY_HOTEL_ID";
	private static final String Q = "Q";
	private static final String CHECKIN_DATE = "CHECKIN_DATE";
	private static final String CHECKOUT_DATE = "CHECKOUT_DATE";
	private static final String ROOM = "ROOM";
	private static final String GUEST = "GUEST";
	private static final String NIGHT = "NIGHT";
	private static final String NEW_SEARCH = "NEW_SEARCH";
	private static final String MY_LATITUDE = "MY_LATITUDE";
	private static final String MY_LONGITUDE = "MY_LONGITUDE";
	private static final String HOTEL_BUSINESS_URL = "HOTEL_BUSINESS_URL";
	private static final String HOTEL_NAME = "HOTEL_NAME";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Three download threads work through requests in FIFO order, and disc-cached images are
		// limited to 400x400 and written as PNG with quality 75.
		config = new ImageLoaderConfiguration.Builder(getActivity())
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getActivity()))
				.threadPoolSize(3)
				.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);

		// Loading shows white_bg, while an empty URI or a failed load shows default_image. RGB_565
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_bg)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)

				.considerExifParams(true).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		db = DatabaseHandler.getInstance(getActivity());
		dinlightBold = Typeface.createFromAsset(getActivity().getAssets(), "font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(), "font/dinlight.ttf");

		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();

		symbols.setGroupingSeparator(' ');

		density = getActivity().getResources().getDisplayMetrics().density;

		inflater = LayoutInflater.from(getActivity());

		// Getting arguments
		bundle = this.getArguments();
		
		// If no extras have been passed
		if(bundle==null){
			// An empty Bundle lets the getString calls below return null for every key instead of
			// failing on a null bundle.
			bundle = new Bundle();
		}
		
		// Use them when new activity has been created after the destruction of the previous one (e.g rotating the phone)
		if (savedInstanceState!=null && savedInstanceState.containsKey(KEY_ITEM_LIST)) {
			// Presence of KEY_ITEM_LIST is the test for restoring; the list comes back as saved,
			// and the database is not read in this branch.
			ItemList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(KEY_ITEM_LIST);
			hotel_id = savedInstanceState.getString(KEY_HOTEL_ID);
			q = savedInstanceState.getString(Q);
			checkinDate = savedInstanceState.getString(CHECKIN_DATE);
			checkoutDate = savedInstanceState.getString(CHECKOUT_DATE);
			room = savedInstanceState.getString(ROOM);
			guest = savedInstanceState.getString(GUEST);
			my_latitude = savedInstanceState.getString(MY_LATITUDE);
			my_longitude = savedInstanceState.getString(MY_LONGITUDE);
			night = savedInstanceState.getString(NIGHT);
			newSearch = savedInstanceState.getBoolean(NEW_SEARCH);
			hotelBusinessUrl = savedInstanceState.getString(HOTEL_BUSINESS_URL);
			hotelName = savedInstanceState.getString(HOTEL_NAME);
			
		}
		// Else getting parameters from bundle
		else{
			// Argument keys are the lowercase names, not the saved-state constants; a missing key
			// gives null, or false for newSearch.
			hotel_id = bundle.getString("hotel_id");
			q = bundle.getString("q");
			checkinDate = bundle.getString("checkinDate");
			checkoutDate = bundle.getString("checkoutDate");
			room = bundle.getString("room");
			guest = bundle.getString("guest");
			my_latitude = bundle.getString("my_latitude");
			my_longitude = bundle.getString("my_longitude");
			night = bundle.getString("night");
			newSearch = bundle.getBoolean("newSearch");
			hotelBusinessUrl = bundle.getString("hotelBusinessUrl");
			hotelName = bundle.getString("hotelName");
			
			// Load the rooms of this hotel from the local database
			List<Map<String, String>> _hotelItemList = new ArrayList<Map<String, String>>();
			HashMap<String, String> item;
			HashMap<String, String> map;
			
			// Replaces the empty list created above; with hotel_id null, the result depends on
			// what the DatabaseHandler does with it.
			_hotelItemList = db.GetHotelRoom(hotel_id);
			if (_hotelItemList.size() > 0) {
				for (int i = 0; i < _hotelItemList.size(); i++) {
					map = new HashMap<String, String>();
					 // The cast assumes the database returns HashMap rows; the map created on the
					 // line above is discarded.
					 map = (HashMap<String, String>) _hotelItemList.get(i);
					 item = new HashMap<String, String>();
					 // Each database column is copied under its item key, and a missing column
					 // stores null.
					 item.put(ID, map.get("id"));
					 item.put(HOTEL_ID, map.get("hotel_id"));
					 item.put(ROOM_AVAILABLE, map.get("room_available"));
					 item.put(ROOM_ID, map.get("room_id"));
					 item.put(CURRENCY, map.get("currency"));
					 item.put(MINIMUM_STAYS, map.get("minimum_stays"));
					 item.put(WITH_BREAKFASTS, map.get("with_breakfasts"));
					 item.put(PHOTO_URL, map.get("photo_url"));
					 item.put(ROOM_NAME, map.get("room_name"));
					 item.put(OLD_PRICE, map.get("oldprice"));
					 item.put(PRICE, map.get("price"));
					 item.put(BOOK_URL, map.get("bookUri"));
					 item.put(DESCRIPTION, map.get("room_description"));
					ItemList.add(item);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {    	
		// Without a container no view is built, and the fragment stays without a UI.
		if(root == null){
			return null; 
		}
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		v = (LinearLayout) inflater.inflate(R.layout.room_hotel_fragment, root, false);
		
		TextView notFoundTxt = (TextView) v.findViewById(R.id.notFoundTxt);
		
		// Getting list view from layout
		ListView listView = (ListView) v.findViewById(R.id.listView);
		
		adapter = new RoomAdapter(getActivity(), ItemList);
		
		// Set custom adapter to listview
		listView.setAdapter(adapter);
		
		// For an empty list, the list view is hidden and notFoundTxt is shown; otherwise both keep
		// their layout defaults.
		if (ItemList.size() == 0){
			notFoundTxt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
        
        return v;
    }

	@Override
	public void onSaveInstanceState(Bundle outState){
		// Every value read in the restore branch of onCreate is written here under the same key,
		// including the whole ItemList.
		super.onSaveInstanceState(outState);
		// Save the data of the activity
		outState.putSerializable(KEY_ITEM_LIST, ItemList);
		outState.putString(KEY_HOTEL_ID,  hotel_id);
		outState.putString(Q, q);
		outState.putString(CHECKIN_DATE, checkinDate);
		outState.putString(CHECKOUT_DATE, checkoutDate);
		outState.putString(ROOM, room);
		outState.putString(GUEST, guest);
		outState.putString(NIGHT, night);
		outState.putString(MY_LATITUDE, my_latitude);
		outState.putString(MY_LONGITUDE, my_longitude);
		outState.putBoolean(NEW_SEARCH, newSearch);
		outState.putString(HOTEL_BUSINESS_URL, hotelBusinessUrl);
		outState.putString(HOTEL_NAME, hotelName);
	}
}
