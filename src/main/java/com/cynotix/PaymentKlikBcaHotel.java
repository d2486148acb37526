/*
 * Shows the stored summary of one hotel order and sends a checkout payment request using a user id
 * typed on the screen. onCreate reads order_id from the launching intent, loads the order and its
 * first detail row from the local db, and fills the header and price lines. The submit button
 * checks the id and runs LoadData. LoadData builds the request URL on the UI thread, calls the API
 * in the background and, on a 200 status, opens PaymentKlikBcaHotelSukses with the returned steps.
 * Back, by layout tap or key, returns to PaymentOptionHotel with the same extras.
 */
package com.cynotix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentKlikBcaHotel extends AppControllerFragment {

	TextView orderIdTxt, titleHeadertxt;
	ImageView hotelImg;
	TextView dateTitleTxt, hotelNameTxt, roomNameTxt, kamarPriceTxt,
			subtotalTxt, taxTxt, discountTxt, totalTxt;
	DecimalFormatSymbols symbols;
	/**
	 * Shared by every amount on the screen, so a change to its symbols changes all of them at
	 * once.
	 */
	DecimalFormat formatter;
	Intent ThisIntent;
	/**
	 * Extras of the launching intent, kept so both back paths can hand the same data to
	 * PaymentOptionHotel.
	 */
	Bundle b;
	/**
	 * userIdBca is set from the text field on each submit and read by LoadData when it builds the
	 * URL, so it must be set before execute.
	 */
	String lan, order_id, userIdBca, currency;
	DateFormat df;
	SimpleDateFormat format;
	Button submitBtn;
	/**
	 * Null until the first submit; onPause relies on its try/catch to cover that case.
	 */
	LoadData LoadData;
	ProgressDialog dialog;
	LayoutInflater inflater;
	/**
	 * Static, so the loader settings are rebuilt on every onCreate and held at class level rather
	 * than per screen.
	 */
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	Double total = 0.0;
	EditText userIdBcaTxt;
	LinearLayout inflatePriceLyt, inflatePriceLyt2, back_lyt, returnLyt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_hotel);

		beforeFilter(this);
		/* Get Intent */
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// getExtras returns null when the intent carries none; the empty Bundle keeps the later
		// putExtras(b) calls working.
		if (b == null) {
			b = new Bundle();
		}

		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		// US number format with spaces for grouping, so 1234567.5 prints as "1 234 567.5".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		// Without this extra order_id stays null, and both db lookups below are called with null.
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
				.threadPoolSize(3).discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		/* Get View ID */
		orderIdTxt = (TextView) activity.findViewById(R.id.orderIdTxt);
		titleHeadertxt = (TextView) activity.findViewById(R.id.titleHeadertxt);

		dateTitleTxt = (TextView) activity.findViewById(R.id.dateTitleTxt);
		hotelImg = (ImageView) activity.findViewById(R.id.hotelImg);
		hotelNameTxt = (TextView) activity.findViewById(R.id.hotelNameTxt);
		roomNameTxt = (TextView) activity.findViewById(R.id.roomNameTxt);
		kamarPriceTxt = (TextView) activity.findViewById(R.id.kamarPriceTxt);
		subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		taxTxt = (TextView) activity.findViewById(R.id.taxTxt);
		discountTxt = (TextView) activity.findViewById(R.id.discountTxt);
		totalTxt = (TextView) activity.findViewById(R.id.totalTxt);

		/* Back Layout */
		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);

		/* Button */
		submitBtn = (Button) activity.findViewById(R.id.submitBtn);

		/* Edit Text */
		userIdBcaTxt = (EditText) activity.findViewById(R.id.userIdBcaTxt);

		List<Map<String, String>> OrderHotel = new ArrayList<Map<String, String>>();
		HashMap<String, String> GroupOrderHotel = new HashMap<String, String>();
		// The first row is read without a size check, so the order must already be stored locally
		// before this screen opens; an empty result throws here.
		OrderHotel = db.GetOrderHotelByOrderId(order_id);
		GroupOrderHotel = (HashMap<String, String>) OrderHotel.get(0);
		/* Order Summary */
		db.getClass();
		String tax = formatter.format(Double
				.parseDouble(GroupOrderHotel.get("total_tax")));
		db.getClass();
		String discount_amount = formatter.format(Double
				.parseDouble(GroupOrderHotel.get("discount_amount")));
		db.getClass();
		String total = formatter.format(Double.parseDouble(GroupOrderHotel
				.get("total")));

		orderIdTxt.setText(order_id);
		taxTxt.setText("IDR " + tax);
		// The discount is shown with a leading minus, so 50000 prints as "IDR -50 000".
		discountTxt.setText("IDR -" + discount_amount);
		totalTxt.setText("IDR " + total);

		List<Map<String, String>> OrderDataHotel = new ArrayList<Map<String, String>>();
		HashMap<String, String> GroupOrderData = new HashMap<String, String>();
		OrderDataHotel = db.GetOrderDataHotelByOrderId(order_id);
		// Detail fields are only filled when a detail row exists; otherwise the header, room and
		// subtotal views keep their layout defaults.
		if (OrderDataHotel.size() > 0) {
			GroupOrderData = (HashMap<String, String>) OrderDataHotel.get(0);
			db.getClass();
			String title = GroupOrderData.get("order_name");
			db.getClass();
			String startDate = GroupOrderData.get("startdate");
			db.getClass();
			String endDate = GroupOrderData.get("enddate");
			db.getClass();
			String night = GroupOrderData.get("nights");
			db.getClass();
			String room = GroupOrderData.get("rooms");
			db.getClass();
			String imgUrl = GroupOrderData.get("order_photo");
			db.getClass();
			String roomName = GroupOrderData.get("order_name_detail");
			db.getClass();
			String price_per_night = GroupOrderData.get("price_per_night");

			// price_per_night is split across rooms for the per-room line and multiplied by nights
			// for the subtotal. For example, 600000 with 2 rooms and 3 nights gives 300 000 per
			// room and 1 800 000 subtotal. rooms of "0" gives Infinity rather than an exception,
			// because the division is done in double.
			Double pricePerNight = Double.parseDouble(price_per_night);
			formatter.format((double) pricePerNight);
			Double pricePerRoom = pricePerNight / Integer.parseInt(room);
			String convertPriceRoom = formatter.format(pricePerRoom);
			Double subtotalPrice = pricePerNight * Integer.parseInt(night);
			String convertSubtotalPrice = formatter.format(subtotalPrice);

			/* Set Header */
			titleHeadertxt.setText(Html.fromHtml(title));
			// Dates and counts are printed as stored, without reformatting, and joined by the
			// localized NIGHT and ROOM words.
			dateTitleTxt.setText(startDate + " - " + endDate + " | " + night
					+ " " + activity.getResources().getString(R.string.NIGHT)
					+ " | " + room + " "
					+ activity.getResources().getString(R.string.ROOM));
			hotelNameTxt.setText(Html.fromHtml(title));
			imageLoader.displayImage(imgUrl, hotelImg, options);
			roomNameTxt.setText(Html.fromHtml(roomName));
			kamarPriceTxt.setText(room
					+ " "
					+ activity.getResources().getString(R.string.kamar)
					+ " x "
					+ night
					+ " "
					+ activity.getResources().getString(R.string.malam)
					+ " IDR " + convertPriceRoom);
			subtotalTxt.setText("IDR " + convertSubtotalPrice);
		}

		// Returns to the payment option screen with the extras this screen received, then finishes
		// so this screen is not left on the stack.
		back_lyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, PaymentOptionHotel.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userIdBca = userIdBcaTxt.getText().toString().trim();
				// density turns 5 dp into pixels; at density 2.0 the padding is 10 px on each
				// side.
				final float scale = activity.getResources().getDisplayMetrics().density;
				// Resets the field to its normal look before checking it. Padding is set again
				// because a new background can replace the view's padding.
				userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text);
				userIdBcaTxt.setPadding(Math.round(5 * scale), 0,
						Math.round(5 * scale), 0);

				// Only emptiness is checked, after trimming; each valid click starts a new
				// LoadData.
				if (userIdBca.length() > 0) {
					LoadData = new LoadData();
					LoadData.execute();
				} else {
					/* Error Dialog */
					showAlertDialog(
							"Error",
							activity.getResources().getString(
									R.string.errUserIdKlikBca), false);
					userIdBcaTxt.requestFocus();

					userIdBcaTxt.setBackgroundResource(R.color.selector_edit_text_error);
					userIdBcaTxt.setPadding(Math.round(5 * scale), 0,
							Math.round(5 * scale), 0);
				}
			}
		});
	}

	/**
	 * Runs the payment request. onPreExecute builds the URL and shows the progress dialog,
	 * doInBackground fetches JSON into the json field, and onPostExecute reads it back on the UI
	 * thread.
	 */
	private class LoadData extends
			AsyncTask<String, Void, Boolean> {

		String url;
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			/* The user id is typed by the user, so it is encoded before going into the query */
			String encodedUserIdBca;
			try {
				encodedUserIdBca = URLEncoder.encode(userIdBca, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedUserIdBca = userIdBca;
			}
			// The token is fetched from UserFunctions when the request starts, and currency is
			// fixed to IDR in the query.
			url = "https://api.tiket.com/checkout/checkout_payment/3?token="
					+ UserFunctions.GetLastToken() + "&btn_booking=1&user_bca="
					+ encodedUserIdBca + "&currency=IDR&output=json" + "&lang=" + lan;

			/* Dialog Loading */
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources()
					.getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(
				String... args) {

			// Runs off the UI thread; the response is kept in the field, not in the return value,
			// for onPostExecute to read.
			json = UserFunctions.ApiCheckoutPayment2(url);
			Log.e("Payment Klik BCA", "RESPONSE:" + json);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			/* Dismiss Dialog */
			dialog.dismiss();

			/* Get Status */
			try {
				// A null response, any missing key or a non-numeric status throws here or below
				// and lands in the catch, which shows the generic order_trouble alert.
				JSONObject diagnostic = json.getJSONObject("diagnostic");

				// status comes as a string inside diagnostic and is parsed here; only 200 counts
				// as success.
				int status = Integer.parseInt(diagnostic.getString("status"));

				/* Do Act */
				if (status == 200) {
					JSONArray steps = json.getJSONObject("steps").getJSONArray(
							"step");
					// Stays null when the step array is empty; the success screen then adds no
					// instruction rows.
					String[] arSteps = null;
					if (steps.length() > 0) {
						arSteps = new String[steps.length()];
						for (int i = 0; i < steps.length(); i++) {
							arSteps[i] = steps.getString(i);
						}
					}

					/* Bundle */
					Bundle b = new Bundle();
					b.putStringArray("bundleStep", arSteps);
					b.putString("order_id", order_id);

					/* Go To Sukses Page */
					startActivity(new Intent(activity,
							PaymentKlikBcaHotelSukses.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {
					// Any other status shows the server's error_msgs text and leaves the user on
					// this screen to retry.
					String error = diagnostic.getString("error_msgs");
					/* Error Dialog */
					showAlertDialog("Error", error, false);
				}
			} catch (Exception e) {
				e.printStackTrace();

				/* Error Dialog */
				showAlertDialog("Error", activity.getResources().getString(
						R.string.order_trouble), false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running request and closes its dialog when the screen pauses; both fields are
		// null before the first submit, and the catches absorb that.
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// The hardware back key takes the same path as the back layout tap.
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, PaymentOptionHotel.class)
						.putExtras(b));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
