/* Part of the booking API stand-in (see StandIn): the flight search calls. */
package standin;

import org.json.JSONObject;

public class Flight {
	static void register() {
	}

	/**
	 * The flight a search answered under this flight_id on this date, priced for these passenger
	 * counts (as one element of departures.result), or null when there is none.
	 */
	public static JSONObject byId(String flightId, String date, int adult, int child, int infant) {
		throw new UnsupportedOperationException("not written yet");
	}
}
