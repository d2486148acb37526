/*
 * Fetches the event list in the background, fills the shared row list and replaces the local event
 * table, then shows the rows through EventAdapter. onCreate must set up the static image loader
 * and options before the adapter is attached, because getView reads them. Only a 200 status with
 * an events array fills the list. Any other response, or any exception, shows the not-found layout
 * and hides the main content. A tapped row opens DetailEvent with values read from the row's
 * views. Back, from the header or the key, returns to Home and finishes this screen. onPause
 * cancels the load, and onResume starts it again if it was cut off while still loading.
 */
package com.cynotix;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The keys below are shared by the maps built in LoadData and the reads in EventAdapter, so
 * renaming one changes both sides.
 */
public class EventHome extends AppControllerFragment {
	Intent ThisIntent;
	LinearLayout back_lyt;
	Bundle b;
	LinearLayout loadingLyt;
	LinearLayout notFoundLyt;
	ListView listView;
	Button notFoundBtn;
	EventAdapter adapter;
	
	static final String BUSINESS_ID = "BUSINESS_ID";
	static final String BUSINESS_NAME = "BUSINESS_NAME";
	static final String BUSINESS_LIVE = "BUSINESS_LIVE";
	static final String BUSINESS_ADDRESS1 = "BUSINESS_ADDRESS1";
	static final String BUSINESS_KECAMATAN = "BUSINESS_KECAMATAN";
	static final String BUSINESS_PROVINCE = "BUSINESS_PROVINCE";
	static final String BUSINESS_COUNTRY = "BUSINESS_COUNTRY";
	static final String FILE_NAME = "FILE_NAME";
	static final String EVENT_IMG = "EVENT_IMG";
	static final String EVENT_START = "EVENT_START";
	static final String EVENT_END = "EVENT_END";
	static final String EVENT_URI = "EVENT_URI";
	static final String EVENT_MIN_PRICE = "EVENT_MIN_PRICE";
	LoadData LoadData;
	
	/**
	 * These are static so that EventAdapter can reach the loader and options as
	 * EventHome.imageLoader and EventHome.options without holding a reference to this screen.
	 */
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	
	/**
	 * This list is handed to the adapter, which reads it directly. LoadData appends to it on the
	 * UI thread in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	LinearLayout mainContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_home);
		beforeFilter(this);

		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// From here on, b is never null, even when the intent carries no extras.
		if (b == null)
			b = new Bundle();

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);
		notFoundLyt = (LinearLayout) activity.findViewById(R.id.notFoundLyt);
		listView = (ListView) activity.findViewById(R.id.listView);
		notFoundBtn = (Button) activity.findViewById(R.id.notFoundBtn);
		mainContent = (LinearLayout) activity.findViewById(R.id.mainContent);

		// Weak references for the memory cache, one size per image kept in memory, MD5-hashed disk
		// file names, three loader threads in FIFO order, and disk copies limited to 400x400 PNG
		// at quality 75.
		config = new ImageLoaderConfiguration.Builder(activity)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).imageDownloader(new BaseImageDownloader(activity))
				.threadPoolSize(3).discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by
		// whole-number factors while decoding.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_bg)
				.showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The adapter is built only after options exist, since its first getView passes
		// EventHome.options to the loader.
		adapter = new EventAdapter(activity, ItemList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,final View v, final int position, final long id) {
				// The values are taken from the row's TextViews, not from ItemList. The name is
				// therefore the text after Html.fromHtml, with any tags already removed.
				String event_name = ((TextView)v.findViewById(R.id.eventNameTxt)).getText().toString();
				String event_uri = ((TextView)v.findViewById(R.id.eventUriTxt)).getText().toString();
				String business_id = ((TextView)v.findViewById(R.id.businessIdTxt)).getText().toString();
				((TextView)v.findViewById(R.id.eventAddressTxt)).getText().toString();
						
				Bundle b = new Bundle();
				b.putString("eventUri", event_uri);
				b.putString("eventName", event_name);
				b.putString("businessId", business_id);
				
				// This screen finishes after starting DetailEvent, so it is not on the back stack
				// underneath it.
				startActivity(new Intent(activity, DetailEvent.class).putExtras(b));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});

		back_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, Home.class));
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// The task is kept in a field so that onPause can cancel it and onResume can check whether
		// it was cancelled.
		LoadData = new LoadData();
		LoadData.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// After cancel, AsyncTask does not run onPostExecute, so loadingLyt stays visible.
			// That visible state is what onResume uses to decide to reload.
			LoadData.cancel(true);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start loading again if the earlier run was cancelled before it delivered its result.
		if (LoadData != null && LoadData.isCancelled() && loadingLyt.getVisibility() == View.VISIBLE) {
			LoadData = new LoadData();
			LoadData.execute();
		}
	}
	
	/**
	 * Button Back clicked
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back opens Home. The event is still passed to super, and super's
		// result is returned.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(activity, Home.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The arguments and the Boolean result are not used; the response is passed to onPostExecute
	 * through the json field.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written on the background thread in doInBackground and read on the UI thread in
		 * onPostExecute.
		 */
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			loadingLyt.setVisibility(View.VISIBLE);
			notFoundLyt.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... args) {

			// The request runs off the UI thread. A null result is handled later in onPostExecute:
			// the first getJSONObject call throws, and the catch block shows the not-found view.
			json = UserFunctions.ListEvent();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean login) {
			loadingLyt.setVisibility(View.GONE);

			try {
				JSONObject diagnostic = json.getJSONObject("diagnostic");

				// The status string is parsed as an int. A non-numeric status throws, and the
				// catch below handles it.
				int stat = Integer.parseInt(diagnostic.getString("status"));
				if (stat == 200) {

					JSONObject allHotel = json.getJSONObject("all_event");
					// optJSONArray gives null when "events" is missing or is not an array, which
					// leads to the not-found branch.
					JSONArray arr = allHotel.optJSONArray("events");
					if (arr != null) {

						// The table is cleared and refilled inside one transaction, so after a
						// commit it holds exactly this response's events.
						db.getWritableDatabase().beginTransaction();
						db.getWritableDatabase().delete(db.TABLE_EVENT, null, null);
						// A missing field makes getString throw. The catch then ends the
						// transaction without marking it successful, so the delete and the inserts
						// are rolled back. Rows already added to ItemList stay on screen.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject c = arr.getJSONObject(i);
							String business_id = c.getString("business_id");
							String business_name = c.getString("business_name");
							String business_live = c.getString("business_live");
							String file_name = c.getString("file_name");
							String event_img = c.getString("event_img");
							String tiket_event_start = c.getString("tiket_event_start");
							String tiket_event_end = c.getString("tiket_event_end");
							String event_uri = c.getString("event_uri");
							String business_address1 = c.getString("business_address1");
							String kecamatan_name = c.getString("kecamatan_name");
							String province_name = c.getString("province_name");
							String country_name = c.getString("country_name");
							String event_min_price = c.getString("event_min_price");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put(BUSINESS_ID, business_id);
							map.put(BUSINESS_NAME, business_name);
							map.put(BUSINESS_LIVE, business_live);
							map.put(BUSINESS_ADDRESS1, business_address1);
							map.put(BUSINESS_KECAMATAN, kecamatan_name);
							map.put(BUSINESS_PROVINCE, province_name);
							map.put(BUSINESS_COUNTRY, country_name);
							map.put(FILE_NAME, file_name);
							map.put(EVENT_IMG, event_img);
							map.put(EVENT_START, tiket_event_start);
							map.put(EVENT_END, tiket_event_end);
							map.put(EVENT_URI, event_uri);
							map.put(EVENT_MIN_PRICE, event_min_price);
							ItemList.add(map);
							// The adapter is notified after each row, so rows appear one by one as
							// the loop runs.
							adapter.notifyDataSetChanged();
							
							ContentValues cv = new ContentValues();
							cv.put(db.BUSINESS_ID, business_id);
							cv.put(db.BUSINESS_NAME, business_name);
							cv.put(db.BUSINESS_LIVE, business_live);
							cv.put(db.BUSINESS_ADDRESS1, business_address1);
							cv.put(db.BUSINESS_KECAMATAN, kecamatan_name);
							cv.put(db.BUSINESS_PROVINCE, province_name);
							cv.put(db.BUSINESS_COUNTRY, country_name);
							cv.put(db.FILE_NAME, file_name);
							cv.put(db.EVENT_IMG, event_img);
							cv.put(db.EVENT_START, tiket_event_start);
							cv.put(db.EVENT_END, tiket_event_end);
							cv.put(db.EVENT_URI, event_uri);
							cv.put(db.EVENT_MIN_PRICE, event_min_price);
							// SQLiteDatabase.insert returns -1 on failure rather than throwing, so
							// a failed insert does not stop the loop or the commit.
							db.getWritableDatabase().insert(db.TABLE_EVENT, null, cv);
							
						}
						// The transaction is marked successful only after every row is inserted.
						// endTransaction then commits it, and the database is closed.
						db.getWritableDatabase().setTransactionSuccessful();
						db.getWritableDatabase().endTransaction();
						db.getWritableDatabase().close();
					} else {
						// A 200 status without an events array is shown the same way as an error
						// status.
						notFoundLyt.setVisibility(View.VISIBLE);
						mainContent.setVisibility(View.GONE);
					}
				} else {
					notFoundLyt.setVisibility(View.VISIBLE);
					mainContent.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notFoundLyt.setVisibility(View.VISIBLE);
				mainContent.setVisibility(View.GONE);
				// The inTransaction check makes sure endTransaction is only called when a
				// transaction was begun, for example not when parsing failed before
				// beginTransaction.
				if (db.getWritableDatabase().inTransaction()){
					db.getWritableDatabase().endTransaction();
					db.getWritableDatabase().close();
				}
			}
		}
	}
	
}
