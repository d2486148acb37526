/*
 * Shows the success screen after a KlikBCA payment for an event order. onCreate reads order_id and
 * bundleStep from the launching intent, then loads the order header and ticket rows from db. It
 * fills the event details and adds a price row, a tax row and a spacer for each ticket while
 * summing total. It also renders each guide step as HTML, then shows a success dialog. The back
 * arrow, the submit button and the hardware Back key each open EventHome and finish this screen;
 * convertEventDate formats the event's date range.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentKlikBcaEventSukses extends AppControllerFragment {
	LayoutInflater inflater ;
	TextView subtotalTxt, orderIdTxt, eventNameTxt, eventDateTxt, eventAddressTxt;
	LinearLayout back_lyt, inflateTiketLyt, panduanLyt;
	Button submitBtn;	
	/**
	 * Running grand total of ticket prices times quantities plus each row's tax. It starts at 0.0
	 * and is only added to inside onCreate's ticket loop.
	 */
	Double total = 0.0;
	Intent ThisIntent;
	Bundle b;
	
	/* DateTimeFormat */
	DateFormat df;
	SimpleDateFormat format;
	
	/* order_id */
	String order_id, currency;
	
	/**
	 * Static, so this loader, config and options are shared by every instance; config and options
	 * are rebuilt on each onCreate.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
    static DisplayImageOptions options;
    static ImageLoaderConfiguration config;
    
    /* formatter currency */
	DecimalFormat formatter;
	/**
	 * With these symbols, the Locale.US grouping separator becomes a space, so 150000.0 formats as
	 * "150 000".
	 */
	DecimalFormatSymbols symbols;
	
	/* panduan */
	String[] bundleStep;
	
	EditText userIdBcaTxt;
	
	/* language */
	String lan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_event_sukses);
		beforeFilter(this);
		
		ThisIntent = activity.getIntent();
		// An intent without extras yields null here; the empty Bundle keeps b non-null for the
		// getString and getStringArray calls below.
		b = ThisIntent.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		
		/* language global */
		lan = UserFunctions.GetLanguage();
		
		/* inflater */
		inflater = LayoutInflater.from(activity);
		
		/* format currency */
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' '); 
		formatter.setDecimalFormatSymbols(symbols);
		
		/* get DPI */
		float density  = activity.getResources().getDisplayMetrics().density;
		
		/* order_id */
		if (ThisIntent.hasExtra("order_id")) {
			// If the extra is absent, order_id stays null and is still passed to both db queries
			// below.
			order_id = b.getString("order_id");
		}
		
		/* panduan */
		if (ThisIntent.hasExtra("bundleStep")) {
			// Stays null when absent; the guide section below checks for that.
			bundleStep = b.getStringArray("bundleStep");
		}
		
		/* DateTime */
		df = new DateFormat();
		format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		
		/* universal ImageLoader */
		config = new ImageLoaderConfiguration.Builder(activity).memoryCache(new WeakMemoryCache())
        .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
        .imageDownloader(new BaseImageDownloader(activity)).threadPoolSize(3)
        .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null).tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_bg)
        .showImageForEmptyUri(R.drawable.white_bg).showImageForEmptyUri(R.drawable.white_bg) 
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .considerExifParams(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        
		
		/* interface */
		eventNameTxt = (TextView) activity.findViewById(R.id.eventNameTxt);
		eventDateTxt = (TextView) activity.findViewById(R.id.eventDateTxt);
		eventAddressTxt = (TextView) activity.findViewById(R.id.eventAddressTxt);
		inflateTiketLyt = (LinearLayout) activity.findViewById(R.id.inflateTiketLyt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		userIdBcaTxt = (EditText) activity.findViewById(R.id.userIdBcaTxt);	
		panduanLyt = (LinearLayout) activity.findViewById(R.id.panduanLyt);
        
        back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,EventHome.class));
	            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	            finish();
			}
		});
        
		/* get order_event */
		List<Map<String, String>> OrderEvent = new ArrayList<Map<String, String>>();
		// Only the first returned row is used as the order header. If the order has no rows,
		// get(0) throws and the screen does not open.
		OrderEvent = db.GetOrderEventByOrderId(order_id);
		HashMap<String, String> GroupOrderEvent = new HashMap<String, String>();
		GroupOrderEvent = (HashMap<String, String>) OrderEvent.get(0);
		
		/* get order_event_data */
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		OrderData = db.GetOrderDataEventByOrderId(order_id);
		
		/* get detail event GroupOrderEvent */
		String eventName = GroupOrderEvent.get(db.BUSINESS_NAME);
		String eventStart = GroupOrderEvent.get(db.EVENT_START);
		String eventEnd = GroupOrderEvent.get(db.EVENT_END);
		String eventImg = GroupOrderEvent.get(db.EVENT_URI);
		String eventAddress = GroupOrderEvent.get(db.EVENT_ADDRESS);
		
		/* assign detail event */
		eventNameTxt.setText(eventName);
		// convertEventDate expects both values as "yyyy-MM-dd HH:mm:ss"; any other text shows an
		// empty date line.
		eventDateTxt.setText(convertEventDate(eventStart,eventEnd));
		eventAddressTxt.setText(eventAddress);
		orderIdTxt.setText(order_id);
				
		// Clears the container so it holds only the rows built from this order's data.
		inflateTiketLyt.removeAllViews();
		// Each row adds a name and price line, a tax line and a spacer, in that order. Example:
		// price "150000", qty "2", tax "5000" shows "2 x IDR 150 000" and "IDR 5 000", and adds
		// 300000 + 5000 = 305000 to total.
		for (int i = 0; i < OrderData.size(); i++) {
			HashMap<String, String> GroupOrderDataEvent = new HashMap<String, String>();
			GroupOrderDataEvent = (HashMap<String, String>) OrderData.get(i);
			
			
			String price = GroupOrderDataEvent.get(db.TIKET_PRICE);
			String qty = GroupOrderDataEvent.get(db.TIKET_QUANTITY);
			String tiketName = GroupOrderDataEvent.get(db.order_name_detail);
			String tax = GroupOrderDataEvent.get(db.tax_and_charge);
			
			/* ticket price */
			View vi = inflater.inflate(R.drawable.inflate_tiket_price, null);
			TextView tiketNameTxt = (TextView) vi.findViewById(R.id.tiketNameTxt);
			TextView tiketPriceTxt = (TextView) vi.findViewById(R.id.tiketPriceTxt);
			
			// Double.parseDouble throws on a null or non-numeric price or tax, which stops
			// onCreate.
			String convertPrice = "IDR " + formatter.format(Double.parseDouble(price));
			String convertTax = "IDR " + formatter.format(Double.parseDouble(tax));
			
			// The price is multiplied by the quantity, while the tax is added once per row, not
			// per ticket.
			total = total +  (Double.parseDouble(price) * Integer.parseInt(qty));
			
			
			tiketNameTxt.setText(tiketName);
            tiketPriceTxt.setText(qty + " x " + convertPrice);
            inflateTiketLyt.addView(vi);
            
            /* margin/space between layout price */
            final LinearLayout space = new LinearLayout(activity);
            // Converts 15 dp to pixels, e.g. 30 px when density is 2.0.
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(15 * density)); // width, height
            space.setLayoutParams(vp);
            
            /* inflate tax_and_charge */
            View vi2 = inflater.inflate(R.drawable.inflate_tiket_price, null);
            TextView tiketNameTxt2 = (TextView) vi2.findViewById(R.id.tiketNameTxt);
			TextView tiketPriceTxt2 = (TextView) vi2.findViewById(R.id.tiketPriceTxt);	
            // The label comes from a string resource, so it follows the app's resource
            // localization rather than lan.
            tiketNameTxt2.setText(activity.getResources().getString(R.string.tax_services));
            tiketPriceTxt2.setText(convertTax);
            
            
            inflateTiketLyt.addView(vi2);
            inflateTiketLyt.addView(space);
            
            
            total = (total + Double.parseDouble(tax));
		}
		
		 // Set after the loop so it shows the full sum. With no ticket rows it reads "IDR 0".
		 subtotalTxt.setText("IDR " + formatter.format(total));
		 
		 /* panduan */
		 if (bundleStep != null && bundleStep.length > 0) {
			 for (int i = 0; i < bundleStep.length; i++) {
				String tep = bundleStep[i];
				View viPanduan = inflater.inflate(R.drawable.inflate_panduan_bca, null);
				TextView panduanTxt = (TextView) viPanduan.findViewById(R.id.panduanTxt);
				Spanned tepHtml = Html.fromHtml(tep);
				panduanTxt.setText(tepHtml);
				panduanLyt.addView(viPanduan);
			 }	
		 }
		
		 
		 submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,EventHome.class));
	            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	            finish();
			}
		});
		 
		// Shown last, after every view on the screen has been filled.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessBca), true);
		
		
	}
	
	/**
	 * Builds the display text for an event's start and end, both in "yyyy-MM-dd HH:mm:ss". With
	 * the same day and the same time, the result is only the start, e.g. "05 Mar 2020,
	 * 19:00". With the same day but a different time, it is the start day with both
	 * times, e.g. "05 Mar 2020, 19:00  -  22:00". Otherwise both full dates are shown. A string
	 * that does not parse returns "", while a null argument is not caught by the ParseException
	 * handler.
	 */
	public String convertEventDate(String start,String end ) {
		String date = "";
		String strDate1, strDate2;
		Date convertedDate1;
		Date convertedDate2;
		
		// This local formatter hides the currency formatter field inside this method. It parses
		// the full timestamp, so "yyyy-MM-dd" alone throws ParseException and the method returns
		// "".
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		new DateFormat();
		
		try {
			
			convertedDate1 = formatter.parse(start);
			convertedDate2 = formatter.parse(end);
			strDate1 = (String) DateFormat.format("yyyy-MM-dd", convertedDate1);
			strDate2 = (String) DateFormat.format("yyyy-MM-dd", convertedDate2);
			
			// Year, month and day are compared here, so only an event within one day prints a
			// single date.
			if (strDate1.equals(strDate2)) {
				// Seconds are dropped here, so 19:00:00 and 19:00:30 on the same day count as the
				// same time and print once.
				strDate1 = (String) DateFormat.format("HH:mm", convertedDate1);
				strDate2 = (String) DateFormat.format("HH:mm", convertedDate2);
				if (strDate1.equals(strDate2)) {
					date = String.valueOf(DateFormat.format("dd MMM yyyy", convertedDate1)) + ", " + String.valueOf(DateFormat.format("HH:mm", convertedDate1));
				}else {
					date = String.valueOf(DateFormat.format("dd MMM yyyy", convertedDate1)) + ", " + String.valueOf(DateFormat.format("HH:mm", convertedDate1)) + "  -  " + String.valueOf(DateFormat.format("HH:mm", convertedDate2));
				}
			}
			else {
				// For different days, each side gets its own date and time, joined by two spaces,
				// a dash and two spaces.
				date = String.valueOf(DateFormat.format("dd MMM yyyy", convertedDate1)) + ", " + String.valueOf(DateFormat.format("HH:mm", convertedDate1)) + "  -  " + String.valueOf(DateFormat.format("dd MMM yyyy", convertedDate2)) + ", " + String.valueOf(DateFormat.format("HH:mm", convertedDate2));
			}
			
		 } catch (ParseException e) {
		  // The error is only logged; date keeps its "" value and that is returned.
		  e.printStackTrace();
		 }
		
		return date;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event of Back is handled, so the matching key-up does not open
		// EventHome again. Every other key passes straight to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Goes to EventHome in the same way as the back arrow and the submit button.
	        	startActivity(new Intent(activity,EventHome.class));
	            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	            finish();
	            break;
	        }
	    }
	    // super is still called after the Back handling, so the default dispatch also receives the
	    // event.
	    return super.dispatchKeyEvent(event);
	}

}
