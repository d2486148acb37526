/*
 * Shows a booking summary for one hotel room and reports the user's choice back to the screen that
 * started it. onCreate reads the hotel and room ids, dates and room and night counts from the
 * launching intent. It then looks up the hotel, room and room-policy rows in the local database
 * and fills in the name, photo, price, subtotal and up to two policy lines. Close, cancel and the
 * back key all finish with RESULT_CANCELED. OK finishes with RESULT_OK and returns the incoming
 * extras plus the room's bookUri.
 */
package com.cynotix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HotelOrderConfirmation extends AppControllerFragment{
	
	TextView titleHeadertxt,dateTitleTxt,subtotalTxt,hotelNameTxt,roomNameTxt,kamarPriceTxt;
	ImageView hotelImg;
	Button okButton;
	Button cancelButton;
	LinearLayout closeLyt,roomPolicyInflate;
	
	DecimalFormat formatter;
	DateFormat df;
	SimpleDateFormat format;

	DecimalFormatSymbols symbols;
	
	LayoutInflater inflater;
	/**
	 * Static, so the loader settings and display options are shared by every instance and rebuilt
	 * on each onCreate.
	 */
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	
	String hotelId,night,room,roomName,guest,q,my_latitude,my_longitude,roomId,checkinDate,checkoutDate;
	/**
	 * Stays true unless the launching intent carries a newSearch extra.
	 */
	Boolean   newSearch = true;
	
	Intent ThisIntent;
	Bundle b;
	
	/**
	 * All setup happens here. beforeFilter(this) must run before db and activity are touched, and
	 * the stored hotel order tables are emptied before anything is read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_confirmation);
		
		beforeFilter(this);
		
		db.DeleteAllOrderHotel();
		db.DeleteAllOrderDataHotel();
		
		ThisIntent   = activity.getIntent();
		b            = ThisIntent.getExtras();
		
		// With no extras an empty bundle is used, so the OK handler still has a bundle to add
		// bookUri to.
		if(b == null){
			b	= new Bundle();
		}
		df 			 = new DateFormat();
		format       = new SimpleDateFormat("yyyy-MM-dd");
		// The US locale gives a known DecimalFormat, and its grouping separator is then replaced
		// with a space.
		formatter    = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		symbols      = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		closeLyt			= (LinearLayout) activity.findViewById(R.id.closeLyt);
		
		titleHeadertxt		= (TextView) activity.findViewById(R.id.titleHeadertxt);
		dateTitleTxt		= (TextView) activity.findViewById(R.id.dateTitleTxt);
		
		hotelImg			= (ImageView) activity.findViewById(R.id.hotelImg);
		
		hotelNameTxt		= (TextView) activity.findViewById(R.id.hotelNameTxt);
		roomNameTxt			= (TextView) activity.findViewById(R.id.roomNameTxt);
		kamarPriceTxt		= (TextView) activity.findViewById(R.id.kamarPriceTxt);
		subtotalTxt			= (TextView) activity.findViewById(R.id.subtotalTxt);
		
		cancelButton        = (Button) activity.findViewById(R.id.cancelButton);
		okButton			= (Button) activity.findViewById(R.id.okButton);
		
		roomPolicyInflate 	= (LinearLayout) activity.findViewById(R.id.roomPolicyInflate);
		
		inflater = LayoutInflater.from(activity);
		 
		config = new ImageLoaderConfiguration.Builder(activity)
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(activity))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();

		// The shared ImageLoader must be initialised before displayImage is called below.
		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.default_image) // resource or drawable
		.showImageOnFail(R.drawable.default_image) // resource or drawable
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true) 
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Each value is copied only when its extra exists; otherwise the field stays null. The
		// parsing further down requires room and night to be present and numeric.
		if(ThisIntent.hasExtra("hotelId")){
			hotelId = b.getString("hotelId"); 
		}
		if(ThisIntent.hasExtra("roomId")){
			roomId = b.getString("roomId"); 
		}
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
		if(ThisIntent.hasExtra("roomName")){
			roomName = b.getString("roomName");
		}
		if(ThisIntent.hasExtra("newSearch")){
			newSearch = b.getBoolean("newSearch");
		}
		
		List<Map<String, String>> Hotel = new ArrayList<Map<String, String>>();
		// Only the first hotel row is used, so the lookup must return at least one row.
		Hotel = db.GetHotelDetail(hotelId);
		HashMap<String, String> group = new HashMap<String, String>();
		group = (HashMap<String, String>) Hotel.get(0);
		
		List<Map<String, String>> Room = new ArrayList<Map<String, String>>();
		// The same holds for the room lookup: row 0 supplies price, bookUri and room_name.
		Room = db.GetDetailRoom(hotelId, roomId);
		HashMap<String, String> groupRoom = new HashMap<String, String>();
		groupRoom = (HashMap<String, String>) Room.get(0);
		
		String price = groupRoom.get("price");
		// The price is formatted with the Locale.US instance, e.g. 1250000 becomes "1 250 000".
		String convertPrice = formatter.format(Double.parseDouble(price));
		
		// Subtotal is unit price times rooms times nights. For example, price 500000 with 2 rooms
		// and 3 nights gives 3000000, shown as "IDR 3 000 000".
		Double subtotalPrice = (Double.parseDouble(price) * Integer.parseInt(room) * Integer.parseInt(night));
		String convertSubtotalPrice = formatter.format(subtotalPrice);
		
		// Declared final so the OK click listener can capture it.
		final String bookUri = groupRoom.get("bookUri");
		
		String room_name = groupRoom.get("room_name");

		List<Map<String, String>> RoomPolicy = new ArrayList<Map<String, String>>();
		// Policies are looked up by the room_name stored in the room row, not by the roomName
		// extra.
		RoomPolicy = db.GetRoomHotelPolicy(hotelId, room_name);
		
		// The header joins both dates, each reformatted by convertDate with the given patterns,
		// then the night count and the room count, separated by " | ".
		dateTitleTxt.setText(convertDate(checkinDate, "yyyy-MM-dd", "dd MMM yy")+" - "+convertDate(checkoutDate, "yyyy-MM-dd", "dd MMM yy")+" | "+night+" "+activity.getResources().getString(R.string.NIGHT)+" | "+room+" "+activity.getResources().getString(R.string.ROOM));
		// Html.fromHtml lets markup or entities in the stored hotel name render as text.
		titleHeadertxt.setText(Html.fromHtml(group.get("name")));
		hotelNameTxt.setText(Html.fromHtml(group.get("name")));
		
		roomNameTxt.setText(Html.fromHtml(groupRoom.get("room_name")));
		
		String imgUrl = group.get("primaryPhotos_large");
		imageLoader.displayImage(imgUrl, hotelImg, options);

		kamarPriceTxt.setText(room+" "+activity.getResources().getString(R.string.kamar)+" x "+night+" "+activity.getResources().getString(R.string.malam)+" IDR "+convertPrice);
		subtotalTxt.setText("IDR "+convertSubtotalPrice);
		
		// Close and cancel behave the same way: they return RESULT_CANCELED with no data and play
		// the slide-down exit animation after finish.
		closeLyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED,null);
				
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED,null);
				
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		
		// The OK result carries every extra this screen was launched with, plus bookUri, because
		// the same bundle is reused.
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				
				b.putString("bookUri", bookUri);
				returnIntent.putExtras(b);
				
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		
		// Only the first policy row is shown. Its tier_one always gets a line when a row exists.
		if(RoomPolicy.size()>0){
			View vi = inflater.inflate(R.drawable.inflate_room_policy, null);
			
			TextView groupNameTxt = (TextView) vi.findViewById(R.id.groupNameTxt);
			
			HashMap<String, String> groupRoomPolicy = new HashMap<String, String>();
			groupRoomPolicy = (HashMap<String, String>) RoomPolicy.get(0);
			
			String tier_one = groupRoomPolicy.get("tier_one");
			
			groupNameTxt.setText(tier_one);
			
			roomPolicyInflate.addView(vi);
			
			// only show the second tier when it differs from the first
			if(!groupRoomPolicy.get("tier_one").toLowerCase().equals(groupRoomPolicy.get("tier_two").toLowerCase())){
				// Each line is a fresh inflation of the same layout, so both rows have their own
				// groupNameTxt.
				View vi2 = inflater.inflate(R.drawable.inflate_room_policy, null);
				
				TextView groupNameTxt2 = (TextView) vi2.findViewById(R.id.groupNameTxt);
				
				String tier_two = groupRoomPolicy.get("tier_two");
				
				groupNameTxt2.setText(tier_two);
				
				roomPolicyInflate.addView(vi2);
			}
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // Only the key-down event of Back triggers the cancel. The key-up that follows is passed
        // on normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

        	setResult(Activity.RESULT_CANCELED,null);
			
			finish();
			overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
        }

        // The event still reaches the superclass after finish, so the default Back handling also
        // runs.
        return super.dispatchKeyEvent(event);
    }

}
