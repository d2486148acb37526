/*
 * Collects the buyer's contact details for an event order, checks them, and then drives the order
 * through a chain of server calls before opening the payment screen. onCreate clears the local
 * order tables, fills the form from the session and the event row, and wires the spinners and the
 * date picker. Submit checks the fields and builds the shared query string. After the user
 * confirms, the calls run in order: ApiAddOrder, ApiOrder, ApiCheckout, ApiCheckoutLogin, then
 * ApiCheckoutCustomer once per pending order detail. Each step starts the next from its
 * onPostExecute, and the progress dialog stays up until the chain ends or a step fails. Once an
 * order_id exists, going back offers to cancel it, and DeleteOrder then removes each detail one at
 * a time.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DataContactOrderEvent extends AppControllerFragment {
	Intent ThisIntent;
	/**
	 * Extras from the launching intent, or an empty bundle when there are none. The same bundle is
	 * passed back to EventOrderConfirmation on every return path, so that screen gets its original
	 * extras again.
	 */
	Bundle b;
	/**
	 * One progress dialog shared by the whole chain of tasks. ApiAddOrder or DeleteOrder creates
	 * it, and whichever step ends the chain or fails dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Screen density, used to turn the dp padding values in SetDefaultPadding into pixels.
	 */
	float density;
	
	LinearLayout back_lyt;
	Spinner salutationSpinner,prefixPhoneSpinner,genderSpinner;
	EditText firstNameEdt,lastNameEdt,phoneEdt,emailEdt,icNoEdt,birthDateEdt;
	Button submitBtn;
	
	TextView errorSalutation,errorFirstName,errorLastName,errorPhone,errorEmail,errorGender,errorBirthDate,errorIcNo;
	
	String businessId,detailId,eventStart,eventEnd,eventName,eventAddress,eventPhoto;
	/**
	 * query is rebuilt on each Submit and later appended to the customer checkout URL by
	 * ApiCheckoutCustomer.
	 */
	String query="",name,conSalutation,conFirstName,conLastName,conEmailAddress,conPhone,idCard,birthDate,gender,noHp;
	String sesEmail,sesFirstName,sesLastName,sesPhone,sesSalutation;
	
	/**
	 * Stays null until ApiOrder stores a server order. The back button and back_lyt check it to
	 * decide between plain navigation and the cancel dialog.
	 */
	String order_id = null;
	
	/**
	 * Parallel arrays. Index 0 is the prompt row with an empty code, so Submit treats an empty
	 * code as "nothing chosen".
	 */
	String[] salutationName = new String[4];
	String[] salutationCode = new String[4];
	/**
	 * Built the same way as the salutation arrays: index 0 is a prompt with an empty code, and the
	 * other entries map the shown labels to "m" or "f".
	 */
	String[] genderName = new String[3];
	String[] genderCode = new String[3];
	
	/**
	 * Index 0 of each country array is a placeholder ("" code, "area" label), so real countries
	 * sit at 1..n and countryAreaSelected stays empty until a real country is chosen.
	 */
	String[] countryAreaCode,countryAreaCodeName;
	String countryAreaSelected;
	
	/**
	 * Ticket arrays from the extras, matched by index. ApiAddOrder pairs tiketIdList[i] with
	 * tiketQtyList[i].
	 */
	String[] tiketIdList,tiketNameList,tiketQtyList,tiketPriceList,countryId;
	
	List<Map<String, String>> StatusList = new ArrayList<Map<String, String>>();
	/**
	 * Spinner position of the country whose id is "id", ignoring case. It stays 0, the
	 * placeholder, if no such country is found.
	 */
	int current_pos=0,current_pos_for_indonesia=0;
	Boolean others = false;
	
	/**
	 * Matches the text the date picker writes into birthDateEdt (for example "5-3-1990"), so that
	 * an existing value can be parsed back when the picker reopens.
	 */
	SimpleDateFormat format= new SimpleDateFormat("d-M-yyyy");
	SimpleDateFormat format2= new SimpleDateFormat("yyyy-MM-dd");
	
	Dialog dialog_confirmation;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_contact_order_event);
		beforeFilter(this);
			
		ThisIntent 	= activity.getIntent();
		b = ThisIntent.getExtras();
		// Falls back to an empty bundle so that later getString calls and putExtras(b) have a
		// bundle to work with.
		if (b == null) {
			b = new Bundle();
		}
		
		density = activity.getResources().getDisplayMetrics().density;
		
		// Every visit starts with empty local order and order-detail tables, so rows left by an
		// earlier order cannot be mixed into this one.
		db.DeleteAllOrderEvent();
		db.DeleteAllOrderDataEvent();
		
		// Session values fill the form below. Submit overwrites them with whatever the user typed.
		HashMap<String, String> user = UserFunctions.getUserDetails();

		sesFirstName = user.get("FIRST_NAME");
		sesLastName = user.get("LAST_NAME");
		sesEmail = user.get("EMAIL");
		sesPhone = user.get("PHONE_SUBFIX");
		sesSalutation = user.get("SALUTATION_ID");
		
		// Each extra is read only if present. A missing one leaves its field null.
		if(ThisIntent.hasExtra("businessId")){ businessId = b.getString("businessId"); }
		if(ThisIntent.hasExtra("tiketIdList")){ tiketIdList = b.getStringArray("tiketIdList"); }
		if(ThisIntent.hasExtra("tiketNameList")){ tiketNameList = b.getStringArray("tiketNameList"); }
		if(ThisIntent.hasExtra("tiketQtyList")){ tiketQtyList = b.getStringArray("tiketQtyList"); }
		if(ThisIntent.hasExtra("tiketPriceList")){ tiketPriceList = b.getStringArray("tiketPriceList"); }	
		
		List<Map<String, String>> Event = new ArrayList<Map<String, String>>();
		Map<String, String> groupEvent = new HashMap<String, String>();
		// Takes the first row returned for this business. Its name, dates, address and photo are
		// copied into the TABLE_ORDER_EVENT row that ApiOrder writes.
		Event = db.GetEventDetail(businessId);
		groupEvent = Event.get(0);
		eventName = groupEvent.get("BUSINESS_NAME");
		eventStart = groupEvent.get("EVENT_START");
		eventEnd = groupEvent.get("EVENT_END");
		// String.valueOf and string concatenation both turn a missing value into the text "null"
		// rather than throwing.
		eventAddress = String.valueOf(groupEvent.get("BUSINESS_ADDRESS1")) + ", " + groupEvent.get("BUSINESS_COUNTRY");
		eventPhoto = groupEvent.get("EVENT_PRIMARY_PHOTO");
		
		salutationSpinner = (Spinner)activity.findViewById(R.id.salutationSpinner);
		prefixPhoneSpinner = (Spinner)activity.findViewById(R.id.prefixPhoneSpinner);
		genderSpinner = (Spinner)activity.findViewById(R.id.genderSpinner);
		errorSalutation = (TextView)activity.findViewById(R.id.errorSalutation);
		errorFirstName = (TextView)activity.findViewById(R.id.errorFirstName);
		errorLastName = (TextView)activity.findViewById(R.id.errorLastName);
		errorPhone = (TextView)activity.findViewById(R.id.errorPhone);
		errorEmail = (TextView)activity.findViewById(R.id.errorEmail);
		errorGender = (TextView)activity.findViewById(R.id.errorGender);
		errorBirthDate = (TextView)activity.findViewById(R.id.errorBirthDate);
		errorIcNo = (TextView)activity.findViewById(R.id.errorIcNo);
		firstNameEdt = (EditText)activity.findViewById(R.id.firstNameEdt);
		lastNameEdt = (EditText)activity.findViewById(R.id.lastNameEdt);
		phoneEdt = (EditText)activity.findViewById(R.id.phoneEdt);
		emailEdt = (EditText)activity.findViewById(R.id.emailEdt);
		icNoEdt = (EditText)activity.findViewById(R.id.icNoEdt);
		birthDateEdt = (EditText)activity.findViewById(R.id.birthDateEdt);
		back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);
			
		// Each field is filled only when the session holds a value, so the layout's own default
		// text stays otherwise.
		if (sesFirstName!=null){
			firstNameEdt.setText(sesFirstName);
		}
		
		if (sesLastName!=null){
			lastNameEdt.setText(sesLastName);
		}
		
		if (sesPhone!=null){
			phoneEdt.setText(sesPhone);
		}
		
		if (sesEmail!=null){
			emailEdt.setText(sesEmail);
		}
		
		submitBtn = (Button)activity.findViewById(R.id.submitBtn);
		
		salutationName[0] = activity.getResources().getString(R.string.Salutation);
		salutationName[1] = activity.getResources().getString(R.string.Tuan);
		salutationName[2] = activity.getResources().getString(R.string.Nyonya);
		salutationName[3] = activity.getResources().getString(R.string.Nona);
		// Codes sent to the server, matched by index to salutationName; for example, position 2
		// sends "Mrs".
		salutationCode[0] = "";
		salutationCode[1] = "Mr";
		salutationCode[2] = "Mrs";
		salutationCode[3] = "Ms";
		
		genderName[0] = activity.getResources().getString(R.string.Gender);
		genderName[1] = activity.getResources().getString(R.string.male);
		genderName[2] = activity.getResources().getString(R.string.female);
		genderCode[0] = "";
		genderCode[1] = "m";
		genderCode[2] = "f";
		
		// Before an order exists this just returns to the previous screen. After ApiOrder has set
		// order_id, it asks whether to cancel the server order first.
		back_lyt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (order_id != null){
					DialogConfirmationDelete();
				}else{
					startActivity(new Intent(activity,EventOrderConfirmation.class).putExtras(b));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			}
		});
		
		CustomSpinnerAdapter adapterSalutation = new CustomSpinnerAdapter(this,
				android.R.layout.simple_list_item_1, salutationName);
		salutationSpinner.setAdapter(adapterSalutation);
		
		CustomSpinnerAdapter adapterGender = new CustomSpinnerAdapter(this,
				android.R.layout.simple_list_item_1, genderName);
		genderSpinner.setAdapter(adapterGender);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.getSimCountryIso();
		
		List<Map<String, String>> Country = new ArrayList<Map<String, String>>();
		Country = db.GetAllCountry();
		// The arrays are sized to the country count plus one, so that the placeholder keeps index
		// 0 and country i lands at i+1.
		if (Country.size() > 0){
			
			countryAreaCode = new String[Country.size()+1];
			countryAreaCode[0] = "";
			countryAreaCodeName = new String[Country.size()+1];
			countryAreaCodeName[0] = "area";
			countryId = new String[Country.size()+1];
			countryId[0] = "";
			
			for (int i = 0; i < Country.size(); i++){
				Map<String, String> group = new HashMap<String, String>();
				group = Country.get(i);
				
				String country_area_code = group.get("country_areacode");
				String country_id = group.get("country_id");
				String country_name = group.get("country_name");
				
				countryAreaCode[i+1] = country_area_code;
				countryAreaCodeName[i+1] = String.valueOf(country_name) + " (" + country_area_code + ")";
				countryId[i+1] = country_id;
				
				// Remembers this country's position so the prefix spinner can open on it further
				// down.
				if (country_id.toLowerCase().equals("id")){
					current_pos_for_indonesia=(i+1);
				}
				
			}
			
		}
		CustomSpinnerAreaAdapter adapterPrefix = new CustomSpinnerAreaAdapter(activity,
				android.R.layout.simple_list_item_1, countryAreaCodeName, countryAreaCode);
		prefixPhoneSpinner.setAdapter(adapterPrefix);
		
		// Copies the code text of the chosen row into its title view, so the closed spinner shows
		// the code, and stores the matching area code for Submit.
		prefixPhoneSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View v,
							int position, long arg3) {						

						TextView titleTxt = (TextView) v.findViewById(R.id.titleTxt);
						TextView codeTxt = (TextView) v.findViewById(R.id.codeTxt);
						titleTxt.setText(codeTxt.getText().toString());
						
						countryAreaSelected = countryAreaCode[position];
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// Preselects the remembered country. If none matched, position 0 leaves the prefix empty
		// and Submit reports errPhoneArea.
		prefixPhoneSpinner.setSelection(current_pos_for_indonesia);
		
		// Opens a date picker on tap, starting at the date already typed, or at today if the field
		// is empty or fails to parse.
		birthDateEdt.setOnClickListener(new OnClickListener() {            
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				if (birthDateEdt.getText().toString().length()>0){
					try {
						// A parse failure is only printed, and c then keeps the current date.
						c.setTime(format.parse(birthDateEdt.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int mYear = c.get(Calendar.YEAR); 
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dpd = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so picking 5 March 1990 (monthOfYear 2)
						// writes "5-3-1990", the pattern that format reads back.
						birthDateEdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
					}
				}, mYear, mMonth, mDay);
				dpd.setTitle(R.string.tgl_lahir);
				dpd.show();
			}
		});
		
		// Does the same as the click listener, but when the field gains focus. This lets the first
		// tap, which only moves focus, open the picker too.
		birthDateEdt.setOnFocusChangeListener(new OnFocusChangeListener() {         
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Calendar c = Calendar.getInstance();
					if (birthDateEdt.getText().toString().length()>0){
						try {
							c.setTime(format.parse(birthDateEdt.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					int mYear = c.get(Calendar.YEAR); 
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog dpd = new DatePickerDialog(activity,
							new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							birthDateEdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
						}
					}, mYear, mMonth, mDay);
					dpd.setTitle(R.string.tgl_lahir);
					dpd.show();
				}
			}
		});
		
		// Submit checks the form and, if it passes, opens DialogConfirmation, which starts the
		// order chain.
		submitBtn.setOnClickListener(new Submit());
	}
	
	/**
	 * Asks the user to confirm the data. Yes dismisses the dialog and starts ApiAddOrder; No only
	 * dismisses.
	 */
	void DialogConfirmation(){
		dialog_confirmation = new Dialog(activity, 0);
		dialog_confirmation.getWindow();
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the next line.
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		TextView headerTxt = (TextView) dialog_confirmation.findViewById(R.id.headerTxt);
		TextView contentTxt = (TextView) dialog_confirmation.findViewById(R.id.contentTxt);
		headerTxt.setText(R.string.konfirmasi_data);
		contentTxt.setText(R.string.alert_confirmation);
		
		TextView yesTxt = (TextView) dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				dialog_confirmation.dismiss();
				new ApiAddOrder().execute();
			}
		});
		
		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				dialog_confirmation.dismiss();
			}
		});
		
		dialog_confirmation.show();
	}
	
	/**
	 * Same dialog layout as DialogConfirmation, but Yes starts DeleteOrder to cancel the order
	 * that ApiOrder created.
	 */
	void DialogConfirmationDelete(){
		dialog_confirmation = new Dialog(activity, 0);
		dialog_confirmation.getWindow();
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		TextView headerTxt = (TextView) dialog_confirmation.findViewById(R.id.headerTxt);
		TextView contentTxt = (TextView) dialog_confirmation.findViewById(R.id.contentTxt);
		headerTxt.setText(R.string.tileConfPaymentOption);
		contentTxt.setText(R.string.contConfPaymentOption);
		
		TextView yesTxt = (TextView) dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				dialog_confirmation.dismiss();
				new DeleteOrder().execute();
			}
		});
		
		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				dialog_confirmation.dismiss();
			}
		});
		
		dialog_confirmation.show();
	}
	
	/**
	 * Reads every field into the shared con* fields, builds the query string, resets all error
	 * markers, then re-runs the checks. A confirmation dialog appears only when no check failed.
	 */
	class Submit implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Cleared so that repeated submits do not append a second copy of the parameters.
			query = "";
			Boolean error = false;
			
			// The spinner position indexes the code array, so the prompt row gives "".
			conSalutation = salutationCode[salutationSpinner.getSelectedItemPosition()];
			conFirstName = firstNameEdt.getText().toString().trim();
			sesFirstName = conFirstName;
			conLastName = lastNameEdt.getText().toString().trim();
			sesLastName = conLastName;
			// Joined with no separator, so "Ana" and "Lee" give "AnaLee".
			name = conFirstName + conLastName;
			// The area code is prefixed for the order, while sesPhone keeps only the typed digits,
			// so the next visit prefills the number without its prefix.
			conPhone = countryAreaSelected + phoneEdt.getText().toString().trim();
			sesPhone = phoneEdt.getText().toString().trim();
			noHp = conPhone;
			conEmailAddress = emailEdt.getText().toString().trim();
			sesEmail = conEmailAddress;
			idCard = icNoEdt.getText().toString().trim();
			gender = genderCode[genderSpinner.getSelectedItemPosition()];
			
			birthDate = birthDateEdt.getText().toString().trim();
			
			//SetSession
			UserFunctions.SetSession(sesFirstName, sesLastName, sesEmail, sesPhone, sesSalutation);

			// The session was already updated just above with the typed values, before any check
			// ran, so it keeps them even when a check fails.
			query += "token=" + UserFunctions.GetLastToken() + "&";
			query += "conSalutation=" + conSalutation + "&";
			query += "conFirstName=" + Uri.encode(conFirstName, "UTF-8") + "&";
			query += "conLastName=" + Uri.encode(conLastName, "UTF-8") + "&";
			query += "conEmailAddress=" + Uri.encode(conEmailAddress, "UTF-8") + "&";
			query += "conPhone=" + Uri.encode(conPhone, "UTF-8") + "&";
			query += "name=" + Uri.encode(name, "UTF-8") + "&";
			query += "idCard=" + Uri.encode(idCard, "UTF-8") + "&";
			query += "noHp=" + Uri.encode(noHp, "UTF-8") + "&";
			query += "gender=" + Uri.encode(gender, "UTF-8") + "&";
			// The birth date is encoded and then reformatted from d-M-yyyy to yyyy-MM-dd, so
			// "5-3-1990" is sent as "1990-03-05".
			query += "birthDate=" + convertDate(Uri.encode(birthDate, "UTF-8") , "d-M-yyyy", "yyyy-MM-dd") + "&";

			query += "output=json";

			// Clears the error backgrounds and messages left by the previous submit before the
			// checks below mark fields again.
			salutationSpinner.setBackgroundResource(R.color.selector_edit_text);
			firstNameEdt.setBackgroundResource(R.color.selector_edit_text);
			lastNameEdt.setBackgroundResource(R.color.selector_edit_text);
			phoneEdt.setBackgroundResource(R.color.selector_edit_text);
			emailEdt.setBackgroundResource(R.color.selector_edit_text);
			genderSpinner.setBackgroundResource(R.color.selector_edit_text);
			icNoEdt.setBackgroundResource(R.color.selector_edit_text);
			birthDateEdt.setBackgroundResource(R.color.selector_edit_text);
			SetDefaultPadding();
			
			errorSalutation.setVisibility(TextView.GONE);
			errorFirstName.setVisibility(TextView.GONE);
			errorLastName.setVisibility(TextView.GONE);
			errorPhone.setVisibility(TextView.GONE);
			errorEmail.setVisibility(TextView.GONE);
			errorGender.setVisibility(TextView.GONE);
			errorBirthDate.setVisibility(TextView.GONE);
			errorIcNo.setVisibility(TextView.GONE);

			// Checks run from email upward to salutation, and each failing one calls requestFocus.
			// Since later checks override earlier ones, focus ends on the last failing check in
			// this order.
			if (conEmailAddress.length() == 0) {
				errorEmail.setText(R.string.errEmail);
				errorEmail.setVisibility(TextView.VISIBLE);
				emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
				emailEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			if (conEmailAddress.length() > 0) {
				if (!UserFunctions.ValidateEmail(conEmailAddress)) {
					errorEmail.setText(R.string.errEmailFormat);
					errorEmail.setVisibility(TextView.VISIBLE);
					emailEdt.setBackgroundResource(R.color.selector_edit_text_error);
					emailEdt.requestFocus();
					SetDefaultPadding();
					error = true;
				}
			}
			
			if(birthDate.length()==0){
				errorBirthDate.setVisibility(TextView.VISIBLE);
				birthDateEdt.setBackgroundResource(R.color.selector_edit_text_error);
				SetDefaultPadding();
				error = true;
			}
			
			if(idCard.length()==0){
				errorIcNo.setVisibility(TextView.VISIBLE);
				icNoEdt.setBackgroundResource(R.color.selector_edit_text_error);
				icNoEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			// Spinners cannot hold focus the way the text fields do, so the text fields are
			// cleared first to leave the gender error as the visible focus.
			if(gender.isEmpty()){
				emailEdt.clearFocus();
				birthDateEdt.clearFocus();
				icNoEdt.clearFocus();
				phoneEdt.clearFocus();
				lastNameEdt.clearFocus();
				firstNameEdt.clearFocus();
				errorGender.setVisibility(TextView.VISIBLE);
				genderSpinner.setBackgroundResource(R.color.selector_edit_text_error);
				genderSpinner.requestFocus();
				SetDefaultPadding();
				error = true;
			}

			if(phoneEdt.getText().toString().trim().length() == 0) {
				errorPhone.setVisibility(TextView.VISIBLE);
				phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
				phoneEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			// Empty while the placeholder country is selected. This replaces the phone error text
			// with the area-code message.
			if(countryAreaSelected.isEmpty()){
				errorPhone.setVisibility(TextView.VISIBLE);
				errorPhone.setText(R.string.errPhoneArea);
				phoneEdt.setBackgroundResource(R.color.selector_edit_text_error);
				phoneEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}

			if (conLastName.length() == 0) {
				errorLastName.setText(R.string.errLastName);
				errorLastName.setVisibility(TextView.VISIBLE);
				lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
				lastNameEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			if (conLastName.length() > 0) {
				if (!UserFunctions.PersonName(conLastName)) {
					errorLastName.setText(R.string.errFirstNameFormat);
					errorLastName.setVisibility(TextView.VISIBLE);
					lastNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
					lastNameEdt.requestFocus();
					SetDefaultPadding();
					error = true;
				}
			}
			
			if (conFirstName.length() == 0) {
				errorFirstName.setText(R.string.errFirstName);
				errorFirstName.setVisibility(TextView.VISIBLE);
				firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
				firstNameEdt.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			if (conFirstName.length() > 0) {
				if (!UserFunctions.PersonName(conFirstName)) {
					errorFirstName.setText(R.string.errFirstNameFormat);
					errorFirstName.setVisibility(TextView.VISIBLE);
					firstNameEdt.setBackgroundResource(R.color.selector_edit_text_error);
					firstNameEdt.requestFocus();
					SetDefaultPadding();
					error = true;
				}
			}

			// The last check, so a missing salutation clears focus from every text field and
			// leaves the salutation spinner focused.
			if(conSalutation.isEmpty()){
				emailEdt.clearFocus();
				birthDateEdt.clearFocus();
				icNoEdt.clearFocus();
				phoneEdt.clearFocus();
				lastNameEdt.clearFocus();
				firstNameEdt.clearFocus();
				errorSalutation.setVisibility(TextView.VISIBLE);
				salutationSpinner.setBackgroundResource(R.color.selector_edit_text_error);
				salutationSpinner.requestFocus();
				SetDefaultPadding();
				error = true;
			}
			
			// Any failed check sets error, so the confirmation and the whole order chain start
			// only when every check passed.
			if (!error) {
				DialogConfirmation();
			}
		}
	}

	/**
	 * Changing a view's background can replace its padding with the drawable's own, so the dp
	 * padding is applied again after each change. For example, at density 1.5, 5dp rounds from 7.5
	 * to 8px and 10dp becomes 15px.
	 */
	void SetDefaultPadding() {
		salutationSpinner.setPadding(Math.round(5 * density), 0, Math.round(5 * density), 0);
		firstNameEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
		lastNameEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
		phoneEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
		emailEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
		genderSpinner.setPadding(Math.round(5 * density), 0, Math.round(5 * density), 0);
		icNoEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
		birthDateEdt.setPadding(Math.round(10 * density), 0, Math.round(10 * density), 0);
	}
	
	/**
	 * First server step: posts the ticket quantities. On status 200 it starts ApiOrder, and
	 * otherwise it closes the progress dialog and shows the server's error_msgs.
	 */
	private class ApiAddOrder extends AsyncTask<String, Void, Boolean> {

		private JSONObject json;
		private String url;
		
		/**
		 * Creates the shared progress dialog, which the following steps leave open.
		 */
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			url = "";
			// Builds one qty entry per ticket and drops the final "&". For ids {"5","7"} with
			// quantities {"2","1"} the result is "qty[5]=2&qty[7]=1".
			for(int i=0; i < tiketIdList.length; i ++){
				url += "qty[" + tiketIdList[i] + "]=" + tiketQtyList[i] + "&";
			}
			url = url.substring(0, url.length() - 1);

			json = UserFunctions.ApiAddOrderEvent(url);
			Log.e("DataContactOrder","Api Add Order:"+json);
			return true;
		}

		/**
		 * A null response or a missing key lands in the catch block, which shows the generic
		 * order_trouble message.
		 */
		protected void onPostExecute(final Boolean success) {
			try{
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				if (status == 200){
					new ApiOrder().execute();
				}else{
					String error = diagnostic.getString("error_msgs");
					dialog.dismiss();
					showAlertDialog("Error", error, false);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}
	
	/**
	 * Fetches the order the server built, saves it locally with its event details and every order
	 * line, then starts ApiCheckout with the checkout URI from the response.
	 */
	private class ApiOrder extends AsyncTask<String, Void, Boolean> {

		private JSONObject json;
		
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.ApiOrder();
			// only the diagnostic part is logged, the response carries the session token
			Log.e("DataOrderEvent","RESPONSE:"+(json != null ? json.optJSONObject("diagnostic") : null));
			return true;
		}

		protected void onPostExecute(final Boolean success) {
			try{
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				if (status == 200){
					
					// The order row and its detail rows are written in one transaction, so a
					// failure part way leaves none of them.
					db.getWritableDatabase().beginTransaction();

					String api_checkout = json.getString("checkout");
	
					JSONObject myorder = json.getJSONObject("myorder");
					String total = myorder.getString("total");
					String total_without_tax = myorder.getString("total_without_tax");
					String total_tax = myorder.getString("total_tax");
					// Setting order_id here is what makes later back presses offer to cancel the
					// order.
					order_id = myorder.getString("order_id");
					String discount_amount = myorder.getString("discount_amount");
					String ORDER_DISCOUNT = myorder.getString("discount");
					String token = json.getString("token");
	
					ContentValues qValues = new ContentValues();
					qValues.put("order_id", order_id);
					qValues.put("token", token);
					qValues.put("total", total);
					qValues.put("total_tax", total_tax);
					qValues.put("total_without_tax", total_without_tax);
					qValues.put("discount_amount", discount_amount);
					qValues.put("ORDER_DISCOUNT", ORDER_DISCOUNT);
					qValues.put("BUSINESS_ID", businessId);
					qValues.put("BUSINESS_NAME", eventName);
					qValues.put("EVENT_ADDRESS", eventAddress);
					qValues.put("EVENT_START", eventStart);
					qValues.put("EVENT_END", eventEnd);
					qValues.put("EVENT_PRIMARY_PHOTO", eventPhoto);
					db.getWritableDatabase().insert("TABLE_ORDER_EVENT", null, qValues);
					
					// A missing data array only skips the detail rows; the order row is still
					// written.
					JSONArray data = myorder.optJSONArray("data");
					if (data != null) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject orderItem = data.getJSONObject(i);
	
							JSONObject detail = orderItem.getJSONObject("detail");
	
							String order_name = orderItem.getString("order_name");
							String order_name_detail = orderItem.getString("order_name_detail");
							String order_type = orderItem.getString("order_type");
							String delete_uri = orderItem.getString("delete_uri");
							String tax_and_charge = orderItem.getString("tax_and_charge");
							String order_detail_id = orderItem.getString("order_detail_id");
							String subtotal_and_charge = orderItem.getString("subtotal_and_charge");
							String TIKET_BARCODE = detail.getString("tiket_barcode");
							String TIKET_QUANTITY = detail.getString("qty");
							String TIKET_HARGA_TOTAL = detail.getString("sell_rate_price");
							// Unit price is the line total divided by the quantity: "150000" for 3
							// tickets gives 50000.0, stored as "50000.0".
							Double TIKET_HARGA = Double.parseDouble(TIKET_HARGA_TOTAL)/Integer.parseInt(TIKET_QUANTITY);
							ContentValues qValues2 = new ContentValues();
							qValues2.put("order_detail_id", order_detail_id);
							qValues2.put("order_id", order_id);
							qValues2.put("order_type", order_type);
							qValues2.put("order_name", order_name);
							qValues2.put("order_name_detail", order_name_detail);
							qValues2.put("TIKET_BARCODE", TIKET_BARCODE);
							qValues2.put("TIKET_QUANTITY", TIKET_QUANTITY);
							qValues2.put("TIKET_PRICE", String.valueOf(TIKET_HARGA));
							qValues2.put("tax_and_charge", tax_and_charge);
							qValues2.put("subtotal_and_charge", subtotal_and_charge);
							qValues2.put("discount_price", "0");
							qValues2.put("delete_uri", delete_uri);
							// STATUS "0" marks a line whose customer data is not yet sent.
							// ApiCheckoutCustomer picks these lines up one by one and sets them to
							// "1".
							qValues2.put("STATUS", "0");
							Log.e("DataContactOrder","INSERT ORDER DATA-"+order_detail_id+", "+order_id);
							db.getWritableDatabase().insert("TABLE_ORDER_DATA_EVENT", null, qValues2);
						}
					}
					
					// Commits the inserts. The catch block ends the transaction without this call,
					// which rolls the writes back.
					db.getWritableDatabase().setTransactionSuccessful();
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
					
					new ApiCheckout(api_checkout).execute();
				}else{
					dialog.dismiss();
					showAlertDialog("Error",activity.getResources().getString(R.string.order_trouble), false);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				// Ends any open transaction without marking it successful, so nothing from this
				// response stays in the tables.
				if (db.getWritableDatabase().inTransaction()) {
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
				}
			}
		}
	}
	
	/**
	 * Calls the checkout URI from ApiOrder. On status 200 it passes next_checkout_uri on to
	 * ApiCheckoutLogin.
	 */
	private class ApiCheckout extends AsyncTask<String, Void, Boolean> {

		private JSONObject json;
		private String url;

		public ApiCheckout(String url) {
			this.url = url;
		}

		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.ApiCheckout(url);
			return true;
		}

		protected void onPostExecute(final Boolean success) {
			try{
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				if (status == 200){
					String checkout = json.getString("next_checkout_uri");
					new ApiCheckoutLogin(checkout).execute();
				}else{
					dialog.dismiss();
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}
	
	/**
	 * Sends the contact details to the checkout URI. On success it starts ApiCheckoutCustomer with
	 * the plain URI, without these parameters.
	 */
	private class ApiCheckoutLogin extends AsyncTask<String, Void, Boolean> {

		private JSONObject json;
		private String url,url_checkout;

		/**
		 * url_checkout keeps the bare URI for the next step, while url gets the token and contact
		 * parameters appended after "?".
		 */
		public ApiCheckoutLogin(String url) {
			url_checkout = url;
			
			this.url = url;
			this.url += "?token=" + UserFunctions.GetLastToken() + "&";
			this.url += "output=json&";
			this.url += "salutation=" + Uri.encode(conSalutation, "UTF-8") + "&";
			this.url += "firstName=" + Uri.encode(conFirstName, "UTF-8") + "&";
			this.url += "lastName=" + Uri.encode(conLastName, "UTF-8") + "&";
			this.url += "emailAddress=" + Uri.encode(conEmailAddress, "UTF-8") + "&";
			this.url += "phone=" + Uri.encode(conPhone, "UTF-8") + "&";
			this.url += "saveContinue=2";
		}

		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.ApiCheckoutLogin(url);
			return true;
		}

		protected void onPostExecute(final Boolean success) {
			try{
				JSONObject diagnostic = json.getJSONObject("diagnostic");
				int status = Integer.parseInt(diagnostic.getString("status"));
				if (status == 200){
					new ApiCheckoutCustomer(url_checkout).execute();
				}else{
					dialog.dismiss();
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.dismiss();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}
	
	/**
	 * Sends the contact query for one pending order line per run. It runs again until no line with
	 * STATUS "0" is left, then opens PaymentOptionEvent with the order_id.
	 */
	private class ApiCheckoutCustomer extends AsyncTask<String, Void, Boolean> {

		private String url;
		private String origUrl;
		private JSONObject json;
		private String order_detail_id;

		/**
		 * origUrl keeps the URI without the query, so a follow-up run can append the query once
		 * instead of stacking it again.
		 */
		public ApiCheckoutCustomer(String url) {
			
			this.origUrl = url;

			this.url = url;
			this.url += "?" + query;
		}

		/**
		 * Runs on the UI thread before the request and picks the first line still at STATUS "0".
		 * If there is none, order_detail_id is null and no request is made.
		 */
		protected void onPreExecute() {
			
			List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
			OrderData = db.GetOrderDataEventByOrderId(order_id, "0");
			if (OrderData.size() > 0){
				Map<String, String> GroupOrderData = new HashMap<String, String>();
				GroupOrderData = OrderData.get(0);
				order_detail_id = GroupOrderData.get("order_detail_id");
			}else{
				order_detail_id = null;
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			
			if (order_detail_id != null){
				Log.e("DataContactOrder","ORDER DETAIL ID:"+order_detail_id);
				// The final request URL is the checkout URI + "?" + query + "&detailId=" + the
				// line id.
				json = UserFunctions.ApiCheckoutCustomer(url + "&detailId=" + order_detail_id);
			}
			return true;
		}

		protected void onPostExecute(final Boolean success) {
			
			// Dismissed on each run. A follow-up run makes its request without reopening the
			// dialog.
			dialog.dismiss();
			if (order_detail_id != null){
				try{
					JSONObject diagnostic = json.getJSONObject("diagnostic");
					int status = Integer.parseInt(diagnostic.getString("status"));
					if (status == 200){
						// Marks this line as sent, so the next query for STATUS "0" no longer
						// returns it.
						db.UpdateOrderDataEvent(order_detail_id, "1");
						Log.e("DataContactOrder","Sukses API Checkout Customer : "+order_detail_id);
						
						List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
						OrderData = db.GetOrderDataEventByOrderId(order_id, "0");
						if (OrderData.size() > 0){
							// Starts a new task, because an AsyncTask can run only once.
							new ApiCheckoutCustomer(origUrl).execute();
						}else{
							Bundle b = new Bundle();
							b.putString("order_id", order_id);
							startActivity(new Intent(activity,PaymentOptionEvent.class).putExtras(b));
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
					}else{
						showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
					}
				}catch(Exception e){
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}
			}else{
				Bundle b = new Bundle();
				b.putString("order_id", order_id);
				startActivity(new Intent(activity,PaymentOptionEvent.class).putExtras(b));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		}

	}
	
	/**
	 * Cancels the order one line at a time. It sends the delete call for the first stored line,
	 * removes that line locally, and repeats. When no lines remain, it deletes the order row and
	 * returns to EventOrderConfirmation.
	 */
	private class DeleteOrder extends AsyncTask<String, Void, Boolean> {

		private JSONObject json;
		private String order_detail_id;
		
		/**
		 * Shows a progress dialog on each run, then picks the first stored line of the order
		 * regardless of STATUS.
		 */
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
			
			List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
			OrderData = db.GetOrderDataEventByOrderId(order_id);
			if (OrderData.size() > 0){
				Map<String, String> GroupOrderData = new HashMap<String, String>();
				GroupOrderData = OrderData.get(0);
				order_detail_id = GroupOrderData.get("order_detail_id");
				Log.e(null,"DELETE ORDER "+order_detail_id);
			}else{
				order_detail_id = null;
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {

			if (order_detail_id != null){
				json = UserFunctions.ApiDeleteOrder(order_detail_id);
			}
			return true;
		}

		/**
		 * Dismisses this run's dialog first, so a follow-up run can show its own.
		 */
		protected void onPostExecute(final Boolean success) {
			dialog.dismiss();
			if (order_detail_id != null){
				// Removes the line locally after the delete call, so the next lookup moves on to
				// the following line.
				db.DeleteOrderDataEvent(order_detail_id);
				
				List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
				OrderData = db.GetOrderDataEventByOrderId(order_id);
				if (OrderData.size() > 0){
					Map<String, String> GroupOrderData = new HashMap<String, String>();
					GroupOrderData = OrderData.get(0);
					order_detail_id = GroupOrderData.get("order_detail_id");
					// Started as a new task because an AsyncTask can run only once. Its
					// onPreExecute looks up the next line again.
					new DeleteOrder().execute();
				}else{
					// Removes the order row only after the last line is gone, so the detail
					// lookups above work until then.
					db.DeleteOrderEvent(order_id);
					startActivity(new Intent(activity,EventOrderConfirmation.class).putExtras(b));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			}else{
				startActivity(new Intent(activity,EventOrderConfirmation.class).putExtras(b));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		}
	}
	
	/**
	 * Handles the hardware back key the same way as back_lyt. Other keys, and key-up events, go
	 * straight to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Returns true so the system does not also finish the screen while the cancel
				// dialog is showing.
				if (order_id != null){
					DialogConfirmationDelete();
					return true;
				}else{
					startActivity(new Intent(activity,EventOrderConfirmation.class).putExtras(b));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
				break;
			}
		}
		// Reached for every other key and after the navigation without an order, so the default
		// handling still runs for those events.
		return super.dispatchKeyEvent(event);
	}

}
