/*
 * Shows a splash screen while it fetches a session token and, when no airports or no countries are
 * stored yet, fills local tables from the server before opening Home. onCreate starts
 * GetLastToken, and each task's onPostExecute either starts the next task or opens Home. The chain
 * therefore runs token, airports, countries, stations, each step only after the previous one has
 * finished. Every reply is checked through its diagnostic.status. A status other than 200, or an
 * exception while handling a reply, opens Home and finishes this activity, and each table refresh
 * deletes and reinserts all rows inside one transaction.
 */
package com.cynotix;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppController{
	/**
	 * Holds the running token task; the field shares its name with the inner class, so in onCreate
	 * the name before the equals sign is this field while the one after new is the type.
	 */
	GetLastToken GetLastToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		beforeFilter(this);
		GetLastToken = new GetLastToken();
		// execute() runs doInBackground off the UI thread and then onPostExecute on it, and that
		// is where the rest of the startup chain is decided.
		GetLastToken.execute();
	}
	/**
	 * Opens Home after a fixed 3000 ms delay by posting a Runnable to a Handler on the calling
	 * thread's looper; finish() removes the splash so Back does not return to it.
	 */
	void Wait(){
			new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
		        }
		    }, 3000);
	}

	/**
	 * Fetches a token in the background and picks the next step: a 200 reply stores the token and
	 * starts the airport download only when no airports are stored, and every other outcome opens
	 * Home.
	 */
	private class GetLastToken extends AsyncTask<String, Void, Boolean> {
	    
	    
	    public GetLastToken(){
	        
	    }
	    
		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
		 * only after doInBackground has returned, so the value is complete when read.
		 */
		private JSONObject json;
		
		protected void onPreExecute() {	

		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.GetToken();
			// The returned flag is always true and is not used; success is judged from json in
			// onPostExecute instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If json is null, the first getJSONObject throws NullPointerException, and a missing
			// diagnostic key or a non-numeric status throws as well; all of these reach the catch,
			// which still opens Home.
			try{
				JSONObject Diag = json.getJSONObject("diagnostic");
				String status = Diag.getString("status");
				// The status arrives as a string: for example "200" parses to 200 and takes the
				// download path, while "500" parses to 500 and goes straight to Home.
				int statusCode = Integer.parseInt(status);
				if(statusCode == 200){
					String Token = json.getString("token");
					// The token is stored before any download starts and is also passed to the
					// next task through its constructor.
					UserFunctions.SetToken(Token);
					List<Map<String, String>> dataAirport = new ArrayList<Map<String, String>>();
					dataAirport = db.GetAllAirport();
				    // Airports are downloaded only when none are stored, so a device that already
				    // holds airports skips the airport, country and station downloads entirely.
				    if(dataAirport.size()==0){
				    	new GetAllAirport(Token).execute();
				    }else{
				    	startActivity(new Intent(Splash.this, Home.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
				    }
			    }
				else{
					// On a non-200 token reply the token is not stored and no download runs.
					startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				startActivity(new Intent(Splash.this, Home.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            finish();
			}
			
		}

	}
	
	/**
	 * Downloads the airport list with the given token and replaces TABLE_AIRPORT, then starts
	 * GetCountry only if no countries are stored, otherwise opens Home.
	 */
	private class GetAllAirport extends AsyncTask<String, Void, Boolean> {
	    String token;
		public GetAllAirport(String token){
	        this.token = token;
	    }
	    
		private JSONObject json;
		
		protected void onPreExecute() {	

		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.GetAirport(token);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The transaction is opened before parsing so the delete and all inserts below take
			// effect together; if parsing fails midway, the catch ends it unmarked and the old
			// rows stay.
			db.getWritableDatabase().beginTransaction();
	    	try{
	    		JSONObject Diag = json.getJSONObject("diagnostic");
	    		String status = Diag.getString("status");
	    		int statusCode = Integer.parseInt(status);
	    		if(statusCode == 200){
	    			// A null selection deletes every row, so the table ends up holding exactly
	    			// this reply's entries; for example a reply with three airports leaves three
	    			// rows whatever was stored before.
	    			db.getWritableDatabase().delete("TABLE_AIRPORT", null,null);
		    		JSONObject Airport = json.getJSONObject("all_airport");
		    		JSONArray ArrAirport = Airport.getJSONArray("airport");
		    		if(ArrAirport.length()>0){
			    		for(int i=0;i<ArrAirport.length();i++){
			    			JSONObject dataAir = ArrAirport.getJSONObject(i);
			    			String airport_name = dataAir.getString("airport_name");
		        			String airport_code = dataAir.getString("airport_code");
		        			String location_name = dataAir.getString("location_name");
		        			// getString throws if any of these four keys is missing, which aborts
		        			// the whole refresh through the catch rather than skipping that one
		        			// entry.
		        			String country_id = dataAir.getString("country_id");
		        						 			
		        			ContentValues values = new ContentValues();
		  		          	values.put("airport_name", airport_name);
		  		          	values.put("airport_code",	airport_code);
		  		            values.put("location_name", location_name);
		  		            values.put("country_id", country_id);
		  		          	db.getWritableDatabase().insert("TABLE_AIRPORT", null, values);
		        				
		        				
		    			}
			    	}
		    		// setTransactionSuccessful must come before endTransaction for the delete and
		    		// inserts to be kept; endTransaction alone, as in the catch, discards them.
		    		db.getWritableDatabase().setTransactionSuccessful();
		    		db.getWritableDatabase().endTransaction();
		    		db.getWritableDatabase().close();
		    		List<Map<String, String>> DataCountry = new ArrayList<Map<String, String>>();
		    		DataCountry = db.GetAllCountry();
		    		
		    		// Countries are downloaded only when none are stored, and stations are fetched
		    		// only as the follow-up of that download, so with countries present the chain
		    		// stops here.
		    		if(DataCountry.size()==0){
		    			new GetCountry(token).execute();
		    		}else{
		    			startActivity(new Intent(Splash.this, Home.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			            finish();
		    		}
	    		}else{
	    			// Nothing was changed on this branch, so committing only closes the empty
	    			// transaction and the stored airports remain.
	    			db.getWritableDatabase().setTransactionSuccessful();
				    db.getWritableDatabase().endTransaction();
				    db.getWritableDatabase().close();
				    startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    		}
	    		 
	    	}catch(Exception ex){
	    		ex.printStackTrace();
			    // A failure after the delete lands here, and ending the transaction unmarked
			    // restores the previous airports; no country or station download follows.
			    db.getWritableDatabase().endTransaction();
			    db.getWritableDatabase().close();
			    startActivity(new Intent(Splash.this, Home.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            finish();
	    	}
			
			
		}

	}
	
	/**
	 * Replaces TABLE_COUNTRY with the server's country list and, after a 200 reply, always starts
	 * GetStation next.
	 */
	private class GetCountry extends AsyncTask<String, Void, Boolean> {
	    String token;
		public GetCountry(String token){
	        this.token = token;
	    }
	    
		private JSONObject json;
		
		protected void onPreExecute() {	

		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.GetCountry(token);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			db.getWritableDatabase().beginTransaction();
	    	try{
	    		JSONObject Diag = json.getJSONObject("diagnostic");
	    		String status = Diag.getString("status");
	    		int statusCode = Integer.parseInt(status);
	    		if(statusCode == 200){
	    			db.getWritableDatabase().delete("TABLE_COUNTRY", null,null);
		    		// Here the array sits directly at the top level of the reply, not inside a
		    		// wrapping object as with airports and stations.
		    		JSONArray ArrCountry = json.getJSONArray("listCountry");
		    		if(ArrCountry.length()>0){
			    		for(int i=0;i<ArrCountry.length();i++){
			    			JSONObject data= ArrCountry.getJSONObject(i);
			    			String country_name = data.getString("country_name");
		        			String country_id = data.getString("country_id");
		        			String country_areacode = data.getString("country_areacode");
		        						 			
		        			ContentValues values = new ContentValues();
		        			values.put("country_id", country_id);
		  		          	values.put("country_name",	country_name);
		  		            values.put("country_areacode", country_areacode);
		  		          	db.getWritableDatabase().insert("TABLE_COUNTRY", null, values);
		        				
		        				
		    			}
			    	}
		    		db.getWritableDatabase().setTransactionSuccessful();
		    		db.getWritableDatabase().endTransaction();
		    		db.getWritableDatabase().close();
		    		// The station download starts after every 200 country reply, without checking
		    		// whether stations are already stored.
		    		new GetStation(token).execute();
	    			
	    		}else{
	    			db.getWritableDatabase().setTransactionSuccessful();
				    db.getWritableDatabase().endTransaction();
				    db.getWritableDatabase().close();
				    startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    		}
	    		
	    	}catch(Exception ex){
			    // Ending without setTransactionSuccessful rolls back the delete and any inserts,
			    // so a malformed entry leaves the previous countries in place and no station
			    // download follows.
			    db.getWritableDatabase().endTransaction();
			    db.getWritableDatabase().close();
	    		ex.printStackTrace();
	    		startActivity(new Intent(Splash.this, Home.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            finish();
	    	}
			
			
		}

	}
	
	/**
	 * Downloads payment-policy texts for one language and replaces TABLE_POLICY with one row per
	 * text, tagged with a display label for its payment method and with that language; it ends by
	 * opening Home.
	 */
	private class GetPolicy extends AsyncTask<String, Void, Boolean> {
	    String token, lan;
		public GetPolicy(String token){
	        this.token = token;
	        // The language is read once, when the task is built, and reused for both the request
	        // and the lang column, so stored rows always carry the language that was requested.
	        this.lan = UserFunctions.GetLanguage();
	    }
	    
		private JSONObject json;
		
		protected void onPreExecute() {	

		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.GetPolicy(token,lan);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			db.getWritableDatabase().beginTransaction();
	    	try{
	    		JSONObject Diag = json.getJSONObject("diagnostic");
	    		String status = Diag.getString("status");
	    		int statusCode = Integer.parseInt(status);
	    		if(statusCode == 200){
	    			// All rows are deleted, not only those of the current language, so after a
	    			// refresh the table holds texts for lan only.
	    			db.getWritableDatabase().delete("TABLE_POLICY", null,null);
		    		JSONObject policies = json.getJSONObject("policies");
		    		
		    		// Each of the ten blocks below repeats one pattern: take the method's object,
		    		// read only its before array and insert one row per string. For example a
		    		// klikbca.before holding two strings yields two rows named KlikBCA with lang
		    		// set to lan. A missing method key throws and rolls back the whole refresh.
		    		JSONObject klikbca = policies.getJSONObject("klikbca");
		    		JSONArray klikbcaBefore = klikbca.getJSONArray("before");
		    		if(klikbcaBefore.length()>0){
		    			for(int i=0; i<klikbcaBefore.length();i++){
		    				String text = klikbcaBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "KlikBCA");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject cimbclicks = policies.getJSONObject("cimbclicks");
		    		JSONArray cimbclicksBefore = cimbclicks.getJSONArray("before");
		    		if(cimbclicksBefore.length()>0){
		    			for(int i=0; i<cimbclicksBefore.length();i++){
		    				String text = cimbclicksBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "CIMB Clicks");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		// The JSON key and the stored label differ here and in several blocks below;
		    		// only the label goes into the name column, so lookups by name must use it.
		    		JSONObject jatis = policies.getJSONObject("jatis");
		    		JSONArray jatisBefore = jatis.getJSONArray("before");
		    		if(jatisBefore.length()>0){
		    			for(int i=0; i<jatisBefore.length();i++){
		    				String text = jatisBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "ATM Transfer");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		
		    		JSONObject artajasa = policies.getJSONObject("artajasa");
		    		JSONArray artajasaBefore = artajasa.getJSONArray("before");
		    		if(artajasaBefore.length()>0){
		    			for(int i=0; i<artajasaBefore.length();i++){
		    				String text = artajasaBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "ATM Transfer (via ATM Bersama)");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		
		    		JSONObject manual = policies.getJSONObject("manual");
		    		JSONArray manualBefore = manual.getJSONArray("before");
		    		if(manualBefore.length()>0){
		    			for(int i=0; i<manualBefore.length();i++){
		    				String text = manualBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "Tunai and m-Banking");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject mynt = policies.getJSONObject("mynt");
		    		JSONArray myntBefore = mynt.getJSONArray("before");
		    		if(myntBefore.length()>0){
		    			for(int i=0; i<myntBefore.length();i++){
		    				String text = myntBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "Mynt e-Money");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject rintis = policies.getJSONObject("rintis");
		    		JSONArray rintisBefore = rintis.getJSONArray("before");
		    		if(rintisBefore.length()>0){
		    			for(int i=0; i<rintisBefore.length();i++){
		    				String text = rintisBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "ATM BCA");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject mandiri_clickpay = policies.getJSONObject("mandiri_clickpay");
		    		JSONArray mandiri_clickpayBefore = mandiri_clickpay.getJSONArray("before");
		    		if(mandiri_clickpayBefore.length()>0){
		    			for(int i=0; i<mandiri_clickpayBefore.length();i++){
		    				String text = mandiri_clickpayBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "Mandiri Clickpay");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject epay_bri = policies.getJSONObject("epay_bri");
		    		JSONArray epay_briBefore = epay_bri.getJSONArray("before");
		    		if(epay_briBefore.length()>0){
		    			for(int i=0; i<epay_briBefore.length();i++){
		    				String text = epay_briBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "ePay BRI");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		JSONObject xl_tunai = policies.getJSONObject("xl_tunai");
		    		JSONArray xl_tunaiBefore = xl_tunai.getJSONArray("before");
		    		if(xl_tunaiBefore.length()>0){
		    			for(int i=0; i<xl_tunaiBefore.length();i++){
		    				String text = xl_tunaiBefore.getString(i);
		    				
		    				ContentValues values = new ContentValues();
		    				values.put("name", "XL Tunai");
			  		        values.put("text", text);
			  		        values.put("lang", lan);
			  		        db.getWritableDatabase().insert("TABLE_POLICY", null, values);
		    				
		    			}
		    		}
		    		
		    		// Home opens only after the commit, so the new policy rows are in place before
		    		// it starts.
		    		db.getWritableDatabase().setTransactionSuccessful();
				    db.getWritableDatabase().endTransaction();
				    db.getWritableDatabase().close();
				    
				    startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    			
	    		}else{
	    			db.getWritableDatabase().setTransactionSuccessful();
				    db.getWritableDatabase().endTransaction();
				    db.getWritableDatabase().close();
				    startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    		}
	    		
	    	}catch(Exception ex){
	    		ex.printStackTrace();
			    db.getWritableDatabase().endTransaction();
			    db.getWritableDatabase().close();
	    		startActivity(new Intent(Splash.this, Home.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            finish();
	    	}
			
		}

	}
	/**
	 * Replaces TABLE_STATION with the stations.station array and then opens Home on every outcome,
	 * which closes the chain.
	 */
	private class GetStation extends AsyncTask<String, Void, Boolean> {
	    String token;
		public GetStation(String token){
	        this.token = token;           
	    }
	    
		private JSONObject json;
		
		protected void onPreExecute() {	

		}

		@Override
		protected Boolean doInBackground(String... args) {
			json = UserFunctions.GetStation(token);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			db.getWritableDatabase().beginTransaction();
	    	try{
	    		JSONObject Diag = json.getJSONObject("diagnostic");
	    		String status = Diag.getString("status");
	    		int statusCode = Integer.parseInt(status);
	    		if(statusCode == 200){
	    			db.getWritableDatabase().delete("TABLE_STATION", null,null);
		    		
	    			JSONObject Station = json.getJSONObject("stations");
		    		JSONArray ArrStation = Station.getJSONArray("station");
		    		
		    		if(ArrStation.length()>0){
			    		for(int i=0;i<ArrStation.length();i++){
			    			JSONObject data= ArrStation.getJSONObject(i);
			    			String station_name = data.getString("station_name");
		        			String city_name = data.getString("city_name");
		        			String station_code = data.getString("station_code");
		        			// Coordinates are read and stored as text exactly as given; getString
		        			// also turns a numeric JSON value into its string form, so numbers and
		        			// strings are both accepted.
		        			String latitude = data.getString("latitude");
		        			String longitude = data.getString("longitude");
		        			
		        						 			
		        			ContentValues values = new ContentValues();
		  		          	values.put("station_name", station_name);
		  		            values.put("city_name", city_name);
		  		          	values.put("station_code", station_code);
		  		            values.put("latitude", latitude);
		  		          	values.put("longitude", longitude);
		  		          
		  		        	// Writes one error-level log line, with a null tag, per inserted
		  		        	// station.
		  		        	Log.e(null, "INSERT STATION");
		  		        	db.getWritableDatabase().insert("TABLE_STATION", null, values);
		        				
		        				
		    			}
			    	}
		    		db.getWritableDatabase().setTransactionSuccessful();
		    		db.getWritableDatabase().endTransaction();
		    		db.getWritableDatabase().close();
		    		startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    			
	    		}else{
	    			db.getWritableDatabase().setTransactionSuccessful();
				    db.getWritableDatabase().endTransaction();
				    db.getWritableDatabase().close();
				    startActivity(new Intent(Splash.this, Home.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
	    		}
	    		
	    	}catch(Exception ex){
			    // Rolling back here keeps the previously stored stations when any entry is
			    // malformed or a key is missing.
			    db.getWritableDatabase().endTransaction();
			    db.getWritableDatabase().close();
	    		ex.printStackTrace();
	    		startActivity(new Intent(Splash.this, Home.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            finish();
	    	}
			
		}

	}
	

}
