/*
 * Shows the confirmation for a hotel order after the checkout request succeeded, together with the
 * payment instructions handed over by PaymentAtmTransferHotel. onCreate reads order_id and the
 * bundleStep array from the extras, fills the same order summary views from the stored order rows,
 * then adds one inflated row per instruction string to panduanLyt. The back layout, the submit
 * button and the hardware back key all open HotelHome and finish this screen, forwarding no
 * extras.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class PaymentAtmTransferHotelSukses extends AppControllerFragment {
		
	String lan, currency;
	LayoutInflater inflater;
	LinearLayout returnLyt, back_lyt;
	
	Intent ThisIntent;		
	Bundle extras;
		
	TextView orderIdTxt, titleHeadertxt, dateTitleTxt, hotelNameTxt, roomNameTxt, kamarPriceTxt,
	subtotalTxt, taxTxt, discountTxt, totalTxt;
	ImageView hotelImg;
	Button submitBtn;
	LinearLayout inflatePriceLyt, inflatePriceLyt2, panduanLyt;
	EditText userIdBcaTxt;
	
	/**
	 * One entry per instruction line, in the order sent: each ATM name wrapped in bold tags,
	 * followed by that ATM's steps. Null when the extra is absent.
	 */
	String[] bundleStep;	
	Double total = 0.0;
		
	String order_id;
	DecimalFormatSymbols symbols;
	DecimalFormat formatter;
	SimpleDateFormat format;
	DateFormat df;
	/**
	 * Static, so the loader, options and configuration are shared with every instance and
	 * overwritten by each onCreate.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance(); 
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							//ambil method dari parent		
		setContentView(R.layout.payment_atm_transfer_hotel_sukses);
		beforeFilter(this);		
		
		ThisIntent = activity.getIntent();
		extras = ThisIntent.getExtras();							//extras berupa variable berisi extras dari thisintent
		// An empty bundle stands in for missing extras, so the hasExtra checks below leave the
		// fields null instead of failing.
		if(extras == null) extras = new Bundle();
		
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		// Same formatting as the payment screen: a space groups the digits, so 250000 prints as
		// "250 000".
		formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		if(ThisIntent.hasExtra("order_id")){	order_id = extras.getString("order_id");	}
		// Without this extra, bundleStep stays null and the instruction rows are skipped below.
		if(ThisIntent.hasExtra("bundleStep")){ bundleStep = extras.getStringArray("bundleStep");		}
		
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		config = new ImageLoaderConfiguration.Builder(activity)
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(activity))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)									
		.tasksProcessingOrder(QueueProcessingType.FIFO) 
		.build();
		
		// With this image library, only the first init on the shared ImageLoader takes effect, so
		// this call keeps whichever configuration came first.
		ImageLoader.getInstance().init(config);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true) 					
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		titleHeadertxt = (TextView) activity.findViewById(R.id.titleHeadertxt);
		dateTitleTxt = (TextView) activity.findViewById(R.id.dateTitleTxt);
		hotelImg = (ImageView) activity.findViewById(R.id.hotelImg);
		hotelNameTxt = (TextView) activity.findViewById(R.id.hotelNameTxt);
		roomNameTxt = (TextView) activity.findViewById(R.id.roomNameTxt);
		kamarPriceTxt = (TextView) activity.findViewById(R.id.kamarPriceTxt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		taxTxt = (TextView) activity.findViewById(R.id.taxTxt);
		discountTxt = (TextView) activity.findViewById(R.id.discountTxt);
		totalTxt = (TextView) activity.findViewById(R.id.totalTxt);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);		
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		panduanLyt = (LinearLayout) activity.findViewById(R.id.panduanLyt);

		List<Map<String, String>> OrderHotel = new ArrayList<Map<String,String>>();
		OrderHotel = db.GetOrderHotelByOrderId(order_id);
		HashMap<String, String> GroupOrderHotel = new HashMap<String, String>();
		// Only the first row for the order is read. Its tax, discount and total must hold numeric
		// text for parseDouble.
		GroupOrderHotel = (HashMap<String, String>) OrderHotel.get(0);
		String tax = formatter.format(Double.parseDouble(GroupOrderHotel.get("total_tax")));
		String discount_amount = formatter.format(Double.parseDouble(GroupOrderHotel.get("discount_amount")));
		String total = formatter.format(Double.parseDouble(GroupOrderHotel.get("total")));
		orderIdTxt.setText(order_id);
		taxTxt.setText("IDR "+tax);
		// The minus sign is prepended here, so a stored discount of 25000 shows as "IDR -25 000".
		discountTxt.setText("IDR -"+discount_amount);
		totalTxt.setText("IDR "+total);
		
		List<Map<String, String>> OrderDataHotel = new ArrayList<Map<String,String>>();
		OrderDataHotel = db.GetOrderDataHotelByOrderId(order_id);
		// Without an order-data row, the header, image, room name, price line and subtotal keep
		// their layout defaults.
		if(OrderDataHotel.size() > 0){			
			HashMap<String, String> GroupOrderData = new HashMap<String, String>();
			GroupOrderData = (HashMap<String, String>) OrderDataHotel.get(0);
			String title = GroupOrderData.get("order_name");
			String startDate = GroupOrderData.get("startdate");
			String endDate = GroupOrderData.get("enddate");
			String night = GroupOrderData.get("nights");
			String room = GroupOrderData.get("rooms");
			String imgUrl = GroupOrderData.get("order_photo");
			String roomName = GroupOrderData.get("order_name_detail");
			String price = GroupOrderData.get("price");
			
			// The price line shows price as stored, and the subtotal multiplies it by both rooms
			// and nights. For example, price 300000, rooms 2, nights 3 gives 1 800 000. Unlike the
			// payment screen, nothing is divided by rooms here.
			String convertPrice = formatter.format(Double.parseDouble(price));
			Double subtotalPrice = Double.parseDouble(price) * (Integer.parseInt(room)) * (Integer.parseInt(night));
			String convertSubtotalPrice = formatter.format(subtotalPrice);
			
			// Html.fromHtml renders any markup or entities in the stored names instead of showing
			// them raw.
			titleHeadertxt.setText(Html.fromHtml(title));
			dateTitleTxt.setText(startDate+" - "+endDate+" | "+night+" "+activity.getResources().getString(R.string.NIGHT)+" | "+room+" "+activity.getResources().getString(R.string.ROOM));
			hotelNameTxt.setText(Html.fromHtml(title));
			imageLoader.displayImage(imgUrl, hotelImg, options);
			roomNameTxt.setText(Html.fromHtml(roomName));
			// The figure after the room and night counts is the stored price, unchanged.
			kamarPriceTxt.setText(room+" "+activity.getResources().getString(R.string.kamar)+" x "+night+" "+activity.getResources().getString(R.string.malam)+" IDR "+convertPrice);
			subtotalTxt.setText("IDR "+convertSubtotalPrice);
			
		}

		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens HotelHome without any extras, and finish removes this confirmation from
				// the back stack.
				Intent hotelLayoutIntent = new Intent(activity, HotelHome.class);					
				startActivity(hotelLayoutIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		// panduan BCA
		
		if(bundleStep != null && bundleStep.length > 0 ){
			// Each string becomes its own row, appended in array order, so each ATM heading stays
			// directly above its steps. Html.fromHtml turns the bold tags into bold text.
			for(int i=0; i<bundleStep.length; i++){
				String tep = bundleStep[i];
				
				// Inflated with a null parent, so the XML root layout parameters are dropped, and
				// addView gives the row default LinearLayout parameters.
				View viPanduan = inflater.inflate(R.drawable.inflate_panduan_bca, null);
				TextView panduanTxt = (TextView) viPanduan.findViewById(R.id.panduanTxt);
				Spanned tepHtml = Html.fromHtml(tep);
				panduanTxt.setText(tepHtml);
				panduanLyt.addView(viPanduan);
			}
			
		}
		
		// submit
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Submit leads to the same place as back: HotelHome, with this screen finished.
				Intent hotelLayoutIntent = new Intent(activity, HotelHome.class);					
				startActivity(hotelLayoutIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts only to the key-down of BACK, so one press opens HotelHome once. The event still
		// goes to the superclass afterwards.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Intent hotelLayoutIntent = new Intent(activity, HotelHome.class);			
			startActivity(hotelLayoutIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

}
