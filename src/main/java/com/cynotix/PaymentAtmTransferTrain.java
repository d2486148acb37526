/*
 * Shows the payment summary for a train order paid by ATM transfer, then submits the payment.
 * onCreate reads the order_id extra and loads the order and its one or two legs from db. It fills
 * the outbound panel, and the return panel when a second leg exists, adding each leg's subtotal
 * into total. The submit button starts LoadData, which calls the checkout-payment API off the main
 * thread and opens PaymentAtmTransferTrainSukses on a diagnostic status of 200, or shows an error
 * alert otherwise. The progress dialog and the running task are shared fields so that onPause can
 * cancel and dismiss them.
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

public class PaymentAtmTransferTrain extends AppControllerFragment{
	
	/**
	 * Holds the latest payment task so onPause can cancel it; it stays null until submit is first
	 * tapped, and in that case the cancel call in onPause throws and is caught there.
	 */
	LoadData LoadData;
	/**
	 * Created in LoadData.onPreExecute and dismissed in onPostExecute or onPause; null before the
	 * first submit.
	 */
	ProgressDialog dialog;
	
	/**
	 * lan comes from UserFunctions.GetLanguage and is sent as the lang query parameter; order_id
	 * comes from the extras, keys both db lookups and is forwarded on success.
	 */
	String lan, order_id, currency;

	TextView departTxt, goDateTxt, airlineNameTxt, goTimeTxt;
	TextView departTxt2, goDateTxt2, airlineNameTxt2, goTimeTxt2;
	TextView totalTxt, subtotalTxt, discountTxt, taxTxt, subtotalTxt2, orderIdTxt;
	ImageView airlineLogoImg, airlineLogoImg2;
	LayoutInflater inflater;
	LinearLayout inflatePriceLyt, inflatePriceLyt2, returnLyt, back_lyt;
	
	Button submitBtn;
	EditText userIdBcaTxt;
	String userIdBca;
	
	DateFormat df;
    SimpleDateFormat format;
	
	/**
	 * These statics are rebuilt on every onCreate and shared by all instances; imageLoader is the
	 * library singleton.
	 */
	static ImageLoaderConfiguration config;
    static DisplayImageOptions options;
    static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Incoming extras, or an empty Bundle when there are none; handed back unchanged to
     * PaymentOptionsTrain on back navigation.
     */
    Bundle b;
    Intent ThisIntent;
    
    /**
     * Running sum of leg subtotals, starting at 0.0 and increased once per leg shown, so with one
     * leg it equals that leg's subtotal_and_charge.
     */
    Double total = 0.0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_atm_transfer_train);

		// Runs before any read of activity, which every view lookup and intent below goes through.
		beforeFilter(PaymentAtmTransferTrain.this);
		
		ThisIntent = activity.getIntent();
   		b = ThisIntent.getExtras();
   		// Falling back to an empty Bundle keeps putExtras(b) on back navigation from receiving
   		// null.
   		if(b == null){ b = new Bundle(); }
   		
   		lan = UserFunctions.GetLanguage();
   		inflater = LayoutInflater.from(activity);
   		
   		// Without this extra, order_id stays null and is passed as null to both db lookups.
   		if(ThisIntent.hasExtra("order_id")){
   			order_id = b.getString("order_id");
   		}
   		
   		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
   		
   		// Create global configuration and initialize ImageLoader with this configuration
        config = new ImageLoaderConfiguration.Builder( activity )
            .memoryCache( new WeakMemoryCache() )
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .imageDownloader( new BaseImageDownloader( activity ) )
            .threadPoolSize(3)
            .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
            .tasksProcessingOrder( QueueProcessingType.FIFO )
            .build();
        
        // init runs on every onCreate with a newly built configuration, always on the same shared
        // singleton.
        ImageLoader.getInstance().init( config );
        
        // Default display options for loaded images
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading( R.drawable.white_bg )
            .showImageForEmptyUri( R.drawable.white_bg )
            .showImageForEmptyUri(  R.drawable.white_bg )
            .imageScaleType( ImageScaleType.IN_SAMPLE_INT )
            .considerExifParams( true )
            .cacheOnDisc( true )
            .bitmapConfig( Bitmap.Config.RGB_565 )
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
	    
	    submitBtn = (Button)activity.findViewById(R.id.submitBtn);
	    
	    back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);
	    back_lyt.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, PaymentOptionsTrain.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
	    
	    // Only the first order row is read, and get(0) throws when the lookup returns no rows, so
	    // an order row must exist before this screen opens.
	    List<Map<String,String>> OrderFlight = new ArrayList<Map<String,String>>();
   	    Map<String,String> GroupOrderFlight = new HashMap<String, String>();
   	    OrderFlight = db.GetOrderTrainByOrderId(order_id);
   	    GroupOrderFlight = OrderFlight.get(0);
   	    
   	    String total_tax = GroupOrderFlight.get(db.total_tax);
   	    
   	    orderIdTxt.setText(order_id);
   	    
   	 	List<Map<String,String>> OrderData = new ArrayList<Map<String,String>>();
   	    Map<String,String> GroupOrderData = new HashMap<String, String>();
   	    OrderData = db.GetOrderDataTrainByOrderId(order_id);
   	    
   	    // With no detail rows, no prices are filled in and totalTxt keeps its layout text; the
   	    // submit button is still wired below.
   	    if(OrderData.size()>0){
   	    	
	   	    GroupOrderData = OrderData.get(0);
		   	String id = GroupOrderData.get(db.order_detail_id);
			String arrival_date_time = GroupOrderData.get(db.arrival_date_time);
			String departure_date_time = GroupOrderData.get(db.departure_date_time);
			String adult = GroupOrderData.get(db.adult);
			String child = GroupOrderData.get(db.child);
			String infant = GroupOrderData.get(db.infant);
			String book_code = GroupOrderData.get(db.book_code);
			String subclass_name = GroupOrderData.get(db.subclass_name);
			String seating = GroupOrderData.get(db.seating);
			String num_code = GroupOrderData.get(db.num_code);
			String departure_code = GroupOrderData.get(db.departure_code);
			String departure_name	 = GroupOrderData.get(db.departure_name);
			String arrival_code = GroupOrderData.get(db.arrival_code);
			String arrival_name = GroupOrderData.get(db.arrival_name);
			String train_name = GroupOrderData.get(db.train_name);
			String subclass_type = GroupOrderData.get(db.subclass_type);
			String class_name = GroupOrderData.get(db.class_name);
			String tax_and_charge = GroupOrderData.get(db.tax_and_charge);
			String subtotal_and_charge = GroupOrderData.get(db.subtotal_and_charge);
			String delete_uri = GroupOrderData.get(db.delete_uri);
			String train_id = GroupOrderData.get(db.train_id);
			String price = GroupOrderData.get(db.price);
			String discount_price = GroupOrderData.get(db.discount_price);
			
			// Codes stay as stored and only names are upper-cased, e.g. codes AAA and BBB with
			// names alpha and beta give 'AAA(ALPHA) - BBB(BETA)'; a null name throws here.
			String departName = departure_code+"("+departure_name.toUpperCase()+") - "+arrival_code+"("+arrival_name.toUpperCase()+")";
			
			departTxt.setText(departName);
			airlineNameTxt.setText(train_name+"("+class_name+")");
			// convertDate receives the stored pattern plus a display pattern: the date line uses
			// day, short month and year, and the time line joins departure and arrival as 'HH:mm -
			// HH:mm'.
			goDateTxt.setText(convertDate(departure_date_time,"yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
			goTimeTxt.setText(convertDate(departure_date_time,"yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time,"yyyy-MM-dd HH:mm:ss", "HH:mm"));
	
			// US symbols give '.' as the decimal point, and swapping the grouping separator for a
			// space makes 1250000 format as '1 250 000' and 1250000.5 as '1 250 000.5'.
			DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);

			// Double.parseDouble throws on a null or non-numeric amount, which would end onCreate
			// at this point.
			String formattedStringSubt =  formatter.format(Double.parseDouble(subtotal_and_charge));
			subtotalTxt.setText("IDR "+formattedStringSubt);
			
			// Only subtotal_and_charge feeds the total; price, discount and tax are shown per leg
			// as breakdown rows but never added.
			total = total + Double.parseDouble(subtotal_and_charge);
			
			//Pelengkap Harga
			View view = inflater.inflate(R.drawable.inflate_price, null);
				// Each breakdown row is a fresh inflate of the same layout, so its priceTxt id is
				// looked up inside that row rather than the activity; the rows are added in order
				// price, discount, tax and charges.
				TextView priceTxt = (TextView)view.findViewById(R.id.priceTxt);
				String formattedString2 =  formatter.format(Double.parseDouble(price));
				priceTxt.setText(activity.getResources().getString(R.string.harga) +" : IDR "+ formattedString2);
			inflatePriceLyt.addView(view);
			
			View view2 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceDiscountTxt = (TextView)view2.findViewById(R.id.priceTxt);
				String formattedString3 =  formatter.format(Double.parseDouble(discount_price));
				// The minus sign is written before the formatted amount, so a discount_price of
				// 20000 shows as 'IDR -20 000'.
				priceDiscountTxt.setText(activity.getResources().getString(R.string.diskon_channel) +" : IDR -"+ formattedString3);
			inflatePriceLyt.addView(view2);
			
			View view3 = inflater.inflate(R.drawable.inflate_price, null);
				TextView priceTaxTxt = (TextView)view3.findViewById(R.id.priceTxt);
				String formattedString4 =  formatter.format(Double.parseDouble(tax_and_charge));
				priceTaxTxt.setText(activity.getResources().getString(R.string.tax_services) +" : IDR "+ formattedString4);
			inflatePriceLyt.addView(view3);
			
			// A second detail row is treated as the return leg: returnLyt becomes visible only
			// then, and that row fills the views ending in 2 through the same steps as the first
			// leg.
			if(OrderData.size()>1){
				returnLyt.setVisibility(View.VISIBLE);
				GroupOrderData = OrderData.get(1);
				String id2 = GroupOrderData.get(db.order_detail_id);
				String arrival_date_time2 = GroupOrderData.get(db.arrival_date_time);
				String departure_date_time2 = GroupOrderData.get(db.departure_date_time);
				String adult2 = GroupOrderData.get(db.adult);
				String child2 = GroupOrderData.get(db.child);
				String infant2 = GroupOrderData.get(db.infant);
				String book_code2 = GroupOrderData.get(db.book_code);
				String subclass_name2 = GroupOrderData.get(db.subclass_name);
				String seating2 = GroupOrderData.get(db.seating);
				String num_code2 = GroupOrderData.get(db.num_code);
				String departure_code2 = GroupOrderData.get(db.departure_code);
				String departure_name2 = GroupOrderData.get(db.departure_name);
				String arrival_code2 = GroupOrderData.get(db.arrival_code);
				String arrival_name2 = GroupOrderData.get(db.arrival_name);
				String train_name2 = GroupOrderData.get(db.train_name);
				String subclass_type2 = GroupOrderData.get(db.subclass_type);
				String class_name2 = GroupOrderData.get(db.class_name);
				String tax_and_charge2 = GroupOrderData.get(db.tax_and_charge);
				String subtotal_and_charge2 = GroupOrderData.get(db.subtotal_and_charge);
				String delete_uri2 = GroupOrderData.get(db.delete_uri);
				String train_id2 = GroupOrderData.get(db.train_id);
				String price2 = GroupOrderData.get(db.price);
				String discount_price2 = GroupOrderData.get(db.discount_price);
				
				departName = departure_code2+"("+departure_name2.toUpperCase()+") - "+arrival_code2+"("+arrival_name2.toUpperCase()+")";
				
				departTxt2.setText(departName);
				airlineNameTxt2.setText(train_name2+"("+class_name2+")");
				goDateTxt2.setText(convertDate(departure_date_time2,"yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
				goTimeTxt2.setText(convertDate(departure_date_time2,"yyyy-MM-dd HH:mm:ss", "HH:mm")+" - "+convertDate(arrival_date_time2,"yyyy-MM-dd HH:mm:ss", "HH:mm"));
		
				String formattedStringSubt2 =  formatter.format(Double.parseDouble(subtotal_and_charge2));
				subtotalTxt2.setText("IDR "+formattedStringSubt2);
				
				// Example: legs of 150000 and 175000 give a total of 325000, shown below as 'IDR
				// 325 000'.
				total = total + Double.parseDouble(subtotal_and_charge2);
				
				//Pelengkap Harga
				View view4 = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTxt2 = (TextView)view4.findViewById(R.id.priceTxt);
					String formattedString5 =  formatter.format(Double.parseDouble(price2));
					priceTxt2.setText(activity.getResources().getString(R.string.harga) +" : IDR "+ formattedString5);
				inflatePriceLyt2.addView(view4);
				
				View view5 = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceDiscountTxt2 = (TextView)view5.findViewById(R.id.priceTxt);
					String formattedString6 =  formatter.format(Double.parseDouble(discount_price2));
					priceDiscountTxt2.setText(activity.getResources().getString(R.string.diskon_channel) +" : IDR -"+ formattedString6);
				inflatePriceLyt2.addView(view5);
				
				View view6 = inflater.inflate(R.drawable.inflate_price, null);
					TextView priceTaxTxt2 = (TextView)view6.findViewById(R.id.priceTxt);
					String formattedString7 =  formatter.format(Double.parseDouble(tax_and_charge2));
					priceTaxTxt2.setText(activity.getResources().getString(R.string.tax_services) +" : IDR "+ formattedString7);
				inflatePriceLyt2.addView(view6);
				
			}
			
			// Uses the same formatter, so the total follows the space-grouped style of the leg
			// subtotals.
			String formattedStringTot =  formatter.format(total);
			totalTxt.setText("IDR "+formattedStringTot);
	   	    
   	    }
		
   	 	// Each tap builds and starts a new LoadData and replaces the field; an earlier task that
   	 	// is still running is not cancelled here.
   	 	submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					LoadData = new LoadData();
					LoadData.execute();
			}
		});
	
	}
	
	/**
	 * Each step has its own try, so a missing task (no submit yet) does not stop the dialog from
	 * being dismissed; a task cancelled here does not run onPostExecute, so it cannot navigate
	 * after the pause.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
  		try{
  			LoadData.cancel(true);
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		
  		try{
  			dialog.dismiss();
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  	}
	
	/**
	 * On the back key's down event, returns to PaymentOptionsTrain with the original extras and
	 * finishes, then still passes the event on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    final int action = event.getAction();
	    final int keyCode = event.getKeyCode();
	    if(action == KeyEvent.ACTION_DOWN){
		    if(keyCode == KeyEvent.KEYCODE_BACK){
		    	startActivity(new Intent(activity, PaymentOptionsTrain.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
		    }
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Runs one checkout-payment call: the URL and progress dialog are set up on the main thread,
	 * the network call runs in the background, and the result is routed by the response's
	 * diagnostic status.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean>{
		
		String url;
  		private JSONObject json;
		
  		@Override 
  		protected void onPreExecute(){
  			// Built when the task executes, so it carries the token current at tap time and the
  			// language read in onCreate; currency is fixed to IDR.
  			url = "https://api.tiket.com/checkout/checkout_payment/35?token="+UserFunctions.GetLastToken()+"&btn_booking=1&currency=IDR&output=json&lang="+ lan;
  			dialog = new ProgressDialog(activity);
  			dialog.setMessage(activity.getResources().getString(R.string.loading));
  	        dialog.show();
		}
		@Override
		protected Boolean doInBackground(String... args){
			// json may be null or lack diagnostic; either case throws in onPostExecute and ends in
			// the generic order_trouble alert.
			json = UserFunctions.ApiCheckoutPayment2( url );
			return true;
		}
		@Override
		protected void onPostExecute(Boolean th){
			// Dismissed first so that the dialog closes on both the success path and the error
			// paths.
			dialog.dismiss();	
			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				// status arrives as a string; a non-numeric value throws NumberFormatException and
				// also ends in the generic alert.
				int diagnostic_status = Integer.parseInt( diagnostic.getString("status") );
				
				if(diagnostic_status == 200){
					// This local Bundle hides the field b, so the next screen gets only the raw
					// response JSON as bundleStep plus order_id, not the extras this screen
					// received.
					Bundle b = new Bundle();
					b.putString("bundleStep", json.toString());
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentAtmTransferTrainSukses.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}else{
					// Non-200 responses show the server's error_msgs text, and the screen stays
					// open so the user can submit again.
					String message = diagnostic.getString("error_msgs");
					showAlertDialog("Error", message, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
  	}

}
