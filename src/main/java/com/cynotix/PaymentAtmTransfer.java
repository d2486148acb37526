/*
 * Shows the booking summary for a flight order paid by ATM transfer, and submits the checkout
 * request. onCreate reads the order id from the launching intent's extras, loads the order's
 * flight row and order rows from db, and fills the outbound section, an optional return section
 * and a running total. The submit button starts LoadData, which calls the checkout API off the UI
 * thread and then either opens PaymentAtmTransferSukses with the response or shows an error
 * dialog. The back layout and the hardware back key both return to PaymentOptions with the same
 * extras, and onPause cancels the task and closes the shared progress dialog.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONObject;

public class PaymentAtmTransfer extends AppControllerFragment {
	Intent ThisIntent;
	Bundle b;
	/**
	 * These are static, so every instance of this screen shares one loader, one display option set
	 * and one configuration; each onCreate rebuilds options and config and overwrites them.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	String lan, userIdBca, order_id, currency;
	DateFormat df;
	SimpleDateFormat format;
	TextView departTxt, goDateTxt, airlineNameTxt, goTimeTxt, discountTxt, 
	subtotalTxt, taxTxt, totalTxt, departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2, 
	subtotalTxt2, orderIdTxt;
	Button submitBtn;
	LoadData LoadData;
	EditText userIdBcaTxt;
	ImageView airlineLogoImg, airlineLogoImg2;
	LinearLayout inflatePriceLyt, inflatePriceLyt2, back_lyt, returnLyt;
	ProgressDialog dialog;
	LayoutInflater inflater;
	/**
	 * Accumulates the amount shown in totalTxt: outbound subtotal plus tax, minus discount, plus
	 * the return subtotal when there is one.
	 */
	Double total = 0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_atm_transfer);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// With no extras, an empty Bundle stands in, so both back paths can still call
		// putExtras(b) without a null check.
		if (b==null) {
			b = new Bundle();
		}

		lan = UserFunctions.GetLanguage();
		inflater = (LayoutInflater) LayoutInflater.from(activity);
		if (ThisIntent.hasExtra("order_id")) {
			order_id = b.getString("order_id");
		}

		//Start ImageLoader
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Caches images weakly in memory with MD5-named disk files, and keeps one size per image
		// in memory. It downloads on three threads in FIFO order and stores disk copies capped at
		// 400x400 as PNG with quality 75.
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
		// Shows the white background while an airline logo loads or when its URI is empty, and
		// decodes with RGB_565, which uses two bytes per pixel instead of four.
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
		discountTxt = (TextView) activity.findViewById(R.id.discountTxt);
		taxTxt = (TextView) activity.findViewById(R.id.taxTxt);
		totalTxt = (TextView) activity.findViewById(R.id.totalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Carries the original extras back, including order_id, so PaymentOptions receives
				// the same order; finish removes this screen from the back stack.
				startActivity(new Intent(activity, PaymentOptions.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});

		List<Map<String, String>> OrderFlight = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderFlight = new HashMap<String, String>();
		// Requires at least one flight row for order_id; get(0) on an empty list throws before any
		// view is filled. Only the first row's total_tax is used.
		OrderFlight = db.GetOrderFlightByOrderId(order_id);
		GroupOrderFlight = OrderFlight.get(0);
		String tax = GroupOrderFlight.get(db.total_tax);

		orderIdTxt.setText(order_id);
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		OrderData = db.GetOrderDataByOrderId(order_id);	

		// With no order rows, the price sections and total stay empty, but the submit button is
		// still wired below.
		if(OrderData.size()>0) {
			Map<String, String> GroupOrderData = new HashMap<String, String>();
			GroupOrderData = OrderData.get(0);

			String title = GroupOrderData.get(db.order_name);
			String order_name_detail = GroupOrderData.get(db.order_name_detail);
			String order_photo = GroupOrderData.get(db.order_photo);
			String flight_date = GroupOrderData.get(db.flight_date);
			String departure_time = GroupOrderData.get(db.departure_time);
			String arrival_time = GroupOrderData.get(db.arrival_time);
			String adult = GroupOrderData.get(db.adult);
			String adultPrice = GroupOrderData.get(db.price_adult);
			String child = GroupOrderData.get(db.child);
			String childPrice = GroupOrderData.get(db.price_child);
			String infant = GroupOrderData.get(db.infant);
			String infantPrice = GroupOrderData.get(db.price_infant);;
			// This local shadows the currency field, so the field stays unset; the local is
			// reassigned from the return row further down.
			String currency = GroupOrderData.get(db.currency);
			String subtotal = GroupOrderData.get(db.customer_price);
			String baggage_fee = GroupOrderData.get(db.baggage_fee);

			departTxt.setText(title);
			imageLoader.displayImage(order_photo, airlineLogoImg, options);
			airlineNameTxt.setText(order_name_detail);
			goDateTxt.setText(flight_date);
			goTimeTxt.setText(departure_time + " - " + arrival_time);
			
			// Formats with US digits but a space as the grouping separator, so 1500000.0 prints as
			// "1 500 000" and 1500000.5 as "1 500 000.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);

			View viAdult = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView) viAdult.findViewById(R.id.priceTxt);

			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak = activity.getResources().getString(R.string.anak_anak);
			String bayi = activity.getResources().getString(R.string.bayi);
			
			Double totalDewasa = Integer.parseInt(adult)*Double.parseDouble(adultPrice);
			// Each passenger row shows count, label, currency and unit price, not the line total:
			// adult "2" at "750000" in IDR reads "2 x <label> x IDR 750 000".
			priceTxt.setText(adult+" x "+dewasa+" x "+currency+" "+ formatter.format(Double.parseDouble(adultPrice)));
			inflatePriceLyt.addView(viAdult);

			// Child and infant rows appear only when the count string is not exactly "0"; a null
			// count throws here.
			if (!child.equals("0")) {
				View viChild = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView) viChild.findViewById(R.id.priceTxt);
				Double totalAnak = Integer.parseInt(child)*Double.parseDouble(childPrice);
				priceTxt2.setText(child+" x "+anak+" x "+currency+" "+ formatter.format(Double.parseDouble(childPrice)));
				inflatePriceLyt.addView(viChild);
			}
			if (!infant.equals("0")) {
				View viInfant = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView) viInfant.findViewById(R.id.priceTxt);
				Double totalBayi = Integer.parseInt(infant)*Double.parseDouble(infantPrice);
				priceTxt2.setText(infant+" x "+bayi+" x "+currency+" "+ formatter.format(Double.parseDouble(infantPrice)));
				inflatePriceLyt.addView(viInfant);
			}
			// Skips the baggage row for a real null, the literal text "null" and exactly "0"; a
			// value such as "0.0" still gets a row.
			if (baggage_fee!=null && !baggage_fee.equals("null") && !baggage_fee.equals("0")) {
				View viBagge = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView) viBagge.findViewById(R.id.priceTxt);
				Double baggage = Double.parseDouble(baggage_fee);
				priceTxt2.setText("Biaya bagasi = "+currency+" "+ formatter.format(baggage));
				inflatePriceLyt.addView(viBagge);
			}
			String convertPrice = formatter.format(Double.parseDouble(subtotal));
			total = total+Double.parseDouble(subtotal);
			subtotalTxt.setText(currency+" "+convertPrice);

			String convertTax = formatter.format(Double.parseDouble(tax));
			total = total+Double.parseDouble(tax);
			taxTxt.setText(currency+" "+convertTax);

			// discount
			Double discountGet = 3000.0;
			// The amount subtracted is the tax minus a fixed 3000. With tax 5000 the discount is
			// 2000, shown as "-2 000", so the total so far is subtotal + 5000 - 2000.
			Double discount = Double.parseDouble(tax) - discountGet;
			String convertDiscount = formatter.format(discount);
			discountTxt.setText(currency+" -"+convertDiscount);
			total = total-discount;

			// A second order row is treated as the return flight and reveals returnLyt; rows after
			// index 1 are not read.
			if (OrderData.size()>1) {
				returnLyt.setVisibility(View.VISIBLE);
				Map<String, String> GroupReturnFlight = new HashMap<String, String>();
				GroupReturnFlight = OrderData.get(1);

				String title2 = GroupReturnFlight.get(db.order_name);
				String order_name_detail2 = GroupReturnFlight.get(db.order_name_detail);
				String order_photo2 = GroupReturnFlight.get(db.order_photo);
				String flight_date2 = GroupReturnFlight.get(db.flight_date);
				String departure_time2 = GroupReturnFlight.get(db.departure_time);
				String arrival_time2 = GroupReturnFlight.get(db.arrival_time);
				String adult2 = GroupReturnFlight.get(db.adult);
				String adultPrice2 = GroupReturnFlight.get(db.price_adult);
				String child2 = GroupReturnFlight.get(db.child);
				String childPrice2 = GroupReturnFlight.get(db.price_child);
				String infant2 = GroupReturnFlight.get(db.infant);
				String infantPrice2 = GroupReturnFlight.get(db.price_infant);
				// Overwrites the currency used by the return rows and by the final total line, so
				// with a return flight the total is labelled with the return row's currency.
				currency = GroupReturnFlight.get(db.currency);
				String subtotal2 = GroupReturnFlight.get(db.customer_price);
				String baggage_fee2 = GroupReturnFlight.get(db.baggage_fee);

				departTxt2.setText(title2);
				imageLoader.displayImage(order_photo2, airlineLogoImg2, options);
				airlineNameTxt2.setText(order_name_detail2);
				goDateTxt2.setText(flight_date2);
				goTimeTxt2.setText(departure_time2 + " - " + arrival_time2);

				
				View viAdult2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView) viAdult2.findViewById(R.id.priceTxt);

				Double totalDewasa2 = Integer.parseInt(adult2)*Double.parseDouble(adultPrice2);
				priceTxt2.setText(adult2+" x "+dewasa+" x "+currency+" "+ formatter.format(Double.parseDouble(adultPrice2)));
				inflatePriceLyt2.addView(viAdult2);

				if (!child2.equals("0")) {
					View viChild = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt3 = (TextView) viChild.findViewById(R.id.priceTxt);
					Double totalAnak2 = Integer.parseInt(child2)*Double.parseDouble(childPrice2);
					priceTxt3.setText(child2+" x "+anak+" x "+currency+" "+ formatter.format(Double.parseDouble(childPrice2)));
					inflatePriceLyt2.addView(viChild);
				}
				if (!infant2.equals("0")) {
					View viInfant = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt2Anak = (TextView) viInfant.findViewById(R.id.priceTxt);
					Double totalBayi2 = Integer.parseInt(infant2)*Double.parseDouble(infantPrice2);
					priceTxt2Anak.setText(infant2+" x "+bayi+" x "+currency+" "+ formatter.format(Double.parseDouble(infantPrice2)));
					inflatePriceLyt2.addView(viInfant);
				}
				if (baggage_fee2!=null && !baggage_fee2.equals("null") && !baggage_fee2.equals("0")) {
					View viBagge = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt4 = (TextView) viBagge.findViewById(R.id.priceTxt);
					Double baggage = Double.parseDouble(baggage_fee2);
					priceTxt4.setText("Biaya bagasi = "+currency+" "+ formatter.format(baggage));
					inflatePriceLyt2.addView(viBagge);
				}
				convertPrice = formatter.format(Double.parseDouble(subtotal2));
				subtotalTxt2.setText(currency+" "+convertPrice);
				// Only the return subtotal is added; no tax or discount step is applied to the
				// return row. Example: outbound 1000000 with tax 5000 and return 900000 give
				// 1000000 + 5000 - 2000 + 900000 = 1903000.
				total = total+Double.parseDouble(subtotal2);

			}
			String convertTotal = formatter.format(total);
			totalTxt.setText(currency+" "+convertTotal);
		
		}


		// clickListener

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap creates a new task and replaces the field, so onPause can cancel only
				// the most recent one.
				LoadData = new LoadData();
				LoadData.execute();
			}
		});
	}
	/**
	 * Posts the checkout request in the background, then routes the user by the response's
	 * diagnostic status.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		String url;
		@Override
		protected void onPreExecute() {
			// The URL is built on the UI thread from the latest stored token and the language read
			// in onCreate, with the currency fixed to IDR.
			url = "https://api.tiket.com/checkout/checkout_payment/"+"35"+"?token="+UserFunctions.GetLastToken()+"&btn_booking=1"+"&currency="+"IDR"+"&output=json&"+"lang="+lan;
			
			// The dialog is stored in the outer field so that onPause can close it if the screen
			// leaves before the request returns.
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {



			// The request always reports true; success is decided from the JSON in onPostExecute,
			// not from this result.
			json = UserFunctions.ApiCheckoutPayment2(url);

			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before parsing, so the dialog closes whether the response succeeds, fails
			// or is missing.
			dialog.dismiss();

			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				// The status arrives as a string and is parsed to an int; a missing diagnostic
				// object, a non-numeric status or a null json throws and lands in the catch below.
				int state = Integer.parseInt(diagnostic.getString("status"));
				if(state==200) {
					// Redirect
					Bundle b = new Bundle();
					// This new Bundle holds only the raw response and order_id; the screen's other
					// extras are not passed on.
					b.putString("bundleStep", json.toString());
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentAtmTransferSukses.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else{
					String error = diagnostic.getString("error_msgs");
					// Any status other than 200 shows the server's error_msgs text as given.
					showAlertDialog("Error", error, false);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any parse failure, including no response at all, shows the generic order_trouble
				// message instead.
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}

		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			// If submit was never pressed, LoadData is still null; the resulting exception is
			// caught and printed, and onPause carries on.
			LoadData.cancel(true);
		} catch (Exception e) { e.printStackTrace();}
		try {
			// Guarded the same way, because dialog stays null until a request has started.
			dialog.dismiss();
		} catch (Exception e) { e.printStackTrace();}
	}
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event)  
	{
		// Acting only on ACTION_DOWN keeps one back press from navigating twice, once for the
		// press and again on release.
		if (event.getAction()==KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, PaymentOptions.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		}
		// The event is still passed to the superclass even after the back branch has started
		// PaymentOptions and finished this screen.
		return super.dispatchKeyEvent(event);
	}
	
}
