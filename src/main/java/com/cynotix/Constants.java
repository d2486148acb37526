/*
 * Groups string constants under a nested Extra class: the package name, an access key and the API
 * base address.
 */
package com.cynotix;

public final class Constants {

	/**
	 * Constants for Query Extra
	 */

	public static class Extra {
		public static final String PACKAGE_NAME = "com.cynotix";

		public static final String access_key = "YOUR_ACCESS_KEY";
		public static final String api_url = "http://api.tiket.com/";

	}
}
