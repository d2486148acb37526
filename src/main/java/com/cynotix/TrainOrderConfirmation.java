/*
 * Shows a confirmation sheet for one selected train leg and saves it as an order when the user
 * accepts. onCreate copies the leg, the passenger counts and the unit prices from the launching
 * intent's extras into fields. It then fills the labels and computes the total as unit price times
 * count for each passenger type. It also adds one price row for the adult type and one for each
 * other type whose count is not "0". The OK listener writes the same fields and the total through
 * db.InsertOrderTrain and finishes with RESULT_OK, while the close area, the cancel button and the
 * back key finish with RESULT_CANCELED.
 */
package com.cynotix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TrainOrderConfirmation extends AppControllerFragment {
	Intent ThisIntent;
	Bundle b;
	SimpleDateFormat format;
	
	Button cancelButton;
	Button okButton;
	LinearLayout inflatePriceLyt;
	LinearLayout closeLyt;
	
	ImageView airlineLogoImg;
	
	/**
	 * Filled from the same-named extras in onCreate; each stays null when its extra is absent, and
	 * the OK listener passes them unchanged to InsertOrderTrain, so prices and counts travel as
	 * strings.
	 */
	String departureCode,departureDate, departureCityName, departureName, departureTime, arrivalCode, arrivalName, arrivalCityName, arrivalTime, returnDate;
	String adultPrice,childPrice,infantPrice,scheduleId;
	String adult,child,infant,type,goType,trainId,trainName, className,subClassName,duration;
	
	TextView airlineNameTxt,goDateTxt,goTimeTxt,destTxt,classNameTxt,airlineCodeTxt,airlineDestTxt,desTimeTxt;
	TextView subtotalTxt,departTxt,fromAirportTxt,toAirportTxt;
	static ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	
	LayoutInflater inflater;
	String currency,lan;
	/**
	 * Set once in onCreate and sent by the OK listener in its String.valueOf form, so a total of
	 * 400000 is stored as "400000.0".
	 */
	Double total;
	DateFormat df ;


	/**
	 * Builds the screen in one pass. The listeners attached at its end read the fields this pass
	 * fills, so their values are the ones set here.
	 */
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.train_order_confirmation);
	  beforeFilter(this);
	  ThisIntent = activity.getIntent();
	  b=ThisIntent.getExtras();
	  if(b==null) b = new Bundle();
	  lan = UserFunctions.GetLanguage();
	  inflater = LayoutInflater.from(activity);
	  currency = "IDR";
	  df = new DateFormat();
	  format = new SimpleDateFormat("yyyy-MM-dd");
	  
	  // Weakly referenced memory cache, disc files named by the MD5 of the URI, three loader
	  // threads served first in first out, and disc copies limited to 400 by 400 pixels and saved
	  // as PNG with quality 75.
	  config = new ImageLoaderConfiguration.Builder(activity)
              .memoryCache(new WeakMemoryCache())
              .denyCacheImageMultipleSizesInMemory()
              .discCacheFileNameGenerator(new Md5FileNameGenerator())
              .imageDownloader(new BaseImageDownloader(activity))
  	          .threadPoolSize(3)
              .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
              .tasksProcessingOrder(QueueProcessingType.FIFO)
              .build();
	  ImageLoader.getInstance().init(config);	
	  // white_bg is shown while loading and for an empty URI, images are decoded with an integer
	  // sample size, EXIF orientation is applied, results are cached on disc, and RGB_565 takes
	  // two bytes per pixel instead of four.
	  options = new DisplayImageOptions.Builder()
	  .showImageOnLoading(R.drawable. white_bg)
	  .showImageForEmptyUri(R.drawable. white_bg)
	  .showImageForEmptyUri(R.drawable. white_bg)
	  .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	  .considerExifParams(true)
	  .cacheOnDisc(true)
	  .bitmapConfig(Bitmap.Config.RGB_565)
	  .build();
	  
	  TextView fromAirportTxt=(TextView)activity.findViewById(R.id.fromAirportTxt);
	  TextView toAirportTxt=(TextView)activity.findViewById(R.id.toAirportTxt);
	  TextView departTxt=(TextView)activity.findViewById(R.id.departTxt);
	  TextView airlineNameTxt=(TextView)activity.findViewById(R.id.airlineNameTxt);
	  TextView goDateTxt=(TextView)activity.findViewById(R.id.goDateTxt);
	  TextView goTimeTxt=(TextView)activity.findViewById(R.id.goTimeTxt);
	  TextView destTxt=(TextView)activity.findViewById(R.id.destTxt);
	  TextView classNameTxt=(TextView)activity.findViewById(R.id.classNameTxt);
	  TextView airlineCodeTxt=(TextView)activity.findViewById(R.id.airlineCodeTxt);
	  TextView airlineDestTxt=(TextView)activity.findViewById(R.id.airlineDestTxt);
	  TextView subtotalTxt=(TextView)activity.findViewById(R.id.subtotalTxt);
	  TextView desTimeTxt=(TextView)activity.findViewById(R.id.desTimeTxt);
	  
	  Button cancelButton=(Button)activity.findViewById(R.id.cancelButton);
	  Button okButton=(Button)activity.findViewById(R.id.okButton);
	  LinearLayout closeLyt=(LinearLayout)activity.findViewById(R.id.closeLyt);
	  LinearLayout inflatePriceLyt=(LinearLayout)activity.findViewById(R.id.inflatePriceLyt);

	  
	  // A field keeps null when its extra is missing; the equals and parse calls below need
	  // goType, the three prices and the three counts to be present.
	  if(ThisIntent.hasExtra("goType")) goType = b.getString("goType");
	  if(ThisIntent.hasExtra("departureCode")) departureCode = b.getString("departureCode");
	  if(ThisIntent.hasExtra("departureDate")) departureDate = b.getString("departureDate");
	  if(ThisIntent.hasExtra("departureName")) departureName = b.getString("departureName");
	  if(ThisIntent.hasExtra("departureCityName")) departureCityName = b.getString("departureCityName");
	  if(ThisIntent.hasExtra("departureTime")) departureTime = b.getString("departureTime");
	  if(ThisIntent.hasExtra("arrivalCode")) arrivalCode = b.getString("arrivalCode");
	  if(ThisIntent.hasExtra("arrivalName")) arrivalName = b.getString("arrivalName");
	  if(ThisIntent.hasExtra("arrivalCityName")) arrivalCityName = b.getString("arrivalCityName");
	  if(ThisIntent.hasExtra("arrivalTime")) arrivalTime = b.getString("arrivalTime");
	  if(ThisIntent.hasExtra("returnDate")) returnDate = b.getString("returnDate");

	  if(ThisIntent.hasExtra("adultPrice")) adultPrice = b.getString("adultPrice");
	  if(ThisIntent.hasExtra("childPrice")) childPrice = b.getString("childPrice");
	  if(ThisIntent.hasExtra("infantPrice")) infantPrice = b.getString("infantPrice");
	  if(ThisIntent.hasExtra("adult")) adult = b.getString("adult");
	  if(ThisIntent.hasExtra("child")) child = b.getString("child");
	  if(ThisIntent.hasExtra("infant")) infant = b.getString("infant");

	  if(ThisIntent.hasExtra("trainId")) trainId = b.getString("trainId");
	  if(ThisIntent.hasExtra("trainName")) trainName = b.getString("trainName");
	  if(ThisIntent.hasExtra("scheduleId")) scheduleId = b.getString("scheduleId");
	  if(ThisIntent.hasExtra("className")) className = b.getString("className");
	  if(ThisIntent.hasExtra("subClassName")) subClassName = b.getString("subClassName");
	  if(ThisIntent.hasExtra("duration")) duration = b.getString("duration");
	  if(ThisIntent.hasExtra("type")) type = b.getString("type");
		
	  // Only the exact string "1" selects the pergi label here and the delete-before-insert in the
	  // OK listener; any other value gets the pulang label.
	  if(goType.equals("1")) departTxt.setText(R.string.pergi);
	  else departTxt.setText(R.string.pulang);
	  
	  fromAirportTxt.setText(departureCode);
	  toAirportTxt.setText(arrivalCode);
	  airlineNameTxt.setText(trainName);

	  // Default date text, kept for every language other than "id" and also when the Indonesian
	  // branch below cannot parse departureDate.
	  String departureDateConvert = convertDate(departureDate, "yyyy-MM-dd", "EEEE, dd MM yyyy"); 
  	// For "id" the date is rebuilt from the dayIn and monthLongIn arrays. Calendar.DAY_OF_WEEK
  	// runs from 1 for Sunday to 7 for Saturday and the "M" pattern gives 1 to 12, so both are
  	// reduced by one to index the arrays; a Monday in March picks dayIn[1] and monthLongIn[2]. The
  	// text reads day name, comma, two-digit day, month name and four-digit year.
  	if(lan.equals("id")){
  			 // Build the date with Indonesian day and month names
  			 try {
  				 SimpleDateFormat FormatIndoDateinString = new SimpleDateFormat("yyyy-MM-dd");
  					Date inputFullDate = null;
						inputFullDate = FormatIndoDateinString.parse(departureDate);
  					Calendar cal = Calendar.getInstance();
  					cal.setTime(inputFullDate);
  					int hari = cal.get(Calendar.DAY_OF_WEEK);
  					String dayIndonesian = dayIn[hari-1];
  					final String format_hari = "dd";
  					String tanggal = String.valueOf(DateFormat.format(format_hari,inputFullDate));
  					final String format_bulan = "M";
  					String bulan = String.valueOf(DateFormat.format(format_bulan,inputFullDate));
  					int bulan_date= Integer.parseInt(bulan);
  					String bulanIndonesian = monthLongIn[bulan_date-1];
  					final String format_tahun = "yyyy";
  					String tahun = String.valueOf(DateFormat.format(format_tahun,inputFullDate));  					
  					departureDateConvert = ""+dayIndonesian+", "+tanggal+" "+bulanIndonesian+" "+tahun;	
						
					} catch (ParseException e) {
						// On a parse failure only the stack trace is printed, and
						// departureDateConvert keeps the convertDate text.
						e.printStackTrace();
					}  			 
  		 }
	  
	  goDateTxt.setText(departureDateConvert);
	  
	  goTimeTxt.setText(departureTime+" - "+arrivalTime);
	  destTxt.setText(departureCode+"-"+arrivalCode+"("+duration+")");
	  airlineCodeTxt.setText(trainId);
	  airlineDestTxt.setText(departureCode+"-"+arrivalCode);
	  desTimeTxt.setText(departureTime+" - "+arrivalTime);
	  classNameTxt.setText(className+"(subclass "+subClassName+")");

	    // Locale.US fixes the decimal point regardless of the device locale, and spaces group the
	    // thousands, so 375000.0 is shown as "375 000".
	    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	    symbols.setGroupingSeparator(' ');
	    formatter.setDecimalFormatSymbols(symbols);
	    
	    // Prices must parse as doubles and counts as ints, so a null or non-numeric extra throws
	    // here. For adultPrice "150000" with adult "2", childPrice "100000" with child "1" and
	    // infant "0", the costs are 300000, 100000 and 0, so total is 400000.
	    Double totalAdult = Double.parseDouble(adultPrice)*Integer.parseInt(adult);
	    Double totalChild = Double.parseDouble(childPrice)*Integer.parseInt(child);
	    Double totalInfant = Double.parseDouble(infantPrice)*Integer.parseInt(infant);
	    total = totalAdult+totalChild+totalInfant;

	    // The 400000 total is shown as "IDR 400 000"; NumberFormat.getInstance allows up to three
	    // fraction digits, so a fractional total keeps its decimals after a point.
	    String convertPrice = formatter.format(total);
	    subtotalTxt.setText(currency+" "+convertPrice);

	    // Each row is a fresh inflation of inflate_price with no parent, and addView attaches the
	    // rows in adult, child, infant order.
	    View viAdult = inflater.inflate(R.drawable.inflate_price, null);
	    TextView priceTxt = (TextView) viAdult.findViewById(R.id.priceTxt);

	    String dewasa = activity.getResources().getString(R.string.dewasa);
	    String anak = activity.getResources().getString(R.string.anak_anak);
	    String bayi = activity.getResources().getString(R.string.bayi);
	    
	    // A row shows count, passenger type and unit price, not the row cost, e.g. "2 x <dewasa> x
	    // IDR 150 000".
	    priceTxt.setText(adult+" x "+dewasa+" x "+currency+" "+formatter.format(Double.parseDouble(adultPrice)));
	    inflatePriceLyt.addView(viAdult);
	    // Skipped only when the count string is exactly "0"; a value such as "00" still adds a
	    // row.
	    if(!child.equals("0")){
		    View viChild = inflater.inflate(R.drawable.inflate_price, null);
		    TextView priceTxt1 = (TextView) viChild.findViewById(R.id.priceTxt);
		    Double costChild = Integer.parseInt(child)*Double.parseDouble(childPrice);
		    priceTxt1.setText(child+" x "+anak+" x "+currency+" "+formatter.format(Double.parseDouble(childPrice)));
		    inflatePriceLyt.addView(viChild);
	    }
	    if(!infant.equals("0")){
		    View viInfant = inflater.inflate(R.drawable.inflate_price, null);
		    TextView priceTxt1 = (TextView) viInfant.findViewById(R.id.priceTxt);
		    Double costInfant = Integer.parseInt(infant)*Double.parseDouble(infantPrice);
		    priceTxt1.setText(infant+" x "+bayi+" x "+currency+" "+formatter.format(Double.parseDouble(infantPrice)));
		    inflatePriceLyt.addView(viInfant);
	    }

	    // Close area, cancel button and back key all end the screen the same way: RESULT_CANCELED
	    // with no data, then the slide-down animation, called right after finish so it replaces
	    // the default exit transition.
	    closeLyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half,R.anim.slide_out_down);
			}
		});
	    
	  
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half,R.anim.slide_out_down);
			}
		});
	    
	    // For goType "1", DeleteAllOrderTrainTmp runs before InsertOrderTrain; for other values
	    // the insert runs without it. The row gets the stored extras, String.valueOf(total) and
	    // the literal "IDR", and the screen returns RESULT_OK with no result data.
	    okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goType.equals("1")){
					db.DeleteAllOrderTrainTmp();
				}
				db.InsertOrderTrain(goType, trainName, subClassName, departureCode,departureDate, departureTime, arrivalCode,
						arrivalTime, duration, className, scheduleId, adult, child, infant,
						adultPrice, childPrice, infantPrice, String.valueOf(total), "IDR",trainId);
					Log.e("TrainOrderConfirmation","TRAIN ID:"+trainId);
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,null);
					finish();
					overridePendingTransition(R.anim.slide_out_down_half,R.anim.slide_out_down);		
			}
		});
	  
	}
	
	  /**
	   * The back key is handled on ACTION_DOWN by finishing as cancelled with the slide-down exit.
	   * Every event, including that key's ACTION_UP, is still passed to super.
	   */
	  @Override
	   public boolean dispatchKeyEvent(KeyEvent event) {

	      if (event.getAction() == KeyEvent.ACTION_DOWN) 
	    	  switch (event.getKeyCode()) {
		      case KeyEvent.KEYCODE_BACK:
		    	setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.slide_out_down_half,
						R.anim.slide_out_down);
			      break;
	      }
	      return super.dispatchKeyEvent(event);
	   }

}
