/*
 * Shows the hotels near an event as a thumbnail grid and opens a photo dialog when one is tapped.
 * onCreate sets up the shared image loader and its display options. It then either restores the
 * item list and event id from saved state or builds the list from the database for the event id in
 * the arguments. onCreateView attaches a NearbyHotelAdapter over that same list, and
 * onSaveInstanceState writes it back so that a recreated fragment skips the database query.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NearbyHotelFragment extends Fragment {

	LayoutInflater inflater;
	Bundle bundle;
	NearbyHotelAdapter adapter;
	Dialog dialog_confirmation;
	float density;
	Typeface dinlightBold, dinlightNormal;
	LinearLayout v;
	String event_id;
	/**
	 * Static, so the loader setup and display options are shared by every instance and replaced
	 * each time any instance is created.
	 */
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	static final String THUMBNAIL_IMAGE = "THUMBNAIL_IMAGE";
	static final String DISTANCE = "DISTANCE";
	/**
	 * Each entry holds the THUMBNAIL_IMAGE and DISTANCE keys that NearbyHotelAdapter reads.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
    DatabaseHandler db;
	private static final String KEY_ITEM_LIST = "KEY_ITEM_LIST";
	private static final String KEY_EVENT_ID = "KEY_EVENT_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ImageLoader Configuration
		config = new ImageLoaderConfiguration.Builder(getActivity())
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getActivity()))
				.threadPoolSize(3)
				.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		
		// Initialises the process-wide ImageLoader singleton, the same instance the static
		// imageLoader field holds.
		ImageLoader.getInstance().init(config);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_bg)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
	    db = DatabaseHandler.getInstance(getActivity());

		//Font
		dinlightBold = Typeface.createFromAsset(getActivity().getAssets(), "font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(), "font/dinlight.ttf");
		
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		
		density = getActivity().getResources().getDisplayMetrics().density;
		inflater = (LayoutInflater)LayoutInflater.from(getActivity());
		// A missing argument bundle is replaced by an empty one, so later getString calls return
		// null instead of failing.
		bundle = this.getArguments();
		if(bundle == null){
			bundle = new Bundle();
		}
		
		// Restored state takes priority, so the database is queried only on a fresh creation.
		if(savedInstanceState != null && savedInstanceState.containsKey(KEY_ITEM_LIST)){
			ItemList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(KEY_ITEM_LIST);
			event_id = savedInstanceState.getString(KEY_EVENT_ID);
		}else{
			event_id = bundle.getString("event_id");
			
            List<Map<String, String>> NearbyHotel = new ArrayList<Map<String, String>>();
            NearbyHotel = db.GetNearbyHotel(event_id);

            Log.e("Nearby Hotel Fragment:", "size:" + NearbyHotel.size());
            if (NearbyHotel.size() > 0) {
                for(int i=0; i<NearbyHotel.size(); i++) {
                    HashMap<String, String> map_hotel = new HashMap<String, String>();
                    // Each row map must really be a HashMap, or this cast throws
                    // ClassCastException.
                    map_hotel = (HashMap<String, String>) NearbyHotel.get(i);
                    HashMap<String, String> gallery = new HashMap<String, String>();

                    // Only the primary photo and distance columns are kept; a row lacking either
                    // stores null under that key.
                    gallery.put(THUMBNAIL_IMAGE, map_hotel.get("business_primary_photo"));
                    gallery.put(DISTANCE, map_hotel.get("distance"));
                    ItemList.add(gallery);
                }
            }
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		} else {
			v = (LinearLayout) inflater.inflate(R.layout.nearby_hotel_fragment, container, false);
	            String hotel_id = bundle.getString("event_id");
		        final GridView gridView = (GridView) v.findViewById(R.id.grid_view);
		        // The adapter shares ItemList, so the rows reflect the list as built or restored
		        // in onCreate.
		        adapter = new NearbyHotelAdapter(getActivity(), ItemList);
		        // Image loading keeps running during a normal scroll but pauses during a fling.
		        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		        gridView.setAdapter(adapter);
		        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> arg0, View vi, int arg2, long arg3) {
			            	TextView imgUrl = (TextView) vi.findViewById(R.id.imgUrl);
			            	// Removes every ".crop" from the thumbnail URL, so a name like
			            	// photo.crop.jpg becomes photo.jpg before the full image is shown.
			            	String thumb_url = imgUrl.getText().toString().replace(".crop", "");
			            	DialogConfirmation(thumb_url);
			            }
		        });
		         
		        TextView notFoundTxt = (TextView) v.findViewById(R.id.notFoundTxt);
		    
		        // An empty list swaps the grid for the not-found message.
		        if(ItemList.size() == 0){
		        	notFoundTxt.setVisibility(View.VISIBLE);
		        	gridView.setVisibility(View.GONE);
		        }
			}
		return v;   
	}
	
	/**
	 * Builds a new dialog on each tap and keeps only the latest in dialog_confirmation, which is
	 * the only one onDestroyView can dismiss.
	 */
	void DialogConfirmation(String thumb_url){
		dialog_confirmation = new Dialog(getActivity(), 0);
		dialog_confirmation.getWindow();
		// The no-title feature has to be requested before setContentView, since Android rejects
		// window features after content is set.
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog_confirmation.setContentView(R.drawable.dialog_photos);
    	dialog_confirmation.setCancelable(true);
    	dialog_confirmation.setCanceledOnTouchOutside(true);
    	
    	ImageView photoImg = (ImageView) dialog_confirmation.findViewById(R.id.photoImg);
    	final ProgressBar loadingImgPrg = (ProgressBar) dialog_confirmation.findViewById(R.id.loadingImgPrg);

    	// Uses the options built in onCreate: a white placeholder while loading, and the default
    	// image for an empty URL or a failed load.
    	imageLoader.displayImage(thumb_url, photoImg, options, 
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loadingImgPrg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadingImgPrg.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingImgPrg.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loadingImgPrg.setVisibility(View.GONE);
					}
				});
    	TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
    	noTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
			}
		});
    	dialog_confirmation.show();
	}
	
	@Override
	public void onDestroyView() {
		// Closes a still-open photo dialog together with the fragment's view.
		if (dialog_confirmation != null && dialog_confirmation.isShowing()) {
			dialog_confirmation.dismiss();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ArrayList and HashMap are both Serializable, which lets the whole list go into the
		// bundle; onCreate reads both keys back.
		outState.putSerializable(KEY_ITEM_LIST, ItemList);
		outState.putString(KEY_EVENT_ID, event_id);
	}
}
