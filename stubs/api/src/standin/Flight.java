/* Part of the booking API stand-in (see StandIn): the flight calls. */
package standin;

public class Flight {
	static void register() {
	}
}
