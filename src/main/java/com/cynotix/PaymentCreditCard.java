/*
 * Shows a card payment page in a WebView, loaded from the "url" extra, and watches its navigation
 * for the gateway's confirm page. When that page starts loading, its "status" query parameter goes
 * to a background task that fetches a token and then shows a success or error dialog. A back
 * press, either the hardware key or the on-screen back layout, runs a second task that fetches a
 * token under a progress dialog and then returns to Home with the original extras. onPause cancels
 * whichever tasks exist and closes the dialog.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

public class PaymentCreditCard extends AppControllerFragment {
	
	Intent ThisIntent;
	String url;
	WebView webview;
	ProgressDialog dialog;
	ProgressBar loading;
	LinearLayout back_lyt;
	 GetLastToken GetLastToken;
	 GetLastToken2 GetLastToken2;
	Bundle extras;
	String SetURL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_credit_card);
		beforeFilter(this);
		ThisIntent = activity.getIntent();
		extras = ThisIntent.getExtras();
		// An empty Bundle stands in for missing extras, so GetLastToken2 can always pass a
		// non-null bundle to Home.
		if(extras==null)
			extras = new Bundle();
		// Without a "url" extra, url stays null when it is passed to loadUrl below.
		if(ThisIntent.hasExtra("url"))
			url = extras.getString("url");
		
		loading = (ProgressBar) findViewById(R.id.loading);
		webview = (WebView) findViewById(R.id.web);
		// The back layout is looked up in the activity's view tree rather than in this screen's
		// layout.
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		// Cache and history are cleared before the first load, so pages from an earlier session
		// are not reused.
		webview.clearCache(true);
		webview.clearHistory();
		webview.loadUrl(url);
	
		
		back_lyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GetLastToken2 = new GetLastToken2();
				GetLastToken2.execute();
			}
		});
	}
	 @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        // Acting only on ACTION_DOWN starts the task once per press, not again on key up.
	        // Returning true consumes the key, so the default back handling does not also close
	        // the screen.
	        if(event.getAction()==KeyEvent.ACTION_DOWN){
	            switch(event.getKeyCode()){
	            case KeyEvent.KEYCODE_BACK:
	            	GetLastToken2 = new GetLastToken2();
					GetLastToken2.execute();
	                return true;
	            }

	        }
	        return super.dispatchKeyEvent(event);
	    }
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link is loaded in this same WebView instead of an outside browser.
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
           
			final Uri path = Uri.parse(url);
			 // Scheme and query string are dropped, leaving only host plus path, so the confirm
			 // page matches whatever status it carries.
			 final String url_without_query = path.getHost() + path.getEncodedPath();
			
			// The payment gateway redirects to the confirm page with the result in the "status" query parameter
			if (url_without_query.toLowerCase().equals("www.payment-site.example/payment/dummyconfirmpage")) {
				// This is null if the parameter is absent.
				final String status = path.getQueryParameter("status");
				GetLastToken =  new GetLastToken(status);
				GetLastToken.execute();
			}
			
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels that load.
			handler.cancel();
		}

	}
	private class GetLastToken2 extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		@Override
		protected void onPreExecute() {
			// The dialog field is shared with onPause, which dismisses it if the screen pauses
			// mid-task.
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The token result is stored in json, and the task reports true whatever it returns.
			json = UserFunctions.GetToken();
			
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			dialog.dismiss();
			// Home receives the same extras this screen was opened with, then finish removes this
			// screen from the back stack.
			startActivity(new Intent(activity, Home.class).putExtras(extras));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        	finish();
		

	}
	}
	private class GetLastToken extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;
		String status;
		 public GetLastToken(String status2)  {
			this.status = status2;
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
		protected void onPostExecute(final Boolean success) {
		


			try {
				// A status of "200" shows the success message. Any other value shows the
				// order-trouble message, and so does a null status, because equals then throws
				// inside the try.
				if (status.equals("200")) {
					showAlertDialog("Success", activity.getResources().getString(R.string.payment_success), true);
				} else {
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}
			} catch (Exception e) {
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				
			}


	}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each task field is assigned only after a back press or the confirm page, so each call is
		// wrapped separately for the case where it was never set.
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
	}
