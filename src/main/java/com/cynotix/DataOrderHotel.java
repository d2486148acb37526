/*
 * Collects booker and contact details for a hotel booking, validates them, and then submits the
 * order to the server through a chain of background requests that ends on the payment screen.
 * onCreate fills the form from the stored session, builds the salutation and country-code pickers,
 * and wires the buttons. Submit reads and checks the fields and builds the shared query string.
 * Only a clean form opens the confirmation dialog. Confirming starts ApiAddOrder, whose success
 * starts ApiOrder, then ApiCheckout, ApiCheckoutLogin and ApiCheckoutCustomer, each begun from the
 * previous task's onPostExecute. Fields such as query, order_id, phone and dialog carry data and
 * state from one step to the next.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DataOrderHotel extends AppControllerFragment{
	
	Intent ThisIntent;
	/**
	 * Extras this screen was opened with, or an empty bundle if there were none; both back paths
	 * hand it back to DetailHotel unchanged.
	 */
	Bundle b;
	
	/**
	 * query is reset and rebuilt by each Submit, extended with detailId by ApiOrder, and finally
	 * appended to the checkout URI by ApiCheckoutCustomer.
	 */
	String bookUri,businessUri,query = "";
	/**
	 * order_id is set by ApiOrder from the server reply and passed to the payment screen by
	 * ApiCheckoutCustomer.
	 */
	String order_id,detailId;
	
	String salutation,firstName,lastName,phone,conSalutation,conFirstName,conLastName,
	conPhone,conEmailAddress,country;
	
	/**
	 * Session values used to prefill the form; Submit overwrites them with the typed values before
	 * saving them back.
	 */
	String sesFirstName,sesLastName,sesPhone,sesEmail,sesSalutation;
	
	/**
	 * Parallel to salutationCode: the spinner shows the name at an index and Submit sends the code
	 * at the same index.
	 */
	String[] salutationName = new String[4];
	/**
	 * Index 0 is the placeholder entry, and its empty code is how validation tells that no
	 * salutation was chosen.
	 */
	String[] salutationCode = new String[4];
	
	Spinner salutationSpinner;
	RelativeLayout salutationSpinnerLyt;
	EditText firstNameEdt,lastNameEdt,phoneEdt,emailEdt;
	EditText firstNameOthersEdt,lastNameOthersEdt;
	LinearLayout othersLyt,back_lyt;
	TextView errorSalutation,errorFirstName,errorLastName,errorPhone,errorEmail;
	TextView errorSalutationOthers,errorFirstNameOthers,errorLastNameOthers;
	
	
	Spinner salutationOthersSpinner;
	
	Button submitBtn;
	float density;

	CheckBox chk1;
	
	List<Map<String, String>>StatusList = new ArrayList<Map<String,String>>();
	
	/**
	 * Parallel arrays built from the country table with a placeholder at index 0, so spinner
	 * position p maps to entry p-1 of the table.
	 */
	String[] countryAreaCode,countryAreaCodeName,countryId;
	Spinner prefixPhoneSpinner;
	
	/**
	 * Spinner position to preselect; it stays 0, the placeholder, unless the SIM country matches a
	 * country_id.
	 */
	int current_pos = 0,current_pos_for_indonesia=0;
	/**
	 * Area code of the selected country, set by the spinner listener and prefixed to the phone
	 * number in Submit.
	 */
	String countryAreaSelected;
	

	 Dialog dialog_confirmation;
	 /**
	  * True while the checkbox is ticked, meaning the contact person differs from the booker and
	  * has their own fields.
	  */
	 Boolean others = false;
	 /**
	  * Progress dialog shared by the whole request chain: it is shown by ApiAddOrder and dismissed
	  * by whichever later step fails or finishes.
	  */
	 ProgressDialog dialog;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.data_order_hotel);
	  // Called before any activity lookup below.
	  beforeFilter(this);
	  ThisIntent=activity.getIntent();
	  b = ThisIntent.getExtras();
	  if(b==null){
		  b=new Bundle();
	  }
	  
	  density = activity.getResources().getDisplayMetrics().density;
	  
	  // Prefill values come from the stored session; each field is only set when its value is
	  // non-null, so missing keys leave the field empty.
	  HashMap<String, String> user = UserFunctions.getUserDetails();
	  sesFirstName     =  user.get("FIRST_NAME") ;
	  sesLastName      = user.get("LAST_NAME") ;
	  sesEmail         = user.get("EMAIL") ;
	  sesPhone         = user.get("PHONE_SUBFIX") ;
	  sesSalutation    = user.get("SALUTATION_ID") ;
	  	  
	  if(ThisIntent.hasExtra("businessUri")){
		  businessUri  = b.getString("businessUri");
	  }
	  
	  if(ThisIntent.hasExtra("bookUri")){
		  bookUri  = b.getString("bookUri");
	  }
	  
	  salutationSpinner 	     = (Spinner) activity.findViewById(R.id.salutationSpinner);
	  salutationOthersSpinner    = (Spinner) activity.findViewById(R.id.salutationOthersSpinner);
	  prefixPhoneSpinner         = (Spinner) activity.findViewById(R.id.prefixPhoneSpinner);
	  
	  chk1               	     = (CheckBox) activity.findViewById(R.id.chk1);
	  back_lyt           	     = (LinearLayout) activity.findViewById(R.id.back_lyt);
	  othersLyt          	     = (LinearLayout)activity.findViewById(R.id.othersLyt);
	  salutationSpinnerLyt       = (RelativeLayout)activity.findViewById(R.id.salutationSpinnerLyt);
	  errorSalutation            = (TextView)activity.findViewById(R.id.errorSalutation);
	  errorFirstName             = (TextView)activity.findViewById(R.id.errorFirstName);
	  errorLastName              = (TextView)activity.findViewById(R.id.errorLastName);
	  errorPhone                 = (TextView)activity.findViewById(R.id.errorPhone);
	  errorEmail                 = (TextView)activity.findViewById(R.id.errorEmail);
	  errorSalutationOthers      = (TextView)activity.findViewById(R.id.errorSalutationOthers);
	  errorFirstNameOthers       = (TextView)activity.findViewById(R.id.errorFirstNameOthers);
	  errorLastNameOthers        = (TextView)activity.findViewById(R.id.errorLastNameOthers);
	 
	  
	  firstNameEdt               = (EditText)activity.findViewById(R.id.firstNameEdt);
	  if(sesFirstName!=null){
		  firstNameEdt.setText(sesFirstName);
	  }
	  
	  lastNameEdt                = (EditText)activity.findViewById(R.id.lastNameEdt);
	  if(sesLastName!=null){
		  lastNameEdt.setText(sesLastName);
	  }
	  
	  phoneEdt                   = (EditText)activity.findViewById(R.id.phoneEdt);
	  if(sesPhone!=null){
		  phoneEdt.setText(sesPhone);
	  }
	  
	  emailEdt                   = (EditText)activity.findViewById(R.id.emailEdt);
	  if(sesEmail!=null){
		  emailEdt.setText(sesEmail);
	  }
	  
	  firstNameOthersEdt         = (EditText)activity.findViewById(R.id.firstNameOthersEdt);
	  lastNameOthersEdt          = (EditText)activity.findViewById(R.id.lastNameOthersEdt);
	 
	  submitBtn                  = (Button) activity.findViewById(R.id.submitBtn);
	  
	  
	  // Display names for the salutation spinner, taken from string resources in the same order as
	  // the codes below.
	  salutationName[0]=activity.getResources().getString(R.string.Salutation);
	  salutationName[1]=activity.getResources().getString(R.string.Tuan);
	  salutationName[2]=activity.getResources().getString(R.string.Nyonya);
	  salutationName[3]=activity.getResources().getString(R.string.Nona);
	  
	  salutationCode[0] = "";
	  salutationCode[1] = "Mr";
	  salutationCode[2] = "Mrs";
	  salutationCode[3] = "Ms";
	  
	  // Going back reopens the hotel detail screen with the original extras and closes this one.
	  back_lyt.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
				startActivity(new Intent(activity,DetailHotel.class)
				.putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
		   }
	   });	
	  
	  // One adapter is shared by both salutation spinners, so their positions map onto the same
	  // salutationCode entries.
	  final CustomSpinnerAdapter adapterSalutation = new CustomSpinnerAdapter(this,
         android.R.layout.simple_list_item_1, salutationName);
	  salutationSpinner.setAdapter(adapterSalutation);
	  
	  salutationOthersSpinner.setAdapter(adapterSalutation);
	  
	 
	  TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(activity.TELEPHONY_SERVICE);

	   // Two-letter ISO country of the SIM, compared below with each country_id to preselect the
	   // phone prefix.
	   String device_country_code = mTelephonyMgr.getSimCountryIso();
	  
	  List<Map<String, String>>Country = new ArrayList<Map<String,String>>();
	  Country = db.GetAllCountry();
	  // With N countries each array has N+1 slots. For example, with 3 rows the arrays have length
	  // 4, and row 1 lands at index 2.
	  if(Country.size()>0){
		  countryAreaCode = new String[Country.size()+1];
		  countryAreaCode[0] = "";
		  countryAreaCodeName = new String[Country.size()+1];
		  countryAreaCodeName[0] = "area";
		  countryId = new String[Country.size()+1];
		  countryId[0]="";
		  for (int i = 0; i < Country.size(); i++) {
			  Map<String, String> group = new HashMap<String, String>();
			  group = Country.get(i);
			  String country_area_code = group.get("country_areacode");
			  String country_id        = group.get("country_id");
			  String country_name 	   = group.get("country_name");
			  
			  countryAreaCode[i + 1]     = country_area_code;
			  // The label shows name and code together, for example a country with code 62 appears
			  // as its name followed by (62).
			  countryAreaCodeName[i + 1] = country_name+" ("+country_area_code+")";
			  countryId[i + 1]           = country_id;
			  
			  if(country_id.toLowerCase().equals("id")){
				  current_pos_for_indonesia=i+1;
			  }
			  if (device_country_code != null && !device_country_code.isEmpty()) {
				  // Exact string match; a later matching row would overwrite an earlier one.
				  if(device_country_code.equals(country_id)){
					  current_pos=i+1;
				  }
			  }
		  }
	  }
	  
	  
	  final CustomSpinnerAreaAdapter adapterPrefix = new CustomSpinnerAreaAdapter(activity,
              android.R.layout.simple_list_item_1, countryAreaCodeName,countryAreaCode);
	  prefixPhoneSpinner.setAdapter(adapterPrefix);
	  
	  prefixPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> arg0,
		          View v, int position, long arg3) {
		    	  
		    	  // The closed spinner shows only the dialing code by copying codeTxt into
		    	  // titleTxt.
		    	  TextView titleTxt= (TextView) v.findViewById(R.id.titleTxt);
		    	  TextView codeTxt= (TextView) v.findViewById(R.id.codeTxt);
		    	  
		    	  titleTxt.setText(codeTxt.getText().toString());
		    	  
		    	  // The same position indexes all parallel arrays, so position 0 yields an empty
		    	  // area code and empty country.
		    	  countryAreaSelected = countryAreaCode[position];
		    	  country = countryId[position];
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> arg0) {
		      }
	  });   
	  // The listener is attached before the selection is set, so the report for this position can
	  // fill countryAreaSelected and country.
	  prefixPhoneSpinner.setSelection(current_pos);
	  
	  // Ticking the box shows the contact-person fields and makes Submit validate and send them
	  // instead of copying the booker's details.
	  chk1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	   @Override
	   public void onCheckedChanged(CompoundButton buttonView,
	     boolean isChecked) {
	    if(isChecked){
	     othersLyt.setVisibility(View.VISIBLE);
	     others = true;
	    }
	    else{
	     othersLyt.setVisibility(View.GONE);
	     others = false;
	    }
	   }
	  });
	  
	  
	  submitBtn.setOnClickListener (new Submit());
	 }
	 
	 /**
	  * Builds and shows the confirm dialog; only the yes button starts the order chain, while no,
	  * back or an outside touch just closes it.
	  */
	 void DialogConfirmation(){
	  dialog_confirmation=new Dialog(activity,0);
	  dialog_confirmation.getWindow();
	  dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog_confirmation.setContentView(R.drawable.dialog_confirm);
	  dialog_confirmation.setCancelable(true);
	  dialog_confirmation.setCanceledOnTouchOutside(true);
	  
	  TextView headerTxt = (TextView)dialog_confirmation.findViewById(R.id.headerTxt);
	  headerTxt.setText(R.string.konfirmasi_data);
	  TextView contentTxt = (TextView)dialog_confirmation.findViewById(R.id.contentTxt);
	  contentTxt.setText(R.string.alert_confirmation);
	  
	  TextView yesTxt =(TextView) dialog_confirmation.findViewById(R.id.yesTxt);
	  yesTxt.setOnClickListener(new View.OnClickListener() {
	  
	   public void onClick(View v) {
		   dialog_confirmation.dismiss();
		   // The dialog is dismissed before the first request starts, so the progress dialog from
		   // ApiAddOrder replaces it.
		   new ApiAddOrder().execute();
	   }
	  });
	  
	  TextView noTxt =(TextView) dialog_confirmation.findViewById(R.id.noTxt);
	  noTxt.setOnClickListener(new View.OnClickListener() {
	  
	   public void onClick(View v) {
	    dialog_confirmation.dismiss();
	   }
	  });
	  
	  dialog_confirmation.show();
	 }
		
	/**
	 * Handles the submit button. It reads every field, saves the session, builds the request
	 * query, clears old error marks, runs all checks, and opens the confirmation dialog only when
	 * none failed.
	 */
	class Submit implements View.OnClickListener
	{
	 public void onClick(View arg0)
	 {
		 // Query is rebuilt from scratch on each press, so a failed earlier attempt leaves no
		 // detailId or stale values behind.
		 query="";
		 boolean error=false;
		 
		 
		 salutation     = salutationCode[salutationSpinner.getSelectedItemPosition()];
		 firstName      =firstNameEdt.getText().toString().trim();
		 sesFirstName    = firstName;
		 lastName       =lastNameEdt.getText().toString().trim();
		 sesLastName    = lastName;
		 // The full number is the area code followed by the typed digits. For example, code 62 and
		 // input 8123 give 628123, while sesPhone keeps only 8123.
		 phone          = countryAreaSelected+phoneEdt.getText().toString().trim();
		 sesPhone       = phoneEdt.getText().toString().trim();
		 /***others*/
		 conSalutation       = salutationCode[salutationOthersSpinner.getSelectedItemPosition()];
		 conEmailAddress     = emailEdt.getText().toString().trim();
		 sesEmail            = conEmailAddress;
		 conFirstName        =firstNameOthersEdt.getText().toString().trim();
		 conLastName         =lastNameOthersEdt.getText().toString().trim();
		 conPhone            = phone;
		 /***others*/
		 
		 UserFunctions.SetSession(sesFirstName, sesLastName, sesEmail, sesPhone, sesSalutation);

		 
		 // Without a separate contact person, the contact salutation and names mirror the booker.
		 // Email and phone are always shared between the two.
		 if(others==false){
			 conSalutation=salutation;
			 conFirstName=firstName;
			 conLastName=lastName;
		 }
		 
		 // Free-text values go through Uri.encode. Salutation and country are appended as they
		 // are, since they come from the fixed code arrays.
		 query=query+"token="+UserFunctions.GetLastToken()+"&";
		 query=query+"conSalutation="+conSalutation+"&";
		 query=query+"conFirstName="+Uri.encode(conFirstName,"UTF-8")+"&";
		 query=query+"conLastName="+Uri.encode(conLastName,"UTF-8")+"&";
		 query=query+"conEmailAddress="+Uri.encode(conEmailAddress,"UTF-8")+"&";
		 query=query+"conPhone="+Uri.encode(conPhone,"UTF-8")+"&";
		 query=query+"salutation="+salutation+"&";
		 query=query+"firstName="+Uri.encode(firstName,"UTF-8")+"&";
		 query=query+"lastName="+Uri.encode(lastName,"UTF-8")+"&";
		 query=query+"phone="+Uri.encode(phone,"UTF-8")+"&";
		 query=query+"country="+country+"&"; 
		 query=query+"output=json";
		 
		 // Every field is reset to its normal background and every error is hidden first, so only
		 // the checks that fail now are marked.
		 salutationSpinner.setBackgroundResource(R.color.selector_edit_text);
		 firstNameEdt.setBackgroundResource(R.color.selector_edit_text);
		 lastNameEdt.setBackgroundResource(R.color.selector_edit_text);
		 phoneEdt.setBackgroundResource(R.color.selector_edit_text);
		 emailEdt.setBackgroundResource(R.color.selector_edit_text);
		 
		 salutationOthersSpinner.setBackgroundResource(R.color.selector_edit_text);
		 firstNameOthersEdt.setBackgroundResource(R.color.selector_edit_text);
		 lastNameOthersEdt.setBackgroundResource(R.color.selector_edit_text);
		 
		 // Setting a background resource can replace a view's padding, so padding is reapplied
		 // after each background change.
		 SetDefaultPadding();
		 
		 errorSalutation.setVisibility(View.GONE);
		 errorSalutation.setText("");
		 errorFirstName.setVisibility(View.GONE);
		 errorFirstName.setText("");
		 errorLastName.setVisibility(View.GONE);
		 errorLastName.setText("");
		 errorPhone.setVisibility(View.GONE);
		 errorPhone.setText("");
		 errorEmail.setVisibility(View.GONE);
		 errorEmail.setText("");
		 errorSalutationOthers.setVisibility(View.GONE);
		 errorSalutationOthers.setText("");
		 errorFirstNameOthers.setVisibility(View.GONE);
		 errorFirstNameOthers.setText("");
		 errorLastNameOthers.setVisibility(View.GONE);
		 errorLastNameOthers.setText("");
		 
		 // Contact-person checks run only when the checkbox is ticked.
		 if(others==true){
			 
			 // Checks run roughly from the bottom of the form upward. Each failure calls
			 // requestFocus, so the topmost invalid field ends with focus.
			 if(conLastName.length()==0){
				 errorLastNameOthers.setVisibility(View.VISIBLE);
				 errorLastNameOthers.setText(R.string.errLastName);
				 lastNameOthersEdt.setBackgroundResource(R.color.selector_edit_text_error);
				 lastNameOthersEdt.requestFocus();
				 SetDefaultPadding();
				 error=true;
			 }
			 
			 if (conFirstName.length()==0) {
				 errorFirstNameOthers.setVisibility(View.VISIBLE);
				 errorFirstNameOthers.setText(R.string.errFirstName);
				 firstNameOthersEdt.setBackgroundResource(R.color.selector_edit_text_error);
				 firstNameOthersEdt.requestFocus();
				 SetDefaultPadding();
				 error=true;
			 }
			 
			 if(conSalutation.isEmpty()){
				 
				 // A spinner is flagged here, so focus is taken off every text field so that none
				 // keeps the cursor.
				 phoneEdt.clearFocus();
				 emailEdt.clearFocus();
				 lastNameEdt.clearFocus();
				 firstNameEdt.clearFocus();
				 lastNameOthersEdt.clearFocus();
				 firstNameOthersEdt.clearFocus();
				 
				 errorSalutationOthers.setVisibility(View.VISIBLE);
				 errorSalutationOthers.setText(R.string.errSalutation);
				 salutationOthersSpinner.setBackgroundResource(R.color.selector_edit_text_error);
				 salutationOthersSpinner.requestFocus();
				 SetDefaultPadding();
				 error=true;
			 }
		 }
		 
		 String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
		 // A non-empty but badly formed address gets the format message; an empty one gets the
		 // required message from the next check.
		 if (conEmailAddress.length()>0 && !conEmailAddress.matches(emailPattern) ) {
			 errorEmail.setText(R.string.errEmailFormat);
				 errorEmail.setVisibility(View.VISIBLE);
				 emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
				 emailEdt.requestFocus();
				 SetDefaultPadding();
			 error=true;
		 }
		 if(conEmailAddress.length()==0){
			 errorEmail.setText(R.string.errEmail);
			 errorEmail.setVisibility(View.VISIBLE);
			 emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 emailEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 // Checks the typed digits alone, since phone already contains the area code.
		 if(phoneEdt.getText().toString().trim().length()==0){
			 errorPhone.setText(R.string.errPhone);
			 errorPhone.setVisibility(View.VISIBLE);
			 phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 phoneEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }if(countryAreaSelected.isEmpty()){
			 errorPhone.setVisibility(View.VISIBLE);
			 errorPhone.setText(R.string.errPhoneArea);
			 phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 phoneEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 
		 // Format checks use UserFunctions.PersonName and only run on non-empty names; empty names
		 // get the required message instead.
		 if(lastName.length()>0 && !UserFunctions.PersonName(lastName)){
			 errorLastName.setText(R.string.errFirstNameFormat);
			 errorLastName.setVisibility(View.VISIBLE);
			 lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 lastNameEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 if(lastName.length()==0){
			 errorLastName.setText(R.string.errLastName);
			 errorLastName.setVisibility(View.VISIBLE);
			 lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 lastNameEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 if (firstName.length()>0 && !UserFunctions.PersonName(firstName)) {
			 errorFirstName.setText(R.string.errFirstNameFormat);
			 errorFirstName.setVisibility(View.VISIBLE);
			 firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 firstNameEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 if (firstName.length()==0) {
			 errorFirstName.setText(R.string.errFirstName);
			 errorFirstName.setVisibility(View.VISIBLE);
			 firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
			 firstNameEdt.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 // The booker salutation is checked last, so when it fails the salutation spinner takes
		 // focus over every other field.
		 if(salutation.isEmpty()){
			 
			 phoneEdt.clearFocus();
			 emailEdt.clearFocus();
			 lastNameEdt.clearFocus();
			 firstNameEdt.clearFocus();
			 lastNameOthersEdt.clearFocus();
			 firstNameOthersEdt.clearFocus();
			 
			 errorSalutation.setVisibility(View.VISIBLE);
			 errorSalutation.setText(R.string.errSalutation);
			 salutationSpinner.setBackgroundResource(R.color.selector_edit_text_error);
			 salutationSpinner.requestFocus();
			 SetDefaultPadding();
			 error=true;
		 }
		 
		 // Any failed check leaves the form on screen with its errors shown and sends nothing.
		 if(error==false){
			 DialogConfirmation();
		 }
		 
		 
		 
	 }
	}
	
	/**
	 * Restores the side padding of every form field to 5dp for the spinners and 10dp for the text
	 * fields. For example, at density 2.0 these become 10 and 20 pixels.
	 */
	void SetDefaultPadding(){
		
		 salutationSpinner.setPadding(Math.round(5*density),0,Math.round(5*density),0);
		 firstNameEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		 lastNameEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		 phoneEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		 emailEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		 
		 
		 salutationOthersSpinner.setPadding(Math.round(5*density),0,Math.round(5*density),0);
		 firstNameOthersEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		 lastNameOthersEdt.setPadding(Math.round(10*density),0,Math.round(10*density),0);
		
	}
	
	 /**
	  * The back key press goes to the hotel detail screen with the original extras, like the back
	  * layout. The event is still passed on to the superclass afterwards.
	  */
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	  if (event.getAction()==KeyEvent.ACTION_DOWN){
	  
	   switch (event.getKeyCode()){
	  
	   case KeyEvent.KEYCODE_BACK:
		   startActivity(new Intent(activity,DetailHotel.class)
			.putExtras(b));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
	   }
	  }
	  
	  return super.dispatchKeyEvent(event);
	 }
	 
	 /**
	  * First request of the chain: it adds the booking at bookUri to the order and, on status 200,
	  * starts ApiOrder while leaving the progress dialog up.
	  */
	 private class ApiAddOrder extends AsyncTask<String, Void, Boolean> {
		 private JSONObject json;
		 private String url;
		 
		 @Override
		 protected void onPreExecute() {
			 dialog = new ProgressDialog(activity);
			 dialog.setMessage(activity.getResources().getString(R.string.loading));
			 dialog.show();
		 }
		  
		 @Override
		 protected Boolean doInBackground(String... args) {
		  // Runs off the UI thread; the return value is always true, so success is judged only
		  // from the JSON in onPostExecute.
		  json=UserFunctions.ApiAddOrderHotel(bookUri);		  
		  return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean isSuccess) {
			 try {
			  JSONObject diagnostic = json.getJSONObject("diagnostic");

			  // The status arrives as a string and is parsed. A null reply or a missing key throws
			  // and is handled by the catch below.
			  if(Integer.parseInt(diagnostic.getString("status"))==200)
			  {
				new ApiOrder().execute();
			   
			  }
			  else {
				  String error="";
				  // On a non-200 status the server's own error_msgs text is shown rather than the
				  // generic order message.
				  error=diagnostic.getString("error_msgs");
				  dialog.dismiss();
				  showAlertDialog("Error",error, false);
			   }
			   }catch (Exception e) {
				   e.printStackTrace();
				   dialog.dismiss();
				   showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }

		  }
	 }
	 
	 /**
	  * Fetches the current order, stores its header and detail rows in the local database, and
	  * starts ApiCheckout with the reply's checkout URI.
	  */
	 private class ApiOrder extends AsyncTask<String, Void, Boolean> {
		 private JSONObject json;
		 
		 @Override
		 protected void onPreExecute() {
		 }
		  
		 @Override
		 protected Boolean doInBackground(String... args) {
		  json=UserFunctions.ApiOrder();
		  Log.e("DataOrderHotel", "RESPONSE:"+json);
		  return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean isSuccess) {
			 // The inserts below run in one transaction. It is marked successful only when the
			 // block reaches its end, so an exception midway ends it without committing any rows.
			 db.getWritableDatabase().beginTransaction();
			 try {
			  JSONObject diagnostic = json.getJSONObject("diagnostic");
			  int status = Integer.parseInt(diagnostic.getString("status"));
			  if(status==200)
			  {
				  JSONObject myorder       = json.getJSONObject("myorder");
				  order_id                 = myorder.getString("order_id");
				  String total             = myorder.getString("total");
				  String total_tax         = myorder.getString("total_tax");
				  String total_without_tax = myorder.getString("total_without_tax");
				  // checkout is read from the top level of the reply, not from myorder, and is
				  // used both as a stored column and as the next request's URI.
				  String checkout          = json.getString("checkout");
				  String discount_amount = myorder.getString("discount_amount");
				  
				  ContentValues val = new ContentValues();
				  val.put("order_id", order_id);
				  val.put("total", total);
				  val.put("total_tax", total_tax);
				  val.put("total_without_tax", total_without_tax);
				  val.put("checkout", checkout);
					  
				  val.put("discount_amount",discount_amount);
					  
				  db.getWritableDatabase().insert("TABLE_ORDER_HOTEL",null, val);
				  
				  // Each element of data becomes one TABLE_ORDER_DATA_HOTEL row keyed by order_id
				  // and order_detail_id.
				  JSONArray data = myorder.getJSONArray("data");
				  for (int i=0;i<data.length();i++) {
					   JSONObject group = data.getJSONObject(i);
					   
					   String order_detail_id 	      = group.getString("order_detail_id");
					   
					   // the first order detail is passed on to the checkout customer call
					   if(i==0){
						   // Query ends with output=json, so this adds a further parameter. For
						   // example, a first detail id of 55 makes it end with
						   // output=json&detailId=55.
						   query=query+"&detailId="+order_detail_id;
					   }
					   String order_type              = group.getString("order_type");
					   String order_name 	          = group.getString("order_name");
					   String order_name_detail       = group.getString("order_name_detail");
					   String tenor                   = group.getString("tenor");
					   
					   String room_id                 = ""; 
					   String rooms                   = "";
					   String adult                   = "";
					   String child                   = "";
					   String startdate               = "";
					   String enddate                 = "";
					   String nights                  = "";
					   String price                   = "";
					   String price_per_night         = "";

					   // optJSONObject returns null when detail is absent, and the room fields
					   // then stay empty strings in the stored row.
					   JSONObject detail              = group.optJSONObject("detail");
					   
					   if(detail!=null){
						   room_id                 = detail.getString("room_id");
						   rooms                   = detail.getString("rooms");
						   adult                   = detail.getString("adult");
						   child                   = detail.getString("child");
						   startdate               = detail.getString("startdate");
						   enddate                 = detail.getString("enddate");
						   nights                  = detail.getString("nights");
						   price                   = detail.getString("price");
						   price_per_night         = detail.getString("price_per_night");
					   }
					   String order_photo             = group.getString("order_photo");
					   group.getString("tax");
					   String subtotal_and_charge     = group.getString("subtotal_and_charge");
					   String delete_uri              = group.getString("delete_uri");
					   
					   ContentValues val1 = new ContentValues();
					   
					   val1.put("order_id",order_id);
					   
					   val1.put("order_detail_id", order_detail_id);
					   
					   val1.put("order_type",order_type);
					   val1.put("order_name", order_name);
					   val1.put("order_name_detail", order_name_detail);
					   val1.put("tenor",tenor);
					   
					   val1.put("room_id", room_id);
					   val1.put("rooms",rooms);
					   val1.put("adult", adult);
					   val1.put("child", child);
					   val1.put("startdate", startdate);
					   val1.put("enddate",enddate);
					   val1.put("nights",nights);
					   val1.put("price", price);
					   
					   val1.put("order_photo", order_photo);
					   
					   val1.put("subtotal_and_charge", subtotal_and_charge);
					   val1.put("delete_uri", delete_uri);
					   
					   val1.put("price_per_night", price_per_night);
					   
					  db.getWritableDatabase().insert("TABLE_ORDER_DATA_HOTEL",null, val1);
				  }

				  
				// Started inside the try, so the transaction is committed after this task is
				// launched, not after it finishes.
				new ApiCheckout(checkout).execute();
			  }
			  else {
				  dialog.dismiss();
				  showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }
			  
			  db.getWritableDatabase().setTransactionSuccessful();
	          db.getWritableDatabase().endTransaction();
	          db.getWritableDatabase().close();
			   }catch (Exception e) {
				   e.printStackTrace();
				   dialog.dismiss();
		          db.getWritableDatabase().endTransaction();
		          db.getWritableDatabase().close();
				   showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }

		  }
	 }
	 
	 /**
	  * Requests the checkout URI from ApiOrder and, on status 200, passes next_checkout_uri to
	  * ApiCheckoutLogin.
	  */
	 private class ApiCheckout extends AsyncTask<String, Void, Boolean> {
		 private JSONObject json;
		 private String url;
		 public ApiCheckout(String url){
			 this.url =url;
		 }
		 
		 @Override
		 protected void onPreExecute() {
		 }
		  
		 @Override
		 protected Boolean doInBackground(String... args) {
		  json=UserFunctions.ApiCheckout(url);
		  
		  return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean isSuccess) {
			 try {
			  JSONObject diagnostic = json.getJSONObject("diagnostic");
			  int status = Integer.parseInt(diagnostic.getString("status"));
			  if(status==200)
			  {
				String checkout = json.getString("next_checkout_uri");  
				new ApiCheckoutLogin(checkout).execute();
			  }
			  else {
				  dialog.dismiss();
				  showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }
			   }catch (Exception e) {
				   e.printStackTrace();
				   dialog.dismiss();
				   showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }

		  }
	 }
	 
	 /**
	  * Sends the booker's details to the next checkout URI. It keeps the bare URI in url_checkout
	  * for the customer step.
	  */
	 private class ApiCheckoutLogin extends AsyncTask<String, Void, Boolean> {
		 private JSONObject json;
		 private String url;
		 private String url_checkout;
		 public ApiCheckoutLogin(String url){
			 // Both fields start as the bare URI; only url gets the parameters appended below.
			 this.url =url_checkout=url;
			 
			 this.url=this.url+"?token="+UserFunctions.GetLastToken()+"&";
			 this.url=this.url+"output=json&";
			 
			 // The booker's salutation, names and full phone are sent here, together with the
			 // shared email field.
			 this.url=this.url+"salutation="+salutation+"&";
			 this.url=this.url+"firstName="+Uri.encode(firstName,"UTF-8")+"&";
			 this.url=this.url+"lastName="+Uri.encode(lastName,"UTF-8")+"&";
			 this.url=this.url+"emailAddress="+Uri.encode(conEmailAddress,"UTF-8")+"&";
			 this.url=this.url+"phone="+Uri.encode(phone,"UTF-8")+"&";
			 
			 this.url=this.url+"saveContinue=2";
		 }
		 
		 @Override
		 protected void onPreExecute() {
		 }
		  
		 @Override
		 protected Boolean doInBackground(String... args) {
		  json=UserFunctions.ApiCheckoutLogin(url);
		  return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean isSuccess) {
			 try {
			  JSONObject diagnostic = json.getJSONObject("diagnostic");

			  if(Integer.parseInt(diagnostic.getString("status"))==200)
			  {
				// The bare URI is reused, so the customer step adds its own query to the same
				// checkout address.
				new ApiCheckoutCustomer(url_checkout).execute();
			  }
			  else {
				  dialog.dismiss();
				  showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }
			   }catch (Exception e) {
				   e.printStackTrace();
				   dialog.dismiss();
				   showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }

		  }
	 }
	 
	 /**
	  * Final request: it sends the contact and booker query, including the detailId added by
	  * ApiOrder, and on status 200 opens the payment screen.
	  */
	 private class ApiCheckoutCustomer extends AsyncTask<String, Void, Boolean> {
		 private JSONObject json;
		 private String url;
		 public ApiCheckoutCustomer(String url){
			 this.url =url;
			 // query must already hold the detailId parameter, which ApiOrder adds before this
			 // task can be created.
			 this.url=this.url+"?"+query;
		 }
		 
		 @Override
		 protected void onPreExecute() {
		 }
		  
		 @Override
		 protected Boolean doInBackground(String... args) {
		  json=UserFunctions.ApiCheckoutCustomer(url);
		  return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean isSuccess) {
			 try {
			  JSONObject diagnostic = json.getJSONObject("diagnostic");

			  if(Integer.parseInt(diagnostic.getString("status"))==200)
			  {
				  dialog.dismiss();
				  // A new bundle carrying only order_id is sent; it shadows the field b, so the
				  // original extras are not forwarded to the payment screen.
				  Bundle b = new Bundle();
				  b.putString("order_id",order_id);
				  startActivity(new Intent(activity,PaymentOptionHotel.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
			  }
			  else {
				  dialog.dismiss();
				  showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }
			   }catch (Exception e) {
				   e.printStackTrace();
				   dialog.dismiss();
				   showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			   }

		  }
	 }
}
