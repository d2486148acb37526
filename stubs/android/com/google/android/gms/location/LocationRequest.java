/* Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location, not served): the chainable request settings. */
package com.google.android.gms.location;

/**
 * Setters store values without checks; real ones reject negative intervals, unknown priorities.
 */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval, fastestInterval;
	private int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
