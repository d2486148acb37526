/*
 * Shows one event order's details, each ticket line with its tax, and the grand total, then
 * submits a KlikBCA payment for that order. onCreate reads order_id from the intent extras, loads
 * the order and its ticket rows through db, fills the layout and sums the total. The submit button
 * checks the entered user id and starts LoadData. LoadData calls the checkout endpoint off the UI
 * thread, and on status 200 opens PaymentKlikBcaEventSukses with the returned steps. The back
 * button and the hardware back key both return to PaymentOptionEvent with the original extras.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentKlikBcaEvent extends AppControllerFragment {

	/**
	 * Created in LoadData.onPreExecute and dismissed in onPostExecute or onPause, so it stays null
	 * until the first submit.
	 */
	ProgressDialog dialog;
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;

	TextView eventNameTxt, eventDateTxt, eventAddressTxt, subtotalTxt;
	TextView orderIdTxt;

	String order_id, currency, lan;
	String userIdBca;
	EditText userIdBcaTxt;

	LinearLayout inflateTiketLyt, back_lyt;
	LayoutInflater inflater;

	Button submitBtn;

	SimpleDateFormat format;
	DateFormat df;

	/**
	 * Grows once for every ticket row in onCreate and is shown only after the loop, as the
	 * subtotal.
	 */
	Double total = 0.;
	Bundle b;
	Intent ThisIntent;
	/**
	 * Holds the most recent task so onPause can cancel it, and stays null until submit is pressed
	 * with a user id.
	 */
	LoadData LoadData;

	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_event);
		beforeFilter(this);

		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		if (b == null) {
			b = new Bundle();
		}

		lan = UserFunctions.GetLanguage();
		
		inflater = LayoutInflater.from(activity);

		// The en-US pattern with the grouping separator swapped to a space turns 150000 into "150
		// 000" and 1500.5 into "1 500.5".
		formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en",
				"US"));
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		final float density = activity.getResources().getDisplayMetrics().density;

		// Without this extra, order_id stays null and the db lookups below run with null.
		if (ThisIntent.hasExtra("order_id")) {
			order_id = b.getString("order_id");
		}

		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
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

		eventNameTxt = (TextView) activity.findViewById(R.id.eventNameTxt);
		eventDateTxt = (TextView) activity.findViewById(R.id.eventDateTxt);
		eventAddressTxt = (TextView) activity
				.findViewById(R.id.eventAddressTxt);
		inflateTiketLyt = (LinearLayout) activity
				.findViewById(R.id.inflateTiketLyt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);

		userIdBcaTxt = (EditText) activity.findViewById(R.id.userIdBcaTxt);

		back_lyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, PaymentOptionEvent.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		List<Map<String, String>> OrderEvent = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderEvent = new HashMap<String, String>();

		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		Map<String, String> GroupOrderDataEvent = new HashMap<String, String>();

		OrderEvent = db.GetOrderEventByOrderId(order_id);
		// Only the first row is used, so at least one order row must exist for this id, or get(0)
		// throws.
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

		inflateTiketLyt.removeAllViews();

		// Each row adds a ticket line ("qty x IDR price"), a tax line and a 15dp spacer. The price
		// is multiplied by the quantity but the tax is added once, so qty 2, price 100000 and tax
		// 5000 add 205000 to total. A non-numeric price, tax or quantity throws during parsing.
		for (int i = 0; i < OrderData.size(); i++) {
			GroupOrderDataEvent = OrderData.get(i);
			String qty = GroupOrderDataEvent.get("TIKET_QUANTITY");
			String price = GroupOrderDataEvent.get("TIKET_PRICE");
			String tiketName = GroupOrderDataEvent
					.get("order_name_detail");
			String tax = GroupOrderDataEvent.get("tax_and_charge");

			View vi = inflater.inflate(R.drawable.inflate_tiket_price, null);

			TextView tiketNameTxt = (TextView) vi
					.findViewById(R.id.tiketNameTxt);
			TextView tiketPriceTxt = (TextView) vi
					.findViewById(R.id.tiketPriceTxt);

			String convertPrice = "IDR "
					+ formatter.format(Double.parseDouble(price));
			String convertTax = "IDR "
					+ formatter.format(Double.parseDouble(tax));
			total += Double.parseDouble(price) * Integer.parseInt(qty);

			tiketNameTxt.setText(tiketName);
			tiketPriceTxt.setText(qty + " x " + convertPrice);

			inflateTiketLyt.addView(vi);

			LinearLayout space = new LinearLayout(activity);
			// Converts 15dp to pixels, so a density of 2.0 gives a 30px gap.
			LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Math.round(15 * density));
			space.setLayoutParams(vp);

			View taxView = inflater.inflate(R.drawable.inflate_tiket_price,
					null);

			TextView taxNameTxt = (TextView) taxView
					.findViewById(R.id.tiketNameTxt);
			TextView taxPriceTxt = (TextView) taxView
					.findViewById(R.id.tiketPriceTxt);

			taxNameTxt.setText(activity.getResources().getString(
					R.string.tax_services));
			taxPriceTxt.setText(convertTax);

			inflateTiketLyt.addView(taxView);
			inflateTiketLyt.addView(space);

			total += Double.parseDouble(tax);

		}

		subtotalTxt.setText("IDR " + formatter.format(total));

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Trimming means input that is only spaces counts as empty and takes the error
				// branch.
				userIdBca = userIdBcaTxt.getText().toString().trim();

				final float density = activity.getResources().getDisplayMetrics().density;

				// The normal style is restored first so an earlier error highlight clears. Padding
				// is applied again after each background change to keep the 5dp side inset.
				userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text);
				userIdBcaTxt.setPadding(Math.round(5 * density), 0, Math
						.round(5 * density), 0);

				if (userIdBca.length() > 0) {

					// A fresh task is created on each submit because an AsyncTask instance can be
					// executed only once.
					LoadData = new LoadData();
					LoadData.execute();

				} else {

					showAlertDialog(
							"Error",
							activity.getResources().getString(
									R.string.errUserIdKlikBca), false);
					userIdBcaTxt.requestFocus();
					userIdBcaTxt
							.setBackgroundResource(R.color.selector_edit_text_error);
					userIdBcaTxt.setPadding(Math.round(5 * density), 0, Math
							.round(5 * density), 0);

				}

			}
		});

	}

	/**
	 * Parses both strings as "yyyy-MM-dd HH:mm:ss" and picks one of three layouts: a single date
	 * and time, one date with a time range, or both full dates and times. If either string fails
	 * to parse, the method logs the error and returns an empty string.
	 */
	public String convertEventDate(String start, String end) {

		String eventTime = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat df = new DateFormat();

		try {

			Date startConvert = format.parse(start);
			Date endConvert = format.parse(end);

			// Year, month and day are compared, so events on different days show both dates.
			if (DateFormat.format("yyyy-MM-dd", startConvert).equals(
					DateFormat.format("yyyy-MM-dd", endConvert))) {

				// The same day and the same minute give only one time, for example "dd MMM yyyy,
				// 19:00". Different times give "dd MMM yyyy, 19:00  -  22:00".
				if (DateFormat.format("HH:mm", startConvert).equals(
						DateFormat.format("HH:mm", endConvert))) {

					eventTime = DateFormat.format("dd MMM yyyy", startConvert)
							+ ", "
							+ DateFormat.format("HH:mm", startConvert);

				} else {

					eventTime = DateFormat.format("dd MMM yyyy", startConvert)
							+ ", "
							+ DateFormat.format("HH:mm", startConvert)
							+ "  -  "
							+ DateFormat.format("HH:mm", endConvert);

				}

			} else {

				eventTime = DateFormat.format("dd MMM yyyy", startConvert)
						+ ", " + DateFormat.format("HH:mm", startConvert)
						+ "  -  "
						+ DateFormat.format("dd MMM yyyy", endConvert) + ", "
						+ DateFormat.format("HH:mm", endConvert);

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return eventTime;
	}

	/**
	 * Reads userIdBca and lan on the UI thread in onPreExecute, runs the network call in
	 * doInBackground, and handles the result back on the UI thread.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {

		String url;
		private JSONObject json;

		protected void onPreExecute() {

			// Uri.encode percent-encodes the typed user id, so spaces or '&' in it cannot break
			// the query string.
			url = "https://api.tiket.com/checkout/checkout_payment/3?token="
					+ UserFunctions.GetLastToken()
					+ "&btn_booking=1&user_bca="
					+ Uri.encode(userIdBca)
					+ "&currency=IDR&output=json&lang="
					+ lan;

			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(
					R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// The returned flag is always true, so onPostExecute judges success only from the JSON
			// it receives.
			json = UserFunctions.ApiCheckoutPayment2(url);
			Log.e(null, "RESPONSE:" + json);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			dialog.dismiss();

			try {
				// A null response or a missing "diagnostic", "status" or "steps" key throws into
				// the catch, which shows the generic order_trouble message.
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));

				if (status == 200) {

					JSONArray step = json.getJSONObject("steps").getJSONArray(
							"step");

					// Stays null when the response has no steps, and null is what gets put in the
					// bundle.
					String[] bundleStep = null;

					if (step.length() > 0) {
						bundleStep = new String[step.length()];
						for (int i = 0; i < step.length(); i++) {
							String pos = step.getString(i);
							bundleStep[i] = pos;
						}
					}

					// A new local bundle shadows the field b, so the success screen receives only
					// the steps and order_id, not the incoming extras.
					Bundle b = new Bundle();
					b.putStringArray("bundleStep", bundleStep);
					b.putString("order_id", order_id);

					startActivity(new Intent(activity,
							PaymentKlikBcaEventSukses.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {

					String msg = diagnostic.getString("error_msgs");
					showAlertDialog("Error", msg, false);

				}
			} catch (Exception e) {
				e.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(
						R.string.order_trouble), false);
			}

		}
	}

	/**
	 * Stops the task and its dialog when the screen leaves the foreground. Each call has its own
	 * try so that a null task or dialog does not block the other.
	 */
	public void onPause() {

		super.onPause();
		try {
			LoadData.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only ACTION_DOWN of the back key navigates, mirroring back_lyt. super is still called for
	 * every event, including this one.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, PaymentOptionEvent.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
