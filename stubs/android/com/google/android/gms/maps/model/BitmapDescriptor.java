/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not served): a marker icon, here the drawable resource it came from. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
