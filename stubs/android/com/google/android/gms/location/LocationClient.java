/* Stand-in for com.google.android.gms.location.LocationClient (Google Play services location, not served): the code only declares a field of this type. */
package com.google.android.gms.location;

public class LocationClient {
}
