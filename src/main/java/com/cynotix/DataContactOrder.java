/*
 * Builds the passenger-details form for a flight order and checks it when the user submits.
 * onCreate reads the first local order row of type "1" and, if it exists, of type "2". From these
 * it takes the adult, child and infant counts and the flight ids. It then inflates one block per
 * passenger into adultDataLyt and keeps that block's widgets in per-type arrays, indexed by
 * passenger position. It also fills the phone-prefix spinner from the country table, preselecting
 * the row that matches the SIM country. Submit is attached last, because it reads those arrays: it
 * appends every value to a query string, resets the error styling, then re-checks the fields, and
 * logs the query only when no check failed.
 */
package com.cynotix;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen controller whose fields are shared between onCreate, which creates and sizes them, and
 * the Submit listener, which reads them on every tap.
 */
public class DataContactOrder extends AppControllerFragment{
	 LinearLayout back_lyt, adultDataLyt;
     /**
      * The per-passenger spinner arrays are sized in onCreate from the adult, infant and child
      * counts, so index a always means the (a+1)-th passenger of that type.
      */
     Spinner salutationSpinner, prefixPhoneSpinner, salutationSpinnerAdult[], parentSpinnerInfant[], salutationSpinnerChild[], salutationSpinnerInfant[];
     RelativeLayout salutationSpinnerLyt;

 	// ==== IMAGELOADER =========
 	 static DisplayImageOptions options;
 	 static ImageLoaderConfiguration config;
 	 static ImageLoader imageLoader=ImageLoader.getInstance();
 	// ==========================
 	float density;
 	Bundle bundle;
 	Intent ThisIntent;

 	/**
 	 * The counts stay 0 when no type "1" order row exists; then no passenger blocks are built and
 	 * every Submit loop over them runs zero times.
 	 */
 	int adult=0, child=0, infant=0;
 	/**
 	 * Index 0 of each salutation list holds the placeholder, and Submit treats a selection equal
 	 * to it as "nothing chosen".
 	 */
 	String salutationName[], salutationNameChild[], pSalutationAdult[], pSalutationChild[], pSalutationInfant[], parentList[], pParentInfant[];

 	/**
 	 * pReFlightId starts as "" so Submit can leave out ret_flight_id by checking for length 0 when
 	 * no return order row exists.
 	 */
 	String pSalutation,pFirstName,pLastName,pPhone,pEmail, pFlightId, pReFlightId=""; //contact
 	String pFirstNameAdult[], pLastNameAdult[], pLastIcNoAdult[]; //adult
 	String pFirstNameChild[], pLastNameChild[], pBirthDateChild[];
 	String pFirstNameInfant[], pLastNameInfant[], pBirthDateInfant[];
 	

 	TextView errorSalutation, errorFirstName, errorLastName, errorPhone, errorEmail, errorSalutationAdult[], errorSalutationChild[], errorSalutationInfant[]; // error contact
 	TextView errorFirstNameAdult[], errorLastNameAdult[], errorIcNoAdult[]; //error adult

     EditText emailEdt, phoneEdt, firstNameEdt, lastNameEdt, firstNameAdultEdt[], lastNameAdultEdt[], icNoEdt[];
     EditText firstNameChildEdt[], lastNameChildEdt[], birtDateEdtChild[];
     EditText firstNameInfantEdt[], lastNameInfantEdt[], birtDateEdtInfant[];
     /**
      * countryAreaSelected is written only by the prefix spinner's listener; Submit puts it in
      * front of the typed phone digits.
      */
     String lan, countryAreaSelected, countryAreaCode[], countryAreaCodeName[];
     LayoutInflater inflater;
     Button submitBtn;
     TextView errorBirthDateChild[], errorBirthDateInfant[], errorParentInfant[], errorFirstNameChild[], errorLastNameChild[];
     TextView errorFirstNameInfant[], errorLastNameInfant[];
     
 	List<Map<String, String>> StatusList = new ArrayList<Map<String, String>>();

 	@Override
     protected void onCreate(Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
         setContentView(R.layout.data_contact_order);
         beforeFilter(this);
         
         ThisIntent=activity.getIntent();
 	 	bundle=ThisIntent.getExtras();
 	 	// Replaces a missing extras bundle with an empty one, so bundle is never null after this
 	 	// point.
 	 	if(bundle==null) bundle=new Bundle();
 		
 	 	lan=UserFunctions.GetLanguage();
         inflater = LayoutInflater.from(activity);

 		density = activity.getResources().getDisplayMetrics().density;
 		
         // Adult list: the placeholder followed by three title strings from resources; the contact
         // spinner uses it too.
         salutationName=new String[4];
         salutationName[0]="Salutation..";
         salutationName[1]=activity.getResources().getString(R.string.Tuan);
         salutationName[2]=activity.getResources().getString(R.string.Nyonya);
         salutationName[3]=activity.getResources().getString(R.string.Nona);

         
         // Shorter title list with the same placeholder text at index 0; Submit compares child and
         // infant selections against this index-0 entry.
         salutationNameChild=new String[3];
         salutationNameChild[0]="Salutation..";
         salutationNameChild[1]=activity.getResources().getString(R.string.Tuan);
         salutationNameChild[2]=activity.getResources().getString(R.string.Nona);

         // All lookups go through activity and need the setContentView call above to have run
         // first.
         salutationSpinner = (Spinner) activity.findViewById(R.id.salutationSpinner); 
         prefixPhoneSpinner = (Spinner) activity.findViewById(R.id.prefixPhoneSpinner); 
         back_lyt=(LinearLayout)activity.findViewById(R.id.back_lyt); 
         
         adultDataLyt=(LinearLayout)activity.findViewById(R.id.adultDataLyt); 
         
         submitBtn=(Button)activity.findViewById(R.id.submitBtn); 
         
         errorSalutation=(TextView)activity.findViewById(R.id.errorSalutation); 
         errorFirstName=(TextView)activity.findViewById(R.id.errorFirstName); 
         errorLastName=(TextView)activity.findViewById(R.id.errorLastName); 
         errorPhone=(TextView)activity.findViewById(R.id.errorPhone); 
         errorEmail=(TextView)activity.findViewById(R.id.errorEmail); 

         firstNameEdt=(EditText)activity.findViewById(R.id.firstNameEdt); 
         lastNameEdt=(EditText)activity.findViewById(R.id.lastNameEdt); 
         phoneEdt=(EditText)activity.findViewById(R.id.phoneEdt); 
         emailEdt=(EditText)activity.findViewById(R.id.emailEdt); 

         
         salutationSpinnerLyt=(RelativeLayout)activity.findViewById(R.id.salutationSpinnerLyt);
         
         
 	 	// Image loader settings: weak references for the memory cache, MD5-hashed names for disc
 	 	// files, three download threads in FIFO order, and disc copies capped at 400x400 and
 	 	// written as PNG at quality 75.
 	 	config = new ImageLoaderConfiguration.Builder(activity)
 	 	        .memoryCache(new WeakMemoryCache())
 	 	        .denyCacheImageMultipleSizesInMemory()
 	 	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
 	 	        .imageDownloader(new BaseImageDownloader(activity))
 	 	        .threadPoolSize(3)
 	 	        .discCacheExtraOptions(400, 400,Bitmap.CompressFormat.PNG, 75, null)
 	 	        .tasksProcessingOrder(QueueProcessingType.FIFO)
 	 	        .build();
 	 	ImageLoader.getInstance().init(config);
         // Shows the white background while loading and for an empty URI, subsamples large images
         // by powers of two, and decodes to RGB_565 (2 bytes per pixel instead of 4).
         options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.white_bg)
         .showImageForEmptyUri(R.drawable.white_bg)
         .showImageForEmptyUri(R.drawable.white_bg)
         .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
         .considerExifParams(true)
         .cacheOnDisc(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();

         // Back opens Home, then finish() takes this screen off the back stack, and the
         // slide-right animation plays for that switch.
         back_lyt.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 		         startActivity(new Intent(activity, Home.class));
 		         finish();
 		         overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
 			}
         });
         
 		// The contact salutation spinner lists salutationName, so its position 0 is the
 		// placeholder.
 		CustomSpinnerAdapter adapterSalutation=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, salutationName);
 		salutationSpinner.setAdapter(adapterSalutation);
 		
 		//======GET COUNTRY=======
 		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        // getSimCountryIso returns a lowercase ISO country code, or empty when it is unknown; it
        // is matched exactly against each row's country_id.
        String device_country_code=mTelephonyMgr.getSimCountryIso();
		List<Map<String, String>> Country=new ArrayList<Map<String, String>>();
		Country=db.GetAllCountry();
		int current_pos=0;
		String country_id,country_name,country_areacode;
		// Builds two parallel arrays in one pass: the bare area code, kept for the phone number,
		// and a display label. A row with area code 62 and name X gives countryAreaCode[a] = "62"
		// and label "62 (X)". Because they share an index, a spinner position maps straight to its
		// code.
		if(Country.size()>0){
			countryAreaCode=new String[Country.size()];
			countryAreaCodeName=new String[Country.size()];
			for(int a=0;a<Country.size();a++)
			{
				Map<String, String> GroupCountry = new HashMap<String, String>();
				GroupCountry=Country.get(a);
				country_areacode=GroupCountry.get("country_areacode");
				country_id=GroupCountry.get("country_id");
				country_name=GroupCountry.get("country_name");
				
				countryAreaCode[a]=country_areacode;
				countryAreaCodeName[a]=country_areacode+" ("+country_name+")";
            	Log.e(null, "COUNTRY NAME:"+countryAreaCodeName[a]);
            	
            	if(device_country_code!=null)
        	    {
        	    	if(!device_country_code.isEmpty())
        	    	{
        	    		// If several rows match, the last one wins; if none match or the SIM code
        	    		// is null or empty, current_pos stays 0.
        	    		if(device_country_code.equals(country_id)) current_pos=a;
        	    	}
        	    }
            	
			}
		}

 		
 		// The spinner shows the labels, while the listener below reads countryAreaCode at the same
 		// position.
 		CustomSpinnerAdapter adapterPrefix=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, countryAreaCodeName);
 		prefixPhoneSpinner.setAdapter(adapterPrefix);
 		prefixPhoneSpinner.setSelection(current_pos);

 		prefixPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

 	        @Override
 	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {    
 	            // Valid because both arrays were filled by the same loop, so a label position is
 	            // also the position of its code.
 	            countryAreaSelected=countryAreaCode[position];
 	        }

 	        @Override
 	        public void onNothingSelected(AdapterView<?> parentView) {}
 	    });

 		//====GET DEPARTURE AND RETURN FLIGHT ID=====
 		List<Map<String, String>> OrderData=new ArrayList<Map<String, String>>();
 		
 		Map<String, String> GroupOrderData = new HashMap<String, String>();
 		Map<String, String> GroupOrderDataReturn = new HashMap<String, String>();
 		String token=UserFunctions.GetLastToken();
 	 	// This request string is assembled from the order rows and then only logged in this
 	 	// method.
 	 	String flight_data="http://api.master18.tiket.com/flight_api/get_flight_data?token="+token+"&";
 		
        // Only the first row returned for type "1" is used. It supplies the passenger counts, the
        // first flight id and its departure date.
        OrderData=db.GetAllOrder("1");
        if(OrderData.size()>0)
        {
        	GroupOrderData=OrderData.get(0);
        	// Integer.parseInt throws NumberFormatException when a count column is null or not a
        	// plain integer, which stops onCreate.
        	adult=Integer.parseInt(GroupOrderData.get("adult"));
        	child=Integer.parseInt(GroupOrderData.get("child"));
        	infant=Integer.parseInt(GroupOrderData.get("infant"));
        	pFlightId=GroupOrderData.get("flight_id");
        	// Strips parentheses and surrounding spaces, so a stored " (1234) " becomes "1234"
        	// before it goes into any query.
        	pFlightId=pFlightId.replace("(", "");
        	pFlightId=pFlightId.replace(")", ""); 
        	pFlightId=pFlightId.trim();
        	
        	flight_data+="flight_id="+pFlightId+"&";
        	flight_data+="date="+GroupOrderData.get("departure_date")+"&";
        	
            // The type "2" row is read only inside the type "1" branch, so a return flight without
            // a departing one is never picked up.
            OrderData=db.GetAllOrder("2");
            if(OrderData.size()>0)
            {
            	GroupOrderDataReturn=OrderData.get(0);
            	pReFlightId=GroupOrderDataReturn.get("flight_id");
            	pReFlightId=pReFlightId.replace("(", "");
            	pReFlightId=pReFlightId.replace(")", ""); 
            	pReFlightId=pReFlightId.trim();
            	
            	// Adds the return flight id and date; the string still ends with "&", just as the
            	// departure part does.
            	flight_data+="ret_flight_id="+pReFlightId+"&";
            	flight_data+="ret_date="+GroupOrderDataReturn.get("departure_date")+"&";
            }
        }
        
        // the session token is masked before logging
        Log.e(null, "FLIGHT DATA:"+flight_data.replace("token="+token+"&", "token=***&"));
        
    	// Every adult array is sized to the count first, so the loop below and Submit can index
    	// 0..adult-1.
    	if(adult>0)
    	{
    		errorSalutationAdult=new TextView[adult];
    		errorFirstNameAdult=new TextView[adult];
    		errorLastNameAdult=new TextView[adult];
    		errorIcNoAdult=new TextView[adult];
    		pSalutationAdult=new String[adult];
    		pFirstNameAdult=new String[adult];
    		pLastNameAdult=new String[adult];
    		pLastIcNoAdult=new String[adult];
    		salutationSpinnerAdult=new Spinner[adult];
    		firstNameAdultEdt=new EditText[adult];
    		lastNameAdultEdt=new EditText[adult];
    		icNoEdt=new EditText[adult];
    		
    		// Clears the container once, before the first block; the child and infant blocks are
    		// appended after the adults in this same container.
    		adultDataLyt.removeAllViews();
    		int adult_not;
    		for(int a=0;a<adult;a++)
    		{
    		
    	        final View viAdult = inflater.inflate(R.drawable.inflater_data_adult, null);
    			ViewGroup parentLayout = (ViewGroup)viAdult.findViewById(R.id.parentLayout);
    			getViewsByTag(parentLayout);
    			// adult_not is the 1-based number shown in the title, so a = 0 gives the title
    			// ending in " 1".
    			adult_not=a+1;
    			TextView titleTxt=(TextView)viAdult.findViewById(R.id.titleTxt);
    			salutationSpinnerAdult[a]=(Spinner)viAdult.findViewById(R.id.salutationSpinner);
    			errorSalutationAdult[a]=(TextView)viAdult.findViewById(R.id.errorSalutationAdult);
    			errorIcNoAdult[a]=(TextView)viAdult.findViewById(R.id.errorIcNoAdult);
    			
    			// Each spinner gets its own adapter over the shared salutationName array.
    			CustomSpinnerAdapter adapterSalutationSpinnerAdult=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, salutationName);
    			salutationSpinnerAdult[a].setAdapter(adapterSalutationSpinnerAdult);
    			
    			// The title is two resource strings joined by spaces, followed by the passenger
    			// number.
    			String title=activity.getResources().getString(R.string.penumpang)+" ";
    			title+=activity.getResources().getString(R.string.dewasa)+" "+adult_not;
    			titleTxt.setText(title);
    			
    			adultDataLyt.addView(viAdult);
    		}
    	}
    	
    	if(child>0)
    	{
    		errorSalutationChild=new TextView[child];
    		errorFirstNameChild=new TextView[child];
    		errorLastNameChild=new TextView[child];
    		errorBirthDateChild=new TextView[child];
    		pSalutationChild=new String[child];
    		pFirstNameChild=new String[child];
    		pLastNameChild=new String[child];
    		pBirthDateChild=new String[child];
    		salutationSpinnerChild=new Spinner[child];
    		firstNameChildEdt=new EditText[child];
    		lastNameChildEdt=new EditText[child];
    		birtDateEdtChild=new EditText[child];    		
    		
    		
    		int child_not;
    		for(int a=0;a<child;a++)
    		{
    	        // j is a final copy of a, so each date callback writes into its own child's field
    	        // and not into the loop variable.
    	        final int j=a;
    	        final View viChild = inflater.inflate(R.drawable.inflater_data_child, null);
    			ViewGroup parentLayout = (ViewGroup)viChild.findViewById(R.id.parentLayout);
    			getViewsByTag(parentLayout);
    			child_not=a+1;
    			TextView titleTxt=(TextView)viChild.findViewById(R.id.titleTxt);
    			salutationSpinnerChild[a]=(Spinner)viChild.findViewById(R.id.salutationSpinner);
    			errorSalutationChild[a]=(TextView)viChild.findViewById(R.id.errorSalutationChild);
    			errorBirthDateChild[a]=(TextView)viChild.findViewById(R.id.errorBirthDateChild);
    			birtDateEdtChild[a].setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// The date dialog opens on today's date.
    					final Calendar c = Calendar.getInstance();
    					 int mYear = c.get(Calendar.YEAR);
    					 int mMonth = c.get(Calendar.MONTH);
    					 int mDay = c.get(Calendar.DAY_OF_MONTH);
    					DatePickerDialog dpd = new DatePickerDialog(activity, 
    							new DatePickerDialog.OnDateSetListener() {
    									@Override
    					                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    										// DatePicker months run from 0, hence the +1; 5 March
    										// 2010 arrives as (2010, 2, 5) and is written as
    										// "5-3-2010", with no zero padding. This is the
    										// d-M-yyyy form that Submit converts.
    										birtDateEdtChild[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    					                    }
    					                },mYear, mMonth, mDay);
    					                dpd.setTitle(R.string.tgl_lahir);
    					                dpd.show();
    				}
    			});
    			// Gaining focus opens the same dialog as a click does, so the picker also appears
    			// when focus moves into the field without a tap.
    			birtDateEdtChild[a].setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	            @Override
    	            public void onFocusChange(View view, boolean hasFocus) {
    	                if (hasFocus) {
    	                	final Calendar c = Calendar.getInstance();
   					 int mYear = c.get(Calendar.YEAR);
   					 int mMonth = c.get(Calendar.MONTH);
   					 int mDay = c.get(Calendar.DAY_OF_MONTH);
   					DatePickerDialog dpd = new DatePickerDialog(activity, 
   							new DatePickerDialog.OnDateSetListener() {
   									@Override
   					                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
   										birtDateEdtChild[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
   					                    }
   					                },mYear, mMonth, mDay);
   					                dpd.setTitle(R.string.tgl_lahir);
   					                dpd.show();
    	                }
    	            }
    	        });
    		
    			
    			// Child spinners are filled from salutationName, the same list the adults use.
    			CustomSpinnerAdapter adapterSalutationSpinnerChild=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, salutationName);
    			salutationSpinnerChild[a].setAdapter(adapterSalutationSpinnerChild);
    			
    			String title=activity.getResources().getString(R.string.penumpang)+" ";
    			title+=activity.getResources().getString(R.string.anak_anak)+" "+child_not;
    			titleTxt.setText(title);
    			
    			
    			adultDataLyt.addView(viChild);
    		}
    	}
    	
		// Logs the infant count read from the order row.
		Log.e(null, "INFANT:"+infant);
    	if(infant>0)
    	{
    		errorSalutationInfant=new TextView[infant];
    		errorFirstNameInfant=new TextView[infant];
    		errorLastNameInfant=new TextView[infant];
    		errorBirthDateInfant=new TextView[infant];
    		errorParentInfant=new TextView[infant];
    		pSalutationInfant=new String[infant];
    		pFirstNameInfant=new String[infant];
    		pLastNameInfant=new String[infant];
    		pBirthDateInfant=new String[infant];
    		pParentInfant=new String[infant];
    		salutationSpinnerInfant=new Spinner[infant];
    		firstNameInfantEdt=new EditText[infant];
    		lastNameInfantEdt=new EditText[infant];
    		birtDateEdtInfant=new EditText[infant];
    		// parentSpinnerInfant holds one parent chooser per infant, sized like the other infant
    		// arrays.
    		parentSpinnerInfant=new Spinner[infant];
    					
    		
    		int infant_not;
    		for(int a=0;a<infant;a++)
    		{
    			// Final copy of the index, for the same reason as in the child loop: each callback
    			// must target its own infant row.
    			final int j=a;
    	        final View viInfant = inflater.inflate(R.drawable.inflater_data_infant, null);
    			ViewGroup parentLayout = (ViewGroup)viInfant.findViewById(R.id.parentLayout);
    			getViewsByTag(parentLayout);
    			infant_not=a+1;
    			TextView titleTxt=(TextView)viInfant.findViewById(R.id.titleTxt);
    			salutationSpinnerInfant[a]=(Spinner)viInfant.findViewById(R.id.salutationSpinner);
    			errorBirthDateInfant[a]=(TextView)viInfant.findViewById(R.id.errorBirthDateInfant);
    			birtDateEdtInfant[a].setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					final Calendar c = Calendar.getInstance();
    					 int mYear = c.get(Calendar.YEAR);
    					 int mMonth = c.get(Calendar.MONTH);
    					 int mDay = c.get(Calendar.DAY_OF_MONTH);
    					DatePickerDialog dpd = new DatePickerDialog(activity, 
    							new DatePickerDialog.OnDateSetListener() {
    									@Override
    					                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    										// Same d-M-yyyy text format as for children, so both
    										// go through the same conversion in Submit.
    										birtDateEdtInfant[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    					                    }
    					                },mYear, mMonth, mDay);
    					                dpd.setTitle(R.string.tgl_lahir);
    					                dpd.show();
    				}
    			});
    			birtDateEdtInfant[a].setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	            @Override
    	            public void onFocusChange(View view, boolean hasFocus) {
    	                if (hasFocus) {
    	                	final Calendar c = Calendar.getInstance();
   					 int mYear = c.get(Calendar.YEAR);
   					 int mMonth = c.get(Calendar.MONTH);
   					 int mDay = c.get(Calendar.DAY_OF_MONTH);
   					DatePickerDialog dpd = new DatePickerDialog(activity, 
   							new DatePickerDialog.OnDateSetListener() {
   									@Override
   					                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
   										birtDateEdtInfant[j].setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
   					                    }
   					                },mYear, mMonth, mDay);
   					                dpd.setTitle(R.string.tgl_lahir);
   					                dpd.show();
    	                }
    	            }
    	        });
    			
    			// Rebuilt with the same content on every infant. Position 0 is the prompt, and
    			// position b+1 labels adult b+1; with adult = 2 the list is [prompt, "X 1", "X
    			// 2"]. So a selected position is an adult's 1-based number, and 0 means none.
    			parentList=new String[adult+1];
    			parentList[0]=activity.getResources().getString(R.string.pilih_orang_tua);
 	    		for(int b=0;b<adult;b++)
 	    		{
 	    			parentList[b+1]=activity.getResources().getString(R.string.dewasa)+" "+(b+1);
 	    		}
 	    	
    			CustomSpinnerAdapter adapterParent=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, parentList);
    			parentSpinnerInfant[a].setAdapter(adapterParent);
    			
    			CustomSpinnerAdapter adapterSalutationSpinnerInfant=new CustomSpinnerAdapter(this, android.R.layout.simple_list_item_1, salutationName);
    			salutationSpinnerInfant[a].setAdapter(adapterSalutationSpinnerInfant);
    			
    			String title=activity.getResources().getString(R.string.penumpang)+" ";
    			title+=activity.getResources().getString(R.string.bayi)+" "+infant_not;
    			titleTxt.setText(title);
    			
    			adultDataLyt.addView(viInfant);
    		}
    	}
    	
    	
    	// Attached only after every passenger array has been filled, because Submit indexes all of
    	// them.
    	submitBtn.setOnClickListener(new Submit());
    }
     
    /**
     * Setting a background resource can replace a view's padding with the drawable's own padding,
     * so the contact fields get their horizontal padding back: 5dp for the spinner and 10dp for
     * the text fields.
     */
    void SetDefaultPadding(){
        salutationSpinner.setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
        firstNameEdt.setPadding(Math.round(density*10), 0, Math.round(density*10), 0);
        lastNameEdt.setPadding(Math.round(density*10), 0, Math.round(density*10), 0);
        phoneEdt.setPadding(Math.round(density*10), 0, Math.round(density*10), 0);
        emailEdt.setPadding(Math.round(density*10), 0, Math.round(density*10), 0);
    }
 	
 	/**
 	 * Click handler for the submit button. It first gathers every value and resets the styling,
 	 * then re-checks the fields from last to first, marking each empty or unset one.
 	 */
 	class Submit implements View.OnClickListener{
 		public void onClick(View v) {
 			// Parameter order is: token, flight ids, counts, contact, then infants, children and
 			// adults. Every pair ends in "&".
 			String query="";
 			boolean error=false;
 			pSalutation=salutationSpinner.getSelectedItem().toString();
 			pFirstName=firstNameEdt.getText().toString().trim();
 			pLastName=lastNameEdt.getText().toString().trim();
 			pEmail=emailEdt.getText().toString().trim();
 			// The phone number is the selected area code with the typed digits appended, so "62"
 			// and "8123" give "628123".
 			pPhone=countryAreaSelected+phoneEdt.getText().toString().trim();
 			

 			String token=UserFunctions.GetLastToken();
 	        query+="token="+token+"&";
 	        // Uri.encode percent-escapes free-text values; the salutations and the numeric counts
 	        // are appended as they are.
 	        query+="flight_id="+Uri.encode(pFlightId)+"&";
 	        if(pReFlightId.length()>0)query+="ret_flight_id="+Uri.encode(pReFlightId)+"&";

 	        query+="adult="+adult+"&";
 	        query+="child="+child+"&";
 	        query+="infant="+infant+"&";
 	        query+="conSalutation="+pSalutation+"&";
 	        query+="conFirstName="+Uri.encode(pFirstName)+"&";
 	        query+="conLastName="+Uri.encode(pLastName)+"&";
 	        query+="conPhone="+Uri.encode(pPhone)+"&";
 	        query+="conEmailAddress="+Uri.encode(pEmail)+"&";
 			
 			// Every field is put back to its normal look and every error label is hidden before
 			// any check, so a field corrected since the last tap loses its error state.
 			salutationSpinner.setBackgroundResource(R.color.selector_edit_text);
 			firstNameEdt.setBackgroundResource(R.color.selector_edit_text);
 			lastNameEdt.setBackgroundResource(R.color.selector_edit_text);
 			phoneEdt.setBackgroundResource(R.color.selector_edit_text);
 			emailEdt.setBackgroundResource(R.color.selector_edit_text);
 			
 			SetDefaultPadding();
 			
 			errorSalutation.setVisibility(View.GONE);
 			errorFirstName.setVisibility(View.GONE);
 			errorLastName.setVisibility(View.GONE);
 			errorPhone.setVisibility(View.GONE);
 			errorEmail.setVisibility(View.GONE);
 			
 			// The first loop per type reads values, appends them to the query and resets styling;
 			// the reverse loop after it does the checking.
 			for(int a=0;a<infant;a++)
 			{
 				pSalutationInfant[a]=salutationSpinnerInfant[a].getSelectedItem().toString();
 				pFirstNameInfant[a]=firstNameInfantEdt[a].getText().toString().trim();
 				pLastNameInfant[a]=lastNameInfantEdt[a].getText().toString().trim();
 				pBirthDateInfant[a]=birtDateEdtInfant[a].getText().toString().trim();
 				// Stores the parent spinner position as text; "0" means the prompt is still
 				// selected.
 				pParentInfant[a]=String.valueOf(parentSpinnerInfant[a].getSelectedItemPosition());

 				// Infant keys take a 1-based suffix, so the first infant's title is sent as
 				// titlei1.
 				query+="titlei"+(a+1)+"="+pSalutationInfant[a]+"&";
 		        query+="firstnamei"+(a+1)+"="+Uri.encode(pFirstNameInfant[a])+"&";
 		        query+="lastnamei"+(a+1)+"="+Uri.encode(pLastNameInfant[a])+"&";
 		        query+="parenti"+(a+1)+"="+Uri.encode(pParentInfant[a])+"&";
 		        // convertDate receives the picker text together with the source pattern d-M-yyyy
 		        // and the target pattern yyyy-MM-dd.
 		        query+="birthdatei"+(a+1)+"="+convertDate(pBirthDateInfant[a],"d-M-yyyy", "yyyy-MM-dd")+"&";

 				salutationSpinnerInfant[a].setBackgroundResource(R.color.selector_edit_text);
				firstNameInfantEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			lastNameInfantEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			birtDateEdtInfant[a].setBackgroundResource(R.color.selector_edit_text);
	 			parentSpinnerInfant[a].setBackgroundResource(R.color.selector_edit_text);

	 			salutationSpinnerInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			firstNameInfantEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			lastNameInfantEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			birtDateEdtInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			parentSpinnerInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);

				errorSalutationInfant[a].setVisibility(View.GONE);
				errorFirstNameInfant[a].setVisibility(View.GONE);
				errorLastNameInfant[a].setVisibility(View.GONE);
	 			errorBirthDateInfant[a].setVisibility(View.GONE);
	 			errorParentInfant[a].setVisibility(View.GONE);
 			}
 			// Passengers are checked from last to first, and each passenger's fields from last to
 			// first, so later requestFocus calls override earlier ones. Focus thus lands on the
 			// earliest empty name field of the earliest passenger. Infants are checked before
 			// children and adults, and the contact fields are checked after all of them.
 			for(int a=infant-1;a>=0;a--)
 			{
 				// Position 0 is the "choose parent" prompt, which counts as missing.
 				if(pParentInfant[a].equals("0"))
 				{
 	 			errorParentInfant[a].setVisibility(View.VISIBLE);
 	 			parentSpinnerInfant[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			parentSpinnerInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pBirthDateInfant[a].length()==0)
 				{
 	 			errorBirthDateInfant[a].setVisibility(View.VISIBLE);
 	 			birtDateEdtInfant[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			birtDateEdtInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pLastNameInfant[a].length()==0)
 				{
 	 			errorLastNameInfant[a].setVisibility(View.VISIBLE);
 	 			lastNameInfantEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			lastNameInfantEdt[a].requestFocus();
 	 			lastNameInfantEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pFirstNameInfant[a].length()==0)
 				{
 	 			errorFirstNameInfant[a].setVisibility(View.VISIBLE);
 	 			firstNameInfantEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			firstNameInfantEdt[a].requestFocus();
 	 			firstNameInfantEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				// The placeholder string matches salutationName[0] as well, so this detects an
 				// unset spinner whichever list it was filled from.
 				if(pSalutationInfant[a].equals(salutationNameChild[0]))
 				{
 	 			errorSalutationInfant[a].setVisibility(View.VISIBLE);
 	 			salutationSpinnerInfant[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			salutationSpinnerInfant[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 			}
 			
 			
 			for(int a=0;a<child;a++)
 			{
 				pSalutationChild[a]=salutationSpinnerChild[a].getSelectedItem().toString();
 				pFirstNameChild[a]=firstNameChildEdt[a].getText().toString().trim();
 				pLastNameChild[a]=lastNameChildEdt[a].getText().toString().trim();
 				pBirthDateChild[a]=birtDateEdtChild[a].getText().toString().trim();

 				// Child keys use the c suffix and 1-based numbering, in the same layout as the
 				// infant keys without a parent field.
 				query+="titlec"+(a+1)+"="+pSalutationChild[a]+"&";
 		        query+="firstnamec"+(a+1)+"="+Uri.encode(pFirstNameChild[a])+"&";
 		        query+="lastnamec"+(a+1)+"="+Uri.encode(pLastNameChild[a])+"&";
 		        query+="birthdatec"+(a+1)+"="+convertDate(pBirthDateChild[a],"d-M-yyyy", "yyyy-MM-dd")+"&";

 				salutationSpinnerChild[a].setBackgroundResource(R.color.selector_edit_text);
				firstNameChildEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			lastNameChildEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			birtDateEdtChild[a].setBackgroundResource(R.color.selector_edit_text);

	 			salutationSpinnerChild[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			firstNameChildEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			lastNameChildEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			birtDateEdtChild[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			
				errorSalutationChild[a].setVisibility(View.GONE);
				errorFirstNameChild[a].setVisibility(View.GONE);
				errorLastNameChild[a].setVisibility(View.GONE);
	 			errorBirthDateChild[a].setVisibility(View.GONE);
 			}
 			// Same reverse order as the infant checks, so the focus still ends on the earliest
 			// empty child name.
 			for(int a=child-1;a>=0;a--)
 			{
 				if(pBirthDateChild[a].length()==0)
 				{
 	 			errorBirthDateChild[a].setVisibility(View.VISIBLE);
 	 			birtDateEdtChild[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			birtDateEdtChild[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pLastNameChild[a].length()==0)
 				{
 	 			errorLastNameChild[a].setVisibility(View.VISIBLE);
 	 			lastNameChildEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			lastNameChildEdt[a].requestFocus();
 	 			lastNameChildEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pFirstNameChild[a].length()==0)
 				{
 	 			errorFirstNameChild[a].setVisibility(View.VISIBLE);
 	 			firstNameChildEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			firstNameChildEdt[a].requestFocus();
 	 			firstNameChildEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pSalutationChild[a].equals(salutationNameChild[0]))
 				{
 	 			errorSalutationChild[a].setVisibility(View.VISIBLE);
 	 			salutationSpinnerChild[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			salutationSpinnerChild[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 			}
 			
 			for(int a=0;a<adult;a++)
 			{
 				// Adult values are read the same way; the ID number is sent as the ida parameter.
 				pSalutationAdult[a]=salutationSpinnerAdult[a].getSelectedItem().toString();
 				pFirstNameAdult[a]=firstNameAdultEdt[a].getText().toString().trim();
 				pLastNameAdult[a]=lastNameAdultEdt[a].getText().toString().trim();
 				pLastIcNoAdult[a]=icNoEdt[a].getText().toString().trim();
 				
 				query+="titlea"+(a+1)+"="+pSalutationAdult[a]+"&";
 		        query+="firstnamea"+(a+1)+"="+Uri.encode(pFirstNameAdult[a])+"&";
 		        query+="lastnamea"+(a+1)+"="+Uri.encode(pLastNameAdult[a])+"&";
 		        query+="ida"+(a+1)+"="+Uri.encode(pLastIcNoAdult[a])+"&";
 				
 				salutationSpinnerAdult[a].setBackgroundResource(R.color.selector_edit_text);
				firstNameAdultEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			lastNameAdultEdt[a].setBackgroundResource(R.color.selector_edit_text);
	 			icNoEdt[a].setBackgroundResource(R.color.selector_edit_text);

	 			salutationSpinnerAdult[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			firstNameAdultEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			lastNameAdultEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			icNoEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
	 			
				errorSalutationAdult[a].setVisibility(View.GONE);
				errorFirstNameAdult[a].setVisibility(View.GONE);
				errorLastNameAdult[a].setVisibility(View.GONE);
	 			errorIcNoAdult[a].setVisibility(View.GONE);
 			}
 			// Adults are checked after the infants and children, so an empty adult field takes
 			// focus from any infant or child field flagged before it.
 			for(int a=adult-1;a>=0;a--)
 			{
 				if(pLastIcNoAdult[a].length()==0)
 				{
 	 			errorIcNoAdult[a].setVisibility(View.VISIBLE);
 	 			icNoEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			icNoEdt[a].requestFocus();
 	 			icNoEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pLastNameAdult[a].length()==0)
 				{
 	 			errorLastNameAdult[a].setVisibility(View.VISIBLE);
 	 			lastNameAdultEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			lastNameAdultEdt[a].requestFocus();
 	 			lastNameAdultEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				if(pFirstNameAdult[a].length()==0)
 				{
 	 			errorFirstNameAdult[a].setVisibility(View.VISIBLE);
 	 			firstNameAdultEdt[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			firstNameAdultEdt[a].requestFocus();
 	 			firstNameAdultEdt[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 				// Adults compare against salutationName[0], the placeholder of the list their
 				// spinners use.
 				if(pSalutationAdult[a].equals(salutationName[0]))
 				{
 	 			errorSalutationAdult[a].setVisibility(View.VISIBLE);
 	 			salutationSpinnerAdult[a].setBackgroundResource(R.color.selector_edit_text_error);
 	 			salutationSpinnerAdult[a].setPadding(Math.round(density*5), 0, Math.round(density*5), 0);
 					error=true;
 				}
 			}
 			
 			// Contact fields are checked last of all, so their focus requests take priority over
 			// any passenger error.
 			if(pEmail.length()==0){
 	 			errorEmail.setVisibility(View.VISIBLE);
 				emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
 	 			emailEdt.requestFocus();

 	 			// Called again after the background change to put the padding back on the fields.
 	 			SetDefaultPadding();
 				error=true;
 			}
 			// This checks the raw phone text, not pPhone, because pPhone always starts with the
 			// area code and is never empty.
 			if(phoneEdt.getText().toString().trim().length()==0){
 	 			errorPhone.setVisibility(View.VISIBLE);
 				phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
 	 			phoneEdt.requestFocus();

 	 			SetDefaultPadding();
 				error=true;
 			}
 			if(pLastName.length()==0){
 	 			errorLastName.setVisibility(View.VISIBLE);
 				lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
 				lastNameEdt.requestFocus();

 	 			SetDefaultPadding();
 				error=true;
 			}
 			if(pFirstName.length()==0){
 	 			errorFirstName.setVisibility(View.VISIBLE);
 				firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
 				firstNameEdt.requestFocus();

 	 			SetDefaultPadding();
 				error=true;
 			}
 			// On a missing salutation, focus is cleared from the contact text fields so that it
 			// can move to the salutation spinner.
 			if(pSalutation.equals(salutationName[0]))
 			{
 				phoneEdt.clearFocus();
 				emailEdt.clearFocus();
 				lastNameEdt.clearFocus();
 				firstNameEdt.clearFocus();
 	 			errorSalutation.setVisibility(View.VISIBLE);
 				salutationSpinner.setBackgroundResource(R.color.selector_edit_text_error);
 				salutationSpinner.requestFocus();
 	 			SetDefaultPadding();
 				
 				error=true;
 			}
 			
 			// The query is logged only when no check set error; substring drops the trailing "&",
 			// which always exists because the token pair is appended first.
 			if(!error){
 				// the session token is masked before logging
 				String loggedQuery=query.replace("token="+token+"&", "token=***&");
 				Log.e(null, "QUERY:"+loggedQuery.substring(0, loggedQuery.length()-1));
 			}
 		}
 	}
}
