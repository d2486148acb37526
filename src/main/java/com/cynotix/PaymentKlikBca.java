/*
 * Shows the summary of a stored flight order, then sends a user id to a remote checkout endpoint
 * to pay for it. onCreate reads the order's first flight row for its tax and up to two order-data
 * rows (the second shows the return section). It fills the price lines and builds the running
 * total in the total field. The submit button checks the trimmed user id and starts LoadData,
 * which shares userIdBca, lan, order_id and dialog with the activity. On a 200 status it opens
 * PaymentKlikBcaSukses with the step list; both back paths return to PaymentOptions with the
 * original extras.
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

/**
 * The activity and db fields used below come from the superclass; beforeFilter(this) runs before
 * either is touched.
 */
public class PaymentKlikBca extends AppControllerFragment{
	
	LayoutInflater inflater;
	String lan;
	TextView departTxt,goDateTxt,goTimeTxt,airlineNameTxt,subtotalTxt,totalTxt,taxTxt,orderIdTxt,discountTxt,
	airlineNameTxt2,goTimeTxt2,departTxt2,goDateTxt2,subtotalTxt2;
	LinearLayout inflatePriceLyt,inflatePriceLyt2,back_lyt,returnLyt;
	ImageView airlineLogoImg,airlineLogoImg2;
	SimpleDateFormat format;
	EditText userIdBcaTxt;
	Button submitBtn;
	
	Intent ThisIntent;
	Bundle b;
	LoadData LoadData;
	
	ProgressDialog dialog;
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	
	static ImageLoader imageLoader = ImageLoader.getInstance();
	DateFormat df;
	/**
	 * Running amount shown in totalTxt; it starts at zero and is only built up inside onCreate's
	 * order-data branch.
	 */
	Double total = 0.0;
	
	/**
	 * userIdBca is set by the submit listener and read by LoadData.onPreExecute, so it must be
	 * assigned before execute() is called.
	 */
	String order_id,userIdBca,currency;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca);
		
		beforeFilter(this);
		
		/** CEK INTENT **/
		ThisIntent		= activity.getIntent();
		b			= ThisIntent.getExtras();
		// An empty bundle replaces a missing one, so the back handlers can always call
		// putExtras(b).
		if(b == null){
			b			= new Bundle ();
		}

		lan							= UserFunctions.GetLanguage();
		inflater					= LayoutInflater.from(activity);
		
		// Without the extra, order_id stays null and the database lookups below receive null.
		if(ThisIntent.hasExtra("order_id")){
			order_id 	= b.getString("order_id");
		}
		
		df = new DateFormat();
		format = new SimpleDateFormat ("yyyy-MM-dd");
		
		/** IMAGE LOADER **/
		//Inisialisasi ImageLoader config untuk setting cache nya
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
		
		//Create Options for ImageLoader
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.white_bg)
			.showImageForEmptyUri(R.drawable.white_bg)
			.showImageForEmptyUri(R.drawable.white_bg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true)
			.cacheOnDisc(true)
	     	.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		/** DEFINE ELEMENTS **/
		departTxt					= (TextView) activity.findViewById(R.id.departTxt);
		goDateTxt					= (TextView) activity.findViewById(R.id.goDateTxt);
		airlineNameTxt				= (TextView) activity.findViewById(R.id.airlineNameTxt);
		goTimeTxt					= (TextView) activity.findViewById(R.id.goTimeTxt);
		subtotalTxt					= (TextView) activity.findViewById(R.id.subtotalTxt);
		airlineLogoImg				= (ImageView)activity.findViewById(R.id.airlineLogoImg);
		inflatePriceLyt				= (LinearLayout)activity.findViewById(R.id.inflatePriceLyt);
		
		departTxt2					= (TextView) activity.findViewById(R.id.departTxt2);
		goDateTxt2					= (TextView) activity.findViewById(R.id.goDateTxt2);
		airlineNameTxt2				= (TextView) activity.findViewById(R.id.airlineNameTxt2);
		goTimeTxt2					= (TextView) activity.findViewById(R.id.goTimeTxt2);
		subtotalTxt2				= (TextView) activity.findViewById(R.id.subtotalTxt2);
		airlineLogoImg2				= (ImageView)activity.findViewById(R.id.airlineLogoImg2);
		inflatePriceLyt2			= (LinearLayout)activity.findViewById(R.id.inflatePriceLyt2);
		returnLyt					= (LinearLayout)activity.findViewById(R.id.returnLyt);
		discountTxt					= (TextView) activity.findViewById(R.id.discountTxt);
		
		taxTxt						= (TextView) activity.findViewById(R.id.taxTxt);
		totalTxt					= (TextView) activity.findViewById(R.id.totalTxt);
		orderIdTxt					= (TextView) activity.findViewById(R.id.orderIdTxt);
		userIdBcaTxt				= (EditText) activity.findViewById(R.id.userIdBcaTxt);
		submitBtn					= (Button) activity.findViewById(R.id.submitBtn);
		back_lyt					= (LinearLayout)activity.findViewById(R.id.back_lyt);
		
		/** BACK BUTTON **/
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same extras that opened this screen are handed back, so PaymentOptions gets
				// its original input again.
				startActivity(new Intent(activity, PaymentOptions.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		List<Map<String, String>> 	OrderFlight	= new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderFlight 	= new HashMap<String, String>();
		
		// The order must have at least one flight row: get(0) on an empty list throws before
		// anything is shown.
		OrderFlight 					= db.GetOrderFlightByOrderId(order_id);
		GroupOrderFlight				= OrderFlight.get(0);
		String total_tax				= GroupOrderFlight.get("total_tax");
		orderIdTxt.setText(order_id);
		
		List<Map<String, String>> 	OrderData	= new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderData 		= new HashMap<String, String>();
		
		//GET ORDER DATA
		OrderData 	= db.GetOrderDataByOrderId(order_id);
		
		// With no order-data rows, every price view stays empty and totalTxt is never set, but the
		// submit button still works.
		if(OrderData.size() > 0){
			GroupOrderData					= OrderData.get(0);
			String order_name				= GroupOrderData.get("order_name");
			String order_name_detail		= GroupOrderData.get("order_name_detail");
			String order_photo				= GroupOrderData.get("order_photo");
			String flight_date				= GroupOrderData.get("flight_date");
			String departure_time			= GroupOrderData.get("departure_time");
			String arrival_time				= GroupOrderData.get("arrival_time");
			String adult					= GroupOrderData.get("adult");
			String adultPrice				= GroupOrderData.get("price_adult");
			String child					= GroupOrderData.get("child");
			String childPrice				= GroupOrderData.get("price_child");
			String infant					= GroupOrderData.get("infant");
			String infantPrice				= GroupOrderData.get("price_infant");
			String currency					= GroupOrderData.get("currency");
			String customer_price			= GroupOrderData.get("customer_price");
			String baggage_fee				= GroupOrderData.get("baggage_fee");
			
			departTxt.setText(order_name);
			imageLoader.displayImage(order_photo, airlineLogoImg, options);
			airlineNameTxt.setText(order_name_detail);
			goDateTxt.setText(flight_date);
			goTimeTxt.setText(departure_time+" - "+arrival_time);
			
			// Locale.US gives '.' as the decimal point, and the grouping separator is swapped to a
			// space, so 1234567.5 prints as "1 234 567.5".
			DecimalFormat formatter 		= (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols	= formatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			
			final View viAdult 				= inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt 				= (TextView)viAdult.findViewById(R.id.priceTxt);
			
			String dewasa					= this.activity.getResources().getString(R.string.dewasa);
			String anak						= this.activity.getResources().getString(R.string.anak_anak);
			String bayi						= this.activity.getResources().getString(R.string.bayi);
			
			// The per-passenger-type products here and below are computed but never added to
			// total. Only customer_price, tax, discount and the second leg's price reach it.
			Double totalAdult 				= (double) (Integer.parseInt(adult)*Double.parseDouble(adultPrice));
			priceTxt.setText(adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(adultPrice)));
			inflatePriceLyt.addView(viAdult);
			
			// A row is skipped only when the count is exactly the text "0". Any other value is
			// parsed with Integer.parseInt and appended as a new line.
			if(!child.equals("0")){
				final View viChild 				= inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 				= (TextView)viChild.findViewById(R.id.priceTxt);
				
				Double totalChild				= (double) (Integer.parseInt(child)*Double.parseDouble(childPrice));
				priceTxt2.setText(child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(childPrice)));
				inflatePriceLyt.addView(viChild);
			}
			if(!infant.equals("0")){
				final View viInfant 				= inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt3 				= (TextView)viInfant.findViewById(R.id.priceTxt);
				
				Double totalInfant 				= (double) (Integer.parseInt(infant)*Double.parseDouble(infantPrice));
				priceTxt3.setText(infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(infantPrice)));
				inflatePriceLyt.addView(viInfant);
			}
			// Baggage is shown only when the value is present and is neither the text "null" nor
			// "0"; otherwise no row is added.
			if(baggage_fee != null && !baggage_fee.equals("null") && !baggage_fee.equals("0")){
				final View viBagge 				= inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt4 				= (TextView)viBagge.findViewById(R.id.priceTxt);
				
				Double bagge 				= (double) Double.parseDouble(baggage_fee);
				priceTxt4.setText("Biaya bagasi = "+currency+" "+formatter.format(bagge));
				inflatePriceLyt.addView(viBagge);
			}
			
			String convertPrice				= formatter.format(Double.parseDouble(customer_price));
			total 							= total+Double.parseDouble(customer_price);
			subtotalTxt.setText(currency + " " + convertPrice);
			
			String convertTax				= formatter.format(Double.parseDouble(total_tax));
			total 							= total+Double.parseDouble(total_tax);
			taxTxt.setText(currency + " " + convertTax);
			
			// The discount is the tax minus 4000 and is subtracted below, so tax and discount
			// together add a net 4000. For example, tax 10000 gives discount 6000 and subtotal
			// 500000 gives total 504000.
			Double discount					= Double.parseDouble(total_tax)-4000;
			String convertDiscount			= formatter.format(discount);
			discountTxt.setText(currency + " -" + convertDiscount);
			
			total = total-discount;
			
			// A second order-data row is treated as the return leg: it reveals returnLyt and fills
			// the *2 views and inflatePriceLyt2.
			if(OrderData.size() > 1){
				returnLyt.setVisibility(LinearLayout.VISIBLE);
				
				GroupOrderData					= OrderData.get(1);
				String order_name2				= GroupOrderData.get("order_name");
				String order_name_detail2		= GroupOrderData.get("order_name_detail");
				String order_photo2				= GroupOrderData.get("order_photo");
				String flight_date2				= GroupOrderData.get("flight_date");
				String departure_time2			= GroupOrderData.get("departure_time");
				String arrival_time2			= GroupOrderData.get("arrival_time");
				String adult2					= GroupOrderData.get("adult");
				String adultPrice2				= GroupOrderData.get("price_adult");
				String child2					= GroupOrderData.get("child");
				String childPrice2				= GroupOrderData.get("price_child");
				String infant2					= GroupOrderData.get("infant");
				String infantPrice2				= GroupOrderData.get("price_infant");
				// This assigns the local currency declared above, not the field. totalTxt
				// therefore shows the second leg's currency when a return leg exists.
				currency						= GroupOrderData.get("currency");
				String customer_price2			= GroupOrderData.get("customer_price");
				String baggage_fee2				= GroupOrderData.get("baggage_fee");
				
				departTxt2.setText(order_name2);
				imageLoader.displayImage(order_photo2, airlineLogoImg2, options);
				airlineNameTxt2.setText(order_name_detail2);
				goDateTxt2.setText(flight_date2);
				goTimeTxt2.setText(departure_time2 + " - "+arrival_time2);
				
				View viAdult2 					= inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt4 				= (TextView)viAdult2.findViewById(R.id.priceTxt);
				
				Double totalAdult2				= (double) (Integer.parseInt(adult2)*Double.parseDouble(adultPrice2));
				priceTxt4.setText(adult2+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(adultPrice2)));
				inflatePriceLyt2.addView(viAdult2);
			
				if(!child2.equals("0")){
					final View viChild2 			= inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt5 				= (TextView)viChild2.findViewById(R.id.priceTxt);
					
					Double totalChild2 				= (double) (Integer.parseInt(child2)*Double.parseDouble(childPrice2));
					priceTxt5.setText(child2+" x "+anak+ " x "+currency+" "+formatter.format(Double.parseDouble(childPrice2)));
					inflatePriceLyt2.addView(viChild2);
				}
				if(!infant2.equals("0")){
					final View viInfant 			= inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt6 				= (TextView)viInfant.findViewById(R.id.priceTxt);
					
					Double totalInfant 				= (double) (Integer.parseInt(infant2)*Double.parseDouble(infantPrice2));
					priceTxt6.setText(infant2+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(infantPrice2)));
					inflatePriceLyt2.addView(viInfant);
				}
				
				if(baggage_fee2 != null && !baggage_fee2.equals("null") && !baggage_fee2.equals("0")){
					final View viBagge 				= inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt7 				= (TextView)viBagge.findViewById(R.id.priceTxt);
					
					Double bagge 				= (double) Double.parseDouble(baggage_fee2);
					priceTxt7.setText("Biaya bagasi = "+currency+" "+formatter.format(bagge));
					inflatePriceLyt2.addView(viBagge);
				}
				
				convertPrice				= formatter.format(Double.parseDouble(customer_price2));
				subtotalTxt2.setText(currency+ " " + convertPrice);
				
				// Only the return leg's customer price is added; its tax is not. Continuing the
				// example, a return price of 450000 brings total to 954000.
				total = total+Double.parseDouble(customer_price2);
			}
			String convertTotal				= formatter.format(total);
			totalTxt.setText(currency + " " + convertTotal);
			
		}
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click resets the field to the normal background first, so an earlier error
				// highlight clears once the input is valid.
				userIdBca 								= userIdBcaTxt.getText().toString().trim();
				float scale 							= activity.getResources().getDisplayMetrics().density;
				
				userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text);
				// Setting a background resource can replace the view's padding, so 5dp is
				// reapplied after it. At density 2.0 that is 10 px on each side.
				userIdBcaTxt.setPadding(Math.round(5*scale), 0, Math.round(5*scale), 0);
				// Only a non-empty id after trimming starts a request. Each valid click creates a
				// new LoadData task, since an AsyncTask can be executed only once.
				if(userIdBca.length() > 0) {
					LoadData = new LoadData();
					LoadData.execute();
				} else {
					showAlertDialog("Error",activity.getResources().getString(R.string.errUserIdKlikBca),false);
					userIdBcaTxt.requestFocus();
					userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text_error);
					userIdBcaTxt.setPadding(Math.round(5*scale), 0, Math.round(5*scale), 0);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// LoadData and dialog stay null until the first valid submit, so both calls are wrapped.
		// Any exception, including that null case, is printed and ignored.
		try {
			LoadData.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back navigates. The event is still passed to super afterwards, so
		// default handling also runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				startActivity(new Intent(activity, PaymentOptions.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
	  		}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs the checkout request off the UI thread. The dialog is shown before the request and
	 * dismissed when the response arrives.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean>  {

		private JSONObject json;
		String url;

		@Override
		protected void onPreExecute() {
			// Built on the UI thread from the id captured at click time; Uri.encode escapes
			// characters that are not safe in a query value.
			url 			= "https://api.tiket.com/checkout/checkout_payment/3?token="+UserFunctions.GetLastToken()+"&btn_booking=1&user_bca="+Uri.encode(userIdBca)+"&currency=IDR&output=json&lang="+lan;
			
			dialog 			= new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// The call result is stored in json for onPostExecute. The returned Boolean is always
			// true and is not read there.
			json 				= UserFunctions.ApiCheckoutPayment2(url);
			Log.e(null, "RESPONSE:" + json);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null json or a missing "diagnostic" object throws inside the try below and ends in
			// the order_trouble alert.
			dialog.dismiss();
			try {
				JSONObject diagnostic		= json.getJSONObject("diagnostic");
				// The status arrives as a string and is parsed; a non-numeric value also falls
				// through to the catch branch.
				int status					= Integer.parseInt(diagnostic.getString("status"));
				
				if(status == 200){
					JSONObject steps		= json.getJSONObject("steps");
					JSONArray step			= steps.getJSONArray("step");
					String[] bundleStep		= null;
					// An empty step array leaves bundleStep null, and that null is what gets
					// stored under "bundleStep".
					if(step.length() > 0){
						bundleStep			= new String[step.length()];
						for (int i = 0; i < step.length(); ++i) {
							bundleStep[i]	= step.getString(i);
						}
					}
					
					final Bundle b2 		= new Bundle ();
					// The next screen receives only the steps and order_id, not this screen's
					// original extras.
					b2.putStringArray("bundleStep", bundleStep);
					b2.putString("order_id", order_id);
					
					startActivity(new Intent(activity, PaymentKlikBcaSukses.class).putExtras(b2));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				} else {
					// Any status other than 200 shows the server's error_msgs text and keeps the
					// user on this screen to retry.
					String error			= diagnostic.getString("error_msgs");
					
					showAlertDialog("Error",error,false);
				}
			} catch (Exception e) {
				// Parsing and navigation failures are printed and reported with a generic message
				// instead of ending the activity.
				e.printStackTrace();
				showAlertDialog("Error",activity.getResources().getString(R.string.order_trouble),false);
			}
		}
	}	
}
