/*
 * Shows the summary of one event order before paying by ATM transfer, then submits that payment to
 * the checkout service. onCreate reads order_id from the intent extras, loads the order header and
 * its ticket rows through db, and builds one price row plus one tax row per ticket while summing
 * the total. Pressing submit runs LoadData, which calls the checkout-payment API off the main
 * thread. A status of 200 opens PaymentAtmTransferEventSukses with the JSON response; any other
 * outcome shows an error dialog. The back button and the back key both return to
 * PaymentOptionEvent with the extras this screen received.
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
import android.view.ViewGroup;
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

import org.json.JSONObject;

public class PaymentAtmTransferEvent extends AppControllerFragment {
	
	LayoutInflater inflater;
	
	TextView totalTxt, subtotalTxt, eventNameTxt, eventDateTxt, eventAddressTxt, orderIdTxt;
	EditText userIdBcaTxt;
	LinearLayout inflateTiketLyt, back_lyt;
	Intent ThisIntent;
	Bundle b;
	Button submitBtn;
	/**
	 * order_id comes from the intent extras. It is the key for both db lookups and is forwarded to
	 * the success screen.
	 */
	String lan, currency, order_id, userIdBca;
	/**
	 * Running grand total in IDR. Each ticket adds price times quantity plus its tax once.
	 */
	Double total = 0.0;
	
	/**
	 * These are static, so they are shared by every instance and rebuilt on each onCreate.
	 */
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	LoadData LoadData;
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	DateFormat df;
	SimpleDateFormat format;
	ProgressDialog dialog;
	
	ImageView airlineLogoImg;
	ImageView airlineLogoImg2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_atm_transfer_event);
		
		beforeFilter(this);
		
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// An empty Bundle replaces a missing one, so the later getString and putExtras(b) calls
		// never receive null.
		if(b == null){ 
			b = new Bundle();
		}
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		
		// Uses US number rules but with a space as the grouping separator. For example, 150000.0
		// is shown as "150 000".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		
		// GET DENSITY SMARTPHONE
		final float density = activity.getResources().getDisplayMetrics().density;
		
		// CHECK INTENT HAS EXTRA
		if(ThisIntent.hasExtra("order_id")){
			order_id = b.getString("order_id");
		}
		
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		//_____ INISIALISASI IMAGE DOWNLOADER ______
		config = new ImageLoaderConfiguration.Builder(activity)
		        .memoryCache(new WeakMemoryCache())
		        .denyCacheImageMultipleSizesInMemory()
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .imageDownloader(new BaseImageDownloader(activity))
		        .threadPoolSize(3)
		        .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
		        .tasksProcessingOrder(QueueProcessingType.FIFO)
		        .build();
		
		// Configures the shared ImageLoader singleton with the settings built above.
		ImageLoader.getInstance().init(config);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true) 
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
						
		// FIND VIEW BY ID
		eventNameTxt = (TextView) activity.findViewById(R.id.eventNameTxt);
		eventDateTxt = (TextView) activity.findViewById(R.id.eventDateTxt);
		eventAddressTxt = (TextView) activity.findViewById(R.id.eventAddressTxt);
		inflateTiketLyt = (LinearLayout) activity.findViewById(R.id.inflateTiketLyt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		
		
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the payment option screen with the same extras b, then finishes this
				// screen so it does not stay in the back stack.
				startActivity(new Intent(activity, PaymentOptionEvent.class).putExtras(b));
	    	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    	    finish();
			}
		});

		List<Map<String, String>> OrderEvent = new ArrayList<Map<String, String>>();		
		Map<String, String> GroupOrderEvent = new HashMap<String, String>();
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		
		
		OrderEvent = db.GetOrderEventByOrderId(order_id);
		// Precondition: the order must have at least one header row, or get(0) throws
		// IndexOutOfBoundsException. Only the first row is used.
		GroupOrderEvent = OrderEvent.get(0);
		
		OrderData = db.GetOrderDataEventByOrderId(order_id);
		
		String eventName = GroupOrderEvent.get("BUSINESS_NAME");
		String eventStart = GroupOrderEvent.get("EVENT_START");
		String eventEnd = GroupOrderEvent.get("EVENT_END");
		String eventUri = GroupOrderEvent.get("EVENT_URI");
		String eventAddress = GroupOrderEvent.get("EVENT_ADDRESS");
		
		eventNameTxt.setText(eventName);
		eventDateTxt.setText(convertEventDate(eventStart, eventEnd));
		eventAddressTxt.setText(eventAddress);
		
		orderIdTxt.setText(order_id);
		

		// Clears any earlier rows so the ticket list is built from scratch.
		inflateTiketLyt.removeAllViews();
		
			for(int i = 0; i < OrderData.size(); i++){
				
				Map<String, String> GroupOrderDataEvent = new HashMap<String, String>();
				GroupOrderDataEvent = OrderData.get(i);
				
				String price = GroupOrderDataEvent.get("TIKET_PRICE");
				String qty = GroupOrderDataEvent.get("TIKET_QUANTITY");
				String tiketName = GroupOrderDataEvent.get("order_name_detail");
				String tax = GroupOrderDataEvent.get("tax_and_charge");
				
				View vi = inflater.inflate(R.drawable.inflate_tiket_price, null);
				TextView tiketNameTxt = (TextView)vi.findViewById(R.id.tiketNameTxt);
				TextView tiketPriceTxt = (TextView)vi.findViewById(R.id.tiketPriceTxt);
				// TIKET_PRICE and tax_and_charge must be numeric strings and TIKET_QUANTITY an
				// integer string. A null or malformed value throws here and stops onCreate.
				String convertPrice = "IDR "+formatter.format(Double.parseDouble(price));
				String convertTax = "IDR "+formatter.format(Double.parseDouble(tax));
				// Worked example: price "100000", qty "2", tax "5000" adds 200000 here and 5000 at
				// the end of the loop. The total becomes 205000, shown as "IDR 205 000". The row
				// reads "2 x IDR 100 000".
				total = total+(Double.parseDouble(price)*Integer.parseInt(qty));
				
				tiketNameTxt.setText(tiketName);
				tiketPriceTxt.setText(qty+" x "+convertPrice);
				
				inflateTiketLyt.addView(vi);
				
				// Vertical spacer of 15 dp converted to pixels. At density 2.0 it is 30 px. It is
				// added after the tax row to separate tickets.
				LinearLayout space = new LinearLayout(activity);
	            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
	                                                                    ViewGroup.LayoutParams.FILL_PARENT,  
	                                                                    Math.round(15*density));
	            space.setLayoutParams(vp);
				
				View vi2 = inflater.inflate(R.drawable.inflate_tiket_price, null);
				TextView tiketNameTxt2 = (TextView)vi2.findViewById(R.id.tiketNameTxt);
				TextView tiketPriceTxt2 = (TextView)vi2.findViewById(R.id.tiketPriceTxt);
				tiketNameTxt2.setText(activity.getResources().getString(R.string.tax_services));
				tiketPriceTxt2.setText(convertTax);

				inflateTiketLyt.addView(vi2);
		
				inflateTiketLyt.addView(space);
				
				// Tax is added once per ticket row and is not multiplied by the quantity.
				total = total+(Double.parseDouble(tax));
				
		}
		
		// Written once, after the loop, so it shows the sum over all ticket rows.
		subtotalTxt.setText("IDR "+formatter.format(total));
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each press creates a new task, because an AsyncTask instance can run only once.
				// The field keeps the latest task so onPause can cancel it.
				LoadData = new LoadData();
				LoadData.execute();
			}
		});		

	}	
	
	/**
	 * Parses two "yyyy-MM-dd HH:mm:ss" strings. Only the calendar dates are compared, so a start and
	 * end on the same day show the start date with one or two times. Otherwise both full dates
	 * are shown. Example: "2015-03-10 19:00:00" to "2015-03-10 22:00:00" gives "10 Mar 2015, 19:00
	 * -  22:00" (English month names). A parse failure returns "".
	 */
	public String convertEventDate(String start, String end){

	    //format
	    SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String eventStart = "";
	    String eventEnd = "";
	    String eventTime = "";

	    try {
	        Date startConvert = simpleDate.parse(start);
	        Date endConvert = simpleDate.parse(end);
	        
	        eventStart = DateFormat.format("yyyy-MM-dd", startConvert).toString();
	        eventEnd = DateFormat.format("yyyy-MM-dd", endConvert).toString();
	        
	        if(eventStart.equals(eventEnd)){
	        	
	        	String eventStartTime = DateFormat.format("HH:mm", startConvert).toString();
	        	String eventEndTime = DateFormat.format("HH:mm", endConvert).toString();
	        	
	        	if(eventStartTime.equals(eventEndTime)){
	        		eventTime = DateFormat.format("dd MMM yyyy", startConvert)+", "+DateFormat.format("HH:mm", startConvert);
	        	}else{
	        		eventTime = DateFormat.format("dd MMM yyyy", startConvert)+", "+DateFormat.format("HH:mm", startConvert)+"  -  "+DateFormat.format("HH:mm", endConvert);
	        	}
	        	
	        }else{
	        	
	        	// When the dates differ, both full dates appear. For example, "10 Mar 2015, 19:00
	        	// -  11 Mar 2015, 02:00".
	        	eventTime = DateFormat.format("dd MMM yyyy", startConvert)+", "+DateFormat.format("HH:mm", startConvert)+"  -  "+DateFormat.format("dd MMM yyyy", endConvert)+", "+DateFormat.format("HH:mm", endConvert);
	        	
	        }
	        

	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    return eventTime;

	}


    
	@Override
    public void onPause() {
    super.onPause();
    
    	try {
    		// LoadData and dialog stay null until submit is pressed. In that case the calls throw,
    		// and the catch blocks absorb the exception. cancel(true) may interrupt a running
    		// request.
    		LoadData.cancel(true);
        } catch (Exception e) {
        	e.printStackTrace();
        }  
    	
    	try {
    		// Dismissed here so the progress dialog does not stay up once the screen is left.
    		dialog.dismiss();
        } catch (Exception e) {
        	e.printStackTrace();
        }  
    }
	
	/**
	 * Runs the checkout-payment call in the background. onPostExecute, on the main thread, either
	 * opens the success screen or shows an error.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		
		private JSONObject json;
		
		String url;

	    @Override
	    protected void onPreExecute() 
	    { 
	    	// The URL carries the last stored token and the current language, with currency fixed
	    	// to IDR. It is built in onPreExecute, on the main thread, before the request starts.
	    	url = "https://api.tiket.com/checkout/checkout_payment/35?token="+UserFunctions.GetLastToken()+"&btn_booking=1"+"&currency=IDR&output=json&lang="+lan;
	        dialog = new ProgressDialog(activity);
	        dialog.setMessage(activity.getResources().getString(R.string.loading));
	        dialog.show();
	    }
	 
	    @Override
	    protected Boolean doInBackground(String... args) 
	    { 
	    	// The result value is always true and is not checked. Success or failure is decided
	    	// only from json in onPostExecute.
	    	json = UserFunctions.ApiCheckoutPayment2(url);
	        return true;
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean bool) 
	    {   
	    	// Dismissed before parsing so the dialog closes on both the success and the error
	    	// paths.
	    	dialog.dismiss();		
			
	    	// A null json, a missing "diagnostic" object or a non-numeric status throws. The catch
	    	// below then shows the generic order_trouble message.
	    	try {
	    		JSONObject diagnostic = json.getJSONObject("diagnostic");
	    		int status = Integer.parseInt(diagnostic.getString("status"));
	    			
			    if(status == 200){
			    	// This local Bundle hides the field b. The success screen receives only the
			    	// raw JSON string and the order id, not the extras this screen got.
			    	Bundle b = new Bundle();
			    	b.putString("bundleStep", json.toString());
			    	b.putString("order_id", order_id);
		    		startActivity(new Intent(activity, PaymentAtmTransferEventSukses.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
			    }else{
			    	// For any status other than 200, the server's error_msgs text is shown as
			    	// given.
			    	String error = diagnostic.getString("error_msgs");
		    		showAlertDialog("Error", error, false);
			    }
			} catch (Exception e1) {
				e1.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		  		
	    }
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Acts only on ACTION_DOWN, so one back press triggers one navigation. Other keys pass
	    // through unchanged.
	    if (event.getAction()==KeyEvent.ACTION_DOWN){
	        switch (event.getKeyCode())
	        {
	        case KeyEvent.KEYCODE_BACK:    
	        	startActivity(new Intent(activity, PaymentOptionEvent.class).putExtras(b));
	    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    		finish();
	            break;
	        }
	    }
	    // The event is still passed to the superclass after the back handling, including for the
	    // back key.
	    return super.dispatchKeyEvent(event);
	}

}
