/*
 * Shows the confirmation screen after a train order is paid by ATM transfer. It reads an order id
 * and a JSON instruction string from the launching intent, then loads the order and its trip rows
 * from the inherited db helper as lists of string maps keyed by column name. It fills a summary
 * for the first trip and, when present, a second one, each with route, train, date, times and a
 * price breakdown, and totals the trip subtotals. It then lists the transfer steps from the JSON.
 * All work happens once in onCreate. The back key, the back layout and the submit button each open
 * TrainHome and close this screen.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentAtmTransferTrainSukses extends AppControllerFragment{
	/**
	 * Launching intent, whose extras supply order_id and bundleStep.
	 */
	Intent ThisIntent;
	/**
	 * Extras of the launching intent, or an empty Bundle if it has none, so later reads never see
	 * a null Bundle.
	 */
	Bundle b = null;
	/**
	 * inflatePriceLyt and inflatePriceLyt2 receive the inflated price, discount and tax rows of
	 * the first and second trip, and panduanLyt receives the instruction headings and steps.
	 */
	LinearLayout inflatePriceLyt, inflatePriceLyt2, returnLyt, panduanLyt;
	TextView departTxt, goDateTxt, airlineNameTxt, goTimeTxt, subtotalTxt;
	TextView departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2, subtotalTxt2;

	ImageView airlineLogoImg, airlineLogoImg2;
	TextView discountTxt, taxTxt, totalTxt, orderIdTxt;
	
	String lan;
	DateFormat df;
	SimpleDateFormat format;
	LayoutInflater inflater;
	String order_id, bundleStep;
	Button submitBtn;
	String currency;

	/**
	 * Static, so each new instance overwrites config and options built by an earlier one.
	 */
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Running sum of trip subtotals; it stays 0.0 when the order has no trip rows, and totalTxt is
	 * then left untouched.
	 */
	Double total = 0.00;
	LinearLayout back_lyt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_atm_transfer_train_sukses);
		// Runs after setContentView and before any use of activity or db, which every later step
		// reads.
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if (b == null)
			b = new Bundle();
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);	
		// hasExtra is checked on the intent rather than the Bundle; when the key is absent,
		// order_id stays null and is still passed to the db lookups below.
		if(ThisIntent.hasExtra("order_id")){
			order_id = b.getString("order_id");
		}
		
		if(ThisIntent.hasExtra("bundleStep")){
			bundleStep = b.getString("bundleStep");
		}
		
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Image loader setup: 3 download threads in FIFO order, a weak-reference memory cache
		// holding one size per image, disc file names hashed with MD5, and disc copies limited to
		// 400x400 and saved as PNG at quality 75.
		config = new ImageLoaderConfiguration.Builder(activity)
										        .memoryCache(new WeakMemoryCache())
										        .denyCacheImageMultipleSizesInMemory()
										        .discCacheFileNameGenerator(new Md5FileNameGenerator())
										        .imageDownloader(new BaseImageDownloader(activity))
										        .threadPoolSize(3)
										        .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)				        
										        .tasksProcessingOrder(QueueProcessingType.FIFO)
										        .build();
		
		// Configures the ImageLoader singleton, the same instance held in the static imageLoader
		// field.
		ImageLoader.getInstance().init(config);
		// Display options: white_bg is shown while loading and for an empty URI, images are
		// downsampled by an integer factor, EXIF orientation is applied, results are cached on
		// disc, and bitmaps use RGB_565 at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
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
		// Same exit as the submit button and the back key: open TrainHome with a slide-right
		// animation and finish this screen.
		back_lyt.setOnClickListener(new View.OnClickListener() {          
	           @Override
	           public void onClick(View v) {
	        	   startActivity(new Intent(activity, TrainHome.class));
	        	   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	        	   finish();
	           }
	      });
		
		List<Map<String, String>> OrderFlight = new ArrayList<Map<String, String>>();
		// Expects at least one order row for this id, because the first row is read without a size
		// check.
		OrderFlight = db.GetOrderTrainByOrderId(order_id);
		Map<String, String> GroupOrderFlight = new HashMap<String, String>();
		GroupOrderFlight = OrderFlight.get(0);

		String totalTax = GroupOrderFlight.get("total_tax");

		orderIdTxt.setText(order_id);
		
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		// One row per trip; a first row fills the first summary and a second row fills the return
		// summary, and any further rows are not shown.
		OrderData = db.GetOrderDataTrainByOrderId(order_id);
		if(OrderData.size() > 0){					
			Map<String, String> GroupOrderData = new HashMap<String, String>();
			GroupOrderData = OrderData.get(0);
			
			String orderDetailId = GroupOrderData.get("order_detail_id");
			String arrival_date_time = GroupOrderData.get("arrival_date_time");
			String departure_date_time = GroupOrderData.get("departure_date_time");
			String adult = GroupOrderData.get("adult");
			String child = GroupOrderData.get("child");
			String infant = GroupOrderData.get("infant");
			
			String bookCode = GroupOrderData.get("book_code");
			String subclassName = GroupOrderData.get("subclass_name");
			String seating = GroupOrderData.get("seating");
			String numCode = GroupOrderData.get("num_code");
			
			String departure_code = GroupOrderData.get("departure_code");
			String departure_name = GroupOrderData.get("departure_name");
			String arrival_code = GroupOrderData.get("arrival_code");
			String arrival_name = GroupOrderData.get("arrival_name");
			
			String train_name = GroupOrderData.get("train_name");
			String subclassType = GroupOrderData.get("subclass_type");
			String class_name = GroupOrderData.get("class_name");
			String tax_and_charge = GroupOrderData.get("tax_and_charge");
			String subtotal_and_charge = GroupOrderData.get("subtotal_and_charge");
			String deleteUri = GroupOrderData.get("delete_uri");
			String trainId = GroupOrderData.get("train_id");
			String price = GroupOrderData.get("price");
			String discount_price = GroupOrderData.get("discount_price");

			// Route as code(NAME) - code(NAME) with names upper-cased; for example codes AAA and
			// BBB with names alpha and beta give "AAA(ALPHA) - BBB(BETA)".
			String title = departure_code+"("+departure_name.toUpperCase()+") - "+arrival_code+"("+arrival_name.toUpperCase()+")";
			departTxt.setText(title);
			airlineNameTxt.setText(train_name+"("+class_name+")");
			// convertDate is given the stored pattern "yyyy-MM-dd HH:mm:ss" and an output pattern:
			// "dd MMM yyyy" for the date, "HH:mm" for each time.
			goDateTxt.setText(convertDate(departure_date_time, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
			String time = convertDate(departure_date_time, "yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
			goTimeTxt.setText(time);
			
			// Formatting comes from the US locale with ' ' as the group separator, and the decimal
			// point is '.', with up to three fraction digits. For example, 1250000.5 shows as
			// "1 250 000.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			// Each amount field must hold text that Double.parseDouble accepts; a null or
			// non-numeric value throws here and is not caught, so the rest of onCreate does not
			// run.
			String convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge));
			subtotalTxt.setText("IDR "+convertSubtotal);
			// Only subtotal_and_charge adds to the total; the price, discount and tax rows are
			// display only. For example, legs of 150000 and 120000 give 270000, shown as "IDR
			// 270 000".
			total = total+Double.parseDouble(subtotal_and_charge);
			
			// Inflated with a null parent, so layout parameters on the row's root element are
			// ignored, and the row takes the defaults of inflatePriceLyt when added.
			View viPrice = inflater.inflate(R.drawable.inflate_price, null);
     		TextView priceTxt = (TextView)viPrice.findViewById(R.id.priceTxt);
     		String convertPrice = formatter.format(Double.parseDouble(price));
     		priceTxt.setText(activity.getResources().getString(R.string.harga)+" : IDR "+convertPrice);
     		inflatePriceLyt.addView(viPrice);
     		
     		View viDiskon = inflater.inflate(R.drawable.inflate_price, null);
     		TextView priceDiscountTxt = (TextView)viDiskon.findViewById(R.id.priceTxt);
     		String convertDiskon = formatter.format(Double.parseDouble(discount_price));
     		// The minus sign is written as text before the formatted value, so the stored
     		// discount_price is expected to be positive; 25000 shows as "IDR -25 000".
     		priceDiscountTxt.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -"+convertDiskon);
     		inflatePriceLyt.addView(viDiskon);

     		View viTax = inflater.inflate(R.drawable.inflate_price, null);
     		TextView priceTaxTxt = (TextView)viTax.findViewById(R.id.priceTxt);
     		String convertTax = formatter.format(Double.parseDouble(tax_and_charge));
     		priceTaxTxt.setText(activity.getResources().getString(R.string.tax_services)+" : IDR "+convertTax);
     		inflatePriceLyt.addView(viTax);
			
			
			// A second row is the return trip
			if(OrderData.size() > 1){
				// Only this branch makes returnLyt visible; for a one-trip order its visibility is
				// whatever the layout defines.
				returnLyt.setVisibility(View.VISIBLE);
				Map<String, String> GroupReturnFlight = new HashMap<String, String>();
				GroupReturnFlight = OrderData.get(1);
				
				String orderDetailId1 = GroupReturnFlight.get("order_detail_id");
				String arrival_date_time1 = GroupReturnFlight.get("arrival_date_time");
				String departure_date_time1 = GroupReturnFlight.get("departure_date_time");
				String adult1 = GroupReturnFlight.get("adult");
				String child1 = GroupReturnFlight.get("child");
				String infant1 = GroupReturnFlight.get("infant");
				
				String bookCode1 = GroupReturnFlight.get("book_code");
				String subclassName1 = GroupReturnFlight.get("subclass_name");
				String seating1 = GroupReturnFlight.get("seating");
				String numCode1 = GroupReturnFlight.get("num_code");
				
				String departure_code1 = GroupReturnFlight.get("departure_code");
				String departure_name1 = GroupReturnFlight.get("departure_name");
				String arrival_code1 = GroupReturnFlight.get("arrival_code");
				String arrival_name1 = GroupReturnFlight.get("arrival_name");
				
				String train_name1 = GroupReturnFlight.get("train_name");
				String subclassType1 = GroupReturnFlight.get("subclass_type");
				String class_name1 = GroupReturnFlight.get("class_name");
				String tax_and_charge1 = GroupReturnFlight.get("tax_and_charge");
				String subtotal_and_charge1 = GroupReturnFlight.get("subtotal_and_charge");
				String deleteUri1 = GroupReturnFlight.get("delete_uri");
				String trainId1 = GroupReturnFlight.get("train_id");
				String price1 = GroupReturnFlight.get("price");
				String discount_price1 = GroupReturnFlight.get("discount_price");

				title = departure_code1+"("+departure_name1.toUpperCase()+") - "+arrival_code1+"("+arrival_name1.toUpperCase()+")";
				departTxt2.setText(title);
				airlineNameTxt2.setText(train_name1+"("+class_name1+")");
				goDateTxt2.setText(convertDate(departure_date_time1, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
				String time1 = convertDate(departure_date_time1, "yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time1, "yyyy-MM-dd HH:mm:ss", "HH:mm");
				goTimeTxt2.setText(time1);
				
				// Reuses the formatter built for the first trip, so both trips and the total share
				// the same space-grouped format.
				convertSubtotal = formatter.format(Double.parseDouble(subtotal_and_charge1));
				subtotalTxt2.setText("IDR "+convertSubtotal);
				total = total+Double.parseDouble(subtotal_and_charge1);
				
				View viPrice2 = inflater.inflate(R.drawable.inflate_price, null);
	     		TextView priceTxt2 = (TextView)viPrice2.findViewById(R.id.priceTxt);
	     		convertPrice = formatter.format(Double.parseDouble(price1));
	     		priceTxt2.setText(activity.getResources().getString(R.string.harga)+" : IDR "+convertPrice);
	     		inflatePriceLyt2.addView(viPrice2);
	     		
	     		View viDiskon2 = inflater.inflate(R.drawable.inflate_price, null);
	     		TextView priceDiscountTxt2 = (TextView)viDiskon2.findViewById(R.id.priceTxt);
	     		convertDiskon = formatter.format(Double.parseDouble(discount_price1));
	     		priceDiscountTxt2.setText(activity.getResources().getString(R.string.diskon_channel)+" : IDR -"+convertDiskon);
	     		inflatePriceLyt2.addView(viDiskon2);

	     		View viTax2 = inflater.inflate(R.drawable.inflate_price, null);
	     		TextView priceTaxTxt2 = (TextView)viTax2.findViewById(R.id.priceTxt);
	     		convertTax = formatter.format(Double.parseDouble(tax_and_charge1));
	     		priceTaxTxt2.setText(activity.getResources().getString(R.string.tax_services)+" : IDR "+convertTax);
	     		inflatePriceLyt2.addView(viTax2);
			}

			// Runs only when at least one trip row exists, after both subtotals have been added.
			String convertTotal = formatter.format(total);
			totalTxt.setText("IDR "+convertTotal);			
		}
		
		if(bundleStep != null){
			try{
				// Expected shape: an object whose "steps" array holds objects, each with a "name"
				// string and a "step" array of HTML strings.
				JSONObject json = new JSONObject(bundleStep);
				
				JSONArray steps = json.getJSONArray("steps");
				for (int i = 0; i <  steps.length(); i++) {
					JSONObject c1 = steps.getJSONObject(i);
					String name = c1.getString("name");
					JSONArray step = c1.getJSONArray("step");
					
		     		// One heading view per group, then one view per step below it, all appended to
		     		// panduanLyt in JSON order.
		     		View viPanduan = inflater.inflate(R.drawable.inflate_panduan_atm_transfer, null);
		     		TextView panduanTxt = (TextView)viPanduan.findViewById(R.id.panduanTxt);
		     		panduanTxt.setText(name);
		     		panduanLyt.addView(viPanduan);
		     		
					for (int j = 0; j <  step.length(); j++) {			
						// Each step is HTML, so tags such as bold or line breaks render as styled
						// text.
						Spanned tepHtml = Html.fromHtml(step.getString(j));
						
						View viSubPanduan = inflater.inflate(R.drawable.inflate_panduan_bca, null);
						TextView subPanduanTxt = (TextView)viSubPanduan.findViewById(R.id.panduanTxt);
			     		subPanduanTxt.setText(tepHtml);
			     		panduanLyt.addView(viSubPanduan);
					}
				}
			}catch (Exception e) { 
				e.printStackTrace();}
		}
		 
		
		submitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, TrainHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
								
			}
			
		});
				
		// Shown last, after every view has been filled.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessAtmTransfer), true);
	}
	
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// Only the key-down of the back key is handled; every other event passes straight to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {				
            	startActivity(new Intent(activity, TrainHome.class));
            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            	finish();         
            }
		}
		// Also reached after the back key opens TrainHome and finishes, so the default handling
		// still gets the event.
		return super.dispatchKeyEvent(event);
	}
}
