/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not served):
 * a marker the map placed, with ids "m0", "m1", ... as the real map gives them. Its info window is
 * shown and hidden by the map that owns it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	/** The map side of a marker: shows and hides its info window. */
	public interface Host {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final String id;
	private final MarkerOptions options;
	private final Host host;

	public Marker(String id, MarkerOptions options, Host host) {
		this.id = id;
		this.options = options;
		this.host = host;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}
}
