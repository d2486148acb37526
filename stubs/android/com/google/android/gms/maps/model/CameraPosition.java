/* Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services maps, not served): where the camera looks and its zoom. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CameraPosition && ((CameraPosition) o).target.equals(target) && ((CameraPosition) o).zoom == zoom;
	}

	@Override
	public int hashCode() {
		return target.hashCode() * 31 + Float.floatToIntBits(zoom);
	}
}
