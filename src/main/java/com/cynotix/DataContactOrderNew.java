/*
 * Builds and submits the contact and passenger form for a flight order that was stored locally
 * earlier. onCreate reads the saved outbound and return order rows, then GetFlightData fetches the
 * server's list of required fields as XML. onPostExecute turns that list into views, adding one
 * entry to each of six parallel lists (ItemList, EditTextForm, SpinnerForm, SpinnerPrefixForm,
 * TexviewError, rowList) per field. Submit validates those lists by index and builds a query
 * string, and DialogConfirmation asks the user to confirm it. ApiAddOrder, ApiOrder, ApiCheckout
 * and ApiCheckoutLogin then run one after another, sharing a single progress dialog, and the last
 * one opens PaymentOptions.
 */
package com.cynotix;

import addon.XMLParser;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataContactOrderNew extends AppControllerFragment
{
	/**
	 * Millisecond units built from each other; DAY_MILLIS works out to 24 * 60 * 60 * 1000 =
	 * 86,400,000.
	 */
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
		
	/**
	 * Keys of each per-field map in ItemList: the field's server name, the widget type the form
	 * uses ("combo", "textbox", "birthdate" or "phone") and the message shown when the field fails
	 * validation.
	 */
	static final String FORM_NAME = "FORM_NAME";
	static final String FORM_TYPE = "FORM_TYPE";
	static final String FORM_ERROR_MSG = "FORM_ERROR_MSG";
	
	Intent ThisIntent;
	Bundle b;
	/**
	 * The running fetch of the required-field list, started at the end of onCreate.
	 */
	GetFlightData GetFlightData_2;
	/**
	 * Set by ApiOrder from the server reply and passed to PaymentOptions by ApiCheckoutLogin, so
	 * it is only filled once the order call has succeeded.
	 */
	String order_id;
	
	LinearLayout loadingLyt, formLyt, formDataLyt, back_lyt;
	LayoutInflater inflater;
	float density;
	String lan;
	/**
	 * Passenger counts parsed from the stored outbound order row; they stay 0 when no such row
	 * exists.
	 */
	int adult = 0;
	int child = 0;
	int infant = 0;
	/**
	 * Format used for dates typed into or picked for the form, e.g. "5-3-1990" for 5 March 1990,
	 * with no zero padding.
	 */
	SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
	/**
	 * Format of flight_date as returned by the server, e.g. "2015-03-05"; the birth and expiry
	 * checks parse flight_date with it.
	 */
	SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Departure date read from the XML in GetFlightData; the birth date and passport checks need
	 * it, so they can only run after that fetch has succeeded.
	 */
	String flight_date;
	/**
	 * Flight ids with parentheses stripped; pReFlightId starts empty so Submit can tell whether a
	 * return flight exists by its length.
	 */
	String pFlightId, pReFlightId = "";
	
	/**
	 * One map per form field, in display order. Every index here also addresses EditTextForm,
	 * SpinnerForm, SpinnerPrefixForm, TexviewError and rowList, so any code that adds a field must
	 * add exactly one entry to each list, using unused placeholder widgets where needed.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	private List<EditText> EditTextForm = new ArrayList<EditText>();
	private List<Spinner> SpinnerForm = new ArrayList<Spinner>();
	private List<Spinner> SpinnerPrefixForm = new ArrayList<Spinner>();
	private List<TextView> TexviewError = new ArrayList<TextView>();
	
	Button submitBtn;
	Dialog dialog_confirmation;
	
	/**
	 * Contact values captured by Submit for ApiCheckoutLogin. The names, email and phone are
	 * stored already URL-encoded, while psalutation holds the raw value taken from rowList.
	 */
	String psalutation, pfirstName, plastName, pemailAddress, pphone;
	/**
	 * Contact details from the user session. They prefill the form and are written back by Submit
	 * through UserFunctions.SetSession.
	 */
	String sesFirstName, sesLastName, sesEmail, sesPhone, sesSalutation;
	/**
	 * Progress dialog created by ApiAddOrder and shared by the whole request chain; each later
	 * task dismisses it on failure, and ApiCheckoutLogin dismisses it on success.
	 */
	ProgressDialog dialog;
	
	/**
	 * Country lookup tables filled in onCreate, each with a placeholder at index 0 and country k
	 * at index k+1, so a spinner position maps straight to an index here. They stay null when the
	 * country table is empty.
	 */
	String[] countryAreaCode;
	String[] countryAreaCodeName;
	String[] countryName;
	String[] countryId;
	String[] countryName2;
	
	/**
	 * Per-field value arrays, indexed like ItemList. For a combo, entry [pos] is the value sent
	 * for spinner position pos, and index 0 is an empty placeholder that lines up with the prompt
	 * label.
	 */
	List<String[]> rowList = new ArrayList<String[]>();
	/**
	 * Both hold the 1-based index of the country whose id is "id" (case ignored), or 0 if there is
	 * none; the nationality, issuing-country and phone-prefix spinners start at this position.
	 */
	int current_pos = 0;
	int current_pos_for_indonesia = 0;
	/**
	 * True while the "same as above" checkbox is ticked; Submit then keeps the disabled look on
	 * the first adult's title and name fields.
	 */
	boolean asSameAbove = false;
		
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.data_contact_order_new);
	    beforeFilter(this);
	    ThisIntent = activity.getIntent();
	    b = ThisIntent.getExtras();
	    // An empty bundle replaces a missing one, so later lookups on b don't need a null check.
	    if(b == null) b = new Bundle();
	    
	    lan = UserFunctions.GetLanguage();
	    inflater = LayoutInflater.from(activity);
	    
	    Resources r = activity.getResources();
	    // Screen density in pixels per dp; every size below is dp times density, rounded, e.g. 10
	    // dp at density 1.5 gives 15 px.
	    density = r.getDisplayMetrics().density;
	  
	    // Session values used to prefill the contact email, phone and name fields; null values
	    // leave those fields blank.
	    HashMap<String, String> user = UserFunctions.getUserDetails();
	    sesFirstName = user.get("FIRST_NAME");
	    sesLastName = user.get("LAST_NAME");
	    sesEmail = user.get("EMAIL");
	    sesPhone = user.get("PHONE_SUBFIX");
	    sesSalutation = user.get("SALUTATION_ID");
	    
	    back_lyt = (LinearLayout)activity.findViewById(R.id.back_lyt);
	    loadingLyt = (LinearLayout)activity.findViewById(R.id.loadingLyt);
	    formLyt = (LinearLayout)activity.findViewById(R.id.formLyt);
	    formDataLyt = (LinearLayout)activity.findViewById(R.id.formDataLyt);
	    submitBtn = (Button)activity.findViewById(R.id.submitBtn);
	    
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	    mTelephonyMgr.getSimCountryIso(); 
		
	    List<String> list= new ArrayList<String>();
		List<Map<String, String>> Country = db.GetAllCountry();
		if(Country.size() > 0)
		{
			// Each array gets one extra slot for the placeholder, so N countries give arrays of
			// length N+1 indexed 0..N.
			countryAreaCode = new String[Country.size()+1];
			countryAreaCode[0] = "";
			
			countryAreaCodeName = new String[Country.size()+1];
			countryAreaCodeName[0] = "area";
			
			countryName = new String[Country.size()+1];
			countryName[0] = "Kewarganegaraan";
			
			countryName2 = new String[Country.size()+1];
			countryName2[0] = "Negara yang Mengeluarkan";
			
			countryId = new String[Country.size()+1];
			countryId[0] = "0";
			
			for (int i = 0; i < Country.size(); i++) {
				   HashMap<String, String> GroupCountry  = new HashMap<String, String>();
				   GroupCountry = (HashMap<String, String>) Country.get(i);
				   
				   db.getClass();
				   String country_area_code = GroupCountry.get((String) "country_areacode");
				   db.getClass();
				   String country_id = GroupCountry.get((String) "country_id");
				   db.getClass();
				   String country_name = GroupCountry.get((String) "country_name");
				   	
				   countryAreaCode[i+1] = country_area_code;
				   // Phone prefix labels combine name and code, e.g. a country with code "+62" is
				   // listed as "Name (+62)".
				   countryAreaCodeName[i+1] = country_name +" ("+country_area_code+")";
				   countryName[i+1] = country_name;
				   countryName2[i+1] = country_name;
				   countryId[i+1] = country_id;
				   // If several ids match, the last match wins, because both positions are
				   // overwritten on each match.
				   if(country_id.toLowerCase().equals("id")) { current_pos_for_indonesia = i+1; current_pos = i+1; }
			}
		}
		
	    // The "1" order row gives flight_id and date, and a "2" row, if present, adds
	    // ret_flight_id and ret_date; with no "1" row only the token and output parameters are
	    // sent.
	    List<Map<String, String>> OrderData = db.GetAllOrder("1");
	    String flight_data = "?token="+UserFunctions.GetLastToken()+"&output=xml&";
		if(OrderData.size() > 0) 
		{
			   HashMap<String, String> GroupOrderData  = new HashMap<String, String>();
			   GroupOrderData = (HashMap<String, String>) OrderData.get(0);
			   
			   db.getClass();
			   // Integer.parseInt throws NumberFormatException on a missing or non-numeric count,
			   // and nothing here catches it.
			   adult = Integer.parseInt(GroupOrderData.get((String) "adult"));
			   db.getClass();
			   child = Integer.parseInt(GroupOrderData.get((String) "child"));
			   db.getClass();
			   infant = Integer.parseInt(GroupOrderData.get((String) "infant"));
			   db.getClass();
			   pFlightId = GroupOrderData.get((String) "flight_id");
			   // Removes any parentheses and outer spaces, e.g. " (123) " becomes "123".
			   pFlightId = pFlightId.replace("(", "");
			   pFlightId = pFlightId.replace(")", "");
			   pFlightId = pFlightId.trim();
			   
			   flight_data += "flight_id="+pFlightId+"&";
			   db.getClass();
			   flight_data += "date="+GroupOrderData.get((String) "departure_date")+"&";
			   
			   List<Map<String, String>> OrderDataReturn = db.GetAllOrder("2");
			   if(OrderDataReturn.size() > 0)
			   {
				   HashMap<String, String> GroupOrderDataReturn  = new HashMap<String, String>();
				   GroupOrderDataReturn = (HashMap<String, String>) OrderDataReturn.get(0);
				   
				   db.getClass();
				   pReFlightId = GroupOrderDataReturn.get((String) "flight_id");
				   pReFlightId = pReFlightId.replace("(", "");
				   pReFlightId = pReFlightId.replace(")", "");
				   pReFlightId = pReFlightId.trim();
				   
				   flight_data += "ret_flight_id="+pReFlightId+"&";
				   db.getClass();
				   flight_data += "ret_date="+GroupOrderDataReturn.get((String) "departure_date")+"&";
			   }
		}

		// Drops the trailing "&", e.g. "?token=T&output=xml&flight_id=5&date=D&" becomes
		// "...&date=D"; every branch above ends the string with "&", so one character is always
		// removed.
		flight_data = flight_data.substring(0, flight_data.length() - 1);
		GetFlightData_2 = new GetFlightData(flight_data);
		// Runs asynchronously; the form views and flight_date are only ready after onPostExecute.
		GetFlightData_2.execute();
			
		// The header back area and the hardware back key both open PlaneHome and finish this
		// screen.
		back_lyt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, PlaneHome.class));
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		submitBtn.setOnClickListener(new Submit());
	}
	
	/**
	 * Validates every field by its index in the parallel lists, marks the failures, builds the
	 * add-order query and, only if nothing failed, asks for confirmation.
	 */
	class Submit implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{	
			// Query starts with the token and the encoded flight ids; field parameters follow,
			// then "output=json".
			String query = "?"; 
			query += "token="+UserFunctions.GetLastToken()+"&";
			query += "flight_id="+Uri.encode(pFlightId)+"&";
			if(pReFlightId.length() > 0) query = query + "ret_flight_id="+Uri.encode(pReFlightId)+"&";
			
			boolean error = false;
			
			// First pass resets each field's background, padding, alert icon and error text, so
			// marks from an earlier submit don't stay visible.
			for(int i = 0; i < ItemList.size(); i++)
			{
				HashMap<String, String> result  = new HashMap<String, String>();
				result = ItemList.get(i);
				String form_name = result.get(FORM_NAME);
				String  s = result.get(FORM_TYPE);
				
				// While "same as above" is on, the first adult's names keep the disabled look
				// instead of the normal selector.
				if(asSameAbove && (form_name.equals("firstnamea1") || form_name.equals("lastnamea1"))) {
					EditTextForm.get(i).setBackgroundResource(R.drawable.rounded_white_disabled);
				} else {
					EditTextForm.get(i).setBackgroundResource(R.color.selector_edit_text);
				}
				
				SpinnerForm.get(i).setBackgroundResource(R.color.selector_edit_text);
				SpinnerPrefixForm.get(i).setBackgroundResource(R.color.selector_edit_text);
				
				SpinnerForm.get(i).setPadding(Math.round(5*density), 0, Math.round(5*density), 0);
				EditTextForm.get(i).setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
				EditTextForm.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				SpinnerPrefixForm.get(i).setPadding(Math.round(5*density), 0, Math.round(5*density), 0);
				TexviewError.get(i).setVisibility(View.GONE);
				TexviewError.get(i).setText("");
			}
			
			// Iterates from the last field to the first. Each invalid text field calls
			// requestFocus, so the last call, on the topmost invalid field, is the one that keeps
			// focus. Parameters are appended in reverse display order as a result.
			for(int i = ItemList.size() - 1; i >= 0; i--)
			{
				HashMap<String, String> result  = new HashMap<String, String>();
				result = ItemList.get(i);
				String form_name = result.get(FORM_NAME);
				String  form_type = result.get(FORM_TYPE);
				
				String val = "";
				if(form_type.equals("combo"))
				{
					Spinner spinner = SpinnerForm.get(i);
					int pos = spinner.getSelectedItemPosition();
					if(pos > 0){
						// Position 0 is the prompt, so only pos > 0 counts as a choice; the value
						// sent is rowList's id for that position, not the visible label.
						val = rowList.get(i)[pos];
						// sesSalutation stores the spinner position rather than the id, while
						// psalutation keeps the id for the checkout call.
						if(form_name.toLowerCase().equals("consalutation")) { psalutation = val; sesSalutation = String.valueOf(pos); }
						// A valid titlea1 while copying from the contact keeps the disabled
						// background and gets 10 dp padding.
						if(asSameAbove && (form_name.equals("titlea1"))) { spinner.setBackgroundResource(R.drawable.rounded_white_disabled); spinner.setPadding(Math.round(10*density), 0, Math.round(10*density), 0); } 
					} else {
						// On failure the field's error text appears and error is set, but the
						// combo's empty value is still appended to the query.
						TexviewError.get(i).setVisibility(View.VISIBLE);
				    	TexviewError.get(i).setText(result.get((String) FORM_ERROR_MSG));
						spinner.setBackgroundResource(R.color.selector_edit_text_error);
				    	error = true;
				    	// The later setBackgroundResource decides the look: disabled style for
				    	// titlea1 while copying, error style otherwise.
				    	if(asSameAbove && (form_name.equals("titlea1"))) {
				    		spinner.setBackgroundResource(R.drawable.rounded_white_disabled);
				    	} else {
				    		spinner.setBackgroundResource(R.color.selector_edit_text_error);
				    	}
				    	spinner.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
					}
					
					query += form_name+"="+Uri.encode(val)+"&";
				} else if(form_type.equals("textbox")) {
					EditText edittext = EditTextForm.get(i);
					val = edittext.getText().toString().trim();
					// Blank or whitespace-only text fails; trim() means "  " counts as empty.
					if(val.length() == 0) {
						TexviewError.get(i).setVisibility(View.VISIBLE);
				    	TexviewError.get(i).setText(result.get((String) FORM_ERROR_MSG));
				    	edittext.setBackgroundResource(R.color.selector_edit_text_error);
				    	edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_icon, 0);
				    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
				    	edittext.requestFocus();
				    	error = true;
					} else if(form_name.toLowerCase().equals("conemailaddress")) {
						String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
						if(!val.matches(emailPattern)) { 
							TexviewError.get(i).setVisibility(View.VISIBLE);
					    	TexviewError.get(i).setText(result.get((String) FORM_ERROR_MSG));
					    	// The second setText replaces the field's generic message, so the
					    	// format error text is what appears.
					    	TexviewError.get(i).setText(R.string.errEmailFormat);
					    	edittext.setBackgroundResource(R.color.selector_edit_text_error);
					    	edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_icon, 0);
					    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
					    	edittext.requestFocus();
					    	error = true;
						}
					}
					
					// Contact fields are kept for ApiCheckoutLogin in encoded form and in plain
					// form for the session; form names are compared case-insensitively.
					if(form_name.toLowerCase().equals("confirstname")) { pfirstName = Uri.encode(val); sesFirstName = val; } 
					else if(form_name.toLowerCase().equals("conlastname")) { plastName = Uri.encode(val); sesLastName = val; } 
					else if(form_name.toLowerCase().equals("conemailaddress")) { pemailAddress = Uri.encode(val); sesEmail = val; }

					query += form_name+"="+Uri.encode(val)+"&";
				} else if(form_type.equals("birthdate")) {
					EditText edittext = EditTextForm.get(i);
					String birtdateVal = edittext.getText().toString().trim();
					// The entered "d-M-yyyy" text is converted to "yyyy-MM-dd" before sending,
					// e.g. "5-3-1990" becomes "1990-03-05".
					val = convertDate(birtdateVal,"d-M-yyyy","yyyy-MM-dd");
					
					if(birtdateVal.length() == 0) {
						TexviewError.get(i).setVisibility(View.VISIBLE);
						TexviewError.get(i).setText(result.get((String) FORM_ERROR_MSG));
						edittext.setBackgroundResource(R.color.selector_edit_text_error);
				    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
				    	error = true;
					} else if (form_name.substring(0, 10).toLowerCase().equals("birthdatec")) {
						try {
					        Date bithDateFormat = format.parse(birtdateVal);
					        Date flightDate = format2.parse(flight_date);
							// A ParseException from either date only logs a stack trace, so that
							// field is not flagged and submission can go on.
							int _days = getSignedDiffInDays(bithDateFormat, flightDate);
							if ((_days < 720) || (_days >= 4320))
							{
								TexviewError.get(i).setVisibility(View.VISIBLE);
								TexviewError.get(i).setText(activity.getResources().getString(R.string.error_child_birth_date));
								edittext.setBackgroundResource(R.color.selector_edit_text_error);
						    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
						    	error = true;
							}
					    } catch (ParseException e) { e.printStackTrace(); }
					} else if (form_name.substring(0, 10).toLowerCase().equals("birthdatei")) {
						try {
							Date bithDateFormat = format.parse(birtdateVal);
							Date flightDate = format2.parse(flight_date);
							int _days = getSignedDiffInDays(bithDateFormat, flightDate);
							if (_days > 720)
							{
								TexviewError.get(i).setVisibility(View.VISIBLE);
								TexviewError.get(i).setText(activity.getResources().getString(R.string.error_infant_birth_date));
								edittext.setBackgroundResource(R.color.selector_edit_text_error);
								edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
								error = true;
							} else if (_days <= 0) {
								TexviewError.get(i).setVisibility(View.VISIBLE);
								TexviewError.get(i).setText(activity.getResources().getString(R.string.error_infant_birth_date_2));
								edittext.setBackgroundResource(R.color.selector_edit_text_error);
								edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
								error = true;
							}
					    } catch (ParseException e) { e.printStackTrace(); }
					} else if (form_name.substring(0, 10).toLowerCase().equals("birthdatea")) {
						try {
					        Date bithDateFormat = format.parse(birtdateVal);
					        Date flightDate = format2.parse(flight_date);
							int _days = getSignedDiffInDays(bithDateFormat, flightDate);
							if (_days < 4320)
							{
								TexviewError.get(i).setVisibility(View.VISIBLE);
								TexviewError.get(i).setText(activity.getResources().getString(R.string.error_adult_birth_date));
								edittext.setBackgroundResource(R.color.selector_edit_text_error);
						    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
						    	error = true;
							}
					    } catch (ParseException e) { e.printStackTrace(); }
					} else if (form_name.substring(0, 18).toLowerCase().equals("passportexpirydate")) {
						try {
					        Date bithDateFormat = format.parse(birtdateVal);
					        Date flightDate = format2.parse(flight_date);
							int _days = getSignedDiffInDays(flightDate, bithDateFormat);
							if (_days < 180)
							{
								TexviewError.get(i).setVisibility(View.VISIBLE);
								TexviewError.get(i).setText(activity.getResources().getString(R.string.error_pasport_expiry));
								edittext.setBackgroundResource(R.color.selector_edit_text_error);
						    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
						    	error = true;
							}
					    } catch (ParseException e) { e.printStackTrace(); }
					}
					
					// Unlike other fields, the converted date is appended without Uri.encode.
					query += form_name+"="+val+"&";
				} else if(form_type.equals("phone")) {
					EditText edittext = EditTextForm.get(i);
				 	Spinner spinner = SpinnerPrefixForm.get(i);
				 	int pos = spinner.getSelectedItemPosition();
				    // The prefix comes from countryAreaCode at the spinner position; position 0 is
				    // the empty placeholder.
				    String prefixVal = countryAreaCode[spinner.getSelectedItemPosition()];
				    String phoneVal = edittext.getText().toString().trim();
				    // Both a chosen country (pos > 0) and a non-empty number are required.
				    if((pos > 0) && (phoneVal.length() > 0))
				    {
				    	// Prefix and number are joined with no separator, e.g. "+62" and "8123"
				    	// give "+628123".
				    	val = prefixVal+phoneVal;
				    	sesPhone = phoneVal;
				    } else {
				    	TexviewError.get(i).setVisibility(View.VISIBLE);
				    	TexviewError.get(i).setText(result.get((String) FORM_ERROR_MSG));
				    	edittext.setBackgroundResource(R.color.selector_edit_text_error);
				    	edittext.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
				    	edittext.requestFocus();
				    	error = true;
				    }
				    
				    query += form_name+"="+Uri.encode(val)+"&";
				    // pphone keeps the encoded value for ApiCheckoutLogin, which is an empty
				    // string when validation failed.
				    pphone = Uri.encode(val);
				}
			}
			
			// The session is updated before the error check, so the values typed are saved even
			// when the submit is rejected.
			UserFunctions.SetSession(sesFirstName, sesLastName, sesEmail, sesPhone, sesSalutation);
			
			query += "output=json";
			
			// Nothing is sent when any field failed; the user fixes the marked fields and taps
			// submit again.
			if(!error) DialogConfirmation(query);
		}
	}
	
	/**
	 * Shows a yes/no dialog; yes dismisses it and starts the request chain with the query built by
	 * Submit, and no or cancel just closes it.
	 */
	void DialogConfirmation(final String query)
	{
		// The dialog is stored in a field so the click handlers below can dismiss it.
		dialog_confirmation = new Dialog(activity, 0);
		dialog_confirmation.getWindow(); 
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		
		TextView headerTxt = (TextView)dialog_confirmation.findViewById(R.id.headerTxt);
		headerTxt.setText(R.string.konfirmasi_data);
		
		TextView contentTxt = (TextView)dialog_confirmation.findViewById(R.id.contentTxt);
		contentTxt.setText(R.string.alert_confirmation);
		
		TextView yesTxt = (TextView)dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new View.OnClickListener() {
	        public void onClick(final View v) {
	        	dialog_confirmation.dismiss();
	        	// ApiAddOrder opens the shared progress dialog in its onPreExecute, before any
	        	// network work starts.
	        	new ApiAddOrder(query).execute();
	        }
	    });
		
		TextView noTxt = (TextView)dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new View.OnClickListener() {
	        public void onClick(final View v) {
	        	dialog_confirmation.dismiss();
	        }
	    });
		
		dialog_confirmation.show();
	}
	    
	/**
	 * Used by the date pickers to warn about a date right after it is picked; it only informs the
	 * user and doesn't clear the field.
	 */
	public void showAlertDialogWrongDate(String title, String message, Boolean status) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
     
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // status picks the icon: ok_icon when true, alert_icon when false; every call shown here
        // passes false.
        alertDialog.setIcon((status) ? R.drawable.ok_icon : R.drawable.alert_icon);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
	
	/**
	 * Records a field's name, type and error message as the next ItemList entry. The caller must
	 * add matching entries to the other parallel lists at the same position.
	 */
	void AddForm(String name, String type, String errorMsg)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FORM_NAME, name);
		map.put(FORM_TYPE, type);
		map.put(FORM_ERROR_MSG, errorMsg);
		ItemList.add(map);
	}
	
	private ImageView SeparatorImage()
	{
		ImageView img = new ImageView(activity);
		LinearLayout.LayoutParams lytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(2*density));
		lytParam.setMargins(0, Math.round(20*density),0,Math.round(20*density));
		img.setLayoutParams(lytParam);
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageResource(R.drawable.spacer_grey);
		return img;
	}
	
	/**
	 * Builds a vertical, full-width, wrap-height container aligned top-left with 10 dp side
	 * padding.
	 */
	private LinearLayout Bungkus()
	{
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams lytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lytParam);
		layout.setGravity(Gravity.TOP | Gravity.LEFT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
		return layout;
	}
	
	/**
	 * Builds a section heading in bold Roboto with 15 dp left padding and marginTop dp above it.
	 */
	private TextView SeparatorTitle(String text, int marginTop)
	{
		TextView txt = new TextView(activity);
		LinearLayout.LayoutParams lytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lytParam.setMargins(0, Math.round(marginTop*density),0,0);
		txt.setLayoutParams(lytParam);
		txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		txt.setPadding(Math.round(15*density),0,0,0);
		txt.setTextColor(activity.getResources().getColor(R.color.grey_color_2));
		// The size passed is 7 times the density, rounded, e.g. 14 at density 2.
		txt.setTextSize(Math.round(7*density));
		txt.setText(text);
		txt.setTypeface(RobotoBold);
		return txt;
	}
	
	/**
	 * Fetches the flight's required-field list as XML and, if its diagnostic status is "200",
	 * builds one input per mandatory field in formDataLyt. It also fills flight_date and the
	 * positions used by the "same as above" checkbox.
	 */
	private class GetFlightData extends AsyncTask<String, Void, Boolean> {
		String xml;
		private String url;
		XMLParser parser;
		
		/**
		 * Flags and positions set while building the form: whether a contact email field exists
		 * yet, whether the checkbox was added, and the indexes of the first adult's first name,
		 * last name and title.
		 */
		boolean contactEmailExists = false;
		boolean checkAlreadyExist = false;
		int conFirstNameAdultPos = 0;
		int conLastNameAdultPos = 0;
		int conTitleNameAdultPos = 0;
		
		public GetFlightData(String url)
		{
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the loading view until onPostExecute hides it.
			loadingLyt.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			parser = new XMLParser();
			// Appends the query from onCreate to a fixed endpoint. The result is returned as true
			// without inspecting the XML; problems with it show up as exceptions in
			// onPostExecute's catch.
			String xml_url = "http://api.master18.tiket.com/flight_api/get_flight_data"+url;
			xml = parser.getXmlFromUrl(xml_url);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			loadingLyt.setVisibility(View.GONE);
			try {
				// Any parse failure, missing element or null node throws and falls into the catch
				// at the end, which shows the order_trouble alert.
				Document doc = parser.getDomElement(xml);
				NodeList diagnostic = doc.getElementsByTagName("diagnostic");
	            Element e_diagnostic = (Element) diagnostic.item(0);
	            String status = parser.getValue(e_diagnostic, "status");
	            if(status.equals("200"))
	            {
	            	NodeList departures = doc.getElementsByTagName("departures");
		            Element e_departures = (Element) departures.item(0);
		            // Only the first departures element is read, so flight_date is the outbound
		            // date even when a return exists.
		            flight_date = parser.getValue(e_departures, "flight_date");
		            
		            formLyt.setVisibility(View.VISIBLE);
		            
		            // Each child of the first "required" element describes one field; its node
		            // name becomes the form name sent back in the query.
		            NodeList required = doc.getElementsByTagName("required"); 
		            Element e_required = (Element) required.item(0);
		            
		            NodeList requiredChild = e_required.getChildNodes();
		            int requiredChildCount = requiredChild.getLength();
		            for(int x = 0; x < requiredChildCount; x++)
		            {
		            	Node n = requiredChild.item(x);
		                String nodeName = n.getNodeName();
		                NodeList child = n.getChildNodes();
		                
		                // Child nodes are read by fixed position: 0 gives the mandatory flag, 1
		                // the type, 3 the label and 4 the category; a field with fewer than five
		                // children throws.
		                Node mandatory = child.item(0);
		                String is_mandatory = mandatory.getTextContent();
		                Node FieldText = child.item(3);
		                String label = FieldText.getTextContent();
		                Node typeNode = child.item(1);
		                String type = typeNode.getTextContent();
		                Node categoryNode = child.item(4);
		                String category = categoryNode.getTextContent();
		                
		                // Fields whose mandatory flag is "0" get no view and no list entries at
		                // all.
		                if(!is_mandatory.equals("0"))
		    			{
		                	// Separators start new sections; they add no list entries of their own
		                	// except the email field inserted below.
		                	if (category.toLowerCase().equals("separator"))
		                	{
		                		// The first field needs only a heading; later separators also get
		                		// a divider line.
		                		if(x == 0)
		                		{
		                			View separatorTitle = SeparatorTitle(label,0);
		                			formDataLyt.addView(separatorTitle);
		                		} else {
		                			View separatorTitle = SeparatorTitle(label,0);
		                			View separator = inflater.inflate(R.drawable.inflate_separator, null);
		                			
		                			// If the section just ended had no contact email field, one is
		                			// added before the divider with hint "Email", keeping the six
		                			// lists aligned with a placeholder spinner and an empty row.
		                			if(!contactEmailExists){
		                				View editText = inflater.inflate(R.drawable.inflate_email_address, null);
		           	        			EditText emailEdt = (EditText) editText.findViewById(R.id.emailEdt);
		           	        			TextView error = (TextView) editText.findViewById(R.id.errorEmail);
		           	        			emailEdt.setHint("Email");
		           	        			if(sesEmail != null) emailEdt.setText(sesEmail);
		           	        			formDataLyt.addView(editText);
		           	        			
		           	        			EditTextForm.add(emailEdt);
		                    			SpinnerForm.add(new Spinner(activity));
		                    			TexviewError.add(error);
		                    			SpinnerPrefixForm.add(new Spinner(activity));
		                    			
		                    			AddForm("conEmailAddress", "textbox", activity.getResources().getString(R.string.errEmail));
		                    			contactEmailExists = true;
		                    			String [] label_ = {""};
		        	        			rowList.add(label_);
		           	        		}
		                			
		                			formDataLyt.addView(separator);
		                			formDataLyt.addView(separatorTitle);
		                		}
		                		
		                		// The checkbox is added once, right after the first separator that
		                		// is not the first field.
		                		if((x > 0) && (!checkAlreadyExist))
		                		{
		                			View checkBox = inflater.inflate(R.drawable.inflate_checkbox, null);
		    	        			CheckBox chk1 = (CheckBox)checkBox.findViewById(R.id.chk1);
		    	        			formDataLyt.addView(checkBox);
		    	        			
		    	        			// Copies the contact's title and names into the first adult passenger
		    	        			chk1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    	        	            // Reads the contact title from SpinnerForm position 0 and
		    	        	            // the names from EditTextForm positions 1 and 2, so it
		    	        	            // relies on the contact title, first name and last name
		    	        	            // being the first three fields. Ticking copies them into
		    	        	            // the first adult and locks those widgets; unticking
		    	        	            // resets the title to the prompt and unlocks them but
		    	        	            // leaves the copied names.
		    	        	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	        	                Spinner spinner = SpinnerForm.get(0);
		    	        	                Spinner spinner_ = SpinnerForm.get(conTitleNameAdultPos);
		    	        	                if (isChecked) {
		    	        	                    int pos = spinner.getSelectedItemPosition();
		    	        	                    spinner_.setSelection(pos);
		    	        	                    spinner_.setEnabled(false);
		    	        	                    
		    	        	                    EditTextForm.get(conFirstNameAdultPos).setText(EditTextForm.get(1).getText().toString());
		    	        	                    EditTextForm.get(conFirstNameAdultPos).setEnabled(false);
		    	        	                    EditTextForm.get(conFirstNameAdultPos).setBackgroundResource(R.drawable.rounded_white_disabled);
		    	        	                    EditTextForm.get(conLastNameAdultPos).setText(EditTextForm.get(2).getText().toString());
		    	        	                    EditTextForm.get(conLastNameAdultPos).setEnabled(false);
		    	        	                    EditTextForm.get(conLastNameAdultPos).setBackgroundResource(R.drawable.rounded_white_disabled);
		    	        	                    spinner_.setBackgroundResource(R.drawable.rounded_white_disabled);
		    	        	                    
		    	        	                    asSameAbove = true;
		    	        	                } else {
		    	        	                	spinner_.setSelection(0);
			    	        	            	spinner_.setEnabled(true);
		    	        	                	
			    	        	            	EditTextForm.get(conFirstNameAdultPos).setEnabled(true);
			    	        	            	EditTextForm.get(conFirstNameAdultPos).setBackgroundResource(R.color.selector_edit_text);
			    	        	            	EditTextForm.get(conLastNameAdultPos).setEnabled(true);
			    	        	            	EditTextForm.get(conLastNameAdultPos).setBackgroundResource(R.color.selector_edit_text);
			    	        	            	spinner_.setBackgroundResource(R.color.selector_edit_text);
			    	        	        		
			    	        	        		asSameAbove = false;
			    	        	        	}
		    	        	                
		    	        	                // Both branches clear the three fields' error texts
		    	        	                // and alert icons, because copied or re-enabled values
		    	        	                // may no longer match earlier error marks.
		    	        	                TexviewError.get(conFirstNameAdultPos).setVisibility(View.GONE);
		    								TexviewError.get(conLastNameAdultPos).setVisibility(View.GONE);
		    								TexviewError.get(conTitleNameAdultPos).setVisibility(View.GONE);
		    								
		    								EditTextForm.get(conFirstNameAdultPos).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    								EditTextForm.get(conFirstNameAdultPos).setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
		    								EditTextForm.get(conLastNameAdultPos).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    								EditTextForm.get(conLastNameAdultPos).setPadding(Math.round(10*density), 0, Math.round(10*density), 0);
		    								spinner_.setPadding(Math.round(5*density), 0, Math.round(5*density), 0);
		    	        	        		
		    	        	            }
		    	        	        });
		    	        			checkAlreadyExist = true;
		                		}
		                		
		                		
		                	} else if (type.toLowerCase().equals("combobox"))
		            		{
		            			String [] comboTitle;
		            			// The combo kind is chosen by a case-insensitive prefix of the
		            			// node name; the length checks stop substring from throwing on
		            			// shorter names.
		            			if((nodeName.length() >= 19) && (nodeName.substring(0, 19).toLowerCase().equals("passportnationality"))) { 
		            				comboTitle = countryName; 
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errKewarganegaraan));
		            				// Both country combos send countryId values, which line up
		            				// with the countryName arrays by position.
		            				rowList.add(countryId);
		            			} else if((nodeName.length() >= 15) && (nodeName.substring(0, 15).toLowerCase().equals("passportissuing"))) { 
		            				comboTitle = countryName2;
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errNegaraPasport));
		            				rowList.add(countryId);
		            			} else if((nodeName.length() >= 6) && (nodeName.substring(0, 6).toLowerCase().equals("parent"))) {
		            				List<String> arrParent = new ArrayList<String>();
		            				List<String> parentVal = new ArrayList<String>();
		            				arrParent.add(activity.getResources().getString(R.string.pilih_orang_tua));
		            				parentVal.add("");
		            				for(int j = 0; j < child.getLength(); j++)
		                            {
		                            	Node n_ = child.item(j);
		                            	String nodeName_ = n_.getNodeName();
		                            	if (nodeName_.equals("resource")) {
		                            		
		                            		NodeList child_ = n_.getChildNodes();
		                            		arrParent.add(child_.item(0).getTextContent());
		                            		parentVal.add(String.valueOf(j));
		                            	}
		                            }
		            				comboTitle = arrParent.toArray(new String[arrParent.size()]);
		            				
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errParent));
		            				rowList.add(parentVal.toArray(new String[parentVal.size()]));
		            			} else if((nodeName.length() >= 15) && (nodeName.substring(0, 15).toLowerCase().equals("dcheckinbaggage"))) {
		            				List<String> arrSalutation = new ArrayList<String>();
		            				List<String> baggageId = new ArrayList<String>();
		            				arrSalutation.add(activity.getResources().getString(R.string.bagasi_departure));
		            				baggageId.add("");
		            				for(int j = 0; j < child.getLength(); j++)
		                            {
		                            	Node n_ = child.item(j);
		                            	String nodeName_ = n_.getNodeName();
		                            	if (nodeName_.equals("resource")) {
		                            		
		                            		NodeList child_ = n_.getChildNodes();
		                            		if(child_.getLength() > 1)
		                            		{
		                            			Node childLabelId = child_.item(0);
		                            			arrSalutation.add(child_.item(1).getTextContent());
		                            			baggageId.add(childLabelId.getTextContent());
		                            		}
		                            	}
		                            }
		            				comboTitle = arrSalutation.toArray(new String[arrSalutation.size()]);
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errBaggaeDeparture));
		            				rowList.add(baggageId.toArray(new String[baggageId.size()]));
		            				
		            			} else if((nodeName.length() >= 15) && (nodeName.substring(0, 15).toLowerCase().equals("rcheckinbaggage"))) {
		            				List<String> arrSalutation = new ArrayList<String>();
		            				List<String> baggageId = new ArrayList<String>();
		            				arrSalutation.add(activity.getResources().getString(R.string.bagasi_return));
		            				baggageId.add("");
		            				for(int j = 0; j < child.getLength(); j++)
		                            {
		                            	Node n_ = child.item(j);
		                            	String nodeName_ = n_.getNodeName();
		                            	if (nodeName_.equals("resource")) {
		                            		
		                            		NodeList child_ = n_.getChildNodes();
		                            		if(child_.getLength() > 1)
		                            		{
		                            			Node childLabelId = child_.item(0);
		                            			arrSalutation.add(child_.item(1).getTextContent());
		                            			baggageId.add(childLabelId.getTextContent());
		                            		}
		                            	}
		                            }
		            				comboTitle = arrSalutation.toArray(new String[arrSalutation.size()]);
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errBaggaeReturn));
		            				rowList.add(baggageId.toArray(new String[baggageId.size()]));
		            			} else if((nodeName.length() >= 13) && (nodeName.substring(0, 13).toLowerCase().equals("consalutation")) || 
		            					((nodeName.length() >= 5) && (nodeName.substring(0, 5).toLowerCase().equals("title")))) {
		            				List<String> arrSalutation = new ArrayList<String>();
		            				List<String> salutationId = new ArrayList<String>();
		            				arrSalutation.add(activity.getResources().getString(R.string.Salutation));
		            				salutationId.add("");
		            				for(int j = 0; j < child.getLength(); j++)
		                            {
		                            	Node n_ = child.item(j);
		                            	String nodeName_ = n_.getNodeName();
		                            	if (nodeName_.equals("resource")) {
		                            		
		                            		NodeList child_ = n_.getChildNodes();
		                            		if(child_.getLength() > 1)
		                            		{
		                            			Node childLabelId = child_.item(0);
		                            			arrSalutation.add(child_.item(1).getTextContent());
		                            			salutationId.add(childLabelId.getTextContent());
		                            		}
		                            	}
		                            }
		            				comboTitle = arrSalutation.toArray(new String[arrSalutation.size()]);
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errSalutation));
		            				rowList.add(salutationId.toArray(new String[salutationId.size()]));
		            			} else {
		            				List<String> arrSalutation = new ArrayList<String>();
		            				arrSalutation.add(label);
		            				comboTitle = arrSalutation.toArray(new String[arrSalutation.size()]);
		            				AddForm(nodeName, "combo", activity.getResources().getString(R.string.errComboDefault));
		            				String [] label_ = {""};
		        	        		rowList.add(label_);
		            			}
		            			
		            			View spinnerView = inflater.inflate(R.drawable.inflate_spinner, null);
		            			Spinner spinner = (Spinner) spinnerView.findViewById(R.id.salutationSpinner);
		            			TextView error = (TextView) spinnerView.findViewById(R.id.errorSalutation);
		            	        // Labels and row values are built in the same order, so spinner
		            	        // position p shows label p and sends rowList's entry p.
		            	        CustomSpinnerAdapter adapterSalutationSpinnerAdult = new CustomSpinnerAdapter(activity, android.R.layout.simple_list_item_1, comboTitle);
		            			spinner.setAdapter(adapterSalutationSpinnerAdult);
		            			
		            			// Country combos start on the country with id "id" when one
		            			// exists; others start on the prompt at position 0.
		            			if(((nodeName.length() >= 19) && (nodeName.substring(0, 19).toLowerCase().equals("passportnationality"))) || 
		            					((nodeName.length() >= 15) && (nodeName.substring(0, 15).toLowerCase().equals("passportissuing")))) {
		            				spinner.setSelection(current_pos_for_indonesia);
		            			}
		            			
		            			formDataLyt.addView(spinnerView);
		            			SpinnerForm.add(spinner);
		            			// A placeholder EditText and prefix Spinner keep the lists aligned
		            			// for this combo field.
		            			EditTextForm.add(new EditText(activity));
		            			SpinnerPrefixForm.add(new Spinner(activity));
		            			TexviewError.add(error);
		            	        
		            	        if((nodeName.length() >= 5) && (nodeName.substring(0, 5).toLowerCase().equals("title")))
		            	        {
		              				// Only the first title combo is remembered; later passengers'
		              				// titles leave the position unchanged.
		              				if(conTitleNameAdultPos == 0) conTitleNameAdultPos = SpinnerForm.size()-1;
		              			}
		            		} else if (type.toLowerCase().equals("textbox")) {
		                		// Text fields are dispatched on the exact node name, ignoring
		                		// case; the shared SpinnerForm and rowList placeholders are added
		                		// after the branch.
		                		if(nodeName.toLowerCase().equals("conphone")) {
		                			View noTelpView = inflater.inflate(R.drawable.inflate_not_telp, null);
		                			EditText phoneEdt = (EditText) noTelpView.findViewById(R.id.phoneEdt);
		                			Spinner spinner = (Spinner) noTelpView.findViewById(R.id.prefixPhoneSpinner);
		                			TextView error = (TextView) noTelpView.findViewById(R.id.errorPhone);
		                			phoneEdt.setHint(label);
		                			if(sesPhone != null) phoneEdt.setText(sesPhone);
		                			
		                			CustomSpinnerAreaAdapter adapterPrefix = new CustomSpinnerAreaAdapter(activity, android.R.layout.simple_list_item_1, countryAreaCodeName, countryAreaCode);
		                			spinner.setAdapter(adapterPrefix);
		                			// Copies the selected row's code text into its title text, so
		                			// the closed spinner shows only the code.
		                			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		                				@Override
		                				public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
		                					TextView titleTxt = (TextView)v.findViewById(R.id.titleTxt);
		                					TextView codeTxt = (TextView)v.findViewById(R.id.codeTxt);
		                					titleTxt.setText(codeTxt.getText().toString());
		                				}
		                			
		                				@Override
		                				public void onNothingSelected(AdapterView<?> arg0) {}
		                			});
		                			
		                			spinner.setSelection(current_pos_for_indonesia);
		                			
		                			formDataLyt.addView(noTelpView);
		                			// The phone field's real spinner goes in SpinnerPrefixForm, so
		                			// Submit reads the prefix from there.
		                			AddForm(nodeName, "phone", activity.getResources().getString(R.string.errPhone));
		            				
		                			EditTextForm.add(phoneEdt);
		                			SpinnerPrefixForm.add(spinner);
		                			TexviewError.add(error);
		                		} else if (nodeName.toLowerCase().equals("conemailaddress")) {
		                			View editText = inflater.inflate(R.drawable.inflate_email_address, null);
		                			EditText emailEdt = (EditText) editText.findViewById(R.id.emailEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorEmail);
		                			emailEdt.setHint(label);
		                			if(sesEmail != null) emailEdt.setText(sesEmail);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(emailEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errEmail));
		                			// Marks the email as present so the next separator doesn't
		                			// insert a second one.
		                			contactEmailExists = true;
		                		} else if (nodeName.toLowerCase().equals("confirstname")) {
		                			View editText = inflater.inflate(R.drawable.inflate_email_address, null);
		                			EditText emailEdt = (EditText) editText.findViewById(R.id.emailEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorEmail);
		                			emailEdt.setHint(label);
		                			if(sesFirstName != null) emailEdt.setText(sesFirstName);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(emailEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errFirstName));
		                		} else if (nodeName.toLowerCase().equals("conlastname")) {
		                			View editText = inflater.inflate(R.drawable.inflate_email_address, null);
		                			EditText emailEdt = (EditText) editText.findViewById(R.id.emailEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorEmail);
		                			emailEdt.setHint(label);
		                			if(sesLastName != null) emailEdt.setText(sesLastName);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(emailEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errLastName));
		                		} else if (nodeName.toLowerCase().equals("firstnamea1")) {
		                			View editText = inflater.inflate(R.drawable.inflate_edit_text, null);
		                			EditText firstNameEdt = (EditText) editText.findViewById(R.id.firstNameEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorFirstName);
		                			firstNameEdt.setHint(label);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(firstNameEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errFirstName));
		                			// Stored so the checkbox handler can copy the contact first
		                			// name into it; lastnamea1 below does the same for the last
		                			// name.
		                			conFirstNameAdultPos = EditTextForm.size()-1;
		                		} else if (nodeName.toLowerCase().equals("lastnamea1")) {
		                			View editText = inflater.inflate(R.drawable.inflate_edit_text, null);
		                			EditText firstNameEdt = (EditText) editText.findViewById(R.id.firstNameEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorFirstName);
		                			firstNameEdt.setHint(label);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(firstNameEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errLastName));
		                			conLastNameAdultPos = EditTextForm.size()-1;
		                		} else {
		                			View editText = inflater.inflate(R.drawable.inflate_edit_text, null);
		                			EditText firstNameEdt = (EditText) editText.findViewById(R.id.firstNameEdt);
		                			TextView error = (TextView) editText.findViewById(R.id.errorFirstName);
		                			firstNameEdt.setHint(label);
		                			formDataLyt.addView(editText);
		                			
		                			EditTextForm.add(firstNameEdt);
		                			SpinnerPrefixForm.add(new Spinner(activity));
		                			TexviewError.add(error);
		                			AddForm(nodeName, "textbox", activity.getResources().getString(R.string.errEditTextDefault));
		                		}
		                		SpinnerForm.add(new Spinner(activity));
		                		String [] label_ = {""};
		        	    		rowList.add(label_);
		                	} else if (type.toLowerCase().equals("datetime")) {
		                		View editText = inflater.inflate(R.drawable.inflate_birth_date, null);
		            			EditText birtDateEdt = (EditText) editText.findViewById(R.id.birtDateEdt);
		            			TextView error = (TextView) editText.findViewById(R.id.errorBirthDate);
		            			// Final copy of the node name, captured by the picker callbacks to
		            			// pick which date rule to check.
		            			final String nodeNameFinal = nodeName;
		            			
		            			birtDateEdt.setHint(label);
		            			
		            			birtDateEdt.setOnClickListener(new OnClickListener() {
		            				@Override
		            				public void onClick(View v) {
		            					java.util.Calendar c = java.util.Calendar.getInstance();
		            			        // An existing date in the field seeds the picker; an
		            			        // unparsable one is logged and the picker opens on today.
		            			        if(birtDateEdt.getText().toString().length() > 0) { try { c.setTime(format.parse(birtDateEdt.getText().toString())); } catch (ParseException e) { e.printStackTrace(); } }
		            			        
		            			        int mYear = c.get(java.util.Calendar.YEAR);
		            			        int mMonth = c.get(java.util.Calendar.MONTH);
		            			        int mDay = c.get(java.util.Calendar.DAY_OF_MONTH);
		            			        
		            			        DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
		            			            @Override
		            			            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            			            	// The picker's month is zero-based, so one is added,
		            			            	// e.g. year 1990, month 2 and day 5 become
		            			            	// "5-3-1990".
		            			            	birtDateEdt.setText(dayOfMonth+"-"+(monthOfYear + 1)+"-"+year);
		            			            	String birtdateVal = dayOfMonth+"-"+(monthOfYear + 1)+"-"+year;
		            			            	
		            			            	// Same limits as Submit, applied at pick time as
		            			            	// alert dialogs; the picked date stays in the field
		            			            	// either way.
		            			            	if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatec")) {
		            			    				try {
		            			    			        Date bithDateFormat = format.parse(birtdateVal);
		            			    			        Date flightDate = format2.parse(flight_date);
		            			    					int _days = getSignedDiffInDays(bithDateFormat, flightDate);
		            			    					if ((_days < 720) || (_days >= 4320))
		            			    					{
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_child_birth_date), false);
		            			    					}
		            			    			    } catch (ParseException e) { e.printStackTrace(); }
		            			    			} else if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatei")) {
		            			    				try {
		            			    					Date bithDateFormat = format.parse(birtdateVal);
		            			    					Date flightDate = format2.parse(flight_date);
		            			    					int _days = getSignedDiffInDays(bithDateFormat, flightDate);
		            			    					Log.e(null, "DAYS:"+_days);
		            			    					if (_days > 720)
		            			    					{
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_infant_birth_date), false);
		            			    					} else if (_days <= 0) {
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_infant_birth_date_2), false);
		            			    					}
		            			    			    } catch (ParseException e) { e.printStackTrace(); }
		            			    			} else if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatea")) {
		            			    				try {
		            			    			        Date bithDateFormat = format.parse(birtdateVal);
		            			    			        Date flightDate = format2.parse(flight_date);
		            			    					int _days = getSignedDiffInDays(bithDateFormat, flightDate);
		            			    					Log.e("Passport", "Birthdate Adult:"+_days);
		            			    					if (_days < 4320)
		            			    					{
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_adult_birth_date), false);
		            			    					}
		            			    			    } catch (ParseException e) { e.printStackTrace(); }
		            			    			} else if (nodeNameFinal.substring(0, 18).toLowerCase().equals("passportexpirydate")) {
		            			    				try {
		            			    			        Date bithDateFormat = format.parse(birtdateVal);
		            			    			        Date flightDate = format2.parse(flight_date);
		            			    			        int _days = getSignedDiffInDays(flightDate, bithDateFormat);
		            			    					if (_days < 180)
		            			    					{
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_pasport_expiry), false);
		            			    					} else if (_days > 3600) {
		            			    						showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_pasport_expiry_2), false);
		            			    					}
		            			    			    } catch (ParseException e) { e.printStackTrace(); }
		            			    			}
		            			            	
		            			            }
		            			        }, mYear, mMonth, mDay);
		            			        dpd.setTitle(label);
		            			        dpd.show();
		            				}
		            			});
		            			
		            			birtDateEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
		            				@Override
		            				public void onFocusChange(View v, boolean hasFocus) {
		            					// Only gaining focus opens a picker; losing focus does
		            					// nothing.
		            					if(hasFocus) {
		            						java.util.Calendar c = java.util.Calendar.getInstance();
				            			    if(birtDateEdt.getText().toString().length() > 0) { try { c.setTime(format.parse(birtDateEdt.getText().toString())); } catch (ParseException e) { e.printStackTrace(); } }
				            			        
				            			    int mYear = c.get(java.util.Calendar.YEAR);
				            			    int mMonth = c.get(java.util.Calendar.MONTH);
				            			    int mDay = c.get(java.util.Calendar.DAY_OF_MONTH);
				            			        
				            			    DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
				            			    	@Override
				            			        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				            			        	birtDateEdt.setText(dayOfMonth+"-"+(monthOfYear + 1)+"-"+year);
				            			        	String birtdateVal = dayOfMonth+"-"+(monthOfYear + 1)+"-"+year;
				            			            	
				            			        	if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatec")) {
				            	    					try {
				            	    						Date bithDateFormat = format.parse(birtdateVal);
				            	    						Date flightDate = format2.parse(flight_date);
				            	    						int _days = getSignedDiffInDays(bithDateFormat, flightDate);
				            	    						if ((_days < 720) || (_days >= 4320))
				            	    						{
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_child_birth_date), false);
				            	    						}
				            	    					} catch (ParseException e) { e.printStackTrace(); }
				            	    				} else if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatei")) {
				            	    					try {
				            	    						Date bithDateFormat = format.parse(birtdateVal);
				            	    						Date flightDate = format2.parse(flight_date);
				            	    						int _days = getSignedDiffInDays(bithDateFormat, flightDate);
				            	    						if (_days > 720)
				            	    						{
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_infant_birth_date), false);
				            	    						} else if (_days <= 0) {
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_infant_birth_date_2), false);
				            	    						}
				            	    					} catch (ParseException e) { e.printStackTrace(); }
				            	    				} else if (nodeNameFinal.substring(0, 10).toLowerCase().equals("birthdatea")) {
				            	    					try {
				            	    			    		Date bithDateFormat = format.parse(birtdateVal);
				            	    			    		Date flightDate = format2.parse(flight_date);
				            	    						int _days = getSignedDiffInDays(bithDateFormat, flightDate);
				            	    						if (_days < 4320)
				            	    						{
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_adult_birth_date), false);
				            	    						}
				            	    					} catch (ParseException e) { e.printStackTrace(); }
				            	    				} else if (nodeNameFinal.substring(0, 18).toLowerCase().equals("passportexpirydate")) {
				            	    					try {
				            	    			    		Date bithDateFormat = format.parse(birtdateVal);
				            	    			    		Date flightDate = format2.parse(flight_date);
				            	    			    		int _days = getSignedDiffInDays(flightDate, bithDateFormat);
				            	    						if (_days < 180)
				            	    						{
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_pasport_expiry), false);
				            	    						} else if (_days > 3600) {
				            	    							showAlertDialogWrongDate("Wrong Date", activity.getResources().getString(R.string.error_pasport_expiry_2), false);
				            	    						}
				            	    					} catch (ParseException e) { e.printStackTrace(); }
				            	    				}
				            			        }
				            			    }, mYear, mMonth, mDay);
		            						dpd.setTitle(label);
				            			    dpd.show();
		            					}
		            					
		            				}
		            			});
		                		
		                		// Date fields use all three real widgets' slots in order:
		                		// placeholder spinner, the date EditText, placeholder prefix
		                		// spinner and the error text.
		                		formDataLyt.addView(editText);
		                		AddForm(nodeName, "birthdate", activity.getResources().getString(R.string.errEditTextDefault));
		                		SpinnerForm.add(new Spinner(activity));
		                		EditTextForm.add(birtDateEdt);
		                		SpinnerPrefixForm.add(new Spinner(activity));
		                		TexviewError.add(error);
		                		
		                		String [] label_ = {""};
		        	    		rowList.add(label_);
		                	}
		    			}
		            }
	            } else {
	            	// A status other than "200" shows the order_trouble alert and leaves the form
	            	// hidden.
	            	showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
	            }
			} catch (Exception e) { e.printStackTrace(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
		}
	}
	
	/**
	 * Second step of the chain: loads the current order, saves its header and each detail row to
	 * the local database, then starts ApiCheckout with the returned checkout address.
	 */
	private class ApiOrder extends AsyncTask<String, Void, Boolean> 
	{
		private JSONObject json;
		
		@Override
        protected void onPreExecute() { }
		
        @Override
        protected Boolean doInBackground(String... args) {
        	// The call takes no arguments; the order is found from the session state of
        	// UserFunctions.
        	json = UserFunctions.ApiOrder();
            
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	try {
	        	// A null reply or a missing key throws here and is caught below, which dismisses
	        	// the progress dialog and shows order_trouble.
	        	JSONObject diagnostic = json.getJSONObject("diagnostic");
	        	int status = Integer.parseInt(diagnostic.getString("status"));
	        	if(status == 200)
	        	{
	        		JSONObject myorder = json.getJSONObject("myorder");
					JSONArray data = myorder.getJSONArray("data");
					String checkout = json.getString("checkout");
					
					// order_id is kept in a field so ApiCheckoutLogin can pass it to
					// PaymentOptions.
					order_id = myorder.getString("order_id");
					String order_token = json.getString("token");
					String order_total = myorder.getString("total");
					String order_total_tax = myorder.getString("total_tax");
					String order_total_without_tax = myorder.getString("total_without_tax");
					String order_discount_amount = myorder.getString("discount_amount");
					// The order header is saved before the detail rows.
					db.InsertOrderFlight(order_id, order_token, order_total, order_total_tax, order_total_without_tax, order_discount_amount);
		        	
		        	if (data.length() > 0) 
		            {         	
		            	for (int i = 0; i < data.length(); i++)
		                {
		            		JSONObject c = data.getJSONObject(i);            		
		            		String order_detail_id = c.getString("order_detail_id");
		            		String order_data_type = c.getString("order_type");
		            		String order_data_customer_price = c.getString("customer_price");
		            		String order_data_name = c.getString("order_name");
		            		String order_data_name_detail = c.getString("order_name_detail");
		            		String order_data_status = c.getString("order_detail_status");
		            		// The token is appended to each row's delete address so it can be used
		            		// later without adding it again.
		            		String order_data_delete_url = c.getString("delete_uri")+"&token="+order_token;
		            		JSONObject detail = c.getJSONObject("detail");
		            		String order_data_airline_name = detail.getString("airlines_name");
		            		String order_data_flight_number = detail.getString("flight_number");
		            		String order_data_price_adult = detail.getString("price_adult");
		            		String order_data_price_child = detail.getString("price_child");
		            		String order_data_price_infant = detail.getString("price_infant");
		            		String order_data_flight_date = detail.getString("flight_date");
		            		String order_data_departure_time = detail.getString("departure_time");
		            		String order_data_arrival_time = detail.getString("arrival_time");
		            		String order_data_departure_airport_name = detail.getString("departure_airport_name");
		            		String order_data_arrival_airport_name = detail.getString("arrival_airport_name");
		            		String order_data_baggage_fee = detail.getString("baggage_fee");
		            		String order_data_photo = c.getString("order_photo");
		            		String tax_and_charge = c.getString("tax_and_charge");
		            		String subtotal_and_charge = c.getString("subtotal_and_charge");
		            		// The currency comes from the diagnostic block, so every row gets the
		            		// same value.
		            		String currency = diagnostic.getString("currency");
		            		
		            		JSONObject passengers = detail.getJSONObject("passengers");
		            		// Passenger counts are the lengths of the adult, child and infant
		            		// arrays, stored as strings; a missing key leaves "0".
		            		String totalAdult = "0", totalChild = "0", totalInfant = "0";
		            		if(passengers.has("adult"))
		            		{
		            			JSONArray adultObj = passengers.getJSONArray("adult");
		            			totalAdult = String.valueOf(adultObj.length());
		            		}
		            		if(passengers.has("child"))
		            		{
		            			JSONArray childObj = passengers.getJSONArray("child");
		            			totalChild = String.valueOf(childObj.length());
		            		}
		            		if(passengers.has("infant"))
		            		{
		            			JSONArray infantObj = passengers.getJSONArray("infant");
		            			totalInfant = String.valueOf(infantObj.length());
		            		}
		            		
		            		db.InsertOrderData(order_detail_id, 
						    		   order_id, 
						    		   order_data_type, 
						    		   order_data_customer_price, 
						    		   order_data_name,  
						    		   order_data_name_detail,  
						    		   order_data_status,  
						    		   order_data_delete_url,  
						    		   order_data_airline_name,  
						    		   order_data_flight_number,  
						    		   order_data_price_adult,  
						    		   order_data_price_child,  
						    		   order_data_price_infant,  
						    		   order_data_flight_date, 
						    		   order_data_departure_time,  
						    		   order_data_arrival_time,  
						    		   order_data_departure_airport_name,  
						    		   order_data_arrival_airport_name,  
						    		   order_data_photo,  
						    		   tax_and_charge,  
						    		   subtotal_and_charge,
						    		   totalAdult,
						    		   totalChild,
						    		   totalInfant,
						    		   currency,
						    		   order_data_baggage_fee);
		                }
		            }
		        
		        		// Checkout starts even when there are no detail rows, as long as the
		        		// status is 200.
		        		new ApiCheckout(checkout).execute();
		        		
		            } else {
		            	dialog.dismiss();
		    			showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
		            }
        	} catch (Exception e) { e.printStackTrace(); dialog.dismiss(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
        }
	}
	
	/**
	 * First step of the chain: sends the query built by Submit and, if the status is 200, starts
	 * ApiOrder.
	 */
	private class ApiAddOrder extends AsyncTask<String, Void, Boolean> 
	{
		private JSONObject json;
		private String url;
		public ApiAddOrder(String url)
		{
			this.url = url;
		}
		
		@Override
        protected void onPreExecute() { 
			// Creates the progress dialog shared by all four tasks; it stays open until a later
			// step dismisses it.
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();
		}
		
        @Override
        protected Boolean doInBackground(String... args) {
        	json = UserFunctions.ApiAddOrder(url);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	try {
	        	JSONObject diagnostic  = json.getJSONObject("diagnostic");
	            int status = Integer.parseInt(diagnostic.getString("status"));
	            // On failure the server's error_msgs text is shown as it is.
	            if(status == 200) { new ApiOrder().execute(); } 
	            else { String error = diagnostic.getString("error_msgs"); dialog.dismiss(); showAlertDialog("Error", error, false); }
        	} catch (Exception e) { e.printStackTrace(); dialog.dismiss(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
        }
	}
	
	/**
	 * Third step: calls the checkout address from ApiOrder and passes next_checkout_uri on to
	 * ApiCheckoutLogin.
	 */
	private class ApiCheckout extends AsyncTask<String, Void, Boolean> 
	{
		private JSONObject json;
		private String url;
		public ApiCheckout(String url)
		{
			this.url = url;
		}
		
		@Override
        protected void onPreExecute() { }
		
        @Override
        protected Boolean doInBackground(String... args) {
        	json = UserFunctions.ApiCheckout(url);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	try {
        		int status = Integer.parseInt(json.getJSONObject("diagnostic").getString("status"));
        		if(status == 200) {
        			String checkout = json.getString("next_checkout_uri");
        			
        			new ApiCheckoutLogin(checkout).execute();
        		} else { dialog.dismiss(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
        	} catch (Exception e) { e.printStackTrace(); dialog.dismiss(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
        }
	}
	
	/**
	 * Last step: posts the contact details and, on status 200, closes the dialog and opens
	 * PaymentOptions with the order id.
	 */
	private class ApiCheckoutLogin extends AsyncTask<String, Void, Boolean> 
	{
		private JSONObject json;
		private String url;
		public ApiCheckoutLogin(String url)
		{
			// The query is built when the task is created, from values Submit set earlier; the
			// address is assumed to have no query part yet, since "?" is added here.
			this.url = url;
			this.url += "?token="+UserFunctions.GetLastToken()+"&";
			this.url += "output=json&";
			// These values are appended without further encoding; the names, email and phone were
			// already encoded by Submit.
			this.url += "salutation="+psalutation+"&";
			this.url += "firstName="+pfirstName+"&";
			this.url += "lastName="+plastName+"&";
			this.url += "emailAddress="+pemailAddress+"&";
			this.url += "phone="+pphone+"&";
			this.url += "saveContinue=2";
		}
		
		@Override
        protected void onPreExecute() { }
		
        @Override
        protected Boolean doInBackground(String... args) {
        	json = UserFunctions.ApiCheckoutLogin(url);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	try {
        		int status = Integer.parseInt(json.getJSONObject("diagnostic").getString("status"));
        		if(status == 200) { 
        			dialog.dismiss();
        			Bundle b = new Bundle();
        			b.putString("order_id", order_id);
    				// The new screen is started before this one finishes, so the back stack leads
    				// back to it and not to this form.
    				startActivity(new Intent(activity, PaymentOptions.class).putExtras(b));
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    				finish();
        		} else { 
        			dialog.dismiss();
        			showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); 
        		}
        	} catch (Exception e) { e.printStackTrace(); dialog.dismiss(); showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false); }
        }
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		// Only the key-down of BACK triggers navigation; the event is still passed to the
		// superclass afterwards.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) { 
			startActivity(new Intent(activity, PlaneHome.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		} return super.dispatchKeyEvent(event); 
	}
}
