/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services maps, not served): icons from drawable resources. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	/** The drawable resource of an icon (0 for the default marker); used by the map stand-in. */
	public static int resourceOf(BitmapDescriptor descriptor) {
		return descriptor == null ? 0 : descriptor.resourceId;
	}
}
