/*
 * Lists the payment methods returned by a checkout API call for a train order and sends a tapped
 * method to its train-specific payment screen, with the order id from the previous screen.
 * onCreate sets up the views and the row click handler, then runs LoadData, which fetches the
 * methods off the UI thread and appends them to ItemList, the list the adapter shows. Back, or a
 * tap on the back layout, asks for confirmation; confirming runs DeleteOrder, which deletes the
 * train order's detail rows one per task through the API and the local database, then the order
 * head, and opens TrainHome.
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

public class PaymentOptionsTrain extends AppControllerFragment {
	
	/** The Constant PAYMENT_NAME. */
	static final String PAYMENT_NAME = "PAYMENT_NAME";
	
	/** The Constant PAYMENT_URL. */
	static final String PAYMENT_URL = "PAYMENT_URL";
	
	/** The listView. */
	ListView listView;
	
	/** The loading and back layouts. */
	LinearLayout loadingLyt, back_lyt;
	
	/**
	 * Each map is one row with PAYMENT_NAME and PAYMENT_URL keys; the adapter reads this same list
	 * instance.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	
	/** The adapter. */
	PaymentOptionAdapter adapter;

	/**
	 * Shown while a DeleteOrder task runs; every task in the chain creates a new one and dismisses
	 * it when done.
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
	 * The latest deletion task; replaced whenever the chain continues with the next detail row.
	 */
	DeleteOrder DeleteOrder;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_options_train);

		beforeFilter(PaymentOptionsTrain.this);
		
		ThisIntent = activity.getIntent();
		// An intent without extras yields null here, so an empty Bundle is used to keep b
		// non-null.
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
		
		// Looked up on the host activity after its content is set to payment_options_train.
		listView = (ListView) activity.findViewById(R.id.listView);
		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogConfirmation();
			}
		});
		
		// ItemList is passed by reference, so later additions show once notifyDataSetChanged is
		// called.
		adapter = new PaymentOptionAdapter(activity, ItemList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	// The route depends on the name text displayed in the row, trimmed and lowercased,
            	// so "KlikBCA " and "klikbca" lead to the same screen.
            	TextView paymentNameTxt = (TextView) v.findViewById(R.id.paymentNameTxt);
            	String paymentName = paymentNameTxt.getText().toString().trim();
            	String paymentNameLower = paymentName.toLowerCase();
            	
            	if (paymentNameLower.equals("klikbca")) {
            		
            		Bundle b = new Bundle();
            		b.putString("order_id", order_id);

    				// The order id travels in the extras and this screen is finished, so back from
    				// the payment screen does not land here.
    				startActivity(new Intent(activity, PaymentKlikBcaTrain.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
            		
            	} else if (paymentNameLower.equals("atm transfer")) {

            		Bundle b = new Bundle();
            		b.putString("order_id", order_id);

    				startActivity(new Intent(activity, PaymentAtmTransferTrain.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
            		
            	} else if (paymentNameLower.equals("cimb clicks") || 
            			paymentNameLower.equals("kartu kredit") ||
            			paymentNameLower.equals("bca klikpay") ||
            			paymentNameLower.equals("epay bri")
            			) {

            		// The row's link text is the base URL; the checkout token, an empty
            		// btn_booking parameter and the current language are added with '&', extending
            		// a query string already in the link.
            		TextView url = (TextView) v.findViewById(R.id.paymentLinkTxt);
            			
            		String urlString = url.getText().toString();
            		urlString += "&checkouttoken=" + UserFunctions.GetLastToken()+"&btn_booking=&lang="+UserFunctions.GetLanguage();
            		
            		Bundle b = new Bundle();
            		b.putString("url", urlString);
            		b.putString("name", paymentName);
            		b.putString("order_id", order_id);

    				// One screen serves all four web-based methods; it gets the displayed name,
    				// the built URL and the order id.
    				startActivity(new Intent(activity, PaymentCimbClicksTrain.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
    				finish();
    				
            	} else {
            		
					// Unmatched names keep the user here and show the payment_on_development text.
					showAlertDialog(
							"Error", 
							activity.getResources().getString(R.string.payment_on_development), 
							false);
					
            	}
            		
            }
        });
		
		// Started last, once the adapter and listener exist, so loaded rows appear and respond to
		// taps.
		new LoadData().execute();
	}
	
	/**
	 * A fresh dialog is built each time. Cancelling by back or an outside touch deletes nothing;
	 * yes dismisses and starts deletion, no just dismisses.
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
	 * Removes one detail row of the train order per run and chains itself: the first stored row is
	 * chosen in onPreExecute, deleted by the API in doInBackground, and deleted locally in
	 * onPostExecute, which starts another task while rows remain. With three detail rows, three
	 * tasks run before the order head goes and TrainHome opens.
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
     		// Runs on the UI thread; if the order has no stored rows, order_detail_id becomes null
     		// and neither the API nor the local table is touched.
     		OrderData = db.GetOrderDataTrainByOrderId(order_id);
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
        	 
        	 // Without a detail row the API is not called; the result is true regardless.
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
        		
        		// Local deletion happens whatever the API reply was.
        		db.DeleteOrderDataTrain(order_detail_id); //delete order data
        		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
                OrderData = db.GetOrderDataTrainByOrderId(order_id);
                if(OrderData.size()>0){
                	final Map<String, String> GroupOrderData = new HashMap<String, String>();
    	    		GroupOrderData.putAll(OrderData.get(0));
    	    		// Written to the finished task's field; the newly started task looks up its
    	    		// own first row.
    	    		order_detail_id = GroupOrderData.get("order_detail_id");
    	    		
    	    		DeleteOrder = new DeleteOrder();
    	     		DeleteOrder.execute();
                } else {
                	// The train order head is removed only after its last detail row is gone.
                	db.DeleteOrderTrain(order_id); //delete order head
                	
                	startActivity(new Intent(activity, TrainHome.class));
                	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
                	finish();
                }
        	} else {
        		
        		// When no detail row existed at the start, the app goes to TrainHome without
        		// deleting anything.
        		startActivity(new Intent(activity, TrainHome.class));
            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out );
            	finish();
        	}
         	
         }
    }
    
	/**
	 * Loads the available payment methods in the background and fills the list, or shows the
	 * order_trouble alert if the reply is unusable.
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
            
             // Always true; problems surface in onPostExecute as a thrown exception or a non-200
             // status.
             return true;
         }
         
         @Override
         protected void onPostExecute(Boolean success) {
         	
         	loadingLyt.setVisibility(View.GONE);
         	try {
         		// A null reply, a missing diagnostic or status key, or a non-numeric status throws
         		// here and is handled by the catch block.
         		int status = Integer.parseInt(json.getJSONObject("diagnostic")
         				.getString("status"));
         		if(status==200){
         			
         			JSONArray available_payment = json.getJSONArray("available_payment");
         			if(available_payment.length()>0){
         				int i;
             			for (i=0; i<available_payment.length(); i++){
             				JSONObject c = available_payment.getJSONObject(i);

                            // Entries with link "#" or with either of the two excluded names,
                            // compared in lower case, are left out; all others are added in reply
                            // order.
                            if (    c.getString("link").equals("#") ||
                                    c.getString("text").toLowerCase().equals("mandiri clickpay") ||
                                    c.getString("text").toLowerCase().equals("setor tunai and m-banking")) {
                                // nothing
                            } else {
                                HashMap<String, String> map = new HashMap<String, String>();	
                                map.put(PAYMENT_NAME, c.getString("text"));
                                map.put(PAYMENT_URL, c.getString("link"));
                                ItemList.add(map);

                                // Notifying per row means rows added before a later malformed
                                // entry remain visible.
                                adapter.notifyDataSetChanged();
                            }
             				
             			}
         			}
         			
         		} else {
					//Error checking diagnostic status

					showAlertDialog(
							"Error", 
							PaymentOptionsTrain.this.activity.getResources().getString(R.string.order_trouble), 
							false);
				}
         	}catch(Exception e){
         		
         		e.printStackTrace();
				// Parsing failures end in the same alert as a non-200 status.
				showAlertDialog(
						"Error", 
						PaymentOptionsTrain.this.activity.getResources().getString(R.string.order_trouble), 
						false);
         		
         	}
         	
         }
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only ACTION_DOWN opens the dialog, so a single press does not open two. A back key-down
	    // is consumed here and does not reach the superclass.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	DialogConfirmation();
	            return true;
	        }
	    }
	    // Non-back keys and all key-up events reach the superclass.
	    return super.dispatchKeyEvent(event);
	}
}
