/* Part of the booking API stand-in (see StandIn): the train calls. */
package standin;

public class Train {
	static void register() {
	}
}
