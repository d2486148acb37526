/*
 * Shows the payment summary for one hotel order, passed in as the order_id extra, and on submit
 * requests the checkout payment and forwards the instructions it returns. onCreate reads order_id,
 * formats the stored totals and the first order-data row into the views, then wires two listeners.
 * Submit runs LoadData: its onPreExecute builds the request URL and shows the progress dialog, and
 * its onPostExecute dismisses that dialog and, on status 200, packs the steps into extras for
 * PaymentAtmTransferHotelSukses. The back layout and the hardware back key both return to
 * PaymentOptionHotel with the extras this screen received.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentAtmTransferHotel extends AppControllerFragment {
	
	/**
	 * Null until submit is first pressed, and then holds the most recent task, which onPause
	 * cancels.
	 */
	LoadData LoadData;	
	String lan, currency;
	LayoutInflater inflater;
	LinearLayout returnLyt, back_lyt;
	
	Intent ThisIntent;		
	Bundle extras;
		
	TextView orderIdTxt, titleHeadertxt, dateTitleTxt, hotelNameTxt, roomNameTxt, kamarPriceTxt,
	subtotalTxt, taxTxt, discountTxt, totalTxt;
	ImageView hotelImg;
	Button submitBtn;
	ProgressDialog dialog;
	LinearLayout inflatePriceLyt, inflatePriceLyt2;	
		
	Double total = 0.0;
		
	String order_id, userIdBca;
	DecimalFormatSymbols symbols;
	DecimalFormat formatter;
	SimpleDateFormat format;
	DateFormat df;
	/**
	 * Static, so every instance of this screen shares the same loader, options and configuration,
	 * and each onCreate overwrites them.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance(); 
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							//ambil method dari parent		
		setContentView(R.layout.payment_atm_transfer_hotel);
		beforeFilter(this);		
		
		ThisIntent = activity.getIntent();
		extras = ThisIntent.getExtras();							//extras berupa variable berisi extras dari thisintent
		// An empty bundle stands in for missing extras, so both back paths always have a bundle to
		// forward.
		if(extras == null) extras = new Bundle();
		
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		// Locale.US with a space as grouping separator, so 1500000 formats as "1 500 000". The US
		// decimal point stays, and the default instance keeps up to three fraction digits.
		formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		// order_id stays null when the extra is absent, and that value is then used for both order
		// lookups below.
		if(ThisIntent.hasExtra("order_id")){	order_id = extras.getString("order_id");	}
		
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
		
		// With this image library, only the first init on the shared ImageLoader takes effect.
		// Later calls keep the earlier configuration.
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

		List<Map<String, String>> OrderHotel = new ArrayList<Map<String,String>>();
		OrderHotel = db.GetOrderHotelByOrderId(order_id);
		HashMap<String, String> GroupOrderHotel = new HashMap<String, String>();
		// Only the first row returned for the order is used.
		GroupOrderHotel = (HashMap<String, String>) OrderHotel.get(0);
		// total_tax, discount_amount and total are parsed as doubles, so each must be present and
		// hold numeric text.
		String tax = formatter.format(Double.parseDouble(GroupOrderHotel.get("total_tax")));
		String discount_amount = formatter.format(Double.parseDouble(GroupOrderHotel.get("discount_amount")));
		String total = formatter.format(Double.parseDouble(GroupOrderHotel.get("total")));
		orderIdTxt.setText(order_id);
		taxTxt.setText("IDR "+tax);
		// The minus sign is added here, so a stored discount_amount of 25000 shows as "IDR -25
		// 000".
		discountTxt.setText("IDR -"+discount_amount);
		totalTxt.setText("IDR "+total);
		
		List<Map<String, String>> OrderDataHotel = new ArrayList<Map<String,String>>();
		OrderDataHotel = db.GetOrderDataHotelByOrderId(order_id);
		// Without an order-data row, the header, date line, image, room name, price line and
		// subtotal keep their layout defaults.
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
			String price_per_night = GroupOrderData.get("price_per_night");
			
			// Example: price_per_night 600000, rooms 2, nights 3 shows 300 000 per room on the
			// price line and a subtotal of 1 800 000 (grouped with spaces). Rooms of 0
			// gives Infinity rather than an exception, because the division is done on a Double.
			Double pricePerNight = Double.parseDouble(price_per_night);
			String convertPricePerNight = formatter.format(pricePerNight);
			Double pricePerRoom = pricePerNight/(Integer.parseInt(room));
			String convertPriceRoom = formatter.format(pricePerRoom);
			Double subtotalPrice = pricePerNight * (Integer.parseInt(night));
			String convertSubtotalPrice = formatter.format(subtotalPrice);
			
			// Html.fromHtml renders any markup or entities in the stored name instead of showing
			// them as raw text.
			titleHeadertxt.setText(Html.fromHtml(title));
			dateTitleTxt.setText(startDate+" - "+endDate+" | "+night+" "+activity.getResources().getString(R.string.NIGHT)+" | "+room+" "+activity.getResources().getString(R.string.ROOM));
			hotelNameTxt.setText(Html.fromHtml(title));
			// Loading, empty and failed image URLs all show default_image, per the options built
			// above.
			imageLoader.displayImage(imgUrl, hotelImg, options);
			roomNameTxt.setText(Html.fromHtml(roomName));
			// The figure after the room and night counts is the per-room amount computed above,
			// not the nightly price.
			kamarPriceTxt.setText(room+" "+activity.getResources().getString(R.string.kamar)+" x "+night+" "+activity.getResources().getString(R.string.malam)+" IDR "+convertPriceRoom);
			subtotalTxt.setText("IDR "+convertSubtotalPrice);
			
		}

		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the unchanged extras, so PaymentOptionHotel receives the same order_id
				// this screen got.
				Intent hotelLayoutIntent = new Intent(activity, PaymentOptionHotel.class)
				.putExtras(extras);
				startActivity(hotelLayoutIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new task is created on each press because an AsyncTask instance can run only
				// once.
				LoadData = new LoadData();
				LoadData.execute();
			}
		});
		
	}
	
	/**
	 * Runs the checkout request off the main thread. The URL and dialog are prepared on the UI
	 * thread, the call runs in doInBackground, and the result is read back on the UI thread.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean>{
		private JSONObject json; String url;
		
		@Override
		protected void onPreExecute(){
			
			// The token and language are read when the task starts, not in onCreate. The currency
			// is fixed to IDR.
			url = "https://api.tiket.com/checkout/checkout_payment/35?"+
					"token="+UserFunctions.GetLastToken()+"&"+
               		"btn_booking=1&"+
               		"currency=IDR&"+
					"output=json&"+
               		"lang="+lan;
			
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String...args){
			// The return value is always true, and onPostExecute ignores it; success is judged
			// only from json.
			json = UserFunctions.ApiCheckoutPayment2(url);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean jo){
			dialog.dismiss();
			// A null json, a missing diagnostic or steps key, or a non-numeric status all throw
			// inside this block and end in the generic order_trouble alert.
			try{				
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				// Only status 200 moves on. Any other status shows the server's error_msgs text.
				if(status == 200){
					Bundle b = new Bundle();
					// Every step of every ATM (steps[].step[]) travels as one String[] under
					// bundleStep, together with order_id.
					ArrayList<String> arSteps = new ArrayList<String>();
					JSONArray steps = json.getJSONArray("steps");
					for(int i = 0; i < steps.length(); i++){
						// The bold tags mark each ATM name, so the next screen's Html.fromHtml
						// renders it as a heading above its steps. Two ATMs with 3 and 4 steps
						// give 9 strings.
						arSteps.add("<b>" + steps.getJSONObject(i).getString("name") + "</b>");
						for(int j = 0; j < steps.getJSONObject(i).getJSONArray("step").length(); j++) arSteps.add(steps.getJSONObject(i).getJSONArray("step").getString(j));
					}
					b.putStringArray("bundleStep", arSteps.toArray(new String[0]));
					b.putString("order_id", order_id);
					Intent hotelLayoutIntent = new Intent(activity, PaymentAtmTransferHotelSukses.class)
					.putExtras(b);
					startActivity(hotelLayoutIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Finishing removes this screen from the back stack, so going back from the
					// success screen does not return here.
					finish();	
				}else{
					String error = diagnostic.getString("error_msgs");
					showAlertDialog("Error", error, false);
				}				
			}catch(Exception e){
				e.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try{
			LoadData.cancel(true);		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			dialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of BACK navigates, so the matching key-up does not launch a second
		// screen. The event is still passed to the superclass afterwards.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Intent hotelLayoutIntent = new Intent(activity, PaymentOptionHotel.class)
			.putExtras(extras);
			startActivity(hotelLayoutIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

}
