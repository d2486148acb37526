/*
 * Collects the contact person and every passenger's details for a train booking, checks them, and
 * turns them into an order request that a chain of background calls submits. onCreate reads the
 * passenger counts and trip values from the locally stored order rows, inflates one form row per
 * adult, child and infant into a single container, and wires date pickers and phone-prefix
 * spinners whose choices land in per-row arrays. Pressing submit runs Submit, which copies every
 * field into the p-prefixed fields, builds a query string, marks invalid inputs and asks for
 * confirmation only when nothing failed. Confirming starts ApiAddOrder; each success starts the
 * next task, ApiOrder, then ApiCheckout, then ApiCheckoutLogin, handing over a URI or relying on
 * fields that earlier steps filled, until the payment screen opens with the stored order_id. The
 * progress dialog opened by the first task is shared through a field and dismissed by whichever
 * task ends the chain.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Booking form screen whose state lives in package-private fields: onCreate fills the widget
 * arrays and trip values, Submit copies user input into the p-prefixed fields, and the nested
 * request tasks read those fields and the shared dialog later, from their onPostExecute callbacks
 * on the UI thread.
 */
@SuppressLint("NewApi")
public class DataContactOrderTrain extends AppControllerFragment {

	// Class
	ProgressDialog dialog; 
	
	// Action
	RelativeLayout salutationSpinnerLyt;
	/**
	 * Confirmation popup, built anew on each submit that passes every check; it is a field so its
	 * yes and no handlers can dismiss it.
	 */
	Dialog dialog_confirmation;
	LinearLayout back_lyt,adultDataLyt;
	/**
	 * Passenger counts taken from the first stored order row. They size every per-passenger array
	 * and are also sent in the query. They stay 0 when no row exists, in which case no passenger
	 * rows are built and the passenger loops in Submit do nothing.
	 */
	int adult = 0;
	int child = 0;
	int infant = 0;
	EditText firstNameEdt,lastNameEdt,phoneEdt,emailEdt;
	Spinner salutationSpinner, prefixPhoneSpinner;
	/**
	 * Labels and codes share indices. Position 0 is the placeholder whose code is the empty
	 * string, which Submit treats as no choice. The contact and adult lists have four entries, the
	 * child and infant lists three.
	 */
	String salutationName[] = new String[4];
	String salutationNameCode[] = new String[4];
	String salutationNameChild[] = new String[3];
	String salutationNameChildCode[] = new String[3];
	LayoutInflater inflater;
	/**
	 * Extras of the launching intent, replaced by an empty Bundle when there are none so the field
	 * is never null.
	 */
	Bundle b;

	// Text
	String order_id;
	
	// Button
	Button submitBtn;
	
	// List
	List<Map<String, String>> StatusList = new ArrayList<Map<String, String>>();
	String[] parentList;
	
	// Error
	float density;
	/**
	 * Error labels under the contact fields; Submit hides all of them first, then shows those
	 * whose check fails on this press.
	 */
	TextView errorSalutation,errorFirstName,errorLastName,errorPhone,errorEmail;
	
	Intent ThisIntent;
	
	// Session
	String sesFirstName,sesLastName,sesEmail,sesSalutation,sesPhone;
	
	// Language
	String lan;
	
	// Data Contact
	EditText[] fullNameAdultEdt,fullNameChildEdt,fullNameInfantEdt,icNoAdultEdt,phoneAdultEdt,birthDateAdultEdt,birthDateChildEdt,birthDateInfantEdt;
	/**
	 * Widget arrays indexed by passenger position: element i of every adult array belongs to the
	 * same inflated row, and likewise for the child and infant arrays. Each group is allocated
	 * only when its count is above zero.
	 */
	Spinner[] salutationSpinnerAdult,salutationChildSpinner,salutationInfantSpinner,prefixPhoneAdultSpinner;
	/**
	 * Error labels paired by index with the widget arrays above; the duplicate checks in Submit
	 * may mark a different index than the row being checked.
	 */
	TextView[] errorFullNameAdult,errorFullNameChild,errorFullNameInfant,errorIcNoAdult,errorPhoneAdult,errorSalutationAdult,errorSalutationChild,errorBirthDateAdult, errorSalutationInfant,errorBirthDateChild,errorBirthDateInfant;
	
	// Parameter Contact
	String pSalutation,pFirstName,pLastName,pPhone,pEmail;
	/**
	 * Trip values sent with the order. The return ones default to empty strings, so when no return
	 * row is stored pReFlightId has length 0 and Submit leaves the return parameters out; the
	 * prices default to "0".
	 */
	String pReFlightId = "",pFlightId,pDepartureDate = "",pReturnDate = "",
			pSubClassDep = "",pSubClassRet = "",pDepartureCode = "",pArrivalCode = "",
			pPriceAdult = "0",pPriceChild = "0",pPriceInfant = "0";
	/**
	 * Per-passenger values that Submit reads from the widgets, sized in onCreate to the same
	 * counts as the widget arrays so index i lines up across all of them.
	 */
	String[] pSalutationAdult;
	String[] pFullNameAdult;
	String[] pIcNoAdult;
	String[] pPhoneAdult;
	String[] pPhoneSuffixAdult;
	String[] pBirthDateAdult;
	String[] pBirthDateChild;
	String[] pBirthDateInfant;
	String[] pSalutationChild;
	String[] pSalutationInfant;
	String[] pFullnameChild;
	String[] pFullnameInfant;
	
	// Phone
	String[] countryAreaCode;
	/**
	 * Spinner labels, each area code followed by the country name in parentheses, plus the code
	 * chosen in each adult row, filled by that row's listener.
	 */
	String[] countryAreaCodeName,countryAreaAdultSelected;
	/**
	 * Area code picked for the contact phone; Submit prepends it to the typed number with no
	 * separator.
	 */
	String countryAreaSelected;
	
	// Date Format
	SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
	/**
	 * format reads and writes the picker text, which has no zero padding, so day 5 of the third
	 * month of year Y reads 5-3-Y; format2 reads the stored departure date in year-month-day form.
	 * The age checks parse one date with each.
	 */
	SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Static, so the loader configuration and display options are shared by every instance of this
	 * screen and rebuilt on each onCreate.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	
	/**
	 * Builds the whole form: prefills the contact fields from the session, loads country codes and
	 * the stored order rows, and inflates one block per passenger. The order of steps matters: the
	 * counts must be read before the per-passenger arrays are allocated, and those arrays must
	 * exist before any listener that indexes into them can fire.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_contact_order_train);
		// Called before the first use of activity and db further down.
		beforeFilter(DataContactOrderTrain.this);
		ThisIntent 		= activity.getIntent();
		b 				= ThisIntent.getExtras();
		
		if(b==null){
			b = new Bundle();
		}
		
		lan = UserFunctions.GetLanguage();
		// Inflater for the passenger rows; density converts the 5 and 10 unit paddings used in
		// Submit and SetDefaultPadding into pixels.
		inflater = LayoutInflater.from(activity);
		density = activity.getResources().getDisplayMetrics().density;
		
		// Session values may be absent; each is copied into its field only when non-null, so
		// missing session data leaves the layout's own text in place.
		HashMap<String,String> user = UserFunctions.getUserDetails();
		sesFirstName	= user.get("FIRST_NAME");
		sesLastName		= user.get("LAST_NAME");
		sesEmail		= user.get("EMAIL");
		sesPhone		= user.get("PHONE_SUBFIX");
		sesSalutation	= user.get("SALUTATION_ID");
		
		// The placeholder label is a literal rather than a resource, and it maps to the empty code
		// at index 0.
		salutationName[0]		= "Salutation..";
		salutationName[1]		= activity.getResources().getString(R.string.Tuan);
		salutationName[2]		= activity.getResources().getString(R.string.Nyonya);
		salutationName[3]		= activity.getResources().getString(R.string.Nona);
		salutationNameCode[0]	= "";
		salutationNameCode[1]	= "Mr";
		salutationNameCode[2]	= "Mrs";
		salutationNameCode[3]	= "Ms";
		
		// Children and infants get a three-entry list without the third adult choice, so their
		// codes can only be Mr, Ms or empty.
		salutationNameChild[0]		= "Salutation..";
		salutationNameChild[1]		= activity.getResources().getString(R.string.Tuan);
		salutationNameChild[2]		= activity.getResources().getString(R.string.Nona);
		salutationNameChildCode[0]	= "";
		salutationNameChildCode[1]	= "Mr";
		salutationNameChildCode[2]	= "Ms";
				
		salutationSpinner			= (Spinner)activity.findViewById(R.id.salutationSpinner);
		prefixPhoneSpinner			= (Spinner)activity.findViewById(R.id.prefixPhoneSpinner);
		back_lyt					= (LinearLayout)activity.findViewById(R.id.back_lyt);
		adultDataLyt				= (LinearLayout)activity.findViewById(R.id.adultDataLyt);
		submitBtn					= (Button)activity.findViewById(R.id.submitBtn);
		
		errorSalutation 			= (TextView)activity.findViewById(R.id.errorSalutation);
		errorFirstName 				= (TextView)activity.findViewById(R.id.errorFirstName);
		errorLastName 				= (TextView)activity.findViewById(R.id.errorLastName);
		errorPhone 					= (TextView)activity.findViewById(R.id.errorPhone);
		errorEmail 					= (TextView)activity.findViewById(R.id.errorEmail);
		firstNameEdt				= (EditText)activity.findViewById(R.id.firstNameEdt);
		if(sesFirstName != null){
			firstNameEdt.setText(sesFirstName);
		}
		lastNameEdt					= (EditText)activity.findViewById(R.id.lastNameEdt);
		if(sesLastName != null){
			lastNameEdt.setText(sesLastName);
		}
		phoneEdt					= (EditText)activity.findViewById(R.id.phoneEdt);
		if(sesPhone != null){
			phoneEdt.setText(sesPhone);
		}
		emailEdt					= (EditText)activity.findViewById(R.id.emailEdt);
		if(sesEmail != null){
			emailEdt.setText(sesEmail);
		}
		salutationSpinnerLyt		= (RelativeLayout)activity.findViewById(R.id.salutationSpinnerLyt);
		
		// Configures the shared image loader: a weak-reference memory cache, one cached size per
		// image, disk files named by MD5, three download threads served first in first out, and
		// disk copies limited to 400 by 400 pixels saved as PNG at quality 75.
		config = new ImageLoaderConfiguration.Builder(activity)
		.memoryCache(new WeakMemoryCache())		
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(activity))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, CompressFormat.PNG, 75, null)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		ImageLoader.getInstance().init(config);
		// Display defaults: a white background while loading and for an empty URI, downsampling by
		// an integer factor, EXIF orientation honoured, disk caching on, and RGB_565 bitmaps,
		// which use two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg) 
		.showImageForEmptyUri(R.drawable.white_bg) 
		.showImageForEmptyUri(R.drawable.white_bg)		
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		//------------------ ONCLICK
		
		back_lyt.setOnClickListener(new OnClickListener() {
			
			// Back opens Home, closes this screen and plays the slide-right transition;
			// overridePendingTransition comes right after finish so it applies to this exit.
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, Home.class));
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
				
		// Contact salutation spinner; its selected position indexes salutationNameCode in Submit.
		CustomSpinnerAdapter adapterSalutation = new CustomSpinnerAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, salutationName);
		salutationSpinner.setAdapter(adapterSalutation);
		
		// Phone
		TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
	    mTelephonyMgr.getSimCountryIso();
	    List<Map<String, String>> Country = new ArrayList<Map<String, String>>();
        // Builds two parallel arrays from the country table, raw codes and their labels, at the
        // same index. current_pos ends on the last row whose country_id equals "id" ignoring case,
        // or stays 0 if none does, and becomes the default prefix for the contact and for every
        // adult row.
        Country = db.GetAllCountry();
        int current_pos = 0;
        if(Country.size() >0){
        	countryAreaCode = new String[Country.size()];
        	countryAreaCodeName = new String[Country.size()];
			for(int i=0; i< Country.size();i++){
				HashMap<String, String> group = new HashMap<String, String>();
				group = (HashMap<String, String>) Country.get(i);
				String country_area_code 		= group.get("country_areacode");
				String country_id 				= group.get("country_id");
				String country_name 			= group.get("country_name");
				countryAreaCode[i]				= country_area_code;
				countryAreaCodeName[i]			= country_area_code+" ("+country_name+")";
				if(country_id.toLowerCase().equals("id")){current_pos	= i;}
			}
        }
		// The adapter gets both arrays so each item view can show the label and carry the code.
		CustomSpinnerAreaAdapter adapterPrefix = new CustomSpinnerAreaAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, countryAreaCodeName, countryAreaCode);
		prefixPhoneSpinner.setAdapter(adapterPrefix);	
		prefixPhoneSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// On a choice, the collapsed spinner's title text is replaced by its code text so only
			// the code shows, and the code at the same position becomes countryAreaSelected.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Both views are looked up in the chosen item's view, so the adapter's item layout
				// must contain the titleTxt and codeTxt ids.
				TextView titleTxt				= (TextView)v.findViewById(R.id.titleTxt);
				TextView codeTxt				= (TextView)v.findViewById(R.id.codeTxt);
				
				titleTxt.setText(codeTxt.getText().toString());
				countryAreaSelected			= countryAreaCode[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Preselects the default prefix; a Spinner reports its initial selection to the listener
		// once laid out, which fills countryAreaSelected before the user touches it.
		prefixPhoneSpinner.setSelection(current_pos);
		
		// Data
		List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
		// Only the first row of each query is used. The row requested with "1" supplies counts,
		// prices and outbound values; the row requested with "2", read only when the first exists,
		// supplies the return values.
		OrderData = db.GetAllOrderTrain("1");
		
		if(OrderData.size()>0){
			HashMap<String, String> GroupOrderData = new HashMap<String, String>(); 
			GroupOrderData = (HashMap<String, String>) OrderData.get(0);
			// Counts are stored as strings and must be plain integers, or parseInt throws and
			// onCreate stops here.
			adult					= Integer.parseInt(GroupOrderData.get("adult"));
			child					= Integer.parseInt(GroupOrderData.get("child"));
			infant					= Integer.parseInt(GroupOrderData.get("infant"));
			
			pDepartureDate			= GroupOrderData.get("departure_date");
			pSubClassDep			= GroupOrderData.get("subclass_name");
			pDepartureCode			= GroupOrderData.get("departure_code");
			pArrivalCode			= GroupOrderData.get("arrival_code");
			
			pPriceAdult				= GroupOrderData.get("price_adult");
			pPriceChild				= GroupOrderData.get("price_child");
			pPriceInfant			= GroupOrderData.get("price_infant");
			
			pFlightId				= GroupOrderData.get("train_id");
			// Strips parentheses and outer whitespace from the stored train id, so " (12A) "
			// becomes "12A"; inner spaces are kept. The return id gets the same treatment.
			pFlightId = pFlightId.replace("(", "");
			pFlightId = pFlightId.replace(")", "");
			pFlightId = pFlightId.trim();
			
			List<Map<String, String>> OrderDataReturn = new ArrayList<Map<String, String>>();
			OrderDataReturn = db.GetAllOrderTrain("2");
			
			// Without a return row the return fields keep their empty defaults and no return
			// parameters are sent.
			if(OrderDataReturn.size()>0){
				HashMap<String, String> GroupOrderDataReturn = new HashMap<String, String>(); 
				GroupOrderDataReturn = (HashMap<String, String>) OrderDataReturn.get(0);
				
				pReturnDate				= GroupOrderDataReturn.get("departure_date");
				pSubClassRet			= GroupOrderDataReturn.get("subclass_name");
				pReFlightId				= GroupOrderDataReturn.get("train_id");
				pReFlightId = pReFlightId.replace("(", "");
				pReFlightId = pReFlightId.replace(")", "");
				pReFlightId = pReFlightId.trim();
			}
		}
		// Adult
		if(adult>0){
			errorSalutationAdult	= new TextView[adult];
			errorFullNameAdult		= new TextView[adult];
			errorIcNoAdult			= new TextView[adult];
			errorPhoneAdult			= new TextView[adult];
			errorBirthDateAdult		= new TextView[adult];
			
			salutationSpinnerAdult	= new Spinner[adult];
			prefixPhoneAdultSpinner	= new Spinner[adult];
			fullNameAdultEdt		= new EditText[adult];
			icNoAdultEdt			= new EditText[adult];
			phoneAdultEdt			= new EditText[adult];
			birthDateAdultEdt		= new EditText[adult];

			pSalutationAdult		= new String[adult];
			pFullNameAdult			= new String[adult];
			pIcNoAdult				= new String[adult];
			pPhoneAdult				= new String[adult];
			pPhoneSuffixAdult		= new String[adult];
			pBirthDateAdult			= new String[adult];
			countryAreaAdultSelected= new String[adult];			
					
			// Clears the container before the adult rows go in; child and infant rows are appended
			// after them to the same container, so the form shows adults first, then children,
			// then infants.
			adultDataLyt.removeAllViews();
						 
			for(int i=0; i < adult; i++){
				View viAdult						= null;
				// Each row is inflated without a parent and added to the container at the end of
				// its iteration, after its widgets are looked up and wired.
				viAdult  							= inflater.inflate(R.drawable.inflater_data_adult, null);
				ViewGroup parentLayout 				= (ViewGroup)viAdult.findViewById(R.id.parentLayout);

				getViewsByTag(parentLayout);
								
				// Titles count from 1 while the arrays count from 0.
				int counter							= i+1;
				
				TextView titleTxt					= (TextView)viAdult.findViewById(R.id.titleTxt);
								
				// The view ids are looked up inside this row's own view, so identical ids in other
				// rows do not clash.
				salutationSpinnerAdult[i] 			= (Spinner)viAdult.findViewById(R.id.salutationSpinner);
				prefixPhoneAdultSpinner[i] 			= (Spinner)viAdult.findViewById(R.id.prefixPhoneAdultSpinner);
				fullNameAdultEdt[i] 				= (EditText)viAdult.findViewById(R.id.fullNameAdultEdt);
				icNoAdultEdt[i] 					= (EditText)viAdult.findViewById(R.id.icNoAdultEdt);
				phoneAdultEdt[i] 					= (EditText)viAdult.findViewById(R.id.phoneAdultEdt);
				birthDateAdultEdt[i] 				= (EditText)viAdult.findViewById(R.id.birthDateAdultEdt);

				errorSalutationAdult[i] 			= (TextView) viAdult.findViewById(R.id.errorSalutationAdult);
				errorFullNameAdult[i] 				= (TextView) viAdult.findViewById(R.id.errorFullNameAdult);
				errorIcNoAdult[i] 					= (TextView) viAdult.findViewById(R.id.errorIcNoAdult);
				errorPhoneAdult[i] 					= (TextView) viAdult.findViewById(R.id.errorPhoneAdult);
				errorBirthDateAdult[i] 				= (TextView) viAdult.findViewById(R.id.errorBirthDateAdult);
								
				// Each row gets its own adapter over the shared label array.
				CustomSpinnerAdapter adapterSalutationSpinnerAdult = new CustomSpinnerAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, salutationName);
				salutationSpinnerAdult[i].setAdapter(adapterSalutationSpinnerAdult);
				
				CustomSpinnerAreaAdapter adapterAdultPrefix = new CustomSpinnerAreaAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, countryAreaCodeName, countryAreaCode);
				prefixPhoneAdultSpinner[i].setAdapter(adapterAdultPrefix);	
				
				// Listeners need a final copy of the loop index; j decides which
				// countryAreaAdultSelected slot this row's spinner writes.
				final int j = i;
				prefixPhoneAdultSpinner[i].setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View v, int position,
							long arg3) {
						TextView titleTxt				= (TextView)v.findViewById(R.id.titleTxt);
						TextView codeTxt				= (TextView)v.findViewById(R.id.codeTxt);
						
						titleTxt.setText(codeTxt.getText().toString());
						// Same display swap as the contact prefix, but the code goes into this
						// adult's slot, later joined to the typed number in Submit.
						countryAreaAdultSelected[j]		= countryAreaCode[position];
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				// Every adult row starts on the same default prefix as the contact.
				prefixPhoneAdultSpinner[i].setSelection(current_pos);
			
				// z is the final index shared by both birth date handlers of this row.
				final int z	= i;
				birthDateAdultEdt[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                 // Seeds the picker with the field's current date when it parses as
		                 // d-M-yyyy; an empty field keeps today, and a parse failure is only
		                 // logged and also keeps today.
		                 Calendar c = Calendar.getInstance();
		 			              if(birthDateAdultEdt[z].getText().toString().length()>0){
		 			                		try {
		 										c.setTime(format.parse(birthDateAdultEdt[z].getText().toString()));
		 									} catch (ParseException e) {
		 										e.printStackTrace();
		 									}
		 			               }
		 				// Calendar.MONTH is zero-based, which DatePickerDialog also expects, so
		 				// mMonth is passed on unchanged.
		 				int mYear = c.get(Calendar.YEAR); 
		 				int mMonth = c.get(Calendar.MONTH); 
		 				int mDay = c.get(Calendar.DAY_OF_MONTH); 
		 				
		 			   DatePickerDialog dpd = new DatePickerDialog(activity, 
		 						new DatePickerDialog.OnDateSetListener() { 
		 							@Override 
		 							public void onDateSet(DatePicker view, int year, 
		 									int monthOfYear, int dayOfMonth) { 
		 								// monthOfYear is zero-based, hence the +1: day 5 with
		 								// monthOfYear 2 in year Y is written as 5-3-Y, the same
		 								// pattern format parses back in Submit and on the next
		 								// opening.
		 								birthDateAdultEdt[z].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
		 							} 
		 						}, mYear, mMonth, mDay);
		 						
		 						// Titles the picker with the tgl_lahir string before it is shown.
		 						dpd.setTitle(R.string.tgl_lahir);
		 					  	dpd.show(); 
				}});
				
				// Opens the same picker when the field gains focus, so reaching it by focus
				// instead of a tap also shows the dialog; losing focus does nothing.
				birthDateAdultEdt[i].setOnFocusChangeListener(new OnFocusChangeListener() {  
				        public void onFocusChange(View v, boolean hasFocus) {
				                if (hasFocus) {
				                	Calendar c = Calendar.getInstance();
				                	if(birthDateAdultEdt[z].getText().toString().length()>0){
				                		try {
											c.setTime(format.parse(birthDateAdultEdt[z].getText().toString()));
										} catch (ParseException e) {
											e.printStackTrace();
										}
				                	}
									int mYear = c.get(Calendar.YEAR); 
									int mMonth = c.get(Calendar.MONTH); 
									int mDay = c.get(Calendar.DAY_OF_MONTH); 
								 
								  
									DatePickerDialog dpd = new DatePickerDialog(activity, 
										new DatePickerDialog.OnDateSetListener() { 
											@Override 
											public void onDateSet(DatePicker view, int year, 
													int monthOfYear, int dayOfMonth) { 
												birthDateAdultEdt[z].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
											} 
										}, mYear, mMonth, mDay);
									
									dpd.setTitle(R.string.tgl_lahir);
								  	dpd.show(); 
				                }
				        }
				});
				// Row title: the penumpang and dewasa strings followed by the 1-based counter, so
				// the second adult's title ends in 2.
				String title						= activity.getResources().getString(R.string.penumpang)+" "+activity.getResources().getString(R.string.dewasa)+" "+counter;
				titleTxt.setText(title);
				adultDataLyt.addView(viAdult);	
			}
		}
		
		// Child rows mirror the adult ones without prefix, ID number or phone fields; there is no
		// removeAllViews here, so they follow the adult rows.
		if(child>0){
			errorSalutationChild	= new TextView[child];
			errorFullNameChild		= new TextView[child];
			errorBirthDateChild		= new TextView[child];

			pSalutationChild		= new String[child];
			pFullnameChild			= new String[child];
			pBirthDateChild			= new String[child];
			
			salutationChildSpinner	= new Spinner[child];
			fullNameChildEdt		= new EditText[child];
			birthDateChildEdt		= new EditText[child];
			
			
			for(int i=0; i < child; i++){
				View viChild										= null;
				viChild  											= inflater.inflate(R.drawable.inflater_data_child, null);
				ViewGroup parentLayout 								= (ViewGroup)viChild.findViewById(R.id.parentLayout);

				getViewsByTag(parentLayout);
								
				int counter											= i+1;
				
				TextView titleTxt									= (TextView)viChild.findViewById(R.id.titleTxt);
								
				salutationChildSpinner[i] 							= (Spinner)viChild.findViewById(R.id.salutationChildSpinner);
				fullNameChildEdt[i] 								= (EditText)viChild.findViewById(R.id.fullNameChildEdt);
				birthDateChildEdt[i] 								= (EditText)viChild.findViewById(R.id.birthDateChildEdt);

				errorSalutationChild[i] 							= (TextView) viChild.findViewById(R.id.errorSalutationChild);
				errorFullNameChild[i] 								= (TextView) viChild.findViewById(R.id.errorFullNameChild);
				errorBirthDateChild[i] 								= (TextView) viChild.findViewById(R.id.errorBirthDateChild);
				
				// j is the final index shared by this child row's click and focus picker handlers.
				final int j		 									= i;
				birthDateChildEdt[i].setOnClickListener(new OnClickListener() { 			 
		 						@Override 
		 						public void onClick(View v) { 
		 								Calendar c = Calendar.getInstance();
		 			                	// Same seeding rule as for adults: the field's date if it
		 			                	// parses, otherwise today.
		 			                	if(birthDateChildEdt[j].getText().toString().length()>0){
		 			                		try {
		 										c.setTime(format.parse(birthDateChildEdt[j].getText().toString()));
		 									} catch (ParseException e) {
		 										e.printStackTrace();
		 									}
		 			                	}
		 								int mYear = c.get(Calendar.YEAR); 
		 								int mMonth = c.get(Calendar.MONTH); 
		 								int mDay = c.get(Calendar.DAY_OF_MONTH); 
		 							 
		 								DatePickerDialog dpd = new DatePickerDialog(activity, 
		 										new DatePickerDialog.OnDateSetListener() { 
		 											@Override 
		 											public void onDateSet(DatePicker view, int year, 
		 													int monthOfYear, int dayOfMonth) { 
		 												birthDateChildEdt[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
		 											} 
		 										}, mYear, mMonth, mDay);
		 								
		 								dpd.setTitle(R.string.tgl_lahir);
		 							  	dpd.show(); 
		 						} 			 
		 					}); 
				
				// As for adults, gaining focus opens the picker too.
				birthDateChildEdt[i].setOnFocusChangeListener(new OnFocusChangeListener() {  
				        public void onFocusChange(View v, boolean hasFocus) {
				                if (hasFocus) {
				                	Calendar c = Calendar.getInstance();
				                	if(birthDateChildEdt[j].getText().toString().length()>0){
				                		try {
											c.setTime(format.parse(birthDateChildEdt[j].getText().toString()));
										} catch (ParseException e) {
											e.printStackTrace();
										}
				                	}
									int mYear = c.get(Calendar.YEAR); 
									int mMonth = c.get(Calendar.MONTH); 
									int mDay = c.get(Calendar.DAY_OF_MONTH); 
								 
									DatePickerDialog dpd = new DatePickerDialog(activity, 
										new DatePickerDialog.OnDateSetListener() { 
											@Override 
											public void onDateSet(DatePicker view, int year, 
													int monthOfYear, int dayOfMonth) { 
												birthDateChildEdt[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
											} 
										}, mYear, mMonth, mDay);
									
									dpd.setTitle(R.string.tgl_lahir);
								  	dpd.show(); 
				                }
				        }
				});
				
				
				
				// Children use the three-entry list, whose positions Submit maps through
				// salutationNameChildCode.
				CustomSpinnerAdapter adapterSalutationSpinnerChild 	= new CustomSpinnerAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, salutationNameChild);
				salutationChildSpinner[i].setAdapter(adapterSalutationSpinnerChild);
				
				// Row title from the penumpang and anak_anak strings plus the 1-based counter.
				String title										= activity.getResources().getString(R.string.penumpang)+" "+activity.getResources().getString(R.string.anak_anak)+" "+counter;
				titleTxt.setText(title);
				adultDataLyt.addView(viChild);	
			}
		}

		android.util.Log.e(null,"INFANT:"+infant);
		// Infant rows follow the child rows in the same container and have the same three fields
		// as children.
		if(infant>0){
			errorSalutationInfant	= new TextView[infant];
			errorFullNameInfant		= new TextView[infant];
			errorBirthDateInfant	= new TextView[infant];

			pSalutationInfant		= new String[infant];
			pFullnameInfant			= new String[infant];
			pBirthDateInfant		= new String[infant];
			
			salutationInfantSpinner	= new Spinner[infant];
			fullNameInfantEdt		= new EditText[infant];
			birthDateInfantEdt		= new EditText[infant];
			
			
			for(int i=0; i < infant; i++){
				View viInfant										= null;
				viInfant  											= inflater.inflate(R.drawable.inflater_data_infant, null);
				ViewGroup parentLayout 								= (ViewGroup)viInfant.findViewById(R.id.parentLayout);

				getViewsByTag(parentLayout);
								
				int counter											= i+1;
				
				TextView titleTxt									= (TextView)viInfant.findViewById(R.id.titleTxt);
								
				salutationInfantSpinner[i] 							= (Spinner)viInfant.findViewById(R.id.salutationInfantSpinner);
				fullNameInfantEdt[i] 								= (EditText)viInfant.findViewById(R.id.fullNameInfantEdt);
				birthDateInfantEdt[i] 								= (EditText)viInfant.findViewById(R.id.birthDateInfantEdt);

				errorSalutationInfant[i] 							= (TextView) viInfant.findViewById(R.id.errorSalutationInfant);
				errorFullNameInfant[i] 								= (TextView) viInfant.findViewById(R.id.errorFullNameInfant);
				errorBirthDateInfant[i] 							= (TextView) viInfant.findViewById(R.id.errorBirthDateInfant);
				// infantIndex is the final index shared by this row's picker handlers.
				final int infantIndex								= i;
				
				birthDateInfantEdt[i].setOnClickListener(new OnClickListener() { 			 
		 						@Override 
		 						public void onClick(View v) { 
		 								Calendar c = Calendar.getInstance();
		 			                	if(birthDateInfantEdt[infantIndex].getText().toString().length()>0){
		 			                		try {
		 										c.setTime(format.parse(birthDateInfantEdt[infantIndex].getText().toString()));
		 									} catch (ParseException e) {
		 										e.printStackTrace();
		 									}
		 			                	}
		 								int mYear = c.get(Calendar.YEAR); 
		 								int mMonth = c.get(Calendar.MONTH); 
		 								int mDay = c.get(Calendar.DAY_OF_MONTH); 
		 							 
		 								DatePickerDialog dpd = new DatePickerDialog(activity, 
		 										new DatePickerDialog.OnDateSetListener() { 
		 											@Override 
		 											public void onDateSet(DatePicker view, int year, 
		 													int monthOfYear, int dayOfMonth) { 
		 												birthDateInfantEdt[infantIndex].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
		 											} 
		 										}, mYear, mMonth, mDay);
		 								
		 								dpd.setTitle(R.string.tgl_lahir);
		 							  	dpd.show(); 
		 						} 			 
		 					}); 
				
				birthDateInfantEdt[i].setOnFocusChangeListener(new OnFocusChangeListener() {  
				        public void onFocusChange(View v, boolean hasFocus) {
				                if (hasFocus) {
				                	Calendar c = Calendar.getInstance();
				                	if(birthDateInfantEdt[infantIndex].getText().toString().length()>0){
				                		try {
											c.setTime(format.parse(birthDateInfantEdt[infantIndex].getText().toString()));
										} catch (ParseException e) {
											e.printStackTrace();
										}
				                	}
									int mYear = c.get(Calendar.YEAR); 
									int mMonth = c.get(Calendar.MONTH); 
									int mDay = c.get(Calendar.DAY_OF_MONTH); 
								 
									DatePickerDialog dpd = new DatePickerDialog(activity, 
										new DatePickerDialog.OnDateSetListener() { 
											@Override 
											public void onDateSet(DatePicker view, int year, 
													int monthOfYear, int dayOfMonth) { 
												birthDateInfantEdt[infantIndex].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
											} 
										}, mYear, mMonth, mDay);
									
									dpd.setTitle(R.string.tgl_lahir);
								  	dpd.show(); 
				                }
				        }
				});
				
				// Infants share the child salutation list and its codes.
				CustomSpinnerAdapter adapterSalutationSpinnerInfant = new CustomSpinnerAdapter(DataContactOrderTrain.this, android.R.layout.simple_list_item_1, salutationNameChild);
				salutationInfantSpinner[i].setAdapter(adapterSalutationSpinnerInfant);
				
				// Row title from the penumpang and bayi strings plus the 1-based counter.
				String title										= activity.getResources().getString(R.string.penumpang)+" "+activity.getResources().getString(R.string.bayi)+" "+counter;
				titleTxt.setText(title);
				adultDataLyt.addView(viInfant);	
			}
		}
	
		
		//---------------------------------------- SUBMIT
		
		submitBtn.setOnClickListener(new Submit());
	}
		
	/**
	 * Submit button handler. It reads the contact fields, then infants, children and adults,
	 * appending each value to the query as it goes and resetting that group's error styling, then
	 * checks each group and marks failures. The query is built whether or not a check fails, but
	 * it is handed to DialogConfirmation only when none did.
	 */
	class Submit implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The query starts with ? and every parameter ends with &, so the closing output=json
			// needs no separator of its own, giving ?token=T&d=D&...&output=json.
			String query 			= "?";
			Boolean error			= false;
			
			// The spinner position picks the code; position 0 gives the empty code that fails the
			// salutation check further down.
			pSalutation				= salutationNameCode[salutationSpinner.getSelectedItemPosition()];
			pFirstName				= firstNameEdt.getText().toString().trim();
			pLastName				= lastNameEdt.getText().toString().trim();
			pEmail					= emailEdt.getText().toString().trim();
			// Joins the selected area code and the trimmed number with nothing between them.
			pPhone					= countryAreaSelected+phoneEdt.getText().toString().trim();
			
			query					= query+ "token="+UserFunctions.GetLastToken()+"&";
			query					= query+ "d="+Uri.encode(pDepartureCode, "UTF-8")+"&";
			query					= query+ "a="+Uri.encode(pArrivalCode, "UTF-8")+"&";
			
			query					= query+ "train_id="+Uri.encode(pFlightId, "UTF-8")+"&";
			query					= query+ "date="+Uri.encode(pDepartureDate, "UTF-8")+"&";
			query					= query+ "subclass="+Uri.encode(pSubClassDep, "UTF-8")+"&";
			
			// Return parameters are added only when a return train id was stored in onCreate.
			if(pReFlightId.length()>0){
				query				= query+ "train_id_ret="+Uri.encode(pReFlightId, "UTF-8")+"&";
				query				= query+ "ret_date="+Uri.encode(pReturnDate, "UTF-8")+"&";
				query				= query+ "subclass_ret="+Uri.encode(pSubClassRet, "UTF-8")+"&";
			}
			// Counts go in as the integers read in onCreate.
			query					= query+ "adult="+adult+"&";
			query					= query+ "child="+child+"&";
			query					= query+ "infant="+infant+"&";
			
			// The contact salutation code comes from the fixed code table and is appended without
			// encoding.
			query					= query+ "conSalutation="+pSalutation+"&";
			query					= query+ "conFirstName="+Uri.encode(pFirstName, "UTF-8")+"&";
			query					= query+ "conLastName="+Uri.encode(pLastName, "UTF-8")+"&";
			query					= query+ "conPhone="+Uri.encode(pPhone, "UTF-8")+"&";
			query					= query+ "conEmailAddress="+Uri.encode(pEmail, "UTF-8")+"&";
			
			// Contact person
			salutationSpinner.setBackgroundResource(R.color.selector_edit_text);
			firstNameEdt.setBackgroundResource(R.color.selector_edit_text);
			lastNameEdt.setBackgroundResource(R.color.selector_edit_text);
			phoneEdt.setBackgroundResource(R.color.selector_edit_text);
			emailEdt.setBackgroundResource(R.color.selector_edit_text);
			
			// Removes any alert icon drawn at the right end of each field.
			firstNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			lastNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			phoneEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			emailEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			// Changing a background can replace a view's padding, so the padding is set again
			// after each background change, here and in every error branch.
			SetDefaultPadding();

			// Hides every contact error label; only the failing checks below show theirs again.
			errorSalutation.setVisibility(View.GONE);
			errorFirstName.setVisibility(View.GONE);
			errorLastName.setVisibility(View.GONE);
			errorPhone.setVisibility(View.GONE);
			errorEmail.setVisibility(View.GONE);
				
			// Infant pass one: read the values, append them to the query and reset styling for
			// every infant. convertDate receives the picker pattern and the request pattern, so
			// the query carries year-month-day dates.
			for(int i=0; i< infant;i++){
				pSalutationInfant[i]	= salutationNameChildCode[salutationInfantSpinner[i].getSelectedItemPosition()];
				pFullnameInfant[i]		= fullNameInfantEdt[i].getText().toString().trim();
				pBirthDateInfant[i]		= birthDateInfantEdt[i].getText().toString().trim();
				
				query					= query+ "salutationInfant"+(i+1)+"="+pSalutationInfant[i]+"&";
				query					= query+ "nameInfant"+(i+1)+"="+Uri.encode(pFullnameInfant[i], "UTF-8")+"&";
				query					= query+ "birthDateInfant"+(i+1)+"="+convertDate(pBirthDateInfant[i],"d-M-yyyy","yyyy-MM-dd")+"&";
				
				// Resetting all rows before any check keeps the marks made by the checks, which
				// run afterwards, from being wiped.
				salutationInfantSpinner[i].setBackgroundResource(R.color.selector_edit_text);
				fullNameInfantEdt[i].setBackgroundResource(R.color.selector_edit_text);
				birthDateInfantEdt[i].setBackgroundResource(R.color.selector_edit_text);
				
				salutationInfantSpinner[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				fullNameInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				birthDateInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				
				fullNameInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				birthDateInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				
				errorSalutationInfant[i].setVisibility(View.GONE);
				errorFullNameInfant[i].setVisibility(View.GONE);
				errorBirthDateInfant[i].setVisibility(View.GONE);
			}
			
			// Checks run from the highest index down. Each requestFocus overrides the one before,
			// so within a group focus ends on the lowest-numbered failing row, and the contact
			// checks, which come after all passenger groups, take focus last.
			for(int i=infant-1; i>=0; i--){
				/* ----- */
				Date birthDateFormat	= null;
				Date departureDate		= null;
				try {
					// An empty or unparseable birth date, or an unparseable departure date, throws
					// ParseException, which skips the age checks; the empty case gets its own
					// message below.
					birthDateFormat 		= format.parse(pBirthDateInfant[i]);
					departureDate 			= format2.parse(pDepartureDate);
							
					// The getSignedDiffInDays result for birth and departure dates is compared
					// with 3*365 = 1095: above 1095 fails with error_infant_birth_date_3, and 0 or
					// below fails with error_infant_birth_date_4. A result of 1200 fails the first
					// test, -4 the second, and 300 passes both.
					int _days 		= getSignedDiffInDays(birthDateFormat,departureDate);
							
					if(_days > 3*365){
						errorBirthDateInfant[i].setText(activity.getResources().getString(R.string.error_infant_birth_date_3));
						errorBirthDateInfant[i].setVisibility(View.VISIBLE);
						birthDateInfantEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						birthDateInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						birthDateInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
					else if(_days <= 0 ){
						errorBirthDateInfant[i].setText(activity.getResources().getString(R.string.error_infant_birth_date_4));
						errorBirthDateInfant[i].setVisibility(View.VISIBLE);
						birthDateInfantEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						birthDateInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						birthDateInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				/* ----- */
				
				if(pBirthDateInfant[i].length() == 0){
					// An empty field never reaches the age checks above, because parsing it
					// throws, so this is the only birth date message it can get.
					errorBirthDateInfant[i].setText(activity.getResources().getString(R.string.errBirthDate));
					errorBirthDateInfant[i].setVisibility(View.VISIBLE);
					birthDateInfantEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					birthDateInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					birthDateInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
								
				// A non-empty name must pass UserFunctions.PersonName; an empty one gets the
				// errFullName message instead, so at most one of the two applies.
				if(pFullnameInfant[i].length() > 0){ 
					if(!UserFunctions.PersonName(pFullnameInfant[i])){
						errorFullNameInfant[i].setText(R.string.errFirstNameFormat);
						errorFullNameInfant[i].setVisibility(View.VISIBLE);
						fullNameInfantEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						fullNameInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						fullNameInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				if(pFullnameInfant[i].length() == 0){
					errorFullNameInfant[i].setText(R.string.errFullName);
					errorFullNameInfant[i].setVisibility(View.VISIBLE);
					fullNameInfantEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					fullNameInfantEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					fullNameInfantEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// An empty code means the placeholder is still chosen; spinners get only the error
				// background, with no alert icon.
				if(pSalutationInfant[i].isEmpty()){
					errorSalutationInfant[i].setVisibility(View.VISIBLE);
					salutationInfantSpinner[i].setBackgroundResource(R.color.selector_edit_text_error);
					salutationInfantSpinner[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					error = true;
				}
			}
			
			// Child pass one, the same as for infants: read, append and reset before any check
			// runs.
			for(int i=0; i< child;i++){
				pSalutationChild[i]		= salutationNameChildCode[salutationChildSpinner[i].getSelectedItemPosition()];
				pFullnameChild[i]		= fullNameChildEdt[i].getText().toString().trim();
				pBirthDateChild[i]		= birthDateChildEdt[i].getText().toString().trim();
				
				// Child salutation codes are appended without encoding, like the infant ones.
				query					= query+ "salutationChild"+(i+1)+"="+pSalutationChild[i]+"&";
				query					= query+ "nameChild"+(i+1)+"="+Uri.encode(pFullnameChild[i], "UTF-8")+"&";
				query					= query+ "birthDateChild"+(i+1)+"="+convertDate(pBirthDateChild[i],"d-M-yyyy","yyyy-MM-dd")+"&";
				
				salutationChildSpinner[i].setBackgroundResource(R.color.selector_edit_text);
				fullNameChildEdt[i].setBackgroundResource(R.color.selector_edit_text);
				birthDateChildEdt[i].setBackgroundResource(R.color.selector_edit_text);
				
				salutationChildSpinner[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				fullNameChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				birthDateChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				
				fullNameChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				birthDateChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

				errorSalutationChild[i].setVisibility(View.GONE);
				errorFullNameChild[i].setVisibility(View.GONE);
				errorBirthDateChild[i].setVisibility(View.GONE);
			}
			
			// Lower-cased child names and, at the same position, the index of the child that first
			// recorded each name, stored as a decimal string.
			ArrayList<String> arrNameChild						= new ArrayList<String>();
			ArrayList<String> arrNameChildKey					= new ArrayList<String>();
			
			for(int i=child-1; i>=0; i--){
				/* ----- */
				Date birthDateFormat		= null;
				Date departureDate			= null;
				try {
					// A child's getSignedDiffInDays result must be at least 1095 and below 9*365 =
					// 3285; 1095 and 3284 pass, while 1094 and 3285 both fail with
					// error_child_birth_date_2.
					birthDateFormat 		= format.parse(pBirthDateChild[i]);
					departureDate 			= format2.parse(pDepartureDate);
				
					int _days 		= getSignedDiffInDays(birthDateFormat,departureDate);
							
					if(_days < 3*365 || _days >= 9*365){
						errorBirthDateChild[i].setText(activity.getResources().getString(R.string.error_child_birth_date_2));
						errorBirthDateChild[i].setVisibility(View.VISIBLE);
						birthDateChildEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						birthDateChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						birthDateChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
					
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				/* ----- */
				
				if(pBirthDateChild[i].length() == 0){
					errorBirthDateChild[i].setText(activity.getResources().getString(R.string.errBirthDate));
					errorBirthDateChild[i].setVisibility(View.VISIBLE);
					birthDateChildEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					birthDateChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					birthDateChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				if(arrNameChild.contains(pFullnameChild[i].toLowerCase())){
					String sameKey	= arrNameChildKey.get(arrNameChild.indexOf(pFullnameChild[i].toLowerCase()));
					String err		= activity.getResources().getString(R.string.errNotSameName)+" ("+activity.getResources().getString(R.string.anak_anak)+" "+(i+1)+")";
					// The loop runs from the last child down, so arrNameChild only holds names of
					// higher-numbered children. sameKey is the zero-based index saved below of the
					// child that holds the repeat, whose row is marked; the message names child i+1,
					// counted from 1 as the on-screen titles are.
					errorFullNameChild[Integer.parseInt(sameKey)].setText(err);
					errorFullNameChild[Integer.parseInt(sameKey)].setVisibility(View.VISIBLE);
					fullNameChildEdt[Integer.parseInt(sameKey)].setBackgroundResource(R.color.selector_edit_text_error);
					fullNameChildEdt[Integer.parseInt(sameKey)].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					fullNameChildEdt[Integer.parseInt(sameKey)].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// Empty name; requestFocus here moves focus to this row, and the descending loop
				// leaves it on the lowest failing child.
				if(pFullnameChild[i].length() == 0){
					errorFullNameChild[i].setText(R.string.errFullName);
					errorFullNameChild[i].setVisibility(View.VISIBLE);
					fullNameChildEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					fullNameChildEdt[i].requestFocus();
					fullNameChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					fullNameChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// Format check for a non-empty name; it can replace a duplicate message set
				// earlier on this same row, since both write the same label.
				if(pFullnameChild[i].length() > 0){ 
					if(!UserFunctions.PersonName(pFullnameChild[i])){
						errorFullNameChild[i].setText(R.string.errFirstNameFormat);
						errorFullNameChild[i].setVisibility(View.VISIBLE);
						fullNameChildEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						fullNameChildEdt[i].requestFocus();
						fullNameChildEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						fullNameChildEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				if(pSalutationChild[i].isEmpty()){
					errorSalutationChild[i].setVisibility(View.VISIBLE);
					salutationChildSpinner[i].setBackgroundResource(R.color.selector_edit_text_error);
					salutationChildSpinner[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					error = true;
				}
			
				// Only the first occurrence met, which has the highest index, is recorded, so
				// every lower child with the same name, ignoring case, is reported against that
				// row. With names x, y, X for children 1 to 3: index 2 records x, index 1 records
				// y, and index 0 finds x and marks row 2 with a message naming child 1.
				if(pFullnameChild[i].length() > 0){
					if(!arrNameChild.contains(pFullnameChild[i].toLowerCase())){
						arrNameChild.add(pFullnameChild[i].toLowerCase());
						arrNameChildKey.add(String.valueOf(i));
					}
				}
			}
						
			// Adult pass one. The full phone joins this row's chosen area code with the typed
			// number, but the duplicate check below compares only the typed part.
			for(int i=0; i< adult;i++){
				pSalutationAdult[i]		= salutationNameCode[salutationSpinnerAdult[i].getSelectedItemPosition()];
				pFullNameAdult[i]		= fullNameAdultEdt[i].getText().toString().trim();
				pIcNoAdult[i]			= icNoAdultEdt[i].getText().toString().trim();
				pPhoneSuffixAdult[i]	= phoneAdultEdt[i].getText().toString().trim();
				pPhoneAdult[i]			= countryAreaAdultSelected[i]+pPhoneSuffixAdult[i];
				pBirthDateAdult[i]		= birthDateAdultEdt[i].getText().toString().trim();
				
				// Unlike the child and infant codes, the adult salutation code is URI-encoded.
				query					= query+ "salutationAdult"+(i+1)+"="+Uri.encode(pSalutationAdult[i], "UTF-8")+"&";
				query					= query+ "birthDateAdult"+(i+1)+"="+convertDate(pBirthDateAdult[i],"d-M-yyyy","yyyy-MM-dd")+"&";
				query					= query+ "noHpAdult"+(i+1)+"="+Uri.encode(pPhoneAdult[i], "UTF-8")+"&";
				query					= query+ "IdCardAdult"+(i+1)+"="+Uri.encode(pIcNoAdult[i], "UTF-8")+"&";
				query					= query+ "nameAdult"+(i+1)+"="+Uri.encode(pFullNameAdult[i], "UTF-8")+"&";
				
				// Resets background, padding, icons and labels of every adult field before any
				// adult check runs.
				salutationSpinnerAdult[i].setBackgroundResource(R.color.selector_edit_text);
				prefixPhoneAdultSpinner[i].setBackgroundResource(R.color.selector_edit_text);
				fullNameAdultEdt[i].setBackgroundResource(R.color.selector_edit_text);
				icNoAdultEdt[i].setBackgroundResource(R.color.selector_edit_text);
				phoneAdultEdt[i].setBackgroundResource(R.color.selector_edit_text);
				birthDateAdultEdt[i].setBackgroundResource(R.color.selector_edit_text);
						
				salutationSpinnerAdult[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				prefixPhoneAdultSpinner[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				fullNameAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				icNoAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				phoneAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				birthDateAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
				
				fullNameAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				icNoAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				phoneAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				birthDateAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				
				errorSalutationAdult[i].setVisibility(View.GONE);
				errorFullNameAdult[i].setVisibility(View.GONE);
				errorIcNoAdult[i].setVisibility(View.GONE);
				errorPhoneAdult[i].setVisibility(View.GONE);
				errorBirthDateAdult[i].setVisibility(View.GONE);
			}
						
			// Three pairs of lists for the duplicate checks on name, ID number and phone, each
			// pairing a lower-cased value with the index string of the adult that first recorded
			// it.
			ArrayList<String> arrNameAdult						= new ArrayList<String>();
			ArrayList<String> arrNameAdultKey					= new ArrayList<String>();
			
			ArrayList<String> arrIcNumberAdult					= new ArrayList<String>();
			ArrayList<String> arrIcNumberAdultKey				= new ArrayList<String>();
			
			ArrayList<String> arrPhoneAdult						= new ArrayList<String>();
			ArrayList<String> arrPhoneAdultKey					= new ArrayList<String>();
						
			for(int i=adult-1; i>=0; i--){			
				/* ----- */
				Date birthDateFormat	= null;
				Date departureDate		= null;
				try {
					// As for the other groups, a parse failure on either date skips the age check.
					birthDateFormat 		= format.parse(pBirthDateAdult[i]);
					departureDate 			= format2.parse(pDepartureDate);
							
					int _days 		= getSignedDiffInDays(birthDateFormat,departureDate);
							
					// An adult's getSignedDiffInDays result must be at least 9*365 = 3285; 3284
					// fails with error_adult_birth_date_2, and there is no upper limit.
					if(_days < 9*365){
						errorBirthDateAdult[i].setText(activity.getResources().getString(R.string.error_adult_birth_date_2));
						errorBirthDateAdult[i].setVisibility(View.VISIBLE);
						birthDateAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						birthDateAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						birthDateAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
					
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				/* ----- */

				if(pBirthDateAdult[i].length() == 0){
					// Only empty birth dates reach this message, since they always fail to parse
					// above.
					errorBirthDateAdult[i].setText(activity.getResources().getString(R.string.errBirthDate));
					errorBirthDateAdult[i].setVisibility(View.VISIBLE);
					birthDateAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					birthDateAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					birthDateAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
								
				// A repeat is reported only when the typed part is non-empty; empty numbers are
				// left to the next check.
				if(arrPhoneAdult.contains(pPhoneSuffixAdult[i].toLowerCase())){
					if(pPhoneSuffixAdult[i].length() > 0){
						String sameKey	= arrPhoneAdultKey.get(arrPhoneAdult.indexOf(pPhoneSuffixAdult[i].toLowerCase()));
						String err		= activity.getResources().getString(R.string.errNotSamePhone)+" ("+activity.getResources().getString(R.string.dewasa)+" "+(i+1)+")";
						// As with the children, the lists only hold adults with a higher index
						// than i. The row of adult sameKey (zero-based, stored below) is marked,
						// and the message names adult i+1, counted from 1.
						errorPhoneAdult[Integer.parseInt(sameKey)].setText(err);
						errorPhoneAdult[Integer.parseInt(sameKey)].setVisibility(View.VISIBLE);
						phoneAdultEdt[Integer.parseInt(sameKey)].setBackgroundResource(R.color.selector_edit_text_error);
						phoneAdultEdt[Integer.parseInt(sameKey)].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						phoneAdultEdt[Integer.parseInt(sameKey)].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				// Empty phone; no text is set here, so the label shows whatever text it already
				// holds.
				if(pPhoneSuffixAdult[i].length() == 0){
					errorPhoneAdult[i].setVisibility(View.VISIBLE);
					phoneAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					phoneAdultEdt[i].requestFocus();
					phoneAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					phoneAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// Same duplicate rule for ID numbers, compared ignoring case: the row that
				// recorded the value first, the highest index, gets the message naming adult i+1.
				if(arrIcNumberAdult.contains(pIcNoAdult[i].toLowerCase())){
					if(pIcNoAdult[i].length() > 0){
						String sameKey	= arrIcNumberAdultKey.get(arrIcNumberAdult.indexOf(pIcNoAdult[i].toLowerCase()));
						String err		= activity.getResources().getString(R.string.errNotSameIdNo)+" ("+activity.getResources().getString(R.string.dewasa)+" "+(i+1)+")";
						errorIcNoAdult[Integer.parseInt(sameKey)].setText(err);
						errorIcNoAdult[Integer.parseInt(sameKey)].setVisibility(View.VISIBLE);
						icNoAdultEdt[Integer.parseInt(sameKey)].setBackgroundResource(R.color.selector_edit_text_error);
						icNoAdultEdt[Integer.parseInt(sameKey)].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						icNoAdultEdt[Integer.parseInt(sameKey)].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				// Empty ID number; as with the phone, the label keeps its existing text.
				if(pIcNoAdult[i].length() == 0){
					errorIcNoAdult[i].setVisibility(View.VISIBLE);
					icNoAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					icNoAdultEdt[i].requestFocus();
					icNoAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					icNoAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// Same duplicate rule for full names, with the errNotSameName message.
				if(arrNameAdult.contains(pFullNameAdult[i].toLowerCase())){
					if(pFullNameAdult[i].length() > 0){
						String sameKey	= arrNameAdultKey.get(arrNameAdult.indexOf(pFullNameAdult[i].toLowerCase()));
						String err		= activity.getResources().getString(R.string.errNotSameName)+" ("+activity.getResources().getString(R.string.dewasa)+" "+(i+1)+")";
						errorFullNameAdult[Integer.parseInt(sameKey)].setText(err);
						errorFullNameAdult[Integer.parseInt(sameKey)].setVisibility(View.VISIBLE);
						fullNameAdultEdt[Integer.parseInt(sameKey)].setBackgroundResource(R.color.selector_edit_text_error);
						fullNameAdultEdt[Integer.parseInt(sameKey)].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						fullNameAdultEdt[Integer.parseInt(sameKey)].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				if(pFullNameAdult[i].length() == 0){
					errorFullNameAdult[i].setText(R.string.errFullName);
					errorFullNameAdult[i].setVisibility(View.VISIBLE);
					fullNameAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
					fullNameAdultEdt[i].requestFocus();
					fullNameAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					fullNameAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					error = true;
				}
				
				// The format check runs after the duplicate check, so on the same row its message
				// replaces a duplicate message set earlier.
				if(pFullNameAdult[i].length() > 0){ 
					if(!UserFunctions.PersonName(pFullNameAdult[i])){
						errorFullNameAdult[i].setText(R.string.errFirstNameFormat);
						errorFullNameAdult[i].setVisibility(View.VISIBLE);
						fullNameAdultEdt[i].setBackgroundResource(R.color.selector_edit_text_error);
						fullNameAdultEdt[i].requestFocus();
						fullNameAdultEdt[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
						fullNameAdultEdt[i].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
						error = true;
					}
				}
				
				// Placeholder still chosen for this adult.
				if(pSalutationAdult[i].isEmpty()){
					errorSalutationAdult[i].setVisibility(View.VISIBLE);
					salutationSpinnerAdult[i].setBackgroundResource(R.color.selector_edit_text_error);
					salutationSpinnerAdult[i].setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
					error = true;
				}							
				
				// Values are recorded only after all checks of the row, so a row is never compared
				// with itself, and only the first occurrence of each value is kept.
				if(pFullNameAdult[i].length() > 0){
					if(!arrNameAdult.contains(pFullNameAdult[i].toLowerCase())){
						arrNameAdult.add(pFullNameAdult[i].toLowerCase());
						arrNameAdultKey.add(String.valueOf(i));
					}
				}
				
				if(pIcNoAdult[i].length() > 0){
					if(!arrIcNumberAdult.contains(pIcNoAdult[i].toLowerCase())){
						arrIcNumberAdult.add(pIcNoAdult[i].toLowerCase());
						arrIcNumberAdultKey.add(String.valueOf(i));
					}
				}
				
				if(pPhoneSuffixAdult[i].length() > 0){
					if(!arrPhoneAdult.contains(pPhoneSuffixAdult[i].toLowerCase())){
						arrPhoneAdult.add(pPhoneSuffixAdult[i].toLowerCase());
						arrPhoneAdultKey.add(String.valueOf(i));
					}
				}
			}
			// Contact checks run from email up to salutation, so with several failures the last
			// requestFocus, the one nearest the salutation, wins.
			if(pEmail.length()==0){
				errorEmail.setText(R.string.errEmail);
				errorEmail.setVisibility(View.VISIBLE);
				emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
				emailEdt.requestFocus();
				emailEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
				SetDefaultPadding();
				error	= true;	
			}
			
			// A non-empty email must pass UserFunctions.ValidateEmail; together with the empty
			// check above, at most one email message shows.
			if((pEmail.length()>0)&&(!UserFunctions.ValidateEmail(pEmail))){
				errorEmail.setText(R.string.errEmailFormat);
				errorEmail.setVisibility(View.VISIBLE);
				emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
				emailEdt.requestFocus();
				emailEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
				SetDefaultPadding();
				error	= true;	
			}
			
			// Checks the typed number only; the chosen area code plays no part.
			if(phoneEdt.getText().toString().trim().length()==0){
				errorPhone.setVisibility(View.VISIBLE);
				phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
				phoneEdt.requestFocus();
				phoneEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
				SetDefaultPadding();
				error	= true;	
			}
						
			// Empty last name; the format check below applies only when it is non-empty.
			if(pLastName.length()==0){
				errorLastName.setText(R.string.errLastName);
				errorLastName.setVisibility(View.VISIBLE);
				lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
				lastNameEdt.requestFocus();
				lastNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
				SetDefaultPadding();
				error	= true;	
			}
			
			if(pLastName.length()>0){ 
				if(!UserFunctions.PersonName(pLastName)){
					errorLastName.setText(R.string.errFirstNameFormat);
					errorLastName.setVisibility(View.VISIBLE);
					lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
					lastNameEdt.requestFocus();
					lastNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					SetDefaultPadding();
					error	= true;	
				}
			}
			
			// First name checks, empty or badly formatted, the same as for the last name.
			if(pFirstName.length()==0){
				errorFirstName.setText(R.string.errFirstName);
				errorFirstName.setVisibility(View.VISIBLE);
				firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
				firstNameEdt.requestFocus();
				firstNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
				SetDefaultPadding();
				error	= true;	
			}
						
			if(pFirstName.length()>0){ 
				if(!UserFunctions.PersonName(pFirstName)){
					errorFirstName.setText(R.string.errFirstNameFormat);
					errorFirstName.setVisibility(View.VISIBLE);
					firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
					firstNameEdt.requestFocus();
					firstNameEdt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon,0);
					SetDefaultPadding();
					error	= true;	
				}
			}
						
			// An unchosen salutation clears focus from the four text fields, then requests focus
			// on the spinner.
			if(pSalutation.isEmpty()){
				phoneEdt.clearFocus();
				emailEdt.clearFocus();
				lastNameEdt.clearFocus();
				firstNameEdt.clearFocus();
				errorSalutation.setVisibility(View.VISIBLE);
				salutationSpinner.setBackgroundResource(R.color.selector_edit_text_error);
				salutationSpinner.requestFocus();
				SetDefaultPadding();
				error = true;
			}
						
			// Closes the query; the result becomes the URL that ApiAddOrder receives through the
			// confirmation popup.
			query				= query+ "output=json";
			
			// A single failing check anywhere blocks the request; the user corrects the marked
			// fields and presses again, which rebuilds the query from scratch.
			if(!error){
				DialogConfirmation(query);
			}
		}
	}
			
	/**
	 * Shows a yes/no popup: yes dismisses it and starts ApiAddOrder with the prepared query; no,
	 * back or a tap outside only close it and leave the form as it is.
	 */
	void DialogConfirmation(final String query){
		// Theme 0 selects the default dialog theme.
		dialog_confirmation = new Dialog(activity,0);
		dialog_confirmation.getWindow();
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		TextView headerTxt							= (TextView)dialog_confirmation.findViewById(R.id.headerTxt);
		TextView contentTxt							= (TextView)dialog_confirmation.findViewById(R.id.contentTxt);
		TextView yesTxt								= (TextView)dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
				new ApiAddOrder(query).execute();
			}
		});
		TextView noTxt								= (TextView)dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
			}
		});
		headerTxt.setText(R.string.konfirmasi_data);
		contentTxt.setText(R.string.alert_confirmation);
		dialog_confirmation.show();
	}
	
	/**
	 * Restores contact field padding after background changes: 5 units on each side of the spinner
	 * and 10 on the text fields, scaled by density. With density 1.5 these round to 8 and 15
	 * pixels; top and bottom are always 0.
	 */
	void SetDefaultPadding(){
		salutationSpinner.setPadding(Math.round(5 * density),0,Math.round(5 * density),0);
		firstNameEdt.setPadding(Math.round(10 * density),0,Math.round(10 * density),0);
		lastNameEdt.setPadding(Math.round(10 * density),0,Math.round(10 * density),0);
		phoneEdt.setPadding(Math.round(10 * density),0,Math.round(10 * density),0);
		emailEdt.setPadding(Math.round(10 * density),0,Math.round(10 * density),0);
	}

	/**
	 * First request of the submit chain. onPreExecute shows the progress dialog in the shared
	 * dialog field, and it stays open through the following tasks until one of them ends the chain
	 * with success or an error.
	 */
	private class ApiAddOrder extends AsyncTask<String, Void, Boolean> {
		private String url;
		private JSONObject json;

		public ApiAddOrder(String url){
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}
		
		/**
		 * Runs on a worker thread and always returns true, so success carries no information;
		 * onPostExecute judges the outcome from json alone.
		 */
		@Override      
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.ApiAddOrderTrain(this.url);
			Log.e("DataContactOrderTrain", "Response :" + json);
			return true;
		}
		
		/**
		 * Reads diagnostic.status as an integer; 200 starts ApiOrder with the dialog still
		 * showing, and any other status shows the server's error_msgs. A null response, missing
		 * keys or a non-numeric status throw into the catch, which shows the order_trouble
		 * message; every failure path dismisses the dialog first.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// check for success tag
				JSONObject diagnostic	= json.getJSONObject("diagnostic");
				int status				= Integer.parseInt(diagnostic.getString("status"));
				
				if(status==200){ 
					new ApiOrder().execute();

				}
				else{
					String error 			= diagnostic.getString("error_msgs");
					dialog.dismiss();
					showAlertDialog("Error", error ,false);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
			}
		}
	}	

	/**
	 * Second request: fetches the order, saves its totals and detail rows through db, then starts
	 * ApiCheckout with the checkout value from the response. It sets order_id, which the last task
	 * passes to the payment screen.
	 */
	private class ApiOrder extends AsyncTask<String, Void, Boolean> {
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override      
		protected Boolean doInBackground(String... args) {

			json = UserFunctions.ApiOrder();
			Log.e("ApiOrder","SERVER RESPONSE :"+json);
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// check for success tag
				JSONObject diagnostic	= json.getJSONObject("diagnostic");
				int status				= Integer.parseInt(diagnostic.getString("status"));
								
				if(status==200){ 
					String order_data_id,order_token,order_total_tax,order_data_delete_url,order_data_type,order_total,order_total_without_tax,order_discount_amount;
					String arrival_datetime,departure_datetime,book_code,train_subclass,tiket_seating,num_code,train_from,
					train_to,train_name,subclass_type,class_name;
					// Each getString and getJSONObject here throws when its key is missing, which
					// sends the whole response to the catch; only the three count keys below are
					// optional.
					JSONObject myorder		= json.getJSONObject("myorder");
					JSONArray data			= myorder.getJSONArray("data");
					String checkout			= json.getString("checkout");
					
					order_id 				= myorder.getString("order_id");
					order_token 			= json.getString("token");
					order_total 			= myorder.getString("total");
					order_total_tax 		= myorder.getString("total_tax");
					order_total_without_tax 	= myorder.getString("total_without_tax");
					order_discount_amount 	= myorder.getString("discount");
					
					// The order header is saved before its detail rows.
					db.InsertOrderTrainResult(order_id, order_token, order_total, order_total_tax,order_total_without_tax,order_discount_amount);
					
					if(data.length()>0){
				    	// One detail row is saved per element of data; an empty array saves the
				    	// header alone and still continues to checkout.
				    	for(int i = 0; i < data.length(); i++){
				    		JSONObject c 					= null;
				    		c 								= data.getJSONObject(i);
				    		
				    		order_data_id 					= c.getString("order_detail_id");
				    		order_data_type 				= c.getString("order_type");
				    		order_data_delete_url 			= c.getString("delete_uri");
				    		// Each row's delete URI gets the order token appended after an &.
				    		order_data_delete_url 			= order_data_delete_url+"&token="+order_token;
				    		// The value is not kept, but the call still throws if order_photo is
				    		// missing, which makes the key required.
				    		c.getString("order_photo");
				    		String tax_and_charge			= c.getString("tax_and_charge");
				    		String subtotal_and_charge		= c.getString("subtotal_and_charge");
				    		
				    		JSONObject detail 				= c.getJSONObject("detail");
				    		
				    		arrival_datetime				= detail.getString("arrival_datetime");
				    		departure_datetime				= detail.getString("departure_datetime");
				    		book_code						= detail.getString("book_code");
				    		train_subclass					= detail.getString("train_subclass");
				    		tiket_seating					= detail.getString("tiket_seating");
				    		num_code						= detail.getString("num_code");
				    		train_from						= detail.getString("train_from");
				    		train_to						= detail.getString("train_to");
				    		train_name						= detail.getString("train_name");
				    		subclass_type					= detail.getString("subclass_type");
				    		class_name						= detail.getString("class_name");
				    		String train_from_station		= detail.getString("train_from_station");
				    		String train_to_station			= detail.getString("train_to_station");
				    		String train_no				= detail.getString("train_no");
				    		String price				= detail.getString("price");
				    		String discount_price			= detail.getString("discount_price");
				    		// Counts default to "0" when the detail lacks the key.
				    		String count_adult				= "0",count_child="0",count_infant="0";
				    		
				    		if(detail.has("count_adult")){
				    			count_adult						= detail.getString("count_adult");
				    		}

				    		if(detail.has("count_child")){
				    			count_child						= detail.getString("count_child");
				    		}
				    		
				    		if(detail.has("count_infant")){
				    			count_infant						= detail.getString("count_infant");
				    		}
				    	
				    		db.InsertOrderDataTrain(order_data_id, order_id, order_data_type, arrival_datetime, departure_datetime, count_adult, count_child, count_infant,
				    				book_code, train_subclass, tiket_seating, num_code, train_from, train_from_station, train_to, train_to_station, train_name, subclass_type, class_name,
				    				tax_and_charge,subtotal_and_charge,order_data_delete_url,train_no,price,discount_price);
				    							    		
				    	}
				    }
					
					// Chains to ApiCheckout; the dialog stays open.
					new ApiCheckout(checkout).execute();
				}
				else{
					dialog.dismiss();
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble) ,false);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
			}
		}
	}	
	
	/**
	 * Third request: calls the checkout URI and, on status 200, passes next_checkout_uri to
	 * ApiCheckoutLogin. Any other status, or any exception, dismisses the dialog and shows
	 * order_trouble.
	 */
	private class ApiCheckout extends AsyncTask<String, Void, Boolean> {
		private String url;
		private JSONObject json;

		public ApiCheckout(String url){
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override      
		protected Boolean doInBackground(String... args) {

			json = UserFunctions.ApiCheckout(this.url);
			Log.e("ApiCheckout","SERVER RESPONSE :"+json);
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// check for success tag
				JSONObject diagnostic						= json.getJSONObject("diagnostic");
				int status									= Integer.parseInt(diagnostic.getString("status"));
				
				if(status==200){
					String checkout							= json.getString("next_checkout_uri");
					new ApiCheckoutLogin(checkout).execute();
				}
				else{
					dialog.dismiss();
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
			}
		}
	}	
	
	/**
	 * Last request: sends the contact data that Submit stored in the p-prefixed fields to the next
	 * checkout URI and, on status 200, opens the payment screen.
	 */
	private class ApiCheckoutLogin extends AsyncTask<String, Void, Boolean> {
		private String url;
		private JSONObject json;

		/**
		 * Appends ?token=...&output=json&, the encoded contact fields, and saveContinue=2 last
		 * with no trailing &. pPhone already holds the area code joined to the number.
		 */
		public ApiCheckoutLogin(String url){
			this.url = url;
			this.url = this.url +"?token="+UserFunctions.GetLastToken()+"&";
			this.url = this.url +"output=json&";
			this.url = this.url +"salutation="+Uri.encode(pSalutation, "UTF-8")+"&";
			this.url = this.url +"firstName="+Uri.encode(pFirstName, "UTF-8")+"&";
			this.url = this.url +"lastName="+Uri.encode(pLastName, "UTF-8")+"&";
			this.url = this.url +"emailAddress="+Uri.encode(pEmail, "UTF-8")+"&";
			this.url = this.url +"phone="+Uri.encode(pPhone, "UTF-8")+"&";
			this.url = this.url +"saveContinue=2";
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override      
		protected Boolean doInBackground(String... args) {

			json = UserFunctions.ApiCheckoutLogin(this.url);
			Log.e("ApiCheckoutLogin","SERVER RESPONSE :"+json);
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// check for success tag
				JSONObject diagnostic						= json.getJSONObject("diagnostic");
				int status									= Integer.parseInt(diagnostic.getString("status"));
								
				// Dismisses the dialog, puts the order_id stored by ApiOrder into a new Bundle for
				// PaymentOptionsTrain, sets the slide-left transition and finishes this screen.
				if(status==200){ 
					dialog.dismiss();
					Bundle b 								= new Bundle();
					
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentOptionsTrain.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();

				}
				else{
					dialog.dismiss();
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble),false);
			}
		}
	}	
		
	/**
	 * Date handler bound to one EditText: it seeds a DatePickerDialog from the field's d-M-yyyy
	 * text, or today when the field is empty or does not parse, and its listener writes the picked
	 * date back in the same form.
	 */
	class BirthDateAdultOnClick implements OnClickListener{
		EditText editText;

		public BirthDateAdultOnClick(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
        	if(editText.getText().toString().length()>0){
        		try {
					c.setTime(format.parse(editText.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
        	}
			int mYear = c.get(Calendar.YEAR); 
			int mMonth = c.get(Calendar.MONTH); 
			int mDay = c.get(Calendar.DAY_OF_MONTH); 
		 
			@SuppressWarnings("unused")
			DatePickerDialog dpd = new DatePickerDialog(activity, 
				new DatePickerDialog.OnDateSetListener() { 
					@Override 
					public void onDateSet(DatePicker view, int year, 
							int monthOfYear, int dayOfMonth) { 
						// Same zero-based month handling as the row handlers, so the text parses
						// back with format.
						editText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year); 
					} 
				}, mYear, mMonth, mDay);		
		}		
	}
}
