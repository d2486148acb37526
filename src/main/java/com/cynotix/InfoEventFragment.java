/*
 * Shows one event's details: onCreate fills the string fields and the policy list, either from the
 * saved instance state or, on first creation, from DatabaseHandler using the "businessId"
 * argument. onCreateView then binds those fields into the inflated layout. It formats the price
 * and the date range, loads the map and photo images asynchronously, and wires expand/collapse
 * toggles for the description and the policy list. onSaveInstanceState writes the same fields back
 * under the same keys that onCreate reads. onAttach stores the host activity as the GotoTiket
 * callback that the order button invokes.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InfoEventFragment extends Fragment {
	/**
	 * Shared handle obtained in onCreate; both onCreate lookups (event detail and policies) go
	 * through it.
	 */
	DatabaseHandler db;
	/**
	 * Event and business fields filled once per creation in onCreate, read by onCreateView, and
	 * written out unchanged by onSaveInstanceState.
	 */
	String businessId, businessName, businessLive, businessAddress1, businessKecamatan,
	businessProvince, businessCountry, fileName, eventImg, eventStart, eventEnd, eventUri, eventDescription,
	eventType,eventTypeDescription,eventMap,eventPrimaryPhoto,eventMinPrice;
	/**
	 * Static, so every instance of this fragment uses the same ImageLoader singleton that onCreate
	 * initializes.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	Typeface dinlightBold, dinlightNormal;
	float density;
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	/**
	 * Static and rebuilt on every onCreate; the newest instance's configuration and options
	 * replace the previous ones for all instances.
	 */
	static ImageLoaderConfiguration config;
	static DisplayImageOptions options;
	/**
	 * Each entry holds a single key, POLICY_DESCRIPTION, copied from one policy row. The list is a
	 * HashMap-based ArrayList so it can be put into the Bundle as a Serializable.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	Bundle bundle;
	GotoTiket mCallback;
	LayoutInflater inflater;
	/**
	 * Keys of the saved instance state bundle; BUSINESS_ID doubles as the marker that onCreate
	 * checks to choose the restore path.
	 */
	private final static String BUSINESS_ID = "BUSINESS_ID";
	private final static String BUSINESS_NAME = "BUSINESS_NAME";
	private final static String BUSINESS_LIVE = "BUSINESS_LIVE";
	private final static String BUSINESS_ADDRESS1 = "BUSINESS_ADDRESS1";
	private final static String BUSINESS_KECAMATAN = "BUSINESS_KECAMATAN";
	private final static String BUSINESS_PROVINCE = "BUSINESS_PROVINCE";
	private final static String BUSINESS_COUNTRY = "BUSINESS_COUNTRY";
	private final static String FILE_NAME = "FILE_NAME";
	private final static String EVENT_IMG = "EVENT_IMG";
	private final static String EVENT_START = "EVENT_START"; 
	private final static String EVENT_END = "EVENT_END"; 
	private final static String EVENT_URI = "EVENT_URI"; 
	private final static String EVENT_DESCRIPTION = "EVENT_DESCRIPTION"; 
	private final static String EVENT_TYPE = "EVENT_TYPE"; 
	private final static String EVENT_TYPE_DESCRIPTION = "EVENT_TYPE_DESCRIPTION"; 
	private final static String EVENT_MAP = "EVENT_MAP"; 
	private final static String EVENT_PRIMARY_PHOTO = "EVENT_PRIMARY_PHOTO"; 
	private final static String EVENT_MIN_PRICE = "EVENT_MIN_PRICE";
	private final static String POLICY_LIST = "POLICY_LIST";
	private final static String POLICY_DESCRIPTION = "POLICY_DESCRIPTION";
	ImageLoadingListener loadingListener;
	/**
	 * Expansion flags for the description and policy toggles; they are not written to the saved
	 * state, so a newly created instance starts collapsed.
	 */
	boolean readMoreOpen=false;
	boolean readMoreOpenPolicy=false;
	ScrollView v;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing argument bundle is replaced with an empty one, so the later
		// getString("businessId") yields null instead of failing on a null bundle.
		bundle = this.getArguments();
		if (bundle == null) {
            bundle = new Bundle();
        }
		// Weak-reference memory cache, three download threads served first-in first-out, and disk
		// cache files named by the MD5 of the image URI; init applies this to the process-wide
		// singleton.
		config = new ImageLoaderConfiguration.Builder(getActivity())
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(getActivity()))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		ImageLoader.getInstance().init(config);
		// The white background drawable stands in while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_bg) 
		.showImageForEmptyUri(R.drawable.white_bg) 
		.showImageOnFail(R.drawable.white_bg) 
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		db = DatabaseHandler.getInstance(getActivity());
		dinlightBold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(),
				"font/dinlight.ttf");
		density = getActivity().getResources().getDisplayMetrics().density;
		// US symbols keep '.' as the decimal point while the grouping separator becomes a space,
		// so 1234567 is printed as "1 234 567".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		density = getActivity().getResources().getDisplayMetrics().density;
		inflater = LayoutInflater.from(getActivity()); 
		// Restore only when the saved state carries BUSINESS_ID; otherwise the event is loaded
		// from the database even if some other state was saved.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUSINESS_ID)) {
			businessId= savedInstanceState.getString(BUSINESS_ID);
			businessName= savedInstanceState.getString(BUSINESS_NAME);
			businessLive= savedInstanceState.getString(BUSINESS_LIVE);
			businessAddress1= savedInstanceState.getString(BUSINESS_ADDRESS1);
			businessKecamatan= savedInstanceState.getString(BUSINESS_KECAMATAN);
			businessProvince= savedInstanceState.getString(BUSINESS_PROVINCE);
			businessCountry= savedInstanceState.getString(BUSINESS_COUNTRY);
			fileName= savedInstanceState.getString(FILE_NAME);
			eventImg= savedInstanceState.getString(EVENT_IMG);
			eventStart= savedInstanceState.getString(EVENT_START);
			eventEnd= savedInstanceState.getString(EVENT_END);
			eventUri= savedInstanceState.getString(EVENT_URI);
			eventDescription= savedInstanceState.getString(EVENT_DESCRIPTION);
			eventType= savedInstanceState.getString(EVENT_TYPE);
			eventTypeDescription= savedInstanceState.getString(EVENT_TYPE_DESCRIPTION);
			eventMap= savedInstanceState.getString(EVENT_MAP);
			eventPrimaryPhoto= savedInstanceState.getString(EVENT_PRIMARY_PHOTO);
			eventMinPrice= savedInstanceState.getString(EVENT_MIN_PRICE);
			ItemList= (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(POLICY_LIST);
		}else{
			// The detail query must return at least one row: get(0) on an empty result throws
			// IndexOutOfBoundsException, and only the first row is used when several come back.
			businessId=bundle.getString("businessId");
			List<Map<String, String>> Event = new ArrayList<Map<String, String>>();
			Event=db.GetEventDetail(businessId);
			HashMap<String, String> group = new HashMap<String, String>();
			group=(HashMap<String, String>) Event.get(0);
			businessName=group.get(db.BUSINESS_NAME);
			businessLive=group.get(db.BUSINESS_LIVE);
			businessAddress1=group.get(db.BUSINESS_ADDRESS1);
			businessKecamatan=group.get(db.BUSINESS_KECAMATAN);
			businessProvince=group.get(db.BUSINESS_PROVINCE);
			businessCountry=group.get(db.BUSINESS_COUNTRY);
			fileName=group.get(db.FILE_NAME);
			eventImg=group.get(db.EVENT_IMG);
			eventStart=group.get(db.EVENT_START);
			eventEnd=group.get(db.EVENT_END);
			eventUri=group.get(db.EVENT_URI);
			eventDescription=group.get(db.EVENT_DESCRIPTION);
			eventType=group.get(db.EVENT_TYPE);
			eventTypeDescription=group.get(db.EVENT_TYPE_DESCRIPTION);
			eventMap=group.get(db.EVENT_MAP);
			eventPrimaryPhoto=group.get(db.EVENT_PRIMARY_PHOTO);
			eventMinPrice=group.get(db.EVENT_MIN_PRICE);
			// Each policy row is copied into a new map that holds just its DESCRIPTION column, so
			// the list keeps only what the rows need and stays serializable.
			List<Map<String, String>> EventPolicy = new ArrayList<Map<String, String>>();
			EventPolicy=db.GetAllPolicy(businessId);
			HashMap<String, String> groupPolicy = new HashMap<String, String>();
			if (EventPolicy.size() > 0) {
				for (int i = 0; i < EventPolicy.size(); i++) {
					groupPolicy = (HashMap<String, String>) EventPolicy.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(POLICY_DESCRIPTION, groupPolicy.get(db.DESCRIPTION));
					ItemList.add(map);
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built and the fragment shows nothing.
		if (container == null) {
			return null;
		}
		// The root of info_event_fragment is cast to ScrollView, so the layout's top element must
		// be a ScrollView.
		v = (ScrollView) inflater
				.inflate(R.layout.info_event_fragment, container, false);
		ImageView photoImg= (ImageView) v.findViewById(R.id.photoImg);
		ImageView mapImg= (ImageView) v.findViewById(R.id.mapImg);
		TextView eventNameTxt= (TextView) v.findViewById(R.id.eventNameTxt);
		ProgressBar loadingImgPrg = (ProgressBar) v.findViewById(R.id.loadingImgPrg);
		TextView priceTxt= (TextView) v.findViewById(R.id.priceTxt);
		TextView eventAddressTxt= (TextView) v.findViewById(R.id.eventAddressTxt);
		TextView eventTimeTxt= (TextView) v.findViewById(R.id.eventTimeTxt);

		TextView price2Txt= (TextView) v.findViewById(R.id.price2Txt);
		TextView eventDescriptionTxt= (TextView) v.findViewById(R.id.eventDescriptionTxt);
		LinearLayout readMoreLyt= (LinearLayout) v.findViewById(R.id.readMoreLyt);
		TextView readMoreTxt= (TextView) v.findViewById(R.id.readMoreTxt);
		ImageView arroImg= (ImageView) v.findViewById(R.id.arroImg);
	
		RelativeLayout mapLyt= (RelativeLayout) v.findViewById(R.id.mapLyt);
		final ProgressBar loadingMapImg = (ProgressBar) v.findViewById(R.id.loadingMapImg);
		LinearLayout layout=(LinearLayout) v.findViewById(R.id.policyLyt);
		TextView policyTxt= (TextView) v.findViewById(R.id.policyTxt);
		final LinearLayout policyGroupLyt=(LinearLayout) v.findViewById(R.id.policyGroupLyt);
		// eventMinPrice must be a numeric string. Null or non-numeric text throws while the view
		// is built. With the US formatter, "150000" becomes "Rp 150 000" and "150000.5" becomes
		// "Rp 150 000.5".
		String convertPrice="Rp "+formatter.format(Double.parseDouble(eventMinPrice));

		// Yields an empty string when either date fails to parse, leaving the time line blank.
		String convertEventTime=convertEventDate(eventStart, eventEnd);
		Button orderBtn=(Button)v.findViewById(R.id.orderBtn);
		final LinearLayout readMorePolicyLyt= (LinearLayout) v.findViewById(R.id.readMorePolicyLyt);
		final TextView readMorePolicyTxt= (TextView) v.findViewById(R.id.readMorePolicyTxt);
		final ImageView arroPolicyImg= (ImageView) v.findViewById(R.id.arroPolicyImg);
		eventNameTxt.setText(businessName);
		priceTxt.setText(convertPrice);
		// Only the first address line and the country are shown; a null field appears as the text
		// "null".
		eventAddressTxt.setText(businessAddress1+", "+businessCountry);
		eventTimeTxt.setText(convertEventTime);
		price2Txt.setText(convertPrice);
		readMorePolicyLyt.setVisibility(View.GONE);
		Html.fromHtml(eventDescription);
		
		// Descriptions over 200 characters are cut at 200 raw characters, before HTML parsing, and
		// get "..." appended, with the read-more toggle shown; shorter text is shown whole with
		// the toggle hidden.
		if(eventDescription.length()>200){
			eventDescriptionTxt.setText(Html.fromHtml(eventDescription.substring(0, 200))+"...");
			readMoreLyt.setVisibility(View.VISIBLE);

		}else{
			eventDescriptionTxt.setText(Html.fromHtml(eventDescription));
			readMoreLyt.setVisibility(View.GONE);
		}
		// The toggle can only be clicked when the description is longer than 200 characters, which
		// keeps substring(0, 200) within range.
		readMoreLyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!readMoreOpen){
					eventDescriptionTxt.setText(Html.fromHtml(eventDescription));
					readMoreOpen=true;
					arroImg.setImageResource(R.drawable.arrow_up_blue);
					readMoreTxt.setText(R.string.read_more_close);
				}else{
					eventDescriptionTxt.setText(Html.fromHtml(eventDescription.substring(0, 200))+"...");
					readMoreOpen=false;
					arroImg.setImageResource(R.drawable.arrow_down_blue);
					readMoreTxt.setText(R.string.read_more);
				}
			}
		});
		priceTxt.setTypeface(dinlightBold);
		eventAddressTxt.setTypeface(dinlightNormal);
		eventTimeTxt.setTypeface(dinlightNormal);
		price2Txt.setTypeface(dinlightBold);
		policyTxt.setTypeface(dinlightBold);
		eventDescriptionTxt.setTypeface(dinlightNormal);
		eventNameTxt.setTypeface(dinlightNormal);
		// The map image hides its whole container when loading fails or is cancelled; on success
		// only the spinner is hidden.
		imageLoader.displayImage(eventMap, mapImg, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				loadingMapImg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				loadingMapImg.setVisibility(View.GONE);
				mapLyt.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap arg2) {
				loadingMapImg.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				loadingMapImg.setVisibility(View.GONE);
				mapLyt.setVisibility(View.GONE);
			}
		});
		// A failed photo load only hides the spinner; the view keeps the white placeholder set by
		// showImageOnFail.
		imageLoader.displayImage(eventPrimaryPhoto, photoImg, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				loadingImgPrg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				loadingImgPrg.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap arg2) {
				loadingImgPrg.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				loadingImgPrg.setVisibility(View.GONE);
			}
		});
		Map<String, String> groupPolicy = new HashMap<String, String>();
		// The row container is cleared before rows are added, so rebuilding the view never stacks
		// duplicate rows.
		policyGroupLyt.removeAllViews();
		
		Boolean[] groupHeaders = {false,false,false};
		// Only the first five policies are shown until the list is expanded.
		if(ItemList.size()>5){
			// With seven policies, rows 0 to 4 are added here and the toggle is shown; with
			// exactly five, the else branch adds all five and hides it.
			readMorePolicyLyt.setVisibility(View.VISIBLE);
			for (int i = 0; i < 5; i++) {
				groupPolicy = ItemList.get(i);
				// Inflate your row "template" and fill out the fields.
				View vi = inflater.inflate(
						R.drawable.list_item_policy, null);
				TextView groupNameTxt = (TextView) vi
						.findViewById(R.id.groupNameTxt);
				groupNameTxt.setTypeface(dinlightNormal);
				// Descriptions are shown in upper case; a policy row with a null description would
				// throw here.
				groupNameTxt.setText(groupPolicy.get(POLICY_DESCRIPTION).toUpperCase());
				policyGroupLyt.addView(vi);
			}
			
		}else{
			readMorePolicyLyt.setVisibility(View.GONE);
			for (int i = 0; i < ItemList.size(); i++) {
				groupPolicy = ItemList.get(i);
				// Inflate your row "template" and fill out the fields.
				View vi = inflater.inflate(
						R.drawable.list_item_policy, null);
				TextView groupNameTxt = (TextView) vi
						.findViewById(R.id.groupNameTxt);
				groupNameTxt.setTypeface(dinlightNormal);
				groupNameTxt.setText(groupPolicy.get(POLICY_DESCRIPTION).toUpperCase());
				policyGroupLyt.addView(vi);
			}
		}
		// Expanding appends rows 5 onward below the five already present; collapsing clears the
		// container and re-inflates rows 0 to 4. With seven items, expand gives seven rows and
		// collapse gives five. The toggle is visible only when there are more than five items, so
		// the collapse loop stays in range.
		readMorePolicyLyt.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if(!readMoreOpenPolicy){
					readMoreOpenPolicy=true;
					for (int i = 5; i < ItemList.size(); i++) {
						HashMap<String, String> groupPolicy = ItemList.get(i);
						// Inflate your row "template" and fill out the fields.
						View vi = inflater.inflate(
								R.drawable.list_item_policy, null);
						TextView groupNameTxt = (TextView) vi
								.findViewById(R.id.groupNameTxt);
						groupNameTxt.setTypeface(dinlightNormal);
						groupNameTxt.setText(groupPolicy.get(POLICY_DESCRIPTION).toUpperCase());
						policyGroupLyt.addView(vi);
					}
					readMorePolicyTxt.setText(R.string.read_more_close);
					arroPolicyImg.setImageResource(R.drawable.arrow_up_blue);
				}else{
					readMoreOpenPolicy=false;
					policyGroupLyt.removeAllViews();
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> groupPolicy = ItemList.get(i);
						// Inflate your row "template" and fill out the fields.
						View vi = inflater.inflate(
								R.drawable.list_item_policy, null);
						TextView groupNameTxt = (TextView) vi
								.findViewById(R.id.groupNameTxt);
						groupNameTxt.setTypeface(dinlightNormal);
						groupNameTxt.setText(groupPolicy.get(POLICY_DESCRIPTION).toUpperCase());
						policyGroupLyt.addView(vi);
					}
					readMorePolicyTxt.setText(R.string.read_more);
					arroPolicyImg.setImageResource(R.drawable.arrow_down_blue);
				}
			}
		});
		orderBtn.setTypeface(dinlightBold);
		// Ordering is delegated to the host activity through mCallback, which onAttach has already
		// set by the time the view can be clicked.
		orderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.GotoTiket();
			}
		});
		return v;
	}
	/**
	 * The host activity must implement GotoTiket; otherwise attaching fails with a
	 * ClassCastException whose message starts with the activity's string form.
	 */
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            mCallback = (GotoTiket) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	/**
	 * Single callback the host receives when the order button is pressed.
	 */
	public interface GotoTiket {
		public void GotoTiket();
	}
	/**
	 * Both inputs must match "yyyy-MM-dd HH:mm:ss". On a ParseException the stack trace is printed
	 * and "" is returned, because eventTime is only assigned after both dates parse.
	 */
	public String convertEventDate(String dateStart,String dateEnd){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// android.text.format.DateFormat is used through an instance to call its static
		// format(pattern, date), which renders each date in the given pattern.
		DateFormat myformat = new DateFormat();
		Date DateStart = null;
		Date DateEnd = null;
		String eventTime="";
		try {
			DateStart = dateFormat.parse(dateStart);
			DateEnd = dateFormat.parse(dateEnd);
			// Year, month and day are compared. A start and end on the same day show only the
			// start date, followed by the start and end times.
			if (myformat.format("yyyy-MM-dd", DateStart).equals(myformat.format("yyyy-MM-dd", DateEnd))) {
				// If the clock times are also equal, the time is shown once. For example, start
				// and end both at 19:00 on the same day give "dd MMM yyyy, 19:00".
				if (myformat.format("HH:mm", DateStart).equals(myformat.format("HH:mm", DateEnd))) {
					// Start 19:00 and end 19:00 on the same day give "dd MMM yyyy, 19:00".
					eventTime = myformat.format("dd MMM yyyy", DateStart)
							+ ", "+ myformat.format("HH:mm", DateStart);
				} else {
					// Start 19:00 and end 22:00 on the same day give "dd MMM yyyy, 19:00  -
					// 22:00", with the date written once.
					eventTime = myformat.format("dd MMM yyyy",DateStart)+ ", "
							+ myformat.format("HH:mm", DateStart)
							+ "  -  "
							+ myformat.format("HH:mm",DateEnd);
				}
			} else {
				// Different days give a full range: "dd MMM yyyy, HH:mm  -  dd MMM
				// yyyy, HH:mm", with two spaces around the dash.
				eventTime = myformat.format("dd MMM yyyy", DateStart)
						+ ", "
						+ myformat.format("HH:mm", DateStart)
						+ "  -  "
						+ myformat.format("dd MMM yyyy", DateEnd)
						+ ", "
						+ myformat.format("HH:mm", DateEnd);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return eventTime;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every field onCreate restores is written here under the matching key; writing
		// BUSINESS_ID is what makes the next onCreate take the restore path instead of querying
		// the database.
		super.onSaveInstanceState(outState);
		outState.putString(BUSINESS_ID, businessId);
		outState.putString(BUSINESS_NAME, businessName);
		outState.putString(BUSINESS_LIVE, businessLive);
		outState.putString(BUSINESS_ADDRESS1, businessAddress1);
		outState.putString(BUSINESS_KECAMATAN, businessKecamatan);
		outState.putString(BUSINESS_PROVINCE, businessProvince);
		outState.putString(BUSINESS_COUNTRY, businessCountry);
		outState.putString(FILE_NAME, fileName);
		outState.putString(EVENT_IMG, eventImg);
		outState.putString(EVENT_START, eventStart);
		outState.putString(EVENT_END, eventEnd);
		outState.putString(EVENT_URI, eventUri);
		outState.putString(EVENT_DESCRIPTION, eventDescription);
		outState.putString(EVENT_TYPE, eventType);
		outState.putString(EVENT_TYPE_DESCRIPTION, eventTypeDescription);
		outState.putString(EVENT_MAP, eventMap);
		outState.putString(EVENT_PRIMARY_PHOTO, eventPrimaryPhoto);
		outState.putString(EVENT_MIN_PRICE, eventMinPrice);
		// The policy list is stored whole as a Serializable and cast back to
		// ArrayList<HashMap<String, String>> on restore.
		outState.putSerializable(POLICY_LIST, ItemList);
	}
}
