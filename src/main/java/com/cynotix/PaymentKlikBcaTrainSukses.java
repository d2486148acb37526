/*
 * Shows the confirmation screen for a paid train booking, filling it from the local order tables.
 * onCreate reads order_id and an optional bundleStep array from the launching intent, loads the
 * order row and its detail rows from db, and fills the outbound section. When there is a second
 * detail row, it also fills the return section. The subtotals of the legs are added into the total
 * field, which is printed once at the end. The back row, the submit button and the hardware back
 * key all start TrainHome with the same slide animation and finish this screen.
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

public class PaymentKlikBcaTrainSukses extends AppControllerFragment{
	
	/**
	 * Views ending in 2 belong to the return leg; the others belong to the outbound leg or the
	 * whole order.
	 */
	ImageView airlineLogoImg, airlineLogoImg2;
	TextView departTxt, goDateTxt, airlineNameTxt, goTimeTxt,
	subtotalTxt, discountTxt, taxTxt, totalTxt, orderIdTxt,
	departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2,
	subtotalTxt2; 
	Button submitBtn;
	LinearLayout inflatePriceLyt, panduanLyt, inflatePriceLyt2, returnLyt, back_lyt;
	DateFormat df;
	Intent ThisIntent;
	Bundle b;
	String order_id,lan;
	String[] bundleStep;
	LayoutInflater inflater;
	String currency;
	/**
	 * Running sum of subtotal_and_charge over the shown legs; it starts at 0.0 and is only added
	 * to inside onCreate.
	 */
	Double total = 0.0; 
	SimpleDateFormat format;
	
	/**
	 * Static, so these are shared by every instance, and each onCreate builds and assigns them
	 * again.
	 */
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payment_klik_bca_train_sukses);
		
		// Called before activity, db or UserFunctions are first used below.
		beforeFilter(this);
		
		ThisIntent 			= activity.getIntent();
		b 					= ThisIntent.getExtras();
		// An intent without extras gives a null Bundle; an empty one is used instead so later
		// reads stay on a non-null object.
		if (b == null) {
			b = new Bundle();
		}
		lan 				= UserFunctions.GetLanguage();
		inflater 			= LayoutInflater.from(activity);
		// order_id stays null when the extra is absent, and it is still passed to both db lookups
		// below.
		if (ThisIntent.hasExtra("order_id")){
			order_id		= b.getString("order_id");
		}
		if (ThisIntent.hasExtra("bundleStep")) {
			bundleStep 		= b.getStringArray("bundleStep");
		}
		
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// Disk-cached images are stored as PNG at up to 400x400 with quality 75, using three FIFO
		// download threads and MD5-derived file names.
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
		
		
		departTxt 			= (TextView) activity.findViewById(R.id.departTxt);
		goDateTxt 			= (TextView) activity.findViewById(R.id.goDateTxt);
		airlineNameTxt 		= (TextView) activity.findViewById(R.id.airlineNameTxt);
		goTimeTxt 			= (TextView) activity.findViewById(R.id.goTimeTxt);
		subtotalTxt 			= (TextView) activity.findViewById(R.id.subtotalTxt);
		airlineLogoImg 			= (ImageView) activity.findViewById(R.id.airlineLogoImg);
		inflatePriceLyt 			= (LinearLayout) activity.findViewById(R.id.inflatePriceLyt);
		departTxt2 			= (TextView) activity.findViewById(R.id.departTxt2);
		goDateTxt2 			= (TextView) activity.findViewById(R.id.goDateTxt2);
		airlineNameTxt2 		= (TextView) activity.findViewById(R.id.airlineNameTxt2);
		goTimeTxt2 			= (TextView) activity.findViewById(R.id.goTimeTxt2);
		subtotalTxt2 			= (TextView) activity.findViewById(R.id.subtotalTxt2);
		airlineLogoImg2 			= (ImageView) activity.findViewById(R.id.airlineLogoImg2);
		inflatePriceLyt2 			= (LinearLayout) activity.findViewById(R.id.inflatePriceLyt2);
		returnLyt 			= (LinearLayout) activity.findViewById(R.id.returnLyt);
		discountTxt 			= (TextView) activity.findViewById(R.id.discountTxt);
		taxTxt 			= (TextView) activity.findViewById(R.id.taxTxt);
		totalTxt 			= (TextView) activity.findViewById(R.id.totalTxt);
		orderIdTxt			= (TextView) activity.findViewById(R.id.orderIdTxt);
		panduanLyt 			= (LinearLayout)activity.findViewById(R.id.panduanLyt);
		submitBtn			= (Button)activity.findViewById(R.id.submitBtn);
		back_lyt			= (LinearLayout)activity.findViewById(R.id.back_lyt);
		
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, TrainHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		List<Map<String, String>> OrderFlight = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderFlight = new HashMap<String, String>();
		// The order row is read unconditionally: get(0) throws if no row exists for order_id.
		OrderFlight = db.GetOrderTrainByOrderId(order_id);
		GroupOrderFlight = OrderFlight.get(0);
		
		String 	total_tax 					= GroupOrderFlight.get("total_tax");		
		orderIdTxt.setText(order_id);
		
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderData = new HashMap<String, String>();
		// Detail rows are read by position: index 0 is shown as the outbound leg and index 1 as
		// the return leg, and any further rows are ignored.
		OrderData = db.GetOrderDataTrainByOrderId(order_id);
		
		if (OrderData.size() > 0){
			GroupOrderData = OrderData.get(0);
			
			String 	order_detail_id					= GroupOrderData.get("order_detail_id");		
			String 	arrival_date_time					= GroupOrderData.get("arrival_date_time");
			String 	departure_date_time					= GroupOrderData.get("departure_date_time");
			String 	adult					= GroupOrderData.get("adult");
			String 	child					= GroupOrderData.get("child");
			String 	infant					= GroupOrderData.get("infant");
			String 	book_code					= GroupOrderData.get("book_code");
			String 	subclass_name					= GroupOrderData.get("subclass_name");
			String 	seating					= GroupOrderData.get("seating");
			String 	num_code					= GroupOrderData.get("num_code");
			String 	departure_code					= GroupOrderData.get("departure_code");
			String 	departure_name					= GroupOrderData.get("departure_name");
			String 	arrival_code					= GroupOrderData.get("arrival_code");
			String 	arrival_name					= GroupOrderData.get("arrival_name");
			String 	train_name					= GroupOrderData.get("train_name");
			String 	subclass_type					= GroupOrderData.get("subclass_type");
			String 	class_name					= GroupOrderData.get("class_name");
			String 	tax_and_charge					= GroupOrderData.get("tax_and_charge");
			String 	subtotal_and_charge					= GroupOrderData.get("subtotal_and_charge");
			String 	delete_uri					= GroupOrderData.get("delete_uri");
			String 	train_id					= GroupOrderData.get("train_id");
			String 	price					= GroupOrderData.get("price");		
			String 	discount_price					= GroupOrderData.get("discount_price");		
			
			// Builds a route line such as "GMR(GAMBIR) - BD(BANDUNG)"; toUpperCase throws if
			// either station name is missing from the row.
			String title = departure_code+"("+departure_name.toUpperCase()+") - "+arrival_code+"("+arrival_name.toUpperCase()+")";
			departTxt.setText(title);
			airlineNameTxt.setText(train_name+"("+class_name+")");
			// Date and time are both taken from departure_date_time, which is passed to
			// convertDate along with its stored pattern and the pattern to display.
			goDateTxt.setText(convertDate(departure_date_time, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
			goTimeTxt.setText(convertDate(departure_date_time, "yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			// The US locale fixes '.' as the decimal mark, and the grouping separator is then
			// changed to a space, so 1250000 prints as "1 250 000" and 1250000.5 as "1 250 000.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);

			// Double.parseDouble throws on a null or non-numeric value, so every amount read here
			// must be present and numeric.
			String convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge));
			subtotalTxt.setText("IDR "+convertSubtotal);
			// Only subtotal_and_charge goes into total; the price, discount and tax rows below are
			// display only.
			total = total + Double.parseDouble(subtotal_and_charge);
			
			// Each price line inflates a fresh copy of the same row template with no parent, then
			// is appended, so the rows appear in the order price, discount, tax.
			View viPrice = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView)viPrice.findViewById(R.id.priceTxt);
			String convertPrice = formatter.format(Double.parseDouble(price));
			priceTxt.setText(activity.getResources().getString(R.string.harga)+" : IDR "+convertPrice);
			inflatePriceLyt.addView(viPrice);
			
			View viDiskon = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceDiscountTxt = (TextView)viDiskon.findViewById(R.id.priceTxt);
			String convertDiskon = formatter.format(Double.parseDouble(discount_price));
			// The minus sign is part of the text, so a discount stored as 15000 shows as "IDR -15
			// 000".
			priceDiscountTxt.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -"+convertDiskon);
			inflatePriceLyt.addView(viDiskon);
			
			View viTax = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTaxTxt = (TextView)viTax.findViewById(R.id.priceTxt);
			String convertTax = formatter.format(Double.parseDouble(tax_and_charge));
			priceTaxTxt.setText(activity.getResources().getString(R.string.tax_services)+" : IDR "+convertTax);
			inflatePriceLyt.addView(viTax);
			
			// a second row is the return leg of a round trip
			if(OrderData.size() > 1){
				// The return section becomes visible only here, in the two-row case.
				returnLyt.setVisibility(View.VISIBLE);
				GroupOrderData = OrderData.get(1);
				
				String 	order_detail_id2					= GroupOrderData.get("order_detail_id");		
				String 	arrival_date_time2					= GroupOrderData.get("arrival_date_time");
				String 	departure_date_time2					= GroupOrderData.get("departure_date_time");
				String 	adult2					= GroupOrderData.get("adult");
				String 	child2					= GroupOrderData.get("child");
				String 	infant2					= GroupOrderData.get("infant");
				String 	book_code2					= GroupOrderData.get("book_code");
				String 	subclass_name2					= GroupOrderData.get("subclass_name");
				String 	seating2					= GroupOrderData.get("seating");
				String 	num_code2					= GroupOrderData.get("num_code");
				String 	departure_code2					= GroupOrderData.get("departure_code");
				String 	departure_name2					= GroupOrderData.get("departure_name");
				String 	arrival_code2					= GroupOrderData.get("arrival_code");
				String 	arrival_name2					= GroupOrderData.get("arrival_name");
				String 	train_name2					= GroupOrderData.get("train_name");
				String 	subclass_type2					= GroupOrderData.get("subclass_type");
				String 	class_name2					= GroupOrderData.get("class_name");
				String 	tax_and_charge2					= GroupOrderData.get("tax_and_charge");
				String 	subtotal_and_charge2					= GroupOrderData.get("subtotal_and_charge");
				String 	delete_uri2					= GroupOrderData.get("delete_uri");
				String 	train_id2					= GroupOrderData.get("train_id");
				String 	price2					= GroupOrderData.get("price");		
				String 	discount_price2					= GroupOrderData.get("discount_price");		
				
				title = departure_code2+"("+departure_name2.toUpperCase()+") - "+arrival_code2+"("+arrival_name2.toUpperCase()+")";
				departTxt2.setText(title);
				airlineNameTxt2.setText(train_name2+"("+class_name2+")");
				goDateTxt2.setText(convertDate(departure_date_time2, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
				goTimeTxt2.setText(convertDate(departure_date_time2, "yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time2, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
				
				// The formatter and convertSubtotal are reused from the outbound leg, so both legs
				// are printed in the same number style.
				convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge2));
				subtotalTxt2.setText("IDR "+convertSubtotal);
				
				// With outbound 150000 and return 120000, total becomes 270000 and prints as "IDR
				// 270 000".
				total = total + Double.parseDouble(subtotal_and_charge2);
				
				View viPrice2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTxt2 = (TextView)viPrice2.findViewById(R.id.priceTxt);
				String convertPrice2 = formatter.format(Double.parseDouble(price2));
				priceTxt2.setText(activity.getResources().getString(R.string.harga)+" : IDR "+convertPrice2);
				// The return leg's rows go to inflatePriceLyt2 so they stay under the return
				// section rather than the outbound one.
				inflatePriceLyt2.addView(viPrice2);
				
				View viDiskon2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceDiscountTxt2 = (TextView)viDiskon2.findViewById(R.id.priceTxt);
				String convertDiskon2 = formatter.format(Double.parseDouble(discount_price2));
				priceDiscountTxt2.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -"+convertDiskon2);
				inflatePriceLyt2.addView(viDiskon2);
				
				View viTax2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTaxTxt2 = (TextView)viTax2.findViewById(R.id.priceTxt);
				String convertTax2 = formatter.format(Double.parseDouble(tax_and_charge2));
				priceTaxTxt2.setText(activity.getResources().getString(R.string.tax_services)+" : IDR "+convertTax2);
				inflatePriceLyt2.addView(viTax2);
			}
			
			// Printed only after both legs have been added; when there are no detail rows,
			// totalTxt is left as the layout set it.
			String convertTotal = formatter.format(total);
			totalTxt.setText("IDR "+convertTotal);
		}
		
		// Each step string is parsed as HTML and added as its own row, so the rows keep the
		// array's order.
		if (bundleStep != null && bundleStep.length > 0) {
			for (int i = 0; i < bundleStep.length; i++) {
				String step = bundleStep[i];
				
				View viPanduan = inflater.inflate(R.drawable.inflate_panduan_bca, null);
				TextView panduanTxt = (TextView)viPanduan.findViewById(R.id.panduanTxt);				
				Spanned tepHtml = Html.fromHtml(step);
				panduanTxt.setText(tepHtml);
				panduanLyt.addView(viPanduan);
			}
		}
		
		// Does the same as the back row: it opens TrainHome with a right-slide transition and
		// finishes this screen.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, TrainHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		// Shown last, after every section has been filled.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessBca), true);
	}
	
	/**
	 * Back is handled when the key goes down: TrainHome is started and this screen finishes, and
	 * the event is then still passed on to the superclass. Other keys go straight to the
	 * superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
	            	startActivity(new Intent(activity, TrainHome.class));
				    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				    finish();
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
}
