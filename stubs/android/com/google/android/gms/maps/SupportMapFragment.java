/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps, not
 * served): a support Fragment, placed by a <fragment> tag, whose view is the map stand-in's view.
 * getMap gives its GoogleMap, which keeps what the code sets even before the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}
}
