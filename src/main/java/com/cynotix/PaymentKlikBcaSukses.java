/*
 * Shows the order summary after a successful payment and sends the user back to PlaneHome when
 * they leave. onCreate reads order_id and bundleStep from the launching intent and configures the
 * shared image loader. It then loads the order through db: the flight record gives the tax, one
 * data row fills the outbound card and a second row, if present, fills the return card. While
 * filling the cards it adds price lines and keeps a running total. Each string in bundleStep
 * becomes an HTML instruction row. The back layout, the submit button and the hardware back key
 * all open PlaneHome and finish this screen.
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

public class PaymentKlikBcaSukses extends AppControllerFragment {
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	SimpleDateFormat format;
	TextView departTxt, goDateTxt,  airlineNameTxt,goTimeTxt, subtotalTxt;
	TextView departTxt2, goDateTxt2,  airlineNameTxt2,goTimeTxt2, subtotalTxt2;
	LinearLayout returnLyt,back_lyt,panduanLyt,inflatePriceLyt,inflatePriceLyt2;
	Button submitBtn;
	Intent ThisIntent;
	Bundle b;
	LayoutInflater inflater;
	String order_id;
	String[] bundleStep;
	DateFormat df;
	TextView discountTxt,taxTxt,totalTxt,orderIdTxt;
	ImageView airlineLogoImg,airlineLogoImg2;
	String lan,currency;
	/**
	 * Running grand total built up in onCreate: outbound subtotal, plus tax, minus discount, plus
	 * the return subtotal when a return row exists; it starts at 0.0 and is never reset.
	 */
	Double total = 0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_sukses);
		
		// Called before activity is first read below; activity and db are not declared in this
		// class, so they are inherited from AppControllerFragment.
		beforeFilter(this);
		
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();

		if (b == null)
			b = new Bundle();
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);

		// Without this extra, order_id stays null, and that null is what the two db lookups below
		// receive.
		if (ThisIntent.hasExtra("order_id")) {
			order_id = b.getString("order_id");
		}
		if (ThisIntent.hasExtra("bundleStep")) {
			bundleStep = b.getStringArray("bundleStep");
		}
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Three download threads served in FIFO order, weakly referenced memory cache, disk cache
		// files named by MD5 of the URI, and cached images saved at up to 400x400 as PNG with
		// quality 75.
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

		// The white_bg drawable shows while loading and when the URI is empty; RGB_565 uses two
		// bytes per pixel, half of ARGB_8888, which suits small airline logos.
		options = new  DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();


		departTxt = (TextView)activity.findViewById(R.id.departTxt);
		goDateTxt = (TextView)activity.findViewById(R.id.goDateTxt);
		airlineNameTxt = (TextView)activity.findViewById(R.id.airlineNameTxt);
		goTimeTxt = (TextView)activity.findViewById(R.id.goTimeTxt);
		subtotalTxt = (TextView)activity.findViewById(R.id.subtotalTxt);
		airlineLogoImg = (ImageView)activity.findViewById(R.id.airlineLogoImg);
		inflatePriceLyt = (LinearLayout)activity.findViewById(R.id.inflatePriceLyt);

		departTxt2 = (TextView)activity.findViewById(R.id.departTxt2);
		goDateTxt2 = (TextView)activity.findViewById(R.id.goDateTxt2);
		airlineNameTxt2 = (TextView)activity.findViewById(R.id.airlineNameTxt2);
		goTimeTxt2 = (TextView)activity.findViewById(R.id.goTimeTxt2);
		subtotalTxt2 = (TextView)activity.findViewById(R.id.subtotalTxt2);
		airlineLogoImg2 = (ImageView)activity.findViewById(R.id.airlineLogoImg2);
		inflatePriceLyt2 = (LinearLayout)activity.findViewById(R.id.inflatePriceLyt2);

		returnLyt = (LinearLayout)activity.findViewById(R.id.returnLyt);
		discountTxt = (TextView)activity.findViewById(R.id.discountTxt);
		taxTxt = (TextView)activity.findViewById(R.id.taxTxt);
		totalTxt = (TextView)activity.findViewById(R.id.totalTxt);
		orderIdTxt = (TextView)activity.findViewById(R.id.orderIdTxt);
		panduanLyt = (LinearLayout)activity.findViewById(R.id.panduanLyt);

		submitBtn = (Button)activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);

		back_lyt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unlike the submit button and the back key, this path passes the incoming extras
				// on to PlaneHome; finish() removes this screen from the back stack.
				startActivity(new Intent(activity,PlaneHome.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				finish();
			}
		});

		// Only row 0 of the flight lookup is read, and only for total_tax; an empty result makes
		// get(0) throw, and the cast needs the row to really be a HashMap.
		List<Map<String,String>> row = new ArrayList<Map<String,String>>();
		row = db.GetOrderFlightByOrderId(order_id);
		HashMap<String,String> GroupOrderFlight = new HashMap<String, String>();
		GroupOrderFlight = (HashMap<String, String>) row.get(0);
		String tax = GroupOrderFlight.get("total_tax");


		orderIdTxt.setText(order_id);



		row = new ArrayList<Map<String,String>>();
		// Rows are taken by position: row 0 fills the outbound card and row 1, if any, fills the
		// return card; any later rows are ignored.
		row = db.GetOrderDataByOrderId(order_id);


		if(row.size()>0){
			HashMap<String,String> GroupOrderData = new HashMap<String, String>();
			GroupOrderData = (HashMap<String, String>) row.get(0);
			String title = GroupOrderData.get("order_name");
			String order_name_detail= GroupOrderData.get("order_name_detail");
			String order_photo = GroupOrderData.get("order_photo");
			String flight_date = GroupOrderData.get("flight_date");
			String departure_time = GroupOrderData.get("departure_time");
			String arrival_time = GroupOrderData.get("arrival_time");
			String adult = GroupOrderData.get("adult");
			String adultPrice= GroupOrderData.get("price_adult");
			String child = GroupOrderData.get("child");
			String childPrice = GroupOrderData.get("price_child");
			String infant = GroupOrderData.get("infant");
			String infantPrice = GroupOrderData.get("price_infant");
			String currency = GroupOrderData.get("currency");
			String subtotal = GroupOrderData.get("customer_price");
			String baggage_fee = GroupOrderData.get("baggage_fee");

			departTxt.setText(title);
			imageLoader.displayImage(order_photo, airlineLogoImg,options);
			airlineNameTxt.setText(order_name_detail);
			goDateTxt.setText(flight_date);
			goTimeTxt.setText(departure_time + " - "+arrival_time);

			String convertPrice;
			// The US locale gives a dot decimal and the grouping separator is set to a space, so
			// 1234567.5 prints as "1 234 567.5".
			DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);

			View vi;
			TextView priceTxt;


			String dewasa = activity.getResources().getString(R.string.dewasa);
			String anak = activity.getResources().getString(R.string.anak_anak);
			String bayi = activity.getResources().getString(R.string.bayi);
			// adult and price_adult must hold numeric strings, because parseInt and parseDouble
			// throw on null or non-numeric text; the same holds for the child and infant fields
			// once their count is not "0".
			Double totalAdult = Integer.parseInt(adult) * Double.parseDouble(adultPrice);

			// Each price line is a newly inflated row appended to inflatePriceLyt, so lines appear
			// in the order adult, child, infant, baggage.
			vi = inflater.inflate(R.drawable.inflate_price, null);
			priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
			priceTxt.setText(adult+" x "+dewasa + " x " + currency + " "+ formatter.format(Double.parseDouble(adultPrice)));
			inflatePriceLyt.addView(vi);


			// The test compares text, so only the exact string "0" skips the child line; a null
			// child field makes equals throw.
			if(!child.equals("0")){
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
				Double totalChild = Integer.parseInt(child) * Double.parseDouble(childPrice);
				priceTxt.setText(child+" x "+anak+" x " + currency + " "+ formatter.format(Double.parseDouble(childPrice)));
				inflatePriceLyt.addView(vi);

			}
			if(!infant.equals("0")){
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
				Double totalInfant = Integer.parseInt(infant) * Double.parseDouble(infantPrice);
				priceTxt.setText(infant+" x "+bayi+" x " + currency + " "+ formatter.format(Double.parseDouble(infantPrice)));
				inflatePriceLyt.addView(vi);

			}
			// Baggage is skipped when the field is Java null, the literal text "null", or "0". The
			// line is only displayed; total takes customer_price, not this fee.
			if(baggage_fee != null && !baggage_fee.equals("null") && !baggage_fee.equals("0")){
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
				Double baggage = Double.parseDouble(baggage_fee);
				priceTxt.setText("Biaya bagasi" + " = " + currency + " "+ formatter.format(baggage));
				inflatePriceLyt.addView(vi);
			}


			convertPrice = formatter.format(Double.parseDouble(subtotal));
			// Only customer_price goes into total here; the per-type products computed above are
			// not added to it.
			total = total + Double.parseDouble(subtotal);
			subtotalTxt.setText(currency+" "+convertPrice);

			convertPrice = formatter.format(Double.parseDouble(tax));
			total = total + Double.parseDouble(tax);
			taxTxt.setText(currency+" "+convertPrice);
			// discount is tax minus 4000, so its effect on total is tax − (tax − 4000) = 4000. For
			// example, tax 10000 shows "-6 000" as the discount, and total gains 10000 − 6000 =
			// 4000.
			Double discount = Double.parseDouble(tax) - 4000;
			convertPrice = formatter.format(discount);
			discountTxt.setText(currency+" -"+convertPrice);
			total = total - discount;


			// A second data row means a return flight: its card is made visible and filled from
			// row 1 in the same way as the outbound card.
			if(row.size() > 1){//ini kalau ada return flight nya
				returnLyt.setVisibility(View.VISIBLE);

				HashMap<String,String> GroupReturnFlight = new HashMap<String, String>();
				GroupReturnFlight = (HashMap<String, String>) row.get(1);
				String title1 = GroupReturnFlight.get("order_name");
				String order_name_detail1= GroupReturnFlight.get("order_name_detail");
				String order_photo1 = GroupReturnFlight.get("order_photo");
				String flight_date1 = GroupReturnFlight.get("flight_date");
				String departure_time1 = GroupReturnFlight.get("departure_time");
				String arrival_time1 = GroupReturnFlight.get("arrival_time");
				String adult1 = GroupReturnFlight.get("adult");
				String adultPrice1= GroupReturnFlight.get("price_adult");
				String child1 = GroupReturnFlight.get("child");
				String childPrice1 = GroupReturnFlight.get("price_child");
				String infant1 = GroupReturnFlight.get("infant");
				String infantPrice1 = GroupReturnFlight.get("price_infant");
				currency = GroupReturnFlight.get("currency");
				String subtotal1 = GroupReturnFlight.get("customer_price");
				String baggage_fee1 = GroupReturnFlight.get("baggage_fee");


				departTxt2.setText(title1);
				imageLoader.displayImage(order_photo1, airlineLogoImg2,options);
				airlineNameTxt2.setText(order_name_detail1);
				goDateTxt2.setText(flight_date1);	
				goTimeTxt2.setText(departure_time1+" - "+arrival_time1);

				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView) vi.findViewById(R.id.priceTxt);

				Double totalAdult1 = Integer.parseInt(adult1) * Double.parseDouble(adultPrice1);
				priceTxt.setText(adult1+" x "+dewasa + " x " + currency + " "+ formatter.format(Double.parseDouble(adultPrice1)));
				inflatePriceLyt2.addView(vi);


				if(!child1.equals("0")){
					vi = inflater.inflate(R.drawable.inflate_price, null);
					priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
					Double totalChild1 = Integer.parseInt(child1) * Double.parseDouble(childPrice1);
					priceTxt.setText(child1+" x "+anak+" x " + currency + " "+ formatter.format(Double.parseDouble(childPrice1)));
					inflatePriceLyt2.addView(vi);

				}
				if(!infant1.equals("0")){
					vi = inflater.inflate(R.drawable.inflate_price, null);
					priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
					Double totalInfant1 = Integer.parseInt(infant1) * Double.parseDouble(infantPrice1);
					priceTxt.setText(infant1+" x "+bayi+" x " + currency + " "+ formatter.format(Double.parseDouble(infantPrice1)));
					inflatePriceLyt2.addView(vi);

				}
				if(baggage_fee1 != null && !baggage_fee1.equals("null") && !baggage_fee1.equals("0")){
					vi = inflater.inflate(R.drawable.inflate_price, null);
					priceTxt = (TextView) vi.findViewById(R.id.priceTxt);
					Double baggage1 = Double.parseDouble(baggage_fee1);
					priceTxt.setText("Biaya bagasi" + " = " + currency + " "+ formatter.format(baggage1));
					inflatePriceLyt2.addView(vi);
				}

				convertPrice = formatter.format(Double.parseDouble(subtotal1));
				subtotalTxt2.setText(currency+" "+convertPrice);
				// Only the return row's customer_price is added; no tax or discount is taken from
				// the return row.
				total = total + Double.parseDouble(subtotal1);
			}

			// Example: subtotal 500000, tax 10000 and return subtotal 450000 give 500000 + 10000 −
			// 6000 + 450000 = 954000, shown as "954 000" after the currency.
			convertPrice = formatter.format(total);
			totalTxt.setText(currency+" "+convertPrice);
		}

		// Both checks must pass; a missing or empty bundleStep adds no instruction rows.
		if(bundleStep!=null){
			if(bundleStep.length>0){
				View vi ;
				TextView panduanTxt;

				for (int i = 0; i < bundleStep.length; i++) {
					String tep=bundleStep[i];
					vi = inflater.inflate(R.drawable.inflate_panduan_bca, null);
					panduanTxt =  (TextView) vi.findViewById(R.id.panduanTxt);
					// Each step string is read as HTML, so tags in it render as styled text, and
					// the rows are appended to panduanLyt in array order.
					Spanned tepHtml = Html.fromHtml(tep);
					panduanTxt.setText(tepHtml);
					panduanLyt.addView(vi);
				}
			}
		}

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This intent carries no extras, unlike the back layout's, which forwards b.
				startActivity(new Intent(activity, PlaneHome.class));
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				finish();
			}
		});
		
		// Runs after all views are filled, so the summary is already in place beneath the dialog.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessBca), true);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only ACTION_DOWN of the back key is acted on; the matching key-up and all other keys go
		// straight to super unchanged.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, PlaneHome.class));
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				finish();
				break;
			}
		}
		// The back-key event still reaches super after PlaneHome is started and finish() is
		// called, and super's result is returned for every event.
		return super.dispatchKeyEvent(event);
	}

}
