/*
 * Feeds a grid of nearby hotel thumbnails, each with a square image and a distance label. The
 * constructor measures the screen once and sizes every image at a third of its width. getView
 * reads the thumbnail URL and the distance in meters from the row map and formats the distance in
 * kilometers. It stores the URL in a hidden text view for the fragment's click handler and starts
 * an asynchronous image load that toggles the row's spinner.
 */
package com.cynotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class NearbyHotelAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	/**
	 * Defaults only; the constructor always overwrites both.
	 */
	private int imageWidth = 150;
	private int imageHeight = 150;
	int HeightScreen;
	int WidthScreen;
	final int version = Build.VERSION.SDK_INT;
	
	public NearbyHotelAdapter(Context c, ArrayList<HashMap<String, String>> d) {
		mContext = c;
		data = d;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity, or this cast throws.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		// Below API 16 the older Display getters are used; from 16 on, getSize fills a Point.
		if(version < 16){
			WidthScreen = display.getWidth();
			HeightScreen = display.getHeight();		
		}else{
			Point size = new Point();
			display.getSize(size);
			WidthScreen = size.x;
			HeightScreen = size.y;
		}
		int HorizontalSpacing = 10;
		// Three columns less 10 pixels of spacing: a 1080-pixel-wide screen gives (1080 - 10) / 3
		// = 356, and the height matches for a square cell.
		imageWidth = (WidthScreen - HorizontalSpacing ) / 3;
		imageHeight = imageWidth;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_list_nearby_hotel, null);			
		}
		
		// A space as the grouping separator turns 1234.567 into 1 234.567.
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		ImageView imageView = (ImageView) vi.findViewById(R.id.image_htumb);
		final ProgressBar loadingImgPrg = (ProgressBar) vi.findViewById(R.id.loadingImgPrg);
		TextView imgUrl = (TextView) vi.findViewById(R.id.imgUrl);
		TextView distanceTxt = (TextView) vi.findViewById(R.id.distanceTxt);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(vp);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map = data.get(position);
		
		String thumb_url = map.get(NearbyHotelFragment.THUMBNAIL_IMAGE);
		String distance = map.get(NearbyHotelFragment.DISTANCE);
		
		// The distance string is in meters and must parse as a number; a null or non-numeric value
		// throws here. For example, 850 gives 0.85 and shows "< 1 Km", while 12345 gives "12.345
		// Km".
		Double convertToKm = Double.parseDouble(distance) / 1000;
		distanceTxt.setText(convertToKm < 1 ? "< 1 Km" : formatter.format(convertToKm) + " Km");
		
		// The fragment's item click reads this text back to open the full image.
		imgUrl.setText(thumb_url);
		
		// Uses PhotoHotelFragment's static loader and options, which must be set up first. The
		// spinner hides on completion, failure or cancel.
		PhotoHotelFragment.imageLoader.displayImage(thumb_url, imageView, PhotoHotelFragment.options, 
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
		return vi;
	}
}
