/* Part of the booking API stand-in (see StandIn): the hotel calls. */
package standin;

public class Hotel {
	static void register() {
	}
}
