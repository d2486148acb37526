/*
 * Shows a grid of photos for one event and opens a tapped photo in a dialog. onCreate sets up the
 * shared ImageLoader and display options, then fills ItemList either from the saved state or from
 * the event's rows in the database. onCreateView hands that same list to a PhotoHotelAdapter for
 * the GridView, and wires taps to DialogConfirmation. onSaveInstanceState writes back the list and
 * event id, so a re-created fragment restores them without querying the database again.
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

public class PhotoEventFragment extends Fragment {
	
	/**
	 * Keys for the saved-state Bundle. They are read back in onCreate only when KEY_ITEM_LIST is
	 * present.
	 */
	private static final String KEY_ITEM_LIST = "KEY_ITEM_LIST";
	private static final String KEY_EVENT_ID = "KEY_EVENT_ID";
	
	/**
	 * One map per photo, each with the single key THUMBNAIL_IMAGE holding a file name. The adapter
	 * keeps this same list object, not a copy.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	static final String THUMBNAIL_IMAGE = "THUMBNAIL_IMAGE";
	
    /**
     * The ImageLoader singleton, the same instance PhotoHotelFragment.imageLoader refers to.
     */
    static ImageLoader imageLoader = ImageLoader.getInstance();
    static ImageLoaderConfiguration config;
	/**
	 * Reassigned on every onCreate and shared by every instance of this class.
	 */
	static DisplayImageOptions options;
	PhotoHotelAdapter adapter;
	Bundle bundle;
	String event_id;
	
	LayoutInflater inflater;
	LinearLayout rootView;

	Typeface dinlightBold, dinlightNormal;
	float density;
	
	DatabaseHandler db;
	/**
	 * Holds only the most recently opened dialog, so onDestroyView can dismiss it.
	 */
	Dialog dialog_confirmation;
	
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	
	// Called when the fragment is first created.
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	  
	    // call universal image loader from nostra13
	    config = new ImageLoaderConfiguration.Builder(getActivity())
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(getActivity()))
		.threadPoolSize(3)
		.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
		.tasksProcessingOrder( QueueProcessingType.FIFO )
		.build();
	    
		// Initialize UIL
		ImageLoader.getInstance().init(config);
		// White placeholder while loading and default_image for an empty URI or a failure. RGB_565
		// takes 2 bytes per pixel against 4 for ARGB_8888, and IN_SAMPLE_INT downsamples by a
		// whole-number factor while decoding.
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
	    
	    db = DatabaseHandler.getInstance(getActivity()); // open database
	    dinlightBold = Typeface.createFromAsset(getActivity().getAssets(), "font/dinblackalternate.ttf");
	    dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(), "font/dinlight.ttf");
	    
	    // Formats in US style with a space as the grouping separator: 1234567 becomes "1 234 567".
	    formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
	    symbols = formatter.getDecimalFormatSymbols();
	    symbols.setGroupingSeparator(' ');
	    formatter.setDecimalFormatSymbols(symbols);
	    
	    // Screen scale factor from the display metrics, such as 2.0 on a screen where one dp is
	    // two pixels.
	    density = getActivity().getResources().getDisplayMetrics().density;
	    
	    inflater = LayoutInflater.from(getActivity());
	    bundle = getArguments();
	    
	    // With no arguments an empty Bundle stands in, so the getString calls below return null
	    // rather than throwing.
	    if(bundle == null){
	    	bundle = new Bundle();
	    }
	    
	    // Restores the list only when the saved Bundle holds it. Otherwise, including on a first
	    // start, the list is built from the database.
	    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ITEM_LIST)) {

			ItemList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(KEY_ITEM_LIST);
			
			event_id = savedInstanceState.getString(KEY_EVENT_ID);
			
		}else{
			
			Log.e("PhotoEventFragment","bundle event:"+bundle.getString("event_id"));
			
			// The id comes from the "event_id" argument and may be null when no argument was
			// given.
			event_id = bundle.getString("event_id");

			List<Map<String, String>> PhotoMap = db.GetEventPhotos(event_id);
			
			Log.e("PhotoEventFragment","photo size:"+PhotoMap.size());

			// Copies only each row's "file_name" into a fresh map under THUMBNAIL_IMAGE. An empty
			// result leaves ItemList empty.
			if(PhotoMap.size() > 0){
				for(int i=0; i < PhotoMap.size(); i++){
					Map<String, String> category = new HashMap<String, String>();
					category = PhotoMap.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(THUMBNAIL_IMAGE, category.get("file_name"));
					ItemList.add(map);
				}
			}
			
		}

	}
	
	// Called to have the fragment instantiate its user interface view.
	public View onCreateView(LayoutInflater inflater,
	    ViewGroup container,
	    Bundle savedInstanceState) {

	    // Without a parent container no view is built, and onCreateView returns null.
	    if (container == null) {
	        // Currently in a layout without a container, so no reason to create our view.
	        return null;
	    }

	    rootView = (LinearLayout) inflater.inflate(R.layout.photo_event_fragment, container, false);
	    
	    final String loc_id = bundle.getString("event_id");
        GridView gridview = (GridView) rootView.findViewById(R.id.grid_view);
        // The adapter reads ItemList directly, so the grid shows whatever the list holds when it
        // is drawn.
        adapter = new PhotoHotelAdapter(getActivity(), ItemList);
        
        // Image loading keeps running during a plain scroll and pauses only during a fling.
        gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        gridview.setAdapter(adapter);
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the URL from the cell's imgUrl text and removes every ".crop":
				// "a.crop.jpg" becomes "a.jpg", the image the dialog shows.
				String thumb_url = ((TextView)view.findViewById(R.id.imgUrl)).getText().toString().replace(".crop", "");
				
				DialogConfirmation(thumb_url);
				
			}
		});
        
        TextView notFoundTxt = (TextView) rootView.findViewById(R.id.notFoundTxt);
        
        // With no photos, the not-found text is shown and the grid is removed from layout.
        if(ItemList.size() == 0){
        	
        	notFoundTxt.setVisibility(View.VISIBLE);
    		gridview.setVisibility(View.GONE);
		}


	    return rootView;
	}
	
	/**
	 * Builds a new cancelable dialog without a title, loads thumb_url into its image with the
	 * shared options, and shows it. Its progress bar follows the load callbacks.
	 */
	void DialogConfirmation(String thumb_url){
		dialog_confirmation = new Dialog(getActivity(), 0);
		dialog_confirmation.getWindow();
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_photos);
		// The dialog closes on Back or on a touch outside it, as well as through noTxt.
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);
		
		ImageView photoImg = (ImageView) dialog_confirmation.findViewById(R.id.photoImg);
		final ProgressBar loadingImgPrg = (ProgressBar) dialog_confirmation.findViewById(R.id.loadingImgPrg);
		
		// The spinner hides on completion, failure or cancel.
		imageLoader.displayImage(thumb_url, photoImg, options, new ImageLoadingListener() {
			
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
		
		// noTxt only dismisses the dialog.
		noTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {		
				
				dialog_confirmation.dismiss();
			}
		});
		
	    dialog_confirmation.show();
	    
	}
	
	@Override
	public void onDestroyView() {
		// Dismisses an open dialog before the view goes away, so its window does not outlive the
		// fragment's activity.
		if (dialog_confirmation != null && dialog_confirmation.isShowing()) {
			dialog_confirmation.dismiss();
		}
		super.onDestroyView();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list is serialized whole, so it must contain only HashMap and String values.
        outState.putSerializable(KEY_ITEM_LIST, ItemList);
        outState.putString(KEY_EVENT_ID, event_id);
    }
	

}
