/*
 * Shows one hotel as a marker on an embedded Google map, with a custom info window holding its
 * photo, name, address and nightly price. onCreate configures the shared image loader, opens the
 * database and creates three tables keyed by marker ID. onCreateView reads the hotel_id argument,
 * loads the hotel row, formats the address and price, then clears mMap and calls setUpMapIfNeeded.
 * That method finds the nested map, centres and zooms it, adds the marker, stores the photo URL,
 * address and price under the marker's ID, installs MarkerAdapter and opens the window.
 * getInfoWindow then reads those tables back.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapHotelFragment extends Fragment {
	/**
	 * Static and tied to the process-wide ImageLoader, so every instance shares them; each
	 * onCreate sets them again.
	 */
	static ImageLoaderConfiguration config;
	static ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options;
	
	/**
	 * Note that this may be null if the Google Play services APK is not available.
	 */
	private GoogleMap mMap;
	private Marker marker; 
	/**
	 * Zoom level applied once the camera is centred on the hotel.
	 */
	private float ZOOM = 13;
	/**
	 * markers maps a marker ID to the photo URL, while hashHotelAddress and hashHotelPrice map it
	 * to address and price text; setUpMapIfNeeded fills them and getInfoWindow reads them.
	 */
	private Hashtable<String, String> markers;
	private Hashtable<String, String> hashHotelAddress;
	private Hashtable<String, String> hashHotelPrice;
	RelativeLayout v;	
	Bundle bundle; 
	DatabaseHandler db;
	
	String hotelId, hotelName, hotelImg, hotelAddress, hotelStar, hotelPrice;
	double latitude;
	double longitude;
	
	Boolean mapOpen = false;
	
	@Override 
	 public void onCreate(Bundle savedInstanceState){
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
	  
	  db = new DatabaseHandler (getActivity());
	  bundle = this.getArguments();
	  // Without arguments the bundle is empty and hotel_id is null.
	  if (bundle==null)bundle = new Bundle();
	  
	  markers = new Hashtable<String, String>();
	  hashHotelAddress = new Hashtable<String, String>();
	  hashHotelPrice = new Hashtable<String, String>();
	 }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		 DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		 symbols.setGroupingSeparator(' ');
		 formatter.setDecimalFormatSymbols(symbols);
		 
		 // A view kept from an earlier call is detached from its old parent before a new one is
		 // inflated.
		 if (v != null) {
		        ViewGroup parent = (ViewGroup) v.getParent();
		        if (parent != null)
		            parent.removeView(v);
	
		 }
		 
		 // If inflation throws InflateException, v keeps its earlier value, which is null on the
		 // first call, and that value is returned.
		 try {
			 v = (RelativeLayout) inflater.inflate(R.layout.map_hotel_fragment, container, false);
	    	 
			 String hotel_id = bundle.getString("hotel_id"); 
			 
			 // Hotel Overview
			 List<Map<String, String>> Hotel = new ArrayList<Map<String, String>>();
			 Map<String, String> group = new HashMap<String, String>();
				
			 Hotel = db.GetHotelDetail(hotel_id);
				
			 group = Hotel.get(0);		 	  
			 // latitude and longitude must parse as numbers; a NumberFormatException is not caught
			 // here, since the catch takes only InflateException.
			 latitude	= Double.parseDouble(group.get("latitude"));
			 longitude	= Double.parseDouble(group.get("longitude"));
		 	 hotelName = group.get("name");
		 	 hotelImg	= group.get("photo_primary");
		 	 
		 	String address = String.valueOf(group.get("address"));
			address += " ";
			address += group.get("kelurahan_name")+" ";
			address += group.get("kecamatan_name")+" ";
			address += group.get("province_name");
			hotelAddress = address;
			
			// Example: price "350000" gives "IDR 350 000/" followed by the permalam string.
			hotelPrice ="IDR "+formatter.format(Double.parseDouble(group.get("price")))+"/"+getActivity().getResources().getString(R.string.permalam);
		 	// Clearing mMap makes setUpMapIfNeeded fetch the map of the newly inflated layout
		 	// instead of keeping the previous one.
		 	mMap = null;
		 	setUpMapIfNeeded();
		 
	    }catch (InflateException e) {
	   	 	e.printStackTrace();
		}
		 
   	 	return v;
	 }
  
	/**
	 * Sets up the map if it has not already been instantiated.
	 */
	
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment, which this fragment's layout nests
			// in its child fragment manager (support-v4 22).
			mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
					.getMap();
			// With no map object there is no camera move, marker or info window for this view.
			if (mMap == null) return;

			// Centres at once, then animates to ZOOM. This runs once per inflated view, since
			// mMap stays set until the view is inflated again.
			LatLng latLng= new LatLng(latitude, longitude);
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM));	 
			mMap.setMyLocationEnabled(true);
			
			Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title(hotelName)
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
			
			// The adapter receives only the Marker, so its ID is the key into all three tables.
			markers.put(marker.getId(), hotelImg);
			hashHotelAddress.put(marker.getId(), hotelAddress);
			hashHotelPrice.put(marker.getId(), hotelPrice);
			
			mMap.setInfoWindowAdapter(new MarkerAdapter());	
			marker.showInfoWindow();
		}
	}
	
	public class MarkerAdapter implements GoogleMap.InfoWindowAdapter {
		
	    @Override
	    public View getInfoWindow(final Marker marker) {
	    	 // A fresh layout is inflated on each call and filled from the marker's title and the
	    	 // tables entries for its ID.
	    	 View v = getLayoutInflater(bundle).inflate(R.drawable.inflate_info_windows, null);
             	 
             final TextView hotelNametxt = ((TextView) v.findViewById(R.id.hotelNametxt));
             TextView hotelAddressTxt = ((TextView) v.findViewById(R.id.hotelAddressTxt));
             TextView hotelPriceTxt = ((TextView) v.findViewById(R.id.hotelPriceTxt));
             
             String title   = marker.getTitle(); 
             String address = hashHotelAddress.get(marker.getId());
             String price 	= hashHotelPrice.get(marker.getId());
             
             hotelNametxt.setText(title);
             hotelAddressTxt.setText(address);
             hotelPriceTxt.setText(price);
                                
             String url = null;
             // url stays null unless a photo URL is stored for this marker.
             if (marker.getId() != null && markers != null && markers.size() > 0) {
                 if (markers.get(marker.getId()) != null && markers.get(marker.getId()) != null)
                     url = markers.get(marker.getId());
             }
             ImageView image = ((ImageView) v.findViewById(R.id.hotelImg));
             
             // drawing stays true while displayImage runs; a memory-cache hit can complete inside
             // that call, and re-showing at that point would call getInfoWindow again from within
             // itself.
             final boolean[] drawing = {true};
             if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")){
            	 imageLoader.displayImage(url, image, options, new SimpleImageLoadingListener() {
            		 @Override
            		 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            			 // The window is drawn once as a snapshot, so it is shown again when the photo arrives later.
            			 if (!drawing[0] && marker.isInfoWindowShown()) marker.showInfoWindow();
            		 }
            	 });
             }else{
            	 // Null, empty or "null" URLs still go through the loader, so the image view gets
            	 // the white placeholder set in options.
            	 imageLoader.displayImage(url, image, options);
             }
             drawing[0] = false;
	       return v;
	    }

	    @Override
	    public View getInfoContents(Marker marker) {
	       // getInfoWindow returns a view on every call, so the map uses that view as the whole
	       // window and does not use these contents.
	       return null;	   
	   }
	 }
}
