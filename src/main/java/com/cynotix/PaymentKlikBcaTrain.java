/*
 * Shows the payment screen for a train order that is paid with a user ID the user types in.
 * onCreate reads order_id from the intent and loads the order's legs from db. It fills the
 * departure section and, when a second leg exists, the return section, with the route, the times
 * and IDR price rows, and sums both subtotals into total. The submit button checks that the user
 * ID field is not blank and then runs LoadData, which calls the checkout payment API off the UI
 * thread and, on status 200, opens PaymentKlikBcaTrainSukses with the returned steps and order_id.
 * The back layout and the hardware back key both return to PaymentOptionsTrain with the incoming
 * extras, and onPause cancels the request and closes its progress dialog.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentKlikBcaTrain extends AppControllerFragment {

	/**
	 * These image loader fields are static, so they are shared by every instance of this screen,
	 * and each onCreate builds and initialises them again.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	
	//Departure trip
	TextView 				departTxt, goDateTxt, airlineNameTxt, goTimeTxt, 
							subtotalTxt;
	ImageView 				airlineLogoImg;
	LinearLayout			inflatePriceLyt, back_lyt;
	
	//Return trip
	TextView 				departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2, 
							subtotalTxt2;
	ImageView 				airlineLogoImg2;
	LinearLayout			inflatePriceLyt2, returnLyt;
	
	EditText				userIdBcaTxt;
	TextView				totalTxt, orderIdTxt;
	
	/**
	 * userIdBca is written by the submit listener before LoadData starts, and onPreExecute reads
	 * it when it builds the request URL.
	 */
	String order_id, currency, userIdBca, lan;
	Intent Int;
	Bundle extras;
	ProgressDialog dialog;
	DateFormat df;
    SimpleDateFormat format;
    /**
     * Starts at 0.0 and gains one subtotal_and_charge per leg shown, so it holds the departure
     * subtotal alone or the sum of both legs.
     */
    Double total = 0.0;
    
	LayoutInflater inflater;
	Button submitBtn;
	
	/**
	 * Holds the most recent request so that onPause can cancel it; it stays null until the first
	 * valid submit.
	 */
	LoadData mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_train);
		beforeFilter(this);
		
		Int = activity.getIntent();
		
		extras = Int.getExtras();
		// A missing extras bundle is replaced by an empty one, so the back actions can always pass
		// extras on to PaymentOptionsTrain.
		if(extras==null){
			extras = new Bundle();
		}
		
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		
		// order_id is set only when the intent carries that extra; otherwise it stays null and is
		// passed to the db lookups as it is.
		if (Int.hasExtra("order_id")) {
			order_id = extras.getString("order_id");
		}

		df = new DateFormat();
        format = new SimpleDateFormat("yyyy-MM-dd");
        
		config = new ImageLoaderConfiguration.Builder(activity).memoryCache(new WeakMemoryCache())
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
		
		departTxt = (TextView) activity.findViewById(R.id.departTxt);
		goDateTxt = (TextView) activity.findViewById(R.id.goDateTxt);
		airlineNameTxt = (TextView) activity.findViewById(R.id.airlineNameTxt);
		goTimeTxt = (TextView) activity.findViewById(R.id.goTimeTxt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		airlineLogoImg = (ImageView) activity.findViewById(R.id.airlineLogoImg);
		inflatePriceLyt = (LinearLayout) activity.findViewById(R.id.inflatePriceLyt);
		
		departTxt2 = (TextView) activity.findViewById(R.id.departTxt2);
		goDateTxt2 = (TextView) activity.findViewById(R.id.goDateTxt2);
		airlineNameTxt2 = (TextView) activity.findViewById(R.id.airlineNameTxt2);
		goTimeTxt2 = (TextView) activity.findViewById(R.id.goTimeTxt2);
		subtotalTxt2 = (TextView) activity.findViewById(R.id.subtotalTxt2);
		airlineLogoImg2 = (ImageView) activity.findViewById(R.id.airlineLogoImg2);
		inflatePriceLyt2 = (LinearLayout) activity.findViewById(R.id.inflatePriceLyt2);
		returnLyt = (LinearLayout) activity.findViewById(R.id.returnLyt);
		
		totalTxt = (TextView) activity.findViewById(R.id.totalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		userIdBcaTxt = (EditText) activity.findViewById(R.id.userIdBcaTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		
		// Goes back to the payment options screen with the same extras, slides the new screen in
		// from the right, and finishes this screen so it is not left on the stack.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, PaymentOptionsTrain.class).putExtras(extras));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		List<Map<String, String>> OrderFlight = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderFlight = new HashMap<String, String>();
		
		// GetOrderTrainByOrderId is expected to return at least one row, because get(0) is called
		// on the result with no size check.
		OrderFlight = db.GetOrderTrainByOrderId(order_id);
		
		GroupOrderFlight = OrderFlight.get(0);
		
		String total_tax = GroupOrderFlight.get("total_tax");
		
		orderIdTxt.setText(order_id);
		
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		
		// Each row of OrderData is one train leg: index 0 is the departure trip and index 1 is the
		// return trip.
		OrderData = db.GetOrderDataTrainByOrderId(order_id);
		
		// With no order data rows, the route, price and total views keep whatever the layout sets
		// for them.
		if (OrderData.size() > 0 ) {
			Map<String, String> GroupOrderData = new HashMap<String, String>();
			
			GroupOrderData = OrderData.get(0);
			
			String order_detail_id = GroupOrderData.get("order_detail_id");
			String arrival_date_time = GroupOrderData.get("arrival_date_time");
			String departure_date_time = GroupOrderData.get("departure_date_time");
			String adult = GroupOrderData.get("adult");
			String child = GroupOrderData.get("child");
			String infant = GroupOrderData.get("infant");
			String book_code = GroupOrderData.get("book_code");
			String subclass_name = GroupOrderData.get("subclass_name");
			String seating = GroupOrderData.get("seating");
			String num_code = GroupOrderData.get("num_code");
			String departure_code = GroupOrderData.get("departure_code");
			String departure_name = GroupOrderData.get("departure_name");
			String arrival_code = GroupOrderData.get("arrival_code");
			String arrival_name = GroupOrderData.get("arrival_name");
			String train_name = GroupOrderData.get("train_name");
			String subclass_type = GroupOrderData.get("subclass_type");
			String class_name = GroupOrderData.get("class_name");
			String tax_and_charge = GroupOrderData.get("tax_and_charge");
			String subtotal_and_charge = GroupOrderData.get("subtotal_and_charge");
			String delete_uri = GroupOrderData.get("delete_uri");
			String train_id = GroupOrderData.get("train_id");
			String price = GroupOrderData.get("price");
			String discount_price = GroupOrderData.get("discount_price");
					
			// Builds "CODE(NAME) - CODE(NAME)" with the station names in upper case, so codes GMR
			// and BD with names Gambir and Bandung give "GMR(GAMBIR) - BD(BANDUNG)".
			String depart = 
					departure_code+"("+departure_name.toUpperCase()+")"+ " - "+
					arrival_code+"("+arrival_name.toUpperCase()+")";
	
			departTxt.setText(depart);
			airlineNameTxt.setText(train_name+"("+class_name+")");	
			// convertDate reparses the stored "yyyy-MM-dd HH:mm:ss" text into a "dd MMM yyyy"
			// date, and the line below it shows departure and arrival as two "HH:mm" times joined
			// by " - ".
			goDateTxt.setText(convertDate(departure_date_time,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy"));
			goTimeTxt.setText(convertDate(departure_date_time,"yyyy-MM-dd HH:mm:ss","HH:mm")+ " - "+		
							convertDate(arrival_date_time,"yyyy-MM-dd HH:mm:ss","HH:mm"));
			
			// Locale.US formatting with spaces grouping the thousands, for example 1250000.0 becomes
			// "1 250 000" and 1250000.5 becomes "1 250 000.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			
			// Double.parseDouble throws if the stored value is missing or not numeric, and nothing
			// in onCreate catches it.
			String convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge));
			subtotalTxt.setText("IDR "+convertSubtotal);
			
			// total adds each leg's subtotal_and_charge, for example 150000 + 200000 = 350000,
			// shown as "IDR 350 000". It is only filled and shown when at least one order data row
			// exists.
			total = total + Double.parseDouble(subtotal_and_charge);
			
			// Each inflate call creates a new row view whose priceTxt is filled and then appended,
			// so the section gets three rows in order: price, discount and tax.
			View viPrice = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView) viPrice.findViewById(R.id.priceTxt);
			String convertPrice = formatter.format(Double.parseDouble(price));
			priceTxt.setText(activity.getResources().getString(R.string.harga)+" : IDR " +convertPrice);
			inflatePriceLyt.addView(viPrice);
			
			View viDiskon = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceDiscountTxt = (TextView) viDiskon.findViewById(R.id.priceTxt);
			String convertDiskon = formatter.format(Double.parseDouble(discount_price));
			// The discount row adds a minus sign in front of the formatted number, so a
			// discount_price of 25000 shows as "... : IDR -25 000".
			priceDiscountTxt.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -" +convertDiskon);
			inflatePriceLyt.addView(viDiskon);
			
			View viTax = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTaxTxt = (TextView) viTax.findViewById(R.id.priceTxt);
			String convertTax = formatter.format(Double.parseDouble(tax_and_charge));
			priceTaxTxt.setText(activity.getResources().getString(R.string.tax_services)+" : IDR " +convertTax);
			inflatePriceLyt.addView(viTax);
			
			// The return section is made visible only when a second leg exists. Any rows after
			// index 1 are not shown and not added to the total.
			if (OrderData.size() > 1) {
				returnLyt.setVisibility(View.VISIBLE);
				Map<String, String> GroupReturnFlight = new HashMap<String, String>();
				
				GroupReturnFlight = OrderData.get(1);
				
				String order_detail_id2 = GroupReturnFlight.get("order_detail_id");
				String arrival_date_time2 = GroupReturnFlight.get("arrival_date_time");
				String departure_date_time2 = GroupReturnFlight.get("departure_date_time");
				String adult2 = GroupReturnFlight.get("adult");
				String child2 = GroupReturnFlight.get("child");
				String infant2 = GroupReturnFlight.get("infant");
				String book_code2 = GroupReturnFlight.get("book_code");
				String subclass_name2 = GroupReturnFlight.get("subclass_name");
				String seating2 = GroupReturnFlight.get("seating");
				String num_code2 = GroupReturnFlight.get("num_code");
				String departure_code2 = GroupReturnFlight.get("departure_code");
				String departure_name2 = GroupReturnFlight.get("departure_name");
				String arrival_code2 = GroupReturnFlight.get("arrival_code");
				String arrival_name2 = GroupReturnFlight.get("arrival_name");
				String train_name2 = GroupReturnFlight.get("train_name");
				String subclass_type2 = GroupReturnFlight.get("subclass_type");
				String class_name2 = GroupReturnFlight.get("class_name");
				String tax_and_charge2 = GroupReturnFlight.get("tax_and_charge");
				String subtotal_and_charge2 = GroupReturnFlight.get("subtotal_and_charge");
				String delete_uri2 = GroupReturnFlight.get("delete_uri");
				String train_id2 = GroupReturnFlight.get("train_id");
				String price2 = GroupReturnFlight.get("price");
				String discount_price2 = GroupReturnFlight.get("discount_price");
				
				String depart2 = 
						departure_code2+"("+departure_name2.toUpperCase()+")"+ " - "+
						arrival_code2+"("+arrival_name2.toUpperCase()+")";
		
				departTxt2.setText(depart2);
				airlineNameTxt2.setText(train_name2+"("+class_name2+")");	
				goDateTxt2.setText(convertDate(departure_date_time2,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy"));
				goTimeTxt2.setText(convertDate(departure_date_time2,"yyyy-MM-dd HH:mm:ss","HH:mm")+ " - "+		
								convertDate(arrival_date_time2,"yyyy-MM-dd HH:mm:ss","HH:mm"));
				
				// Reuses the same space-grouping formatter and the same local strings as the
				// departure leg, so both sections format numbers the same way.
				convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge2));
				subtotalTxt2.setText("IDR "+convertSubtotal);
				
				total = total + Double.parseDouble(subtotal_and_charge2);
				
				View viPrice2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView) viPrice2.findViewById(R.id.priceTxt);
				convertPrice = formatter.format(Double.parseDouble(price2));
				priceTxt2.setText(activity.getResources().getString(R.string.harga)+" : IDR " +convertPrice);
				inflatePriceLyt2.addView(viPrice2);
				
				View viDiskon2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceDiscountTxt2 = (TextView) viDiskon2.findViewById(R.id.priceTxt);
				convertDiskon = formatter.format(Double.parseDouble(discount_price2));
				priceDiscountTxt2.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -" +convertDiskon);
				inflatePriceLyt2.addView(viDiskon2);
				
				View viTax2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTaxTxt2 = (TextView) viTax2.findViewById(R.id.priceTxt);
				convertTax = formatter.format(Double.parseDouble(tax_and_charge2));
				priceTaxTxt2.setText(activity.getResources().getString(R.string.tax_services)+" : IDR " +convertTax);
				inflatePriceLyt2.addView(viTax2);
			}
			
			// Printed after both legs have been added, so with two legs the total covers the
			// departure and return subtotals.
			String convertTotal = formatter.format(total);
			totalTxt.setText("IDR "+convertTotal);
		}
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The input is trimmed, so a field that holds only spaces counts as empty and
				// shows the error.
				userIdBca = userIdBcaTxt.getText().toString().trim();
				
				// Padding is given in pixels, so 5 is multiplied by the screen density; at density
				// 2.0 this gives 10 px on the left and right.
				float d = activity.getResources().getDisplayMetrics().density;
				// The field goes back to its normal background before the check, which clears the
				// error style from an earlier failed attempt. The padding is set again after each
				// background change because a new background can replace it.
				userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text);
	            userIdBcaTxt.setPadding(Math.round(5*d), 0, Math.round(5*d), 0);
	            
				if(userIdBca.length()>0 ){
					mTask = new LoadData();
					mTask.execute();
				} else {
					showAlertDialog("Error", activity.getResources().getString(R.string.errUserIdKlikBca), false);
					userIdBcaTxt.requestFocus();
					userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text_error);
		            userIdBcaTxt.setPadding(Math.round(5*d), 0, Math.round(5*d), 0);
				}
			}
		});
	}

	/**
	 * Runs the checkout payment request. onPreExecute builds the URL and shows the dialog on the
	 * UI thread, doInBackground performs the call, and onPostExecute reads the JSON on the UI
	 * thread and either moves on to the success screen or shows an alert.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		
		String url;
		JSONObject json;

		protected void onPreExecute() {
			// The query carries the last stored token, the user ID encoded with Uri.encode, a
			// fixed IDR currency, JSON output and the language read in onCreate.
			url = "https://api.tiket.com/";
			url += "checkout/checkout_payment/3"+
							"?token=" + UserFunctions.GetLastToken() +
							"&btn_booking=1"+
							"&user_bca="+Uri.encode(userIdBca)+
							"&currency=IDR"+
							"&output=json" +
							"&lang=" +lan;

			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
			
		}

		protected Boolean doInBackground(final String... args) {
			// doInBackground always returns true, so success is never used; a failed call is found
			// in onPostExecute when reading json throws.
			json = UserFunctions.ApiCheckoutPayment2(url);

			Log.e(null, "RESPONSE:"+json);

			// The Boolean result of doInBackground is not what tells success from failure;
			// onPostExecute relies on the diagnostic status in json instead.
			return true;
		}

		protected void onPostExecute(final Boolean success) {
			// The dialog is dismissed first, so it closes whether the response is parsed, rejected
			// or throws.
			dialog.dismiss();
			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				// The status arrives as a string and is parsed to an int; only 200 takes the
				// success path.
				int status = Integer.parseInt(diagnostic.getString("status"));

				if (status == 200) {		
					JSONObject steps = json.getJSONObject("steps");
					JSONArray step = steps.getJSONArray("step");
					
					// bundleStep stays null when the step array is empty, and the success screen
					// then receives a null "bundleStep" entry.
					String[] bundleStep = null;
					if (step.length() > 0) {
						bundleStep = new String[step.length()];
				        for(int i=0; i<step.length(); i++) {
				        	bundleStep[i] = step.getString(i);
			        	}
					}
					
					Bundle bundle = new Bundle();
					bundle.putStringArray("bundleStep", bundleStep);
					bundle.putString("order_id", order_id);
					
					startActivity(new Intent(activity, PaymentKlikBcaTrainSukses.class).putExtras(bundle));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Finishing this screen means the back key on the success screen does not
					// return to this payment form.
					finish();
					
				} else {
					// The server's error_msgs text is shown as it is; if that key is missing,
					// getString throws and the catch below shows the generic order_trouble message
					// instead.
					String error_msgs = diagnostic.getString("error_msgs");
					showAlertDialog("Error", error_msgs, false);
				}
			} catch (Exception e){
				e.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// mTask is null when the user never submitted, so cancel throws and the exception is only
		// printed; the same applies to dialog just below.
		try {
			// After cancel(true), onPostExecute does not run for this task, so a request cut off
			// by onPause neither navigates nor shows an alert.
			mTask.cancel(true);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			dialog.dismiss();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The back key on ACTION_DOWN does the same as back_lyt: it opens PaymentOptionsTrain with the
	 * incoming extras and finishes this screen. The event is still passed to super afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, PaymentOptionsTrain.class).putExtras(extras));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
