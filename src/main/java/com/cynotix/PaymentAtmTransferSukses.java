/*
 * Shows the confirmation screen for a flight order paid by ATM transfer. It reads an order id and
 * an optional JSON payment guide from the launching intent, then loads the order's flight rows
 * from db. It fills a depart section and, when a second row exists, a return section, each with
 * per-passenger price lines. It then builds a discounted total, lists the guide steps and shows a
 * success dialog. Every way out (the back area, the submit button and the hardware back key)
 * starts PlaneHome and finishes this screen.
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

public class PaymentAtmTransferSukses extends AppControllerFragment{
	
	/**
	 * The loader, configuration and display options are static, so every instance shares them;
	 * onCreate rebuilds config and options each time the screen opens.
	 */
	static ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	
	Intent ThisIntent;
	Bundle bundle;
	LinearLayout back_lyt;
	LayoutInflater inflater;
	TextView departTxt, goDateTxt, airlineNameTxt, goTimeTxt, subtotalTxt, departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2, subtotalTxt2, orderIdTxt;
	ImageView airlineLogoImg, airlineLogoImg2;
	LinearLayout inflatePriceLyt, returnLyt, panduanLyt, inflatePriceLyt2;
	Button submitBtn;
	
	/**
	 * The currency field is never assigned here, because onCreate declares a local currency that
	 * hides it.
	 */
	DateFormat df; SimpleDateFormat format; String lan, order_id, currency;
	
	String bundleStep;
	/**
	 * Running sum for the grand total, built inside onCreate from subtotal, tax, discount and any
	 * return subtotal; it starts at 0.0 so the first addition is safe.
	 */
	Double total=.0;
	TextView discountTxt, taxTxt, totalTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_atm_transfer_sukses);
		// Runs before anything below that goes through activity or db, so it must stay ahead of
		// the intent and view lookups.
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		bundle = ThisIntent.getExtras();
		// An empty bundle stands in when the intent has no extras, so the back-area handler can
		// still call putExtras(bundle).
		if(bundle==null){
			bundle = new Bundle();
		}
		
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		
		// Without an order_id extra, order_id stays null and is still passed to both db lookups
		// below.
		if(ThisIntent.hasExtra("order_id")){
			order_id = bundle.getString("order_id");
		}
		if(ThisIntent.hasExtra("bundleStep")){
			bundleStep = bundle.getString("bundleStep");
		}
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// Disk-cached images are named by MD5 of their URI and stored at most 400x400 as PNG, with
		// three download threads served first in, first out.
		config = new ImageLoaderConfiguration.Builder(activity)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(activity))
				.threadPoolSize(3)
				.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		
		// White placeholders cover loading and empty URIs, and RGB_565 halves bitmap memory
		// compared with ARGB_8888 for the airline logos.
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
		panduanLyt = (LinearLayout) activity.findViewById(R.id.panduanLyt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this exit forwards the received extras to PlaneHome; the submit button and
				// back key start it with a bare intent.
				startActivity(new Intent(activity, PlaneHome.class).putExtras(bundle));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		
		List<Map<String, String>> orderFlight = new ArrayList<Map<String, String>>();
		Map<String, String> groupOrderFlight = new HashMap<String, String>();
		
		String total_tax = ""; 
		orderFlight = db.GetOrderFlightByOrderId(order_id);
		// get(0) assumes the order has at least one flight row; an empty list throws here before
		// any price is shown.
		groupOrderFlight = orderFlight.get(0);
		// total_tax comes from the order-flight row, not from the per-flight order data, so the
		// tax is counted once even for a return trip.
		total_tax = groupOrderFlight.get("total_tax");
		orderIdTxt.setText(order_id);
		
		List<Map<String, String>> orderData = new ArrayList<Map<String, String>>();
		orderData = db.GetOrderDataByOrderId(order_id);
		
		// With no order data, the flight sections, prices and total stay as laid out in XML, and
		// only the guide and dialog are filled.
		if(orderData.size()>0){
			Map<String, String> departFlight = new HashMap<String, String>();
			departFlight = orderData.get(0);
			
			String flight_name = departFlight.get("order_name"); 
			String order_name_detail = departFlight.get("order_name_detail"); 
			String order_photo = departFlight.get("order_photo"); 
			String flight_date = departFlight.get("flight_date"); 
			String departure_time = departFlight.get("departure_time"); 
			String arrival_time = departFlight.get("arrival_time"); 
			String adult = departFlight.get("adult");
			String adultPrice = departFlight.get("price_adult");
			String child = departFlight.get("child");
			String childPrice = departFlight.get("price_child");
			String infant = departFlight.get("infant");
			String infantPrice = departFlight.get("price_infant");
			String currency = departFlight.get("currency");
			String customerPrice = departFlight.get("customer_price");
			String baggageFee = departFlight.get("baggage_fee");
			
			departTxt.setText(flight_name);
			imageLoader.displayImage(order_photo, airlineLogoImg, options);
			airlineNameTxt.setText(order_name_detail);
			goDateTxt.setText(flight_date);
			goTimeTxt.setText(departure_time + " - " + arrival_time);
			
			// A US number format with a space as grouping separator, so 1500000 prints as "1 500
			// 000" and 1250.5 as "1 250.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols decimalFormatSymbols = formatter.getDecimalFormatSymbols();
			decimalFormatSymbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(decimalFormatSymbols);
			
			// Each price line is a fresh inflation of the same row layout, appended to the depart
			// price container in order: adult, child, infant, then baggage.
			View vi = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
			
			String dewasaTxt = activity.getResources().getString(R.string.dewasa);
			String anakTxt = activity.getResources().getString(R.string.anak_anak);
			String bayiTxt = activity.getResources().getString(R.string.bayi);
			
			// The adult line is always added, even for zero adults, while the child and infant
			// lines are skipped when their count is exactly the string "0".
			Double hargaAdult = Integer.parseInt(adult) * Double.parseDouble(adultPrice);
			priceTxt.setText(adult + " x " + dewasaTxt + " x " + currency + " " + formatter.format(Double.parseDouble(adultPrice)));
			inflatePriceLyt.addView(vi);
			
			if(!child.equals("0")){
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
				Double hargaChild = Integer.parseInt(child) * Double.parseDouble(childPrice);
				priceTxt.setText(child + " x " + anakTxt + " x " + currency + " " + formatter.format(Double.parseDouble(childPrice)));
				inflatePriceLyt.addView(vi);
			}
			
			if(!infant.equals("0")){
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
				Double hargaInfant = Integer.parseInt(infant) * Double.parseDouble(infantPrice);
				priceTxt.setText(infant + " x " + bayiTxt + " x " + currency + " " + formatter.format(Double.parseDouble(infantPrice)));
				inflatePriceLyt.addView(vi);
			}
			
			// Baggage is skipped when the value is missing, the literal text "null" (as a JSON
			// null read back as a string gives), or "0"; any other text must parse as a double.
			if(baggageFee != null){
				if(!baggageFee.equals("null")){
					if(!baggageFee.equals("0")){
						vi = inflater.inflate(R.drawable.inflate_price, null);
						priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
						Double hargaBagge = Double.parseDouble(baggageFee);
						priceTxt.setText("Biaya bagasi = " + currency + " " + formatter.format(hargaBagge));
						inflatePriceLyt.addView(vi);
					}
				}
			}
			
			// The shown subtotal is customer_price as stored; it is not rebuilt from the passenger
			// lines above.
			String convertPrice = formatter.format(Double.parseDouble(customerPrice));
			total = total + Double.parseDouble(customerPrice);
			subtotalTxt.setText(currency+ " " + convertPrice);
			
			// Tax is added to total here and mostly taken back by the discount below.
			String convertTax = formatter.format(Double.parseDouble(total_tax));
			total = total + Double.parseDouble(total_tax);
			taxTxt.setText(currency+ " " + convertTax);
			
			// the discount leaves only 3000 of the tax in the total
			Double discount = Double.parseDouble(total_tax) - 3000;
			
			String discount_convert = formatter.format(discount);
			discountTxt.setText(currency+ " -" + discount_convert);
			
			// Net effect on the total is customer_price + 3000. For example, customer_price 500000
			// and total_tax 20000 give tax 20 000, discount -17 000 and, for one way, a total of
			// 503 000.
			total = total - discount;
			
			// A second order-data row is taken as the return flight; its section is hidden in the
			// layout until this point, and any rows past the second are ignored.
			if(orderData.size()>1){
				returnLyt.setVisibility(View.VISIBLE);
				Map<String, String> returnFlight = new HashMap<String, String>();
				returnFlight = orderData.get(1);
				
				flight_name = returnFlight.get("order_name");
				order_name_detail = returnFlight.get("order_name_detail");  
				order_photo = returnFlight.get("order_photo");  
				flight_date = returnFlight.get("flight_date");  
				departure_time = returnFlight.get("departure_time");  
				arrival_time = returnFlight.get("arrival_time");  
				adult = returnFlight.get("adult"); 
				adultPrice = returnFlight.get("price_adult");
				child = returnFlight.get("child");
				childPrice = returnFlight.get("price_child");
				infant = returnFlight.get("infant");
				infantPrice = returnFlight.get("price_infant");
				// This reassigns the same local currency, so with a return flight the final total
				// is labelled with the return row's currency.
				currency = returnFlight.get("currency");
				customerPrice = returnFlight.get("customer_price");
				baggageFee = returnFlight.get("baggage_fee");
				
				departTxt2.setText(flight_name);
				imageLoader.displayImage(order_photo, airlineLogoImg2, options);
				airlineNameTxt2.setText(order_name_detail);
				goDateTxt2.setText(flight_date);
				goTimeTxt2.setText(departure_time + " - " + arrival_time);
				
				vi = inflater.inflate(R.drawable.inflate_price, null);
				priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
				
				hargaAdult = Integer.parseInt(adult) * Double.parseDouble(adultPrice);
				priceTxt.setText(adult + " x " + dewasaTxt + " x " + currency + " " + formatter.format(Double.parseDouble(adultPrice)));
				inflatePriceLyt2.addView(vi);
				
				if(!child.equals("0")){
					vi = inflater.inflate(R.drawable.inflate_price, null);
					priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
					Double hargaChild = Integer.parseInt(child) * Double.parseDouble(childPrice);
					priceTxt.setText(child + " x " + anakTxt + " x " + currency + " " + formatter.format(Double.parseDouble(childPrice)));
					inflatePriceLyt2.addView(vi);
				}
				
				if(!infant.equals("0")){
					vi = inflater.inflate(R.drawable.inflate_price, null);
					priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
					Double hargaInfant = Integer.parseInt(infant) * Double.parseDouble(infantPrice);
					priceTxt.setText(infant + " x " + bayiTxt + " x " + currency + " " + formatter.format(Double.parseDouble(infantPrice)));
					inflatePriceLyt2.addView(vi);
				}
				
				if(baggageFee != null){
					if(!baggageFee.equals("null")){
						if(!baggageFee.equals("0")){
							vi = inflater.inflate(R.drawable.inflate_price, null);
							priceTxt = (TextView)vi.findViewById(R.id.priceTxt);
							Double hargaBagge = Double.parseDouble(baggageFee);
							priceTxt.setText("Biaya bagasi = " + currency + " " + formatter.format(hargaBagge));
							inflatePriceLyt2.addView(vi);
						}
					}
				}
				convertPrice = formatter.format(Double.parseDouble(customerPrice));
				subtotalTxt2.setText(currency+ " " + convertPrice);
				
				// Only the return customer_price is added; the return flight gets no tax or
				// discount of its own, so 500000 each way with tax 20000 totals 1 003 000.
				total = total + Double.parseDouble(customerPrice);
			}
			
			// The total is formatted with the same grouping rules as the other amounts.
			String convertTotal = formatter.format(total);
			totalTxt.setText(currency+ " " + convertTotal);
		}
		
		if(bundleStep != null){
			try {
				// Expected shape: an object whose "steps" array holds objects, each with a "name"
				// and a "step" array of HTML strings.
				JSONObject json = new JSONObject(bundleStep);
		        JSONArray steps = json.getJSONArray("steps");
		        
		        for(int i=0;i<steps.length();i++){
		        	JSONObject rapidObj = steps.getJSONObject(i);
		        	String name = rapidObj.getString("name");
		        	JSONArray step = rapidObj.getJSONArray("step");
		        	// A title row per step group, followed by one row per HTML step, all appended
		        	// in order to the same guide container.
		        	View vi = inflater.inflate(R.drawable.inflate_panduan_atm_transfer, null);
		        	TextView titlePanduanTxt = (TextView)vi.findViewById(R.id.panduanTxt);
		        	titlePanduanTxt.setText(name);
		        	panduanLyt.addView(vi);
		        	for(int j=0;j<step.length();j++){
		        		// Step text is rendered as HTML, so tags in the strings show as styling
		        		// rather than literal text.
		        		Spanned tepHtml = Html.fromHtml(step.getString(j));
		        		View viSub = inflater.inflate(R.drawable.inflate_panduan_bca, null);
		        		TextView panduanTxt = (TextView)viSub.findViewById(R.id.panduanTxt);
		        		panduanTxt.setText(tepHtml);
		        		panduanLyt.addView(viSub);
		        	}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	startActivity(new Intent(activity, PlaneHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
	        }
	    });
		
		String Msg = activity.getResources().getString(R.string.transactionSuccessAtmTransfer);
		// The dialog is shown after the screen is fully built, so the order details are behind it
		// when it is dismissed.
		showAlertDialog("Success", Msg, true);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both values are read once so the back-key test below compares the same event state.
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        // Reacting only to ACTION_DOWN opens PlaneHome once per press, since the matching
        // ACTION_UP does not pass this test.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(activity, PlaneHome.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        }
        // The event still reaches the superclass after this screen has started finishing, and its
        // result is returned as the handled flag.
        return super.dispatchKeyEvent(event);
    }
}
