/*
 * Supplies the contents of map marker info windows, filling a custom layout with the marker's
 * title while the map keeps its default window frame.
 */
package com.cynotix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MyInfoWindowAdapter
		implements GoogleMap.InfoWindowAdapter {

	Context mContext;
	/**
	 * Per adapter, taken from the context it was constructed with.
	 */
	private LayoutInflater inflater = null;
	
	public MyInfoWindowAdapter(Context c) {
		/*
		 * custom layout
		 */
		mContext = c;
		inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoContents(Marker marker) {

		// A fresh view is inflated on every call, and the layout must contain hotelNametxt.
		View v  = inflater.inflate(R.drawable.inflate_info_windows, null);
		TextView hotelNametxt = (TextView) v.findViewById(R.id.hotelNametxt);
		hotelNametxt.setText(marker.getTitle());
		return v;
	}

	/**
	 * Returning null makes the map use getInfoContents inside its default frame.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		
		/*
		 * default
		 */
		return null;
	}

}
