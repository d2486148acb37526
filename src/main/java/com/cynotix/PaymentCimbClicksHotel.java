/*
 * Shows a payment web page in a WebView for an order and handles leaving that page. The page
 * address, header title and order id come from the launching Intent's extras. MyWebViewClient
 * keeps all navigation inside the WebView. When the confirmation page starts loading, it runs
 * GetLastToken, which shows a success or error alert based on the page's status parameter.
 * Pressing back or tapping the header back area asks for confirmation; on yes, DeleteOrder removes
 * the order's detail rows one task at a time, both remotely and locally, and then opens HotelHome.
 * The tasks share the dialog field, which onPause dismisses after cancelling the token tasks.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("unused")
public class PaymentCimbClicksHotel extends AppControllerFragment{
	
	/**
	 * These are filled from Intent extras of the same keys in onCreate and stay null when a key is
	 * absent; order_id selects the rows that DeleteOrder removes.
	 */
	String url, name, order_id;
	WebView webview;
	/**
	 * Holds the launching Intent's extras, or an empty Bundle when there were none, so
	 * GetLastToken2 can always pass it on with putExtras.
	 */
	Bundle b;
	ProgressBar loading;
	Intent ThisIntent;
	DeleteOrder DeleteOrder;
	GetLastToken GetLastToken;
	GetLastToken2 GetLastToken2;
	/**
	 * Shared by DeleteOrder and GetLastToken2, which each store a new ProgressDialog here; onPause
	 * dismisses whichever one was stored last.
	 */
	ProgressDialog dialog;
	Dialog dialog_confirmation;
	LinearLayout back_lyt;
	TextView headerTxt;
	String SetURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_cimb_clicks);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if(b == null){b = new Bundle();}
		if(ThisIntent.hasExtra("url")){
        	url = b.getString("url");
		}
		if(ThisIntent.hasExtra("name")){
        	name = b.getString("name");
		}
		if(ThisIntent.hasExtra("order_id")){
        	order_id = b.getString("order_id");
		}
		Log.e("CIMB CLICKS", "URL:" + url);
		loading = (ProgressBar) findViewById(R.id.loading);
		webview = (WebView) findViewById(R.id.web);
		
		/** header **/
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		headerTxt = (TextView) activity.findViewById(R.id.headerTxt);
		
		// JavaScript and DOM storage are turned on for the loaded page. Clearing the cache and
		// history before the first load means the WebView starts with no cached pages and no
		// earlier entry to go back to.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.clearCache(true);
		webview.clearHistory();
		webview.loadUrl(url);
		
		// The header back area and the hardware back key (see dispatchKeyEvent) both open the same
		// confirmation dialog instead of leaving the screen directly.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogConfirmation();
			}
		});
		
		headerTxt.setText(name);
	}
	/**
	 * Builds a new title-less dialog on each call and keeps it in dialog_confirmation so the yes
	 * and no listeners can dismiss it. Cancelling it with back or an outside touch leaves the
	 * order untouched, the same as choosing no.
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
		yesTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Yes closes this dialog and then starts the deletion chain, which shows its own
				// progress dialog.
				dialog_confirmation.dismiss();
				
				// JIKA YA, MAKA HAPUS ORDER
				DeleteOrder = new DeleteOrder();
				DeleteOrder.execute();
			}
		});
		
		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
			}
		});
		
		dialog_confirmation.show();
	}
	/**
	 * Back is handled on its ACTION_DOWN event only: that event opens the confirmation and is
	 * consumed. The matching ACTION_UP and all other keys go to super.dispatchKeyEvent.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// determine the type of event
		int action = event.getAction();
	    if (action == KeyEvent.ACTION_DOWN) 
        {    	//determine which key was pressed
	        int keyCode = event.getKeyCode();
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	DialogConfirmation();
	        	return true;
	        }
        } 
        return super.dispatchKeyEvent(event);
    }
	/**
	 * Each step has its own try block, so a task field that is still null or a dialog that cannot
	 * be dismissed only prints a stack trace and does not stop the remaining steps.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try{ GetLastToken2.cancel(true); }catch(Exception e){e.printStackTrace();}
		try{ GetLastToken.cancel(true); }catch(Exception e){e.printStackTrace();}
		try{ dialog.dismiss(); }catch(Exception e){e.printStackTrace();}
	}
	private class MyWebViewClient extends WebViewClient {

        /**
         * Loading the URL here and returning true makes every link open in this same WebView
         * instead of being handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
         webView.loadUrl(url);
         return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
         //hide loading image
         loading.setVisibility(View.GONE);
         setProgressBarIndeterminateVisibility(false);
         super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
         //show loading image
         loading.setVisibility(View.VISIBLE);
         setProgressBarIndeterminateVisibility(true);
         Uri uri = Uri.parse(url);
         // host and path only, without scheme and query
         String url_without_query = uri.getHost() + uri.getEncodedPath();
         if(url_without_query.toLowerCase().equals("www.payment-site.example/payment/dummyconfirmpage"))
         {
        	 String status = uri.getQueryParameter("status");
        	 GetLastToken = new GetLastToken(status);
        	 GetLastToken.execute();
         }
         super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page is not displayed over a
            // connection that failed verification.
            handler.cancel() ;
        }
     }
	/**
	 * Each run deletes one detail row of the order, then starts a new instance while rows remain.
	 * For an order with three detail rows, that is three runs, three ApiDeleteOrder calls and
	 * three local deletions, after which the order itself is deleted.
	 */
	private class DeleteOrder extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		private String order_detail_id;
		@Override
        protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.loading));
            dialog.show();
            
            // Each run takes only the first row returned for order_id. With no rows,
            // order_detail_id is null, so the API call is skipped and onPostExecute goes straight
            // to HotelHome.
            List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
			OrderData = db.GetOrderDataHotelByOrderId(order_id);
			if(OrderData.size() > 0){
				HashMap<String, String> GroupOrderData = new HashMap<String, String>();
				GroupOrderData = (HashMap<String, String>) OrderData.get(0);
				
				order_detail_id = GroupOrderData.get("order_detail_id");
				Log.e(null, "DELETE ORDER " + order_detail_id);
			}
			else{
				order_detail_id = null;
			}
        }
        @Override
        protected Boolean doInBackground(String... params) {
        	if(order_detail_id!=null)
        	{
        		// The remote deletion runs off the UI thread; its reply is kept in json, and the
        		// local deletion in onPostExecute does not depend on it.
        		json = UserFunctions.ApiDeleteOrder(order_detail_id);
        	}
        	return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	dialog.dismiss();
        	if(order_detail_id!=null)
        	{
        		// The local row is removed before the re-query, so the query returns the next
        		// detail row or an empty list.
        		db.DeleteOrderDataHotel(order_detail_id);
            	List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
    			OrderData = db.GetOrderDataHotelByOrderId(order_id);
    			if(OrderData.size() > 0){
    				HashMap<String, String> GroupOrderData = new HashMap<String, String>();
    				GroupOrderData = (HashMap<String, String>) OrderData.get(0);
    				order_detail_id = GroupOrderData.get("order_detail_id");
    				
    				// The new task reads its own first row again in onPreExecute, so the chain
    				// continues from whatever rows are left.
    				DeleteOrder = new DeleteOrder();
    				DeleteOrder.execute();
    			}
    			else{
    				// Once the last detail row is gone, the order entry is removed and HotelHome
    				// replaces this screen with a slide transition; finish keeps the payment page
    				// off the back stack.
    				db.DeleteOrderHotel(order_id);
    				startActivity(new Intent(activity,HotelHome.class));
    				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    				PaymentCimbClicksHotel.this.finish();
    			}
        	}
        	else
        	{
        		startActivity(new Intent(activity,HotelHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				PaymentCimbClicksHotel.this.finish();
        	}
		}
	}
	/**
	 * Started from onPageStarted with the confirmation page's status parameter. The token request
	 * runs in the background, and only status decides which alert appears.
	 */
	private class GetLastToken extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		String status;
		public GetLastToken(String status) {
			this.status = status;
		}
		@Override
        protected void onPreExecute() {
			
        }
        @Override
        protected Boolean doInBackground(String... params) {
        	json = UserFunctions.GetToken();
        	return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
			try 
            {
            	// Only the exact text "200" counts as success. A missing parameter leaves status
            	// null, so equals throws and the catch shows the same error alert as any other
            	// status.
            	if(status.equals("200"))
            	{
            		showAlertDialog("Success", activity.getResources().getString(R.string.payment_success), true);
            	}
            	else
            	{
            		showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
            	}
            }
            catch (Exception e) 
            {
            	showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
            }
		}
	}
	/**
	 * Shows a progress dialog, requests a token in the background, then opens Home with the
	 * original extras from b and finishes this screen.
	 */
	private class GetLastToken2 extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		String status;
		@Override
        protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.loading));
            dialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
        	json = UserFunctions.GetToken();
        	return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	dialog.dismiss();
        	startActivity(new Intent(activity,Home.class).putExtras(b));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			PaymentCimbClicksHotel.this.finish();
		}
	}
}
