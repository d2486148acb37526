/*
 * Supplies square grid cells that each show one photo from a shared list of maps. The constructor
 * measures the screen width and sizes each cell to a third of it. getView recycles cell views,
 * loads the photo through the ImageLoader and options held in PhotoHotelFragment's static fields,
 * and keeps the URL in the cell's imgUrl text. Both fragments' click handlers read that text to
 * pick the full photo.
 */
package com.cynotix;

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

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoHotelAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself. A change made to it shows on the next redraw.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Per adapter, so each adapter uses the inflater from its own context.
	 */
	private LayoutInflater inflater=null;
    /**
     * The defaults of 150 are always overwritten by the constructor.
     */
    private int imageWidth = 150;
	private int imageHeight = 150;
	final int version = Build.VERSION.SDK_INT;
	int WidthScreen,HeightScreen;
	
	public PhotoHotelAdapter(Context c, ArrayList<HashMap<String, String>> ItemList) {
		mContext = c;
		data = ItemList;
		inflater = (LayoutInflater)mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The Context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();

		// Below API 16, width and height come from getWidth and getHeight. From 16 on they come
		// from getSize.
		if (version < 16) {
			this.WidthScreen = display.getWidth();
			this.HeightScreen = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			this.WidthScreen = size.x;
			this.HeightScreen = size.y;
		}
		int HorizontalSpacing = 10;

		// hitung image size
		int w = (WidthScreen - HorizontalSpacing) / 3;
		// A 10 px spacing is taken from the width before dividing by three: 1080 px gives (1080 −
		// 10) / 3 = 356 (integer division) for both sides.
		imageWidth = w;
		imageHeight = w;

	}

	public int getCount() {
		return data.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the position as an Integer, not the photo map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		RelativeLayout.LayoutParams lp;
		// Inflates a cell only when there is no view to recycle. A recycled cell gets its size,
		// image and URL set again below.
		if (vi == null)
			vi = inflater.inflate(R.drawable.list_item_photos, null);
		
	    // Gives each cell's image a new square size of imageWidth by imageHeight.
	    lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
	    ImageView img = (ImageView) vi.findViewById(R.id.image_htumb);
		final ProgressBar loadingImgPrg = (ProgressBar) vi.findViewById(R.id.loadingImgPrg);
		TextView imgUrl = (TextView) vi.findViewById(R.id.imgUrl);
		
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setLayoutParams(lp);
		
		HashMap<String, String> item = new HashMap<String, String>();
		
		// Looks up the key through PhotoHotelFragment.THUMBNAIL_IMAGE. Its string matches
		// PhotoEventFragment's key, so lists from both fragments work.
		String thumb_url = data.get(position).get(PhotoHotelFragment.THUMBNAIL_IMAGE);
		
		// Keeps the URL in the cell so a click handler can read it back.
		imgUrl.setText(thumb_url);
		
		// Uses PhotoHotelFragment's static options, so these cells follow whatever that class last
		// assigned. The spinner shows while loading and hides on completion, failure or cancel.
		PhotoHotelFragment.imageLoader.displayImage(thumb_url, img, PhotoHotelFragment.options,new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingImgPrg.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingImgPrg.setVisibility(View.GONE);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				loadingImgPrg.setVisibility(View.GONE);
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingImgPrg.setVisibility(View.VISIBLE);
				
				
			}
			
		});

		return vi;
	}

}
