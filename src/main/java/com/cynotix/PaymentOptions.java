/*
 * Shows the payment methods returned by a checkout API call as a list, and sends a tapped method
 * to the screen that handles it, passing on the order id received from the previous screen.
 * onCreate wires the views and the row click handler, then starts LoadData, which fetches the
 * methods in the background and fills ItemList, the list the adapter reads, on the UI thread.
 * Pressing back, or tapping the back layout, opens a confirmation dialog. Confirming runs
 * DeleteOrder, which removes the order's detail rows one per task through the API and the local
 * database, then deletes the order head and returns to PlaneHome.
 */
package com.cynotix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentOptions extends AppControllerFragment {
	
	/** The Constant PAYMENT_NAME. */
	static final String PAYMENT_NAME = "PAYMENT_NAME";
	
	/** The Constant PAYMENT_URL. */
	static final String PAYMENT_URL = "PAYMENT_URL";
	
	/** The listView. */
	ListView listView;
	
	/** The loading and back layouts. */
	LinearLayout loadingLyt, back_lyt;
	
	/**
	 * Rows for the adapter, each a map with PAYMENT_NAME and PAYMENT_URL keys; the adapter is
	 * given this same list, so LoadData only has to add to it and notify.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	
	/** The adapter. */
	PaymentOptionAdapter adapter;

	/**
	 * Progress dialog shown by DeleteOrder while one detail row is removed; each task in the
	 * deletion chain creates and dismisses its own.
	 */
	ProgressDialog dialog;
	
	LayoutInflater inflater;
	
	/** The density. */
	float density;
	
	/** The b. */
	Bundle b;
	
	/** The this intent. */
	Intent ThisIntent;
	
	/** The lan. */
	String lan;
	
	/** The dialog_confirmation. */
	Dialog dialog_confirmation;

	/** The order_id. */
	String order_id;

	/**
	 * Holds the most recently started deletion task; it is reassigned each time the chain moves on
	 * to the next detail row.
	 */
	DeleteOrder DeleteOrder;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_options);

		beforeFilter(PaymentOptions.this);
		
		ThisIntent = activity.getIntent();
		// getExtras returns null when the intent carries no extras; an empty Bundle keeps b
		// non-null either way.
		b = ThisIntent.getExtras();
		if (b == null)
			b = new Bundle();
		
		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		
		// from previous page
		if (ThisIntent.hasExtra("order_id"))
			order_id = b.getString("order_id");
		
		// Views are looked up on the host activity, so they come from the layout set just above.
		listView = (ListView) activity.findViewById(R.id.listView);
		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogConfirmation();
			}
		});
		
		// The adapter shares ItemList by reference, so rows appended later by LoadData appear
		// after notifyDataSetChanged.
		adapter = new PaymentOptionAdapter(activity, ItemList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	// The destination is chosen from the name text shown in the tapped row, not from
            	// its position; trimming and lowercasing let a shown name with capitals or padding
            	// still match, for example "  ATM Transfer " becomes "atm transfer".
            	TextView paymentNameTxt = (TextView) v.findViewById(R.id.paymentNameTxt);
            	String paymentName = paymentNameTxt.getText().toString().trim();
            	String paymentNameLower = paymentName.toLowerCase();
            	
            	if (paymentNameLower.equals("klikbca")) {
            		
            		Bundle b = new Bundle();
            		b.putString("order_id", order_id);

    				// finish right after starting the next screen, so back from there does not
    				// return to this list.
    				startActivity(new Intent(activity, PaymentKlikBca.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
            		
            	} else if (paymentNameLower.equals("atm transfer")) {

            		Bundle b = new Bundle();
            		b.putString("order_id", order_id);

    				startActivity(new Intent(activity, PaymentAtmTransfer.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
            		
            	} else if (paymentNameLower.equals("cimb clicks") || 
            			paymentNameLower.equals("kartu kredit") ||
            			paymentNameLower.equals("bca klikpay") ||
            			paymentNameLower.equals("epay bri")
            			) {

            		// For these four web-based methods, the row's link text is used as the base
            		// URL, and the checkout token, btn_booking=1 and the current language are
            		// appended with '&', which adds to a query string already present in the link.
            		TextView url = (TextView) v.findViewById(R.id.paymentLinkTxt);
            			
            		String urlString = url.getText().toString();
            		urlString += "&checkouttoken=" + UserFunctions.GetLastToken()+"&btn_booking=1&lang="+UserFunctions.GetLanguage();
            		
            		Bundle b = new Bundle();
            		b.putString("url", urlString);
            		b.putString("name", paymentName);
            		b.putString("order_id", order_id);

    				// All four methods open the same screen; it receives the shown name as well as
    				// the built URL and the order id.
    				startActivity(new Intent(activity, PaymentCimbClicks.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
    				
            	} else {
            		
					// Any name not matched above leaves the user on this screen with the
					// payment_on_development message.
					showAlertDialog(
							"Error", 
							activity.getResources().getString(R.string.payment_on_development), 
							false);
					
            	}
            		
            }
        });
		
		// Loading starts only after the adapter and click listener are set, so fetched rows are
		// shown and can be tapped.
		new LoadData().execute();
	}
	
	/**
	 * Builds a new dialog on every call. Back or a touch outside cancels it without deleting
	 * anything; yes starts the deletion chain, no only closes it.
	 */
	void DialogConfirmation(){
		dialog_confirmation = new Dialog(activity, 0);
		Window window = dialog_confirmation.getWindow();
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		
		TextView headerTxt = (TextView) dialog_confirmation.findViewById(R.id.headerTxt);
		headerTxt.setText(R.string.tileConfPaymentOption);
		
		TextView contentTxt = (TextView) dialog_confirmation.findViewById(R.id.contentTxt);
		contentTxt.setText(R.string.contConfPaymentOption);
		
		TextView yesTxt = (TextView) dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog_confirmation.dismiss();
				
				// RUN JSON DISPOSE ORDER
				DeleteOrder = new DeleteOrder();
				DeleteOrder.execute();
			}
		});
		
		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
				
			}
		});
		
		
				
		dialog_confirmation.show();
		
	}
	
	/**
	 * Deletes one detail row of the order per run: onPreExecute picks the first stored row,
	 * doInBackground asks the API to delete it, and onPostExecute removes it locally and starts a
	 * new task if rows remain. For an order with two detail rows, two tasks run, then the order
	 * head is deleted and PlaneHome opens.
	 */
	private class DeleteOrder extends AsyncTask<String, Void, Boolean> {
 		
 		private JSONObject json;
 		
 		/** The order_detail_id. */
 		private String order_detail_id;
 		
         @Override
         protected void onPreExecute() {

         	dialog = new ProgressDialog(activity);
     		dialog.setMessage(activity.getResources().getString(
     				R.string.loading));
     		dialog.show();
     		
     		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
     		// The lookup runs on the UI thread before the background step; an order with no stored
     		// rows leaves order_detail_id null, which skips both deletions below.
     		OrderData = db.GetOrderDataByOrderId(order_id);
            if(OrderData.size()>0){
            	final Map<String, String> GroupOrderData = new HashMap<String, String>();
	    		GroupOrderData.putAll(OrderData.get(0));
	    		order_detail_id = GroupOrderData.get("order_detail_id");
	    		Log.e(null, "DELETE ORDER "+order_detail_id);
            } else {
            	order_detail_id = null;
            }

         }
         
         @Override
         protected Boolean doInBackground(String... args) {
        	 
        	 // No API call is made without a detail row; the task reports true in every case.
        	 if (order_detail_id != null) {
 				// JSON
 				json = UserFunctions.ApiDeleteOrder(order_detail_id);
        	 }
             return true;
         }
         
         @Override
         protected void onPostExecute(Boolean success) {
 			
        	dialog.dismiss();
         	
        	// update database
        	if (order_detail_id != null) {
        		
        		// The local row is removed whatever the API call returned.
        		db.DeleteOrderData(order_detail_id); //delete order data
        		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
                OrderData = db.GetOrderDataByOrderId(order_id);
                if(OrderData.size()>0){
                	final Map<String, String> GroupOrderData = new HashMap<String, String>();
    	    		GroupOrderData.putAll(OrderData.get(0));
    	    		// This sets the finished task's own field; the next task picks its row again
    	    		// in its own onPreExecute.
    	    		order_detail_id = GroupOrderData.get("order_detail_id");
    	    		
    	    		DeleteOrder = new DeleteOrder();
    	     		DeleteOrder.execute();
                } else {
                	// Only when no detail rows remain is the order head itself removed.
                	db.DeleteOrderFlight(order_id); //delete order head
                	
                	startActivity(new Intent(activity, PlaneHome.class));
                	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
                	finish();
                }
        	} else {
        		
        		// With no detail rows found at the start, nothing is deleted and the app goes
        		// straight to PlaneHome.
        		startActivity(new Intent(activity, PlaneHome.class));
            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
            	finish();
        	}
         	
         }
    }
    
	/**
	 * Fetches the checkout payment methods off the UI thread and turns them into list rows, or
	 * shows the order_trouble alert when the reply cannot be used.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
 		
 		private JSONObject json;
 		
         @Override
         protected void onPreExecute() {
         	loadingLyt.setVisibility(View.VISIBLE);
         }
         
         @Override
         protected Boolean doInBackground(String... args) {
             
     		// JSON
     		json = UserFunctions.ApiCheckoutPayment();
            
             // Always reports true; a failed fetch shows up in onPostExecute as an exception or a
             // non-200 status.
             return true;
         }
         
         @Override
         protected void onPostExecute(Boolean success) {
         	
         	loadingLyt.setVisibility(View.GONE);
         	try {
         		// The status is read as a string and parsed, so a null reply, a missing key or a
         		// non-numeric value throws and reaches the catch block below.
         		int status = Integer.parseInt(json.getJSONObject("diagnostic")
         				.getString("status"));
         		if(status==200){
         			
         			JSONArray available_payment = json.getJSONArray("available_payment");
         			if(available_payment.length()>0){
         				int i;
             			for (i=0; i<available_payment.length(); i++){
             				JSONObject c = available_payment.getJSONObject(i);

                            // An entry is skipped when its link is exactly "#" or its lowercased
                            // text equals either of the two excluded names; every other entry
                            // becomes one row.
                            if (c.getString("link").equals("#") ||
                                    c.getString("text").toLowerCase().equals("mandiri clickpay") ||
                                    c.getString("text").toLowerCase().equals("setor tunai and m-banking")) {
                                // nothing
                            } else {
                                HashMap<String, String> map = new HashMap<String, String>();	
                                map.put(PAYMENT_NAME, c.getString("text"));
                                map.put(PAYMENT_URL, c.getString("link"));
                                ItemList.add(map);

                                // The adapter is notified after each added row, so rows added
                                // before a later entry throws stay on screen.
                                adapter.notifyDataSetChanged();
                            }
             				
             			}
         			}
         			
         		} else {
					//Error checking diagnostic status

					showAlertDialog(
							"Error", 
							PaymentOptions.this.activity.getResources().getString(R.string.order_trouble), 
							false);
				}
         	}catch(Exception e){
         		
         		e.printStackTrace();
				// Any failure while reading the reply ends with the same alert as a non-200
				// status.
				showAlertDialog(
						"Error", 
						PaymentOptions.this.activity.getResources().getString(R.string.order_trouble), 
						false);
         		
         	}
         	
         }
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only ACTION_DOWN reacts, so one press opens one dialog, not two. A back key-down is
	    // consumed here, so the superclass never closes the screen behind the dialog.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	DialogConfirmation();
	            return true;
	        }
	    }
	    // Key-up events and every other key go to the superclass unchanged.
	    return super.dispatchKeyEvent(event);
	}
}
