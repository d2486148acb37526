/*
 * Shows one hotel's details from the local database: photo, price with an optional struck-through
 * old price and discount badge, name, address, star icons, a collapsible description and an
 * accordion of facility groups. onCreate prepares the state that onCreateView relies on: the image
 * loader setup, the database handle, two fonts, a US number formatter that groups digits with a
 * space, the screen density and an inflater. onCreateView then builds the view from the hotel_id
 * argument. Facility groups and their names come from two further database queries, and each group
 * opens and closes through its own flag. The host activity must implement GotoRoom, which onAttach
 * checks and the order button calls.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class InfoHotelFragment extends Fragment {
	/**
	 * config, imageLoader and options are static, so every instance shares them; each onCreate
	 * rebuilds them and passes the config to the one process-wide ImageLoader.
	 */
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	/**
	 * Built in onCreate from the US locale with a space as grouping separator, so 1250000 formats
	 * as "1 250 000"; onCreateView adds the "Rp " prefix.
	 */
	DecimalFormat formatter; 
	DecimalFormatSymbols symbols;
	Bundle bundle; 
	ScrollView v; 
	LayoutInflater inflater;
	float density;
	/**
	 * Tracks whether the description is shown in full; onCreateView resets it to false because
	 * each new view starts with the shortened text.
	 */
	boolean readMoreOpen = false;
	DatabaseHandler db;
	Typeface dinlightBold, dinlightNormal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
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
		dinlightBold = Typeface.createFromAsset(getActivity().getAssets(), "font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(), "font/dinlight.ttf");
	
		formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		symbols = formatter.getDecimalFormatSymbols();
		// getDecimalFormatSymbols hands back a copy, so the changed symbols must be set back on
		// the formatter for the space separator to take effect.
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		// Converts dp to pixels for the star icons, e.g. 15 dp at density 2.0 is 30 px.
		density = getActivity().getResources().getDisplayMetrics().density;
		inflater = LayoutInflater.from(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container the fragment is not placed in a layout, so no view is built.
		if (container == null) {
			return null;
		}

		bundle = getArguments();  
		// A missing arguments bundle becomes an empty one, so hotel_id is null when it reaches the
		// database query.
		if (bundle==null)bundle = new Bundle();
		
		v = (ScrollView) inflater.inflate(R.layout.info_hotel_fragment, container, false); 
		
		String hotel_id = bundle.getString("hotel_id");
		
		// Hotel Overview
		List<Map<String, String>> Hotel = new ArrayList<Map<String, String>>();
		Map<String, String> group = new HashMap<String, String>();
		
		Hotel = db.GetHotelDetail(hotel_id);
		
		// At least one row must exist for hotel_id, and only the first is used. price must parse
		// as a number here; an empty or missing oldprice is left unformatted.
		group = Hotel.get(0); 
		String imgUrl = group.get("primaryPhotos_large");
		String price = group.get("price");
		String odlPrice = group.get("oldprice");
		// Example: oldprice "500000" gives "Rp 500 000"; the default number format keeps up to
		// three fraction digits, so "350000.5" would give "Rp 350 000.5".
		String convertOldPrice 	= (odlPrice == null || odlPrice.isEmpty()) ? "" : "Rp "+formatter.format(Double.parseDouble(odlPrice));
		String convertPrice 	= "Rp "+formatter.format(Double.parseDouble(price));
		
		String hotelName = group.get("name");
		Spanned hotelNameSpanned = Html.fromHtml(hotelName);
		
		
		// String.valueOf and string concatenation turn a missing field into the text "null"; the
		// street address fills the first line and the area names follow on the second, separated
		// by spaces.
		String address = String.valueOf(group.get("address"));
		address += "\n";
		address += group.get("kelurahan_name")+" ";
		address += group.get("kecamatan_name")+" ";
		address += group.get("province_name");
		String hotelAddress = address;
		
		int star = 0;
		String hotelDescription = group.get("description");
		// An empty or missing star_rating leaves star at 0, which hides the star section below; a
		// non-numeric value throws NumberFormatException.
		if (group.get("star_rating") != null && !group.get("star_rating").isEmpty())star = Integer.parseInt(group.get("star_rating"));
		
		// element
		ImageView photoImg = (ImageView) v.findViewById(R.id.photoImg);
		TextView priceTxt = (TextView) v.findViewById(R.id.priceTxt);
		TextView perNightTxt = (TextView) v.findViewById(R.id.perNightTxt);
		TextView promoTxt = (TextView) v.findViewById(R.id.promoTxt);
		TextView oldPriceTxt = (TextView) v.findViewById(R.id.oldPriceTxt);
		TextView hotelNameTxt = (TextView) v.findViewById(R.id.hotelNameTxt);
		TextView hotelAddressTxt = (TextView) v.findViewById(R.id.hotelAddressTxt);
		TextView hotelDescriptionTxt = (TextView) v.findViewById(R.id.hotelDescriptionTxt);
		
		LinearLayout pitaLyt = (LinearLayout) v.findViewById(R.id.pitaLyt);
		LinearLayout starLyt = (LinearLayout) v.findViewById(R.id.starLyt);
		LinearLayout starRightLyt = (LinearLayout) v.findViewById(R.id.starRightLyt);
		View starDeviderLyt = (View) v.findViewById(R.id.starDeviderLyt);
		LinearLayout readMoreLyt = (LinearLayout) v.findViewById(R.id.readMoreLyt); 
		TextView readMoreTxt = (TextView) v.findViewById(R.id.readMoreTxt); 
		ImageView arroImg = (ImageView) v.findViewById(R.id.arroImg);
		
		TextView fasilitiyTxt = (TextView) v.findViewById(R.id.fasilitiyTxt);
		LinearLayout fasilitiyGroupLyt = (LinearLayout) v.findViewById(R.id.fasilitiyGroupLyt);
		LinearLayout fasilitiyLyt = (LinearLayout) v.findViewById(R.id.fasilitiyLyt);
		
		final ProgressBar loadingImgPrg = (ProgressBar) v.findViewById(R.id.loadingImgPrg);
		
		// Cleared so the stars added below are the row's only children.
		starLyt.removeAllViews();
		
		priceTxt.setTypeface(dinlightBold);
		perNightTxt.setTypeface(dinlightBold);
		promoTxt.setTypeface(dinlightNormal);
		oldPriceTxt.setTypeface(dinlightNormal);
		hotelNameTxt.setTypeface(dinlightBold);
		hotelAddressTxt.setTypeface(dinlightNormal);
		readMoreTxt.setTypeface(dinlightNormal);
		hotelDescriptionTxt.setTypeface(dinlightNormal);
		fasilitiyTxt.setTypeface(dinlightBold);
		
		SpannableString spannable = new SpannableString(convertOldPrice);
		// With no old price the string is empty and the span covers 0 to 0; that text view is
		// hidden below in that case.
		spannable.setSpan(new StrikethroughSpan(), 0, convertOldPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		oldPriceTxt.setText(spannable);
		priceTxt.setText(convertPrice);
		hotelNameTxt.setText(hotelNameSpanned);
		hotelAddressTxt.setText(hotelAddress);
		Log.e("InfoHotelFragment", "Hotel Name:"+hotelNameSpanned);
		// Example: oldprice 500000 and price 400000 give (100000/500000)*100 = 20, shown as the
		// diskon string followed by " 20%"; the int cast truncates, so 300000 and 200000 give 33.
		if (odlPrice != null && !odlPrice.isEmpty() && odlPrice != ""){
			int percent = (int) (((((Double.parseDouble(odlPrice)-Double.parseDouble(price))/Double.parseDouble(odlPrice)))*100));	
			String diskon = String.valueOf(getActivity().getResources().getString(R.string.diskon));
			promoTxt.setText(diskon+" "+String.valueOf(percent)+"%");
		}else{
			// No old price hides both the struck-through price and the pita badge layout.
			oldPriceTxt.setVisibility(View.GONE);
			pitaLyt.setVisibility(View.GONE);
		}
		
		// Each star is a new 15 dp square ImageView with a 5 dp right margin; at density 2.0 that
		// is 30 px with a 10 px gap, so four stars take 160 px.
		if (star > 0){	
			for (int i = 0; i < star; i++) {				
				FragmentActivity mainContext = getActivity();
			    ImageView img = new ImageView(mainContext);
			    img.setImageResource(R.drawable.star);

			    int width = Math.round(15 * density);
			    int height = Math.round(15 * density);
			    
			    LinearLayout.LayoutParams vp = 
			        new LinearLayout.LayoutParams(width, height);
			    // the right margin between stars is set through the layout params
			    vp.setMargins(0, 0, Math.round(5 * density), 0);
			    img.setLayoutParams(vp);
			    img.setAdjustViewBounds(true);
			    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			    starLyt.addView(img);
			}
		}else{
			// A rating of 0 hides the star column and its divider.
			starRightLyt.setVisibility(View.GONE);
			starDeviderLyt.setVisibility(View.GONE);
		}
		
		// The progress bar appears when loading starts and is hidden on every end state: failure,
		// completion or cancellation.
		imageLoader.displayImage(imgUrl, photoImg, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingImgPrg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				loadingImgPrg.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				loadingImgPrg.setVisibility(View.GONE);
			}


			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingImgPrg.setVisibility(View.GONE);
			}
		});
		
		readMoreOpen = false;
		// Longer descriptions are cut at character 200 of the raw HTML before parsing, and the
		// read-more row is shown; adding "..." turns the parsed Spanned into a plain String.
		// length() is called on hotelDescription, so the description field must be present.
		if (hotelDescription.length() > 200){
			hotelDescriptionTxt.setText(Html.fromHtml(hotelDescription.substring(0, 200))+"...");
			readMoreLyt.setVisibility(View.VISIBLE);
		}else{
			hotelDescriptionTxt.setText(Html.fromHtml(hotelDescription));
			readMoreLyt.setVisibility(View.GONE);
		}
				
		readMoreLyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches between the full and the shortened text, swapping the arrow icon and
				// the label in step with readMoreOpen.
				if (!readMoreOpen){
					hotelDescriptionTxt.setText(Html.fromHtml(hotelDescription));
					readMoreOpen = true;
					arroImg.setImageResource(R.drawable.arrow_up_blue);
					readMoreTxt.setText(R.string.read_more_close);
				}else{
					hotelDescriptionTxt.setText(Html.fromHtml(hotelDescription.substring(0, 200))+"...");
					readMoreOpen = false;
					arroImg.setImageResource(R.drawable.arrow_down_blue);
					readMoreTxt.setText(R.string.read_more);
				}
			}
		});
		
		
		// fasilitas
		List<Map<String, String>> HotelFasilitiy = new ArrayList<Map<String, String>>();
		Map<String, String> groupFasilitiyType = new HashMap<String, String>();
		Map<String, String> groupFasilitiyName = new HashMap<String, String>();
		// One row per facility type; with none, the whole facility section is hidden.
		HotelFasilitiy = db.GetGroupHotelFacilities(hotel_id);
		
		if (HotelFasilitiy.size() != 0){
			fasilitiyGroupLyt.removeAllViews();
			// one open/closed flag per facility group
			final boolean[] openFal = new boolean[HotelFasilitiy.size()];
	        // Each group row runs its own query for the facility names of its type, adds one child
	        // row per name and starts collapsed.
	        for (int i = 0; i < HotelFasilitiy.size(); i++) {
	        	groupFasilitiyType = HotelFasilitiy.get(i);
	     			   
	        	View vi = inflater.inflate(R.drawable.list_item_group_fasilitiy, null);
	        	TextView groupNameTxt = (TextView)vi.findViewById(R.id.groupNameTxt);
	        	groupNameTxt.setTypeface(dinlightBold);
	        	groupNameTxt.setText(groupFasilitiyType.get("facility_type").toUpperCase());
	        	
	        	final ImageView icn_accordion = (ImageView)vi.findViewById(R.id.icn_accordion); 
	        	final LinearLayout childLyt = (LinearLayout)vi.findViewById(R.id.childLyt);
	        	childLyt.removeAllViews();
	         
	        	List<Map<String, String>> HotelFasilitiyName = new ArrayList<Map<String, String>>();
	 	        HotelFasilitiyName = db.GetGroupHotelFacilitiesName(hotel_id, groupFasilitiyType.get("facility_type"));
	 	        for (int s = 0; s < HotelFasilitiyName.size(); s++) {
			     	  groupFasilitiyName = HotelFasilitiyName.get(s);
			     	  View vi2 = inflater.inflate(R.drawable.list_item_child_fasilitiy, null);
			     	  TextView fasilitiyNameTxt = (TextView)vi2.findViewById(R.id.fasilitiyNameTxt);
			     	  fasilitiyNameTxt.setTypeface(dinlightNormal);
			     	  fasilitiyNameTxt.setText(groupFasilitiyName.get("facility_name"));
				      childLyt.addView(vi2);
	 	        }
	 	        
	        	childLyt.setVisibility(View.GONE);
	        	// k copies the loop index because the anonymous listener needs a final value to
	        	// find its group's flag in openFal.
	        	final int k = i;	        	
	        	vi.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						// Opening shows the child rows and sets the ic_expand icon; closing hides
						// them and sets ic_colapse.
						if (!openFal[k]){
							childLyt.setVisibility(View.VISIBLE);
							openFal[k] =  true;
							icn_accordion.setImageResource(R.drawable.ic_expand);
						}else{
							childLyt.setVisibility(View.GONE);
							openFal[k] =  false;
							icn_accordion.setImageResource(R.drawable.ic_colapse);
						}
					}
				});
	        	
	        	fasilitiyGroupLyt.addView(vi);
	        }        
			
			//ORDER button
			Button orderBtn = (Button) v.findViewById(R.id.orderBtn);
			orderBtn.setTypeface(dinlightBold);
			orderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Hands the order action to the host activity stored by onAttach.
					mCallback.GotoRoom();
				}
			});
		}else{
			fasilitiyLyt.setVisibility(View.GONE);
		}
		
		
		return v;
	}
	
	// Container Activity must implement this interface
	GotoRoom mCallback;
	public interface GotoRoom {
		public void GotoRoom();
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	
            // The cast fails for a host that does not implement GotoRoom, and the exception is
            // rethrown with the activity's name in the message.
            mCallback = (GotoRoom) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
	    
	}
}
