/*
 * Shows the confirmation screen after an event order is paid by ATM transfer. It reads an order id
 * and a JSON payment guide from the launching intent, then loads that order's header and line
 * items from the local database. It renders the event details, a price row and a tax row for each
 * ticket line, and a total. Each bank option in the guide becomes a heading followed by
 * HTML-formatted steps. The back row, the submit button and the hardware back key all open
 * EventHome and close this screen.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentAtmTransferEventSukses extends AppControllerFragment {

	LayoutInflater inflater;
	TextView eventNameTxt, eventDateTxt, eventAddressTxt, subtotalTxt, orderIdTxt;
	LinearLayout inflateTiketLyt, back_lyt, panduanLyt;
	Button submitBtn;
	EditText userIdBcaTxt;
	Intent ThisIntent;
	Bundle bundle;
	String order_id, bundleStep, lan;
	DateFormat df;
	SimpleDateFormat format;
	ImageView airlineLogoImg, airlineLogoImg2;
	/**
	 * Static, so every instance of this screen shares the loader, its configuration and its
	 * display options, and each onCreate reassigns the latter two.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	DecimalFormat formatter;
	String currency;
	/**
	 * Running sum across all order lines of price times quantity plus tax; only onCreate adds to
	 * it.
	 */
	Double total = 0.0;
	DecimalFormatSymbols symbols;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payment_atm_transfer_event_sukses);

		beforeFilter(this);

		ThisIntent = activity.getIntent();
		bundle = ThisIntent.getExtras();
		// The intent carries no extras when started without them; an empty Bundle avoids a null
		// receiver, and the hasExtra checks below leave order_id and bundleStep null in that case.
		if (bundle == null) {
			bundle = new Bundle();
		}

		lan = UserFunctions.GetLanguage();

		inflater = LayoutInflater.from(activity);
		
		// Uses US digits and a dot decimal point, with the grouping comma swapped for a space, so
		// 150000.0 is shown as "150 000".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		// set spaces
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		// Pixels per dp, used to size the spacer after each line item; at density 2.0 the 15dp
		// spacer is 30px tall.
		float scale = activity.getResources().getDisplayMetrics().density;

		if (ThisIntent.hasExtra("order_id")) {
			order_id = bundle.getString("order_id");
		}
		if (ThisIntent.hasExtra("bundleStep")) {
			bundleStep = bundle.getString("bundleStep");
		}

		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");

		// universal image loader
		config = new ImageLoaderConfiguration.Builder(activity)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(activity))
				.threadPoolSize(3)
				.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_bg)
				.showImageForEmptyUri(R.drawable.white_bg)
				.showImageForEmptyUri(R.drawable.white_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// All these views come from payment_atm_transfer_event_sukses, so setContentView must run
		// before these lookups.
		eventNameTxt = (TextView) activity.findViewById(R.id.eventNameTxt);
		eventDateTxt = (TextView) activity.findViewById(R.id.eventDateTxt);
		eventAddressTxt = (TextView) activity.findViewById(R.id.eventAddressTxt);
		inflateTiketLyt = (LinearLayout) activity.findViewById(R.id.inflateTiketLyt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		panduanLyt = (LinearLayout) activity.findViewById(R.id.panduanLyt);
		
		//back ke event home
		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, EventHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});
		
		//get order data from db
		List<Map<String, String>> OrderEvent = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderEvent = new HashMap<String, String>();
		OrderEvent = db.GetOrderEventByOrderId(order_id);
		// The first row is taken as the order header, so the lookup must return at least one row
		// for this order id.
		GroupOrderEvent = OrderEvent.get(0);
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderDataEvent = new HashMap<String, String>();
		OrderData = db.GetOrderDataEventByOrderId(order_id);
		
		String eventName = GroupOrderEvent.get("BUSINESS_NAME");
		String eventStart = GroupOrderEvent.get("EVENT_START");
		String eventEnd = GroupOrderEvent.get("EVENT_END");
		String eventUri = GroupOrderEvent.get("EVENT_URI");
		String eventAddress = GroupOrderEvent.get("EVENT_ADDRESS");
		
		eventNameTxt.setText(eventName);
		// Expects both values as "yyyy-MM-dd HH:mm:ss" strings; if either cannot be parsed, the
		// date label is empty.
		eventDateTxt.setText(convertEventDate(eventStart, eventEnd));
		eventAddressTxt.setText(eventAddress);
		orderIdTxt.setText(order_id);
		
		// Clears any children the layout already holds before the order rows are added.
		inflateTiketLyt.removeAllViews();
		for(int i=0; i<OrderData.size(); i++) {
			GroupOrderDataEvent = OrderData.get(i);
			String price = GroupOrderDataEvent.get("TIKET_PRICE");
			String qty = GroupOrderDataEvent.get("TIKET_QUANTITY");
			String tiketName = GroupOrderDataEvent.get("order_name_detail");
			String tax = GroupOrderDataEvent.get("tax_and_charge");
			
			// Each order line adds three children in order: a "qty x IDR price" row, a tax row,
			// and a 15dp spacer.
			View vi = inflater.inflate(R.drawable.inflate_tiket_price, null);
			TextView tiketNameTxt = (TextView) vi.findViewById(R.id.tiketNameTxt);
			TextView tiketPriceTxt = (TextView) vi.findViewById(R.id.tiketPriceTxt);

			String convertPrice = "IDR " + formatter.format(Double.parseDouble(price));
			String convertTax = "IDR "+formatter.format(Double.parseDouble(tax));
			// Tax is added once per line and is not multiplied by quantity: price "50000", qty
			// "2", tax "5000" adds 100000 here and 5000 below, so the subtotal reads "IDR 105
			// 000". A non-numeric price, quantity or tax throws NumberFormatException, which
			// nothing here catches.
			total = total + (Double.parseDouble(price)*Integer.parseInt(qty));

			tiketNameTxt.setText(tiketName);
			tiketPriceTxt.setText(qty+" x "+convertPrice);
			inflateTiketLyt.addView(vi);
			
			//buat line layout
			LinearLayout lyt = new LinearLayout(activity);
			LinearLayout.LayoutParams params_lyt = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Math.round(15f * scale));
			lyt.setLayoutParams(params_lyt);
			
			//buat bwt text tax services
			View vis = inflater.inflate(R.drawable.inflate_tiket_price, null);
			TextView tiketNameTxts = (TextView) vis.findViewById(R.id.tiketNameTxt);
			TextView tiketPriceTxts = (TextView) vis.findViewById(R.id.tiketPriceTxt);
			
			tiketNameTxts.setText(activity.getResources().getString(R.string.tax_services));
			tiketPriceTxts.setText(convertTax);
			inflateTiketLyt.addView(vis);
			inflateTiketLyt.addView(lyt);
			
			total = total + Double.parseDouble(tax);
		}
		
		subtotalTxt.setText("IDR "+formatter.format(total));
		
		//set cara pembayaran
		if(bundleStep != null) {
		    try {
		    	// Expects {"steps":[{"name":..., "step":[html strings]}]}; a missing key or bad
		    	// JSON is caught below, and any views added before the failure stay on screen.
		    	JSONObject jsonObj = new JSONObject(bundleStep);
		    	JSONArray stepArr = jsonObj.getJSONArray("steps");
		    	for(int i=0; i<stepArr.length(); i++) {
		    		JSONObject object = stepArr.getJSONObject(i);
		    		String name = object.getString("name");
		    		JSONArray stepBca = object.getJSONArray("step");
		    		
		    		View vPanduan = inflater.inflate(R.drawable.inflate_panduan_atm_transfer, null);
					TextView panduanTxt = (TextView) vPanduan.findViewById(R.id.panduanTxt);

					panduanTxt.setText(name);
					panduanLyt.addView(vPanduan);
		    		
		    		for(int j=0; j<stepBca.length(); j++) {
			    		String step = stepBca.getString(j);
	
			    		// Step strings may contain HTML markup, which is rendered as styled text
			    		// rather than shown literally.
			    		Spanned tepHtml = Html.fromHtml(step);
			    		
			    		View vPanduanBca = inflater.inflate(R.drawable.inflate_panduan_bca, null);
			    		TextView panduanBcaTxt = (TextView) vPanduanBca.findViewById(R.id.panduanTxt);
			    		
			    		panduanBcaTxt.setText(tepHtml);
						panduanLyt.addView(vPanduanBca);
			    	}
	    		}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, EventHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});
		
		// Shown last, once the screen has been filled, so the dialog opens over the finished
		// receipt.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessAtmTransfer), true);
	}
	
	//convert date
	public String convertEventDate(String start, String end) {
		// parsing date
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat df = new DateFormat();
		// Returned unchanged when either date fails to parse, which leaves the date label blank.
		String finalDate = "";
		try {
			Date result_start = formats.parse(start);
			Date result_end = formats.parse(end);

			// check day
			if (df.format("yyyy-MM-dd", result_start).equals(
					df.format("yyyy-MM-dd", result_end)) == true) {
				// Same day and same time gives "dd MMM yyyy, HH:mm". Same day with different times
				// appends "  -  HH:mm" for the end. Different days repeat the full date and time
				// for the end as well.
				if (df.format("HH:mm", result_start).equals(
						df.format("HH:mm", result_end)) == true) {
					finalDate = String.valueOf(df.format("dd MMM yyyy",
							result_start))
							+ ", "
							+ String.valueOf(df.format("HH:mm", result_start));
				} else {
					finalDate = String.valueOf(df.format("dd MMM yyyy",
							result_start))
							+ ", "
							+ String.valueOf(df.format("HH:mm", result_start))
							+ "  -  "
							+ String.valueOf(df.format("HH:mm", result_end));
				}
			} else {
				finalDate = String.valueOf(df.format("dd MMM yyyy",
						result_start))
						+ ", "
						+ String.valueOf(df.format("HH:mm", result_start))
						+ "  -  "
						+ String.valueOf(df.format("dd MMM yyyy", result_end))
						+ ", "
						+ String.valueOf(df.format("HH:mm", result_end));
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return finalDate;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the key-down of the back key opens EventHome and finishes; every key event,
		// including that one, is then still passed to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, EventHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
