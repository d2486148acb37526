/*
 * Shows one flight leg for confirmation and, on acceptance, stores it as an order row. onCreate
 * reads the leg from the launching intent's extras into string fields and fills the summary views.
 * It formats the date, using Indonesian day and month names when the language is "id", formats the
 * prices, and adds one price row per passenger type. The close area, the cancel button and the
 * back key all finish with RESULT_CANCELED. The OK button writes the leg through db and finishes
 * with RESULT_OK, deleting any stored orders first when goType is "1"; any other goType is added
 * beside the stored rows.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import java.util.Date;
import java.util.Locale;

public class PlaneOrderConfirmation extends AppControllerFragment {
	Bundle b;
	Intent ThisIntent;
	LayoutInflater inflater;
	SimpleDateFormat format;

	/**
	 * Trip fields are filled from the same-named intent extras in onCreate and stay null when an
	 * extra is absent; the OK handler passes them all to db.InsertOrder.
	 */
	String goType, airlineName, departureDate, departureTime, arrivalTime,lan;
    String duration, transit, price,flight_id,currency;
	String adultPrice, childPrice, infantPrice, adult, child, infant, type ,airlineLogoUrl, airlineCode,departureCode,arrivalCode;
	DateFormat df;
	/**
	 * The loader, options and config are static, so every instance shares them, and each onCreate
	 * builds config and options again.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	static ImageLoaderConfiguration config;	
	LinearLayout closeLyt,inflatePriceLyt;
	Button cancelButton,okButton;
	TextView departTxt,fromAirportTxt,toAirportTxt,airlineNameTxt,goDateTxt,subtotalTxt,goTimeTxt,destTxt,directTxt,airlineCodeTxt,airlineDestTxt,desTimeTxt;
	ImageView airlineLogoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_order_confirmation);
		beforeFilter(PlaneOrderConfirmation.this);
		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// An empty bundle keeps the getString calls below from dereferencing null; each read is
		// also guarded by hasExtra, so a missing key leaves its field null.
		if (b == null) {
			b = new Bundle();
		}
		lan = UserFunctions.GetLanguage();
		inflater = (LayoutInflater) LayoutInflater.from(activity);
		// Currency is fixed, so every price label and the stored order carry "IDR".
		currency = "IDR";
		df = new DateFormat();
		format = new SimpleDateFormat("yyyy-MM-dd");
		// Logos cached on disk get MD5-derived file names and are re-encoded as PNG at quality 75
		// within 400 by 400 pixels; three threads fetch them in first-in, first-out order, and the
		// memory cache holds weak references.
		config = new ImageLoaderConfiguration.Builder(activity)
        .memoryCache(new WeakMemoryCache())
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .imageDownloader(new BaseImageDownloader(activity)) 
        .threadPoolSize(3)
        .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
        .tasksProcessingOrder(QueueProcessingType.FIFO) 
        .build();
        // init is called on the same singleton that the static imageLoader field holds.
        ImageLoader.getInstance().init(config);
        // Options show white_bg while loading and for an empty URL, subsample by an integer
        // factor, honour EXIF orientation, cache on disk and decode to RGB_565, which uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.white_bg)
        .showImageForEmptyUri(R.drawable.white_bg)
        .showImageForEmptyUri(R.drawable.white_bg)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .considerExifParams(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
		// These views are looked up in the layout set by setContentView above, so that call must
		// run first.
		TextView departTxt = (TextView) activity.findViewById(R.id.departTxt);
		TextView fromAirportTxt = (TextView) activity.findViewById(R.id.fromAirportTxt);
		TextView toAirportTxt = (TextView) activity.findViewById(R.id.toAirportTxt);
		TextView airlineNameTxt = (TextView) activity.findViewById(R.id.airlineNameTxt);
		TextView goDateTxt = (TextView) activity.findViewById(R.id.goDateTxt);
		TextView goTimeTxt = (TextView) activity.findViewById(R.id.goTimeTxt);
		TextView destTxt = (TextView) activity.findViewById(R.id.destTxt);
		TextView directTxt = (TextView) activity.findViewById(R.id.directTxt);
		TextView airlineCodeTxt = (TextView) activity.findViewById(R.id.airlineCodeTxt);
		TextView airlineDestTxt = (TextView) activity.findViewById(R.id.airlineDestTxt);
		TextView subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
		TextView desTimeTxt = (TextView) activity.findViewById(R.id.desTimeTxt);
		ImageView airlineLogoImg = (ImageView) activity.findViewById(R.id.airlineLogoImg);
		Button cancelButton = (Button) activity.findViewById(R.id.cancelButton);
		Button okButton = (Button) activity.findViewById(R.id.okButton);
		LinearLayout closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);		
		LinearLayout inflatePriceLyt = (LinearLayout) activity.findViewById(R.id.inflatePriceLyt);
		

		// Each extra is read only if present, yet the code below calls methods on goType, transit,
		// price, adult, child, infant and adultPrice or parses them, so those must arrive;
		// childPrice and infantPrice are needed only when their counts are not "0".
		if (ThisIntent.hasExtra("goType")) {
			goType = b.getString("goType");
		}			
		
		if (ThisIntent.hasExtra("flight_id")) {
			flight_id = b.getString("flight_id");			
		}
		
		if (ThisIntent.hasExtra("departureCode")) {
			departureCode = b.getString("departureCode");			
		}
		
		if (ThisIntent.hasExtra("arrivalCode")) {
			arrivalCode = b.getString("arrivalCode");			
		}
		
		if (ThisIntent.hasExtra("airlineName")) {
			airlineName = b.getString("airlineName");
		}
		
		if (ThisIntent.hasExtra("airlineLogoUrl")) {
			airlineLogoUrl = b.getString("airlineLogoUrl");
		}
		
		if (ThisIntent.hasExtra("departureDate")) {
			departureDate = b.getString("departureDate");
		}
		
		if (ThisIntent.hasExtra("departureTime")) {
			departureTime = b.getString("departureTime");
		}
		
		if (ThisIntent.hasExtra("arrivalTime")) {
			arrivalTime = b.getString("arrivalTime");
		}
		
		if (ThisIntent.hasExtra("airlineCode")) {
			airlineCode = b.getString("airlineCode");
		}
		
		if (ThisIntent.hasExtra("duration")) {
			duration = b.getString("duration");
		}
		
		if (ThisIntent.hasExtra("transit")) {
			transit = b.getString("transit");
		}
		
		if (ThisIntent.hasExtra("price")) {
			price = b.getString("price");
		}
		
		if (ThisIntent.hasExtra("adultPrice")) {
			adultPrice = b.getString("adultPrice");
		}
		
		if (ThisIntent.hasExtra("childPrice")) {
			childPrice = b.getString("childPrice");
		}
		
		if (ThisIntent.hasExtra("infantPrice")) {
			infantPrice = b.getString("infantPrice");
		}
		
		if (ThisIntent.hasExtra("adult")) {
			adult = b.getString("adult");
		}
		
		if (ThisIntent.hasExtra("child")) {
			child = b.getString("child");
		}
		
		if (ThisIntent.hasExtra("infant")) {
			infant = b.getString("infant");
		}
		
		if (ThisIntent.hasExtra("type")) {
			type = b.getString("type");
		}
		
		// Only goType "1" gets the pergi label; any other value gets pulang.
		if (goType.equals("1")) {
			departTxt.setText(R.string.pergi);
		} else {
			departTxt.setText(R.string.pulang);
		}
		
		fromAirportTxt.setText(departureCode);
		toAirportTxt.setText(arrivalCode);
		
		// The logo loads asynchronously, and the ImageView shows white_bg until the download or
		// cache read finishes.
		imageLoader.displayImage(airlineLogoUrl, airlineLogoImg, options);
		airlineNameTxt.setText(airlineName);

		
		// convertDate supplies the default text; the block below replaces it only for the "id"
		// language and keeps it if parsing fails.
		String departure_date = convertDate(departureDate, "yyyy-MM-dd", "EEEE, dd MM yyyy");
 
		// Indonesian day and month names
		if (lan.equals("id")) {
			try {
				
				// departureDate must be in yyyy-MM-dd form here; a ParseException is only printed,
				// leaving the default text in place.
				Date departure_dateConvert = format.parse(departureDate);
				
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(departure_dateConvert);
				
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Friday gives 6 and
				// index 5 of dayIn; the month from pattern "M" is 1 to 12, so month 3 reads
				// monthLongIn at index 2, and the arrays need seven and twelve entries in those
				// orders.
				int day_of_week_departure = cal.get(java.util.Calendar.DAY_OF_WEEK);		
				departure_date = dayIn[day_of_week_departure-1] + ", " + DateFormat.format("dd", departure_dateConvert) + " " + monthLongIn[Integer.parseInt(DateFormat.format("M", departure_dateConvert).toString()) - 1] + " " + DateFormat.format("yyyy", departure_dateConvert);
			
			}catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		goDateTxt.setText(departure_date);
		goTimeTxt.setText(departureTime + " - " + arrivalTime);
		// For example, departureCode "ABC", arrivalCode "DEF" and duration "2h" give
		// "ABC-DEF(2h)".
		destTxt.setText(departureCode+"-"+arrivalCode+"("+duration+")");
		airlineCodeTxt.setText(airlineCode);
		airlineDestTxt.setText(departureCode+"-"+arrivalCode);
		desTimeTxt.setText(departureTime + " - " + arrivalTime);
		
		// The comparison is case-sensitive: only "langsung" or "direct" are shown, upper-cased,
		// and every other value shows TRANSIT.
		if (transit.equals("langsung") || transit.equals("direct")) {
			directTxt.setText(transit.toUpperCase());
		}else {
			directTxt.setText("TRANSIT");
		}
		
		// Locale.US fixes the grouping and decimal marks whatever the device locale, e.g. 1250000
		// is shown as "1 250 000".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		// price must parse as a double, and the subtotal shows that passed-in total, not a sum of
		// the rows added below.
		String convertPrice = formatter.format(Double.parseDouble(price));
		subtotalTxt.setText(currency + " " + convertPrice);
        
		// Rows are added adult first, then child, then infant; the adult row is added even when
		// adult is "0".
		View viAdult = inflater.inflate(R.drawable.inflate_price, null);
		TextView priceTxt = (TextView) viAdult.findViewById(R.id.priceTxt);
		String dewasa = activity.getResources().getString(R.string.dewasa);
        String anak = activity.getResources().getString(R.string.anak_anak);
        String bayi = activity.getResources().getString(R.string.bayi);
        
		Double subTotal = Integer.parseInt(adult) * Double.parseDouble(adultPrice);
		// The row shows the count and the unit price, not their product, e.g. "2 x <adult label> x
		// IDR 500 000".
		priceTxt.setText(adult + " x " + dewasa + " x " + currency+ " " +formatter.format(Double.parseDouble(adultPrice)));
		inflatePriceLyt.addView(viAdult);

		// Only the exact string "0" hides this row, so a count such as "00" still shows one.
		if (!child.equals("0")) {
			View viChild = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt1 = (TextView) viChild.findViewById(R.id.priceTxt);
			subTotal = Integer.parseInt(child) * Double.parseDouble(childPrice);
			priceTxt1.setText(child + " x " + anak + " x " + currency+ " " +formatter.format(Double.parseDouble(childPrice)));
			inflatePriceLyt.addView(viChild);
		}

		if (!infant.equals("0")) {
			View viInfant = inflater.inflate(R.drawable.inflate_price, null);
			TextView priceTxt1 = (TextView) viInfant.findViewById(R.id.priceTxt);
			subTotal = Integer.parseInt(infant) * Double.parseDouble(infantPrice);
			priceTxt1.setText(infant + " x " + bayi + " x " + currency+ " " +formatter.format(Double.parseDouble(infantPrice)));
			inflatePriceLyt.addView(viInfant);
		}
		
		// Close, cancel and back share one exit: RESULT_CANCELED with no data, then the slide-down
		// animation, which overridePendingTransition applies to the finish just requested.
		closeLyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// a departure flight starts a new order
				if(goType.equals("1")) {
					db.DeleteAllOrder();
				}
				
				db.InsertOrder(goType, airlineName,airlineLogoUrl,departureCode, departureDate,departureTime, arrivalCode,arrivalTime,duration,transit,airlineCode,adult,child,infant,adultPrice,childPrice,infantPrice,price,currency,flight_id);
				
				Intent resultIntent = new Intent();
				// The result carries no data intent, so the confirmed leg reaches the caller only
				// through db.
				setResult(RESULT_OK ,null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
			}
		});

	}
	
	/**
	 * Back is handled on ACTION_DOWN only, so one press finishes once, and the event is still
	 * passed on to super afterwards.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}	
}
