/*
 * Shows the confirmation for a hotel order paid from PaymentKlikBcaHotel, repeating the stored
 * order summary and listing the payment steps passed in as bundleStep. onCreate reads order_id and
 * bundleStep from the intent, loads the order and its first detail row from the local db, and
 * fills the views. It then adds one inflated row per step to panduanLyt and finally shows a
 * success alert. The back layout, the submit button and the back key all open HotelHome without
 * extras and finish this screen.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentKlikBcaHotelSukses extends AppControllerFragment {

	TextView orderIdTxt, titleHeadertxt;
	ImageView hotelImg;
	TextView dateTitleTxt, hotelNameTxt, roomNameTxt, kamarPriceTxt,
			subtotalTxt, taxTxt, discountTxt, totalTxt;
	DecimalFormatSymbols symbols;
	/**
	 * Prints amounts with spaces for grouping, so 1800000 shows as "1 800 000".
	 */
	DecimalFormat formatter;
	Intent ThisIntent;
	Bundle b;
	String lan, order_id, currency;
	DateFormat df;
	SimpleDateFormat format;
	Button submitBtn;
	LayoutInflater inflater;
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	Double total = 0.0;
	EditText userIdBcaTxt;
	LinearLayout inflatePriceLyt, inflatePriceLyt2, back_lyt, returnLyt,
			panduanLyt;
	/**
	 * Step texts from the payment response, in server order; null when the extra is absent or was
	 * sent as null.
	 */
	String[] bundleStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_klik_bca_hotel_sukses);

		beforeFilter(this);
		/* Get Intent */
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// b is only read after hasExtra confirms each key, so the empty Bundle just avoids a null
		// field.
		if (b == null) {
			b = new Bundle();
		}

		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		// Without order_id both db lookups below run with null.
		if (ThisIntent.hasExtra("order_id")) {
			order_id = b.getString("order_id");
		}

		// PaymentKlikBcaHotel sends this only on a 200 status; without it no step rows are added.
		if (ThisIntent.hasExtra("bundleStep")) {
			bundleStep = b.getStringArray("bundleStep");
		}

		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");

		// Rebuilds the static loader settings with the same values the payment screen uses.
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

		/* Layout */
		panduanLyt = (LinearLayout) activity.findViewById(R.id.panduanLyt);

		List<Map<String, String>> OrderHotel = new ArrayList<Map<String, String>>();
		HashMap<String, String> GroupOrderHotel = new HashMap<String, String>();
		// The first summary row is read without a size check, so the order must still be in the
		// local db when this screen opens.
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
		// The discount appears as a negative amount, so 50000 shows as "IDR -50 000".
		discountTxt.setText("IDR -" + discount_amount);
		totalTxt.setText("IDR " + total);

		List<Map<String, String>> OrderDataHotel = new ArrayList<Map<String, String>>();
		HashMap<String, String> GroupOrderData = new HashMap<String, String>();
		OrderDataHotel = db.GetOrderDataHotelByOrderId(order_id);
		// Header, room and subtotal views are only filled when a detail row exists.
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
			// This screen reads "price", not price_per_night. The subtotal is price × rooms ×
			// nights, so 300000 with 2 rooms and 3 nights gives 1 800 000.
			String price = GroupOrderData.get("price");

			// The per-line figure shows the stored price as is, while the subtotal below
			// multiplies it out.
			String convertPrice = formatter.format(Double.parseDouble(price));
			Double subtotalPrice = Double.parseDouble(price)
					* Integer.parseInt(room) * Integer.parseInt(night);
			String convertSubtotalPrice = formatter.format(subtotalPrice);

			/* Set Header */
			titleHeadertxt.setText(Html.fromHtml(title));
			dateTitleTxt.setText(startDate + " - " + endDate + " | " + night
					+ " " + activity.getResources().getString(R.string.NIGHT)
					+ " | " + room + " "
					+ activity.getResources().getString(R.string.ROOM));
			hotelNameTxt.setText(Html.fromHtml(title));
			// The loader shows default_image while loading, for an empty URL and on failure.
			imageLoader.displayImage(imgUrl, hotelImg, options);
			roomNameTxt.setText(Html.fromHtml(roomName));
			kamarPriceTxt.setText(room
					+ " "
					+ activity.getResources().getString(R.string.kamar)
					+ " x "
					+ night
					+ " "
					+ activity.getResources().getString(R.string.malam)
					+ " IDR " + convertPrice);
			subtotalTxt.setText("IDR " + convertSubtotalPrice);
		}

		// Goes to HotelHome rather than back to the payment screen, which ends the payment flow
		// here.
		back_lyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, HotelHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		// One row per step, added in array order; each text is parsed as HTML, so markup from the
		// response renders in the row.
		if (bundleStep != null && bundleStep.length > 0) {
			for (int i = 0; i < bundleStep.length; i++) {
				String text = bundleStep[i];

				// Inflated without a parent; the row only joins the screen through addView below.
				View viPanduan = inflater.inflate(
						R.drawable.inflate_panduan_bca, null);
				TextView panduanTxt = (TextView) viPanduan
						.findViewById(R.id.panduanTxt);
				Spanned tepHtml = Html.fromHtml(text);
				panduanTxt.setText(tepHtml);

				panduanLyt.addView(viPanduan);
			}
		}

		// The submit button ends the flow the same way as the back layout.
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, HotelHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		// Shown once per onCreate, after all views and step rows are filled.
		showAlertDialog("Success", activity.getResources().getString(R.string.transactionSuccessBca), true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// Like the back layout, the back key leads to HotelHome rather than to the payment
			// screen.
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, HotelHome.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
