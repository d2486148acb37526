/*
 * Keeps the app's language, token and last-order contact details in one private preferences file,
 * and builds and runs blocking GET requests against the booking API. GetToken must succeed first:
 * it stores the token that api and the GetLastToken-based methods append to later URLs. Each
 * request method builds a URL and passes it to getJson, which calls fetch and parses the body. A
 * failure anywhere on that path returns null instead of throwing. fetch is package-visible, so
 * XMLParser reuses it for XML answers.
 */
package addon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cynotix.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client of the booking web API and keeper of the app's local state (language, token and the
 * contact details of the last order). Every network method is a blocking GET that returns the
 * parsed answer, or null when the call or the parse fails.
 */
public class UserFunctions {
	/**
	 * Every key read or written below lives in this one file, so changing the name makes all
	 * stored values read as their defaults.
	 */
	private static final String PREFS = "cynotix";
	private final SharedPreferences pref;

	public UserFunctions(Context context){
		pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/* ---------- local state ---------- */

	public String GetLanguage(){
		// A fresh install reads as "id" until SetLanguage stores another value.
		return pref.getString("language", "id");
	}

	public void SetLanguage(String lan){
		// commit() writes synchronously, so the value is stored before the method returns.
		pref.edit().putString("language", lan).commit();
	}

	public String GetLastToken(){
		// Empty until a GetToken answer with status 200 has been stored; URLs built before then
		// carry an empty token parameter.
		return pref.getString("token", "");
	}

	public void SetToken(String token){
		pref.edit().putString("token", token).commit();
	}

	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();
		// A key that was never stored maps to null instead of being left out, so the map always
		// has these five keys.
		for(String key : new String[]{"FIRST_NAME", "LAST_NAME", "EMAIL", "PHONE_SUBFIX", "SALUTATION_ID"}){
			user.put(key, pref.getString(key, null));
		}
		return user;
	}

	/**
	 * All five values are written in one commit under the same keys that getUserDetails reads.
	 */
	public void SetSession(String firstName, String lastName, String email, String phone, String salutationId){
		pref.edit().putString("FIRST_NAME", firstName).putString("LAST_NAME", lastName)
			.putString("EMAIL", email).putString("PHONE_SUBFIX", phone)
			.putString("SALUTATION_ID", salutationId).commit();
	}

	/**
	 * The whole string must be one or more Unicode letters, spaces, dots, apostrophes or hyphens:
	 * "O'Neil-Ana" passes, "Ana2" and "" fail, and null throws.
	 */
	public boolean PersonName(String name){
		return name.matches("[\\p{L} .'-]+");
	}

	public boolean ValidateEmail(String email){
		return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
	}

	/* ---------- network ---------- */

	private String api(String path){
		// Uses & when the path already has a query and ? otherwise, so "order" becomes
		// "order?token=T&output=json". The token is read on every call, so a later SetToken
		// applies to the next request.
		return Constants.Extra.api_url + path + (path.contains("?") ? "&" : "?")
			+ "token=" + GetLastToken() + "&output=json";
	}

	/**
	 * Follows the same joining rule as api, but takes a URL that already includes the base and a
	 * token chosen by the caller.
	 */
	private static String withToken(String url, String token){
		return url + (url.contains("?") ? "&" : "?") + "token=" + token + "&output=json";
	}

	/**
	 * Null and an encoding failure both give "", so the query builders never insert the text
	 * "null". Spaces become + and & becomes %26.
	 */
	private static String enc(String value){
		try{
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}catch(Exception e){
			return "";
		}
	}

	/** The body of a GET, or null when the server can't be reached. */
	static String fetch(String url){
		// Declared outside the try so finally can close and disconnect whatever was opened, even
		// after a failure partway through.
		HttpURLConnection con = null;
		InputStream in = null;
		try{
			con = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s per read; a timeout throws, and the method returns
			// null.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			// Statuses of 400 and above still have their body read, from the error stream, so the
			// API's error JSON reaches the caller. A null error stream ends the loop at once and
			// gives "".
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies the body in 8 KB chunks until read signals the end of the stream.
			for(int n; in != null && (n = in.read(buf)) > 0;){
				out.write(buf, 0, n);
			}
			// Decodes the body as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		}catch(Exception e){
			Log.e("UserFunctions", "GET " + url + ": " + e);
			return null;
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){
				}
			}
			if(con != null){
				con.disconnect();
			}
		}
	}

	private static JSONObject getJson(String url){
		try{
			// A null body from fetch makes the constructor throw, so an unreachable server, a
			// non-JSON body and a JSON array all return null.
			return new JSONObject(fetch(url));
		}catch(Exception e){
			return null;
		}
	}

	public JSONObject GetToken(){
		// Sends the app's access key instead of a stored token, because this call is the one that
		// obtains the token.
		JSONObject json = getJson(Constants.Extra.api_url + "apiv1/payexpress?method=getToken&secretkey="
			+ Constants.Extra.access_key + "&output=json");
		try{
			// The token is stored only when diagnostic.status parses to 200. A null answer, a
			// missing field or a non-numeric status throws inside the try and is ignored, so the
			// old token stays. The answer, which may be null, is returned either way.
			if(Integer.parseInt(json.getJSONObject("diagnostic").getString("status")) == 200){
				SetToken(json.getString("token"));
			}
		}catch(Exception e){
		}
		return json;
	}

	public JSONObject GetAirport(String token){
		return getJson(withToken(Constants.Extra.api_url + "flight_api/all_airport", token));
	}

	public JSONObject GetCountry(String token){
		return getJson(withToken(Constants.Extra.api_url + "general_api/listCountry", token));
	}

	public JSONObject GetStation(String token){
		return getJson(withToken(Constants.Extra.api_url + "train_api/train_station", token));
	}

	public JSONObject GetPolicy(String token, String lang){
		return getJson(withToken(Constants.Extra.api_url + "general_api/get_policies?lang=" + enc(lang), token));
	}

	public JSONObject SearchFlight(String d, String a, String date, String retDate, String adult, String child,
			String infant, String type, String currency){
		// ret_date is added only when type equals "1"; for any other type retDate is ignored, even
		// if it is null. type itself must not be null.
		return getJson(api("search/flight?d=" + enc(d) + "&a=" + enc(a) + "&date=" + enc(date)
			+ (type.equals("1") ? "&ret_date=" + enc(retDate) : "") + "&adult=" + enc(adult) + "&child=" + enc(child)
			+ "&infant=" + enc(infant) + "&currency=" + enc(currency) + "&v=3"));
	}

	public JSONObject SearchTrain(String d, String a, String date, String retDate, String adult, String child,
			String infant, String type, String classId){
		// Uses the same ret_date rule as SearchFlight, and sends classId as class with no currency
		// or v parameter.
		return getJson(api("search/train?d=" + enc(d) + "&a=" + enc(a) + "&date=" + enc(date)
			+ (type.equals("1") ? "&ret_date=" + enc(retDate) : "") + "&adult=" + enc(adult) + "&child=" + enc(child)
			+ "&infant=" + enc(infant) + "&class=" + enc(classId)));
	}

	public JSONObject SearchHotel(String q, String checkinDate, String checkoutDate, String night, String guest,
			String room, String latitude, String longitude){
		// guest is sent as adult and the dates as startdate and enddate; a null latitude or
		// longitude becomes an empty value.
		return getJson(api("search/hotel?q=" + enc(q) + "&startdate=" + enc(checkinDate) + "&enddate=" + enc(checkoutDate)
			+ "&night=" + enc(night) + "&adult=" + enc(guest) + "&room=" + enc(room)
			+ "&latitude=" + enc(latitude) + "&longitude=" + enc(longitude)));
	}

	public JSONObject AutoCompleteHotel(String keyword){
		return getJson(api("search/autocomplete/hotel?q=" + enc(keyword)));
	}

	public JSONObject GetDetailHotel(String businessUri){
		// businessUri gets only the token and output appended, so it must already hold the scheme
		// and host.
		return getJson(withToken(businessUri, GetLastToken()));
	}

	public JSONObject ListEvent(){
		return getJson(api("search/event"));
	}

	public JSONObject GetDetailEvent(String eventUri){
		return getJson(withToken(eventUri, GetLastToken()));
	}

	/** The query is built by the caller, token and output included. */
	public JSONObject ApiAddOrder(String query){
		// query is appended directly after the path, so it must begin with ? and must already
		// carry token and output.
		return getJson(Constants.Extra.api_url + "order/add/flight" + query);
	}

	public JSONObject ApiAddOrderHotel(String bookUri){
		return getJson(withToken(bookUri, GetLastToken()));
	}

	/** Takes the ticket quantities, qty[id]=n joined by &. */
	public JSONObject ApiAddOrderEvent(String qty){
		// qty is joined after api's suffix without encoding: "qty[1]=2&qty[2]=1" yields
		// "...&output=json&qty[1]=2&qty[2]=1".
		return getJson(api("order/add/event") + "&" + qty);
	}

	/** The query is built by the caller, token and output included. */
	public JSONObject ApiAddOrderTrain(String query){
		return getJson(Constants.Extra.api_url + "order/add/train" + query);
	}

	public JSONObject ApiOrder(){
		return getJson(api("order"));
	}

	public JSONObject ApiCheckout(String checkoutUrl){
		return getJson(withToken(checkoutUrl, GetLastToken()));
	}

	/** The URL is complete as the caller builds it. */
	public JSONObject ApiCheckoutLogin(String url){
		// Passed through unchanged, with no token or output parameter added.
		return getJson(url);
	}

	/** The URL is complete as the caller builds it. */
	public JSONObject ApiCheckoutCustomer(String url){
		return getJson(url);
	}

	public JSONObject ApiDeleteOrder(String orderDetailId){
		// The encoded id makes the path contain ?, so api joins the token with &.
		return getJson(api("order/delete_order?order_detail_id=" + enc(orderDetailId)));
	}

	public JSONObject ApiCheckoutPayment(){
		return getJson(api("checkout/checkout_payment"));
	}

	/** The URL is complete as the caller builds it. */
	public JSONObject ApiCheckoutPayment2(String url){
		return getJson(url);
	}
}
