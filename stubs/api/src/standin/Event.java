/* Part of the booking API stand-in (see StandIn): the event calls. */
package standin;

public class Event {
	static void register() {
	}
}
