/* Part of the booking API stand-in (see StandIn): the flight order calls. */
package standin;

public class FlightOrder {
	static void register() {
	}
}
