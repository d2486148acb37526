/*
 * Runs an event payment in a WebView, using the page URL, header title and order id read from the
 * intent extras. Page loads are watched for a fixed confirmation host and path. On reaching it,
 * the status query parameter is passed to GetLastToken, which fetches a token in the background
 * and then shows a success alert only for "200". Back, by key or header button, asks for
 * confirmation. Yes starts DeleteOrder, which deletes the order's event detail rows one per task
 * through the API and local database, then opens EventHome. The dialog field is shared by the
 * tasks and onPause.
 */
package com.cynotix;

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

public class PaymentCimbClicksEvent extends AppControllerFragment {
	WebView		webview;
	ProgressBar loading;

	Dialog dialog_confirmation;

	/**
	 * Current progress dialog. DeleteOrder and GetLastToken2 each create a new one before working
	 * and dismiss it when done, and onPause dismisses whatever is there.
	 */
	ProgressDialog dialog;
	String SetURL;
	LinearLayout back_lyt;

	Intent ThisIntent;
	Bundle b;

	TextView headerTxt;
	String url;
	String name;
	/**
	 * Key for the event detail rows that DeleteOrder deletes; it stays null if the intent did not
	 * carry it.
	 */
	String order_id;

	DeleteOrder DeleteOrder;
	GetLastToken GetLastToken;
	GetLastToken2 GetLastToken2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_cimb_clicks);

		// Runs before activity is first read below.
		beforeFilter(PaymentCimbClicksEvent.this);

		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();

		// getExtras returns null for an intent without extras. The empty bundle spares the
		// getString calls and the later putExtras(b) a null.
		if (b == null) {
			b = new Bundle();
		}

		if (ThisIntent.hasExtra("url")) {
			url = b.getString("url");
		}
		if (ThisIntent.hasExtra("name")) {
			name = b.getString("name");
		}
		
		if(ThisIntent.hasExtra("order_id")){
			order_id= b.getString("order_id");
		}

		Log.e("CIMB CLICKS", "URL:" + url);

		loading = (ProgressBar) findViewById(R.id.loading);
		webview = (WebView) findViewById(R.id.web);


		// These header views are found through activity, not through this class's findViewById.
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);

		headerTxt = (TextView) activity.findViewById(R.id.headerTxt);

		// Enabling the webview java scripts
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());

		// clear caches
		webview.clearCache(true);
		webview.clearHistory();

		// Loading the webpage
		webview.loadUrl(url);

		// Tapping the header back area asks for the same confirmation as the back key.
		back_lyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogConfirmation();
			}
		});

		headerTxt.setText(name);
	}

	/**
	 * Each call builds a new dialog. Only Yes starts deletion; No, Back and an outside touch all
	 * close it and leave the order intact.
	 */
	void DialogConfirmation() {
		dialog_confirmation = new Dialog(activity, 0);
		dialog_confirmation.getWindow();
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		// This local headerTxt hides the field and points at the title inside the dialog layout.
		TextView headerTxt = (TextView) dialog_confirmation.findViewById(R.id.headerTxt);
		headerTxt.setText(R.string.tileConfPaymentOption);
		TextView contentTxt = (TextView) dialog_confirmation.findViewById(R.id.contentTxt);
		contentTxt.setText(R.string.contConfPaymentOption);
		TextView yesTxt = (TextView) dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_confirmation.dismiss();
				DeleteOrder = new DeleteOrder();
				DeleteOrder.execute();
			}
		});

		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_confirmation.dismiss();
			}
		});

		dialog_confirmation.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Returning true for both key-down and key-up stops the system from closing the screen on
		// Back. The dialog opens on key-down only, so each press shows it once.
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				DialogConfirmation();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The try blocks are separate so that a null task or dialog field raises an exception only
		// in its own block, and the later steps still run.
		try {
			GetLastToken2.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			GetLastToken.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /////////////////// WEBVIEW ////////////////////////////////////////
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true after loading the URL in this view keeps links and redirects on the
			// payment site from opening elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading.setVisibility(View.VISIBLE);
			setProgressBarIndeterminateVisibility(true);

			Uri path = Uri.parse(url);
			// For a confirmation URL with ?status=200, host plus encoded path excludes scheme and
			// query, so only the location is compared while status is read separately as "200".
			String url_without_query = path.getHost() + path.getEncodedPath();

			// host + path carries no scheme, so compare without one
			if (url_without_query.toLowerCase().equals("www.tiket.com/payment/dummyconfirmpage")) {
				// If the page carries no status parameter, this is null and GetLastToken ends in
				// its error alert.
				String status = path.getQueryParameter("status");
				// Each matching page start gets its own task, since one AsyncTask cannot be
				// executed twice.
				GetLastToken = new GetLastToken(status);
				GetLastToken.execute();
			}

			super.onPageStarted(view, url, favicon);
		}
		
		 @Override
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		     // Cancelling stops any page load whose certificate fails validation.
		     handler.cancel() ;
		 }
	}

	// //////////ASYNC TASK/////////////////

	private class DeleteOrder extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		/**
		 * Filled in onPreExecute from the first matching event detail row, or null when none
		 * exist, in which case doInBackground skips the API call.
		 */
		private String order_detail_id;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();

			List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();

			OrderData = db.GetOrderDataEventByOrderId(order_id);

			// Only row zero is used; any further rows are handled by later tasks in the chain.
			if (OrderData.size() > 0) {
				HashMap<String, String> GroupOrderData = new HashMap<String, String>();

				GroupOrderData = (HashMap<String, String>) OrderData.get(0);

				order_detail_id = GroupOrderData.get("order_detail_id");

				Log.e(null, "DELETE ORDER " + order_detail_id);
			} else {
				order_detail_id = null;
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			if (order_detail_id != null) {
				// The server reply lands in json. onPostExecute checks neither json nor result, so
				// the local event row is deleted regardless.
				json = UserFunctions.ApiDeleteOrder(order_detail_id);
			}

			return true;
		}

		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (order_detail_id != null) {
				// Three detail rows take three chained tasks. Each task deletes the first row it
				// read, re-queries, and starts the next task while rows remain. The third finds
				// none and deletes the order.
				db.DeleteOrderDataEvent(order_detail_id);
				List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();

				OrderData = db.GetOrderDataEventByOrderId(order_id);

				if (OrderData.size() > 0) {
					HashMap<String, String> GroupOrderData = new HashMap<String, String>();

					GroupOrderData = (HashMap<String, String>) OrderData.get(0);

					order_detail_id = GroupOrderData.get("order_detail_id");
					// A fresh task is required because each AsyncTask executes once. The next task
					// re-reads the first remaining row in its own onPreExecute.
					DeleteOrder = new DeleteOrder();
					DeleteOrder.execute();
				} else {
					// The last event detail is gone, so the order record is deleted before leaving for
					// EventHome.
					db.DeleteOrderEvent(order_id);
					startActivity(new Intent(activity, EventHome.class));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			} else {
				// No event detail row was found at the start, so nothing is deleted before
				// returning to EventHome.
				startActivity(new Intent(activity, EventHome.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		}
	}

	// //////////ASYNC TASK/////////////////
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
		protected Boolean doInBackground(String... args) {

			// json receives the token, but the alert below is chosen from status alone.
			json = UserFunctions.GetToken();

			return true;
		}

		protected void onPostExecute(Boolean result) {
			try {
				// The comparison throws when status is null, and the catch then shows the same
				// error alert as a non-"200" status.
				if (status.equals("200")) {
					showAlertDialog("Success", activity.getResources().getString(R.string.payment_success), true);
				} else {
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}

			}

			catch (Exception e) {
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}

	/**
	 * Shows a progress dialog while fetching a token, then opens Home with this screen's extras
	 * and finishes.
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
		protected Boolean doInBackground(String... args) {

			json = UserFunctions.GetToken();

			return true;
		}

		protected void onPostExecute(Boolean result) {

			dialog.dismiss();
			// putExtras(b) forwards all extras this screen received, including url, name and
			// order_id if they were present.
			startActivity(new Intent(activity, Home.class).putExtras(b));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();

		}
	}
}
