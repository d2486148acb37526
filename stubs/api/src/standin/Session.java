/* Part of the booking API stand-in (see StandIn): one issued token, with its order kept in memory. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Session {
	static final Map<String, Session> issued = new ConcurrentHashMap<String, Session>();
	static final AtomicInteger ids = new AtomicInteger(1000);

	public final String token = UUID.randomUUID().toString().replace("-", "");
	/** The order's lines, each as ApiOrder lists it; empty while nothing is ordered. */
	public final List<JSONObject> lines = new ArrayList<JSONObject>();
	public String orderId;
	/** Set once the order's payment steps are answered: the next line starts a new order. */
	public boolean placed;
	/** The lines of the orders placed before the open one; their tickets stay sold. */
	public final List<JSONObject> placedLines = new ArrayList<JSONObject>();
	/** The contact saved by checkout login, and each order line's customer by checkout customer. */
	public final Map<String, String> contact = new ConcurrentHashMap<String, String>();
	public final Map<String, Map<String, String>> customers = new ConcurrentHashMap<String, Map<String, String>>();
	/** The last query of each call that a later call builds on, by the call's path. */
	public final Map<String, Map<String, String>> queries = new ConcurrentHashMap<String, Map<String, String>>();

	static Session issue() {
		Session session = new Session();
		issued.put(session.token, session);
		return session;
	}

	static Session of(String token) {
		return token == null ? null : issued.get(token);
	}

	/**
	 * Adds an order line: the flow gives its order_type, names, photo, detail and the line's
	 * customer_price and tax_and_charge (numbers); the id, delete_uri and subtotal are set here.
	 */
	public synchronized JSONObject addLine(JSONObject line) throws Exception {
		if (orderId == null || placed) {
			placedLines.addAll(lines);
			lines.clear();
			placed = false;
			orderId = String.valueOf(ids.incrementAndGet());
		}
		String id = String.valueOf(ids.incrementAndGet());
		long price = line.getLong("customer_price"), tax = line.optLong("tax_and_charge", 0);
		line.put("order_detail_id", id).put("customer_price", String.valueOf(price)).put("tax_and_charge", String.valueOf(tax))
			.put("subtotal_and_charge", String.valueOf(price + tax))
			.put("delete_uri", StandIn.BASE + "order/delete_order?order_detail_id=" + id);
		lines.add(line);
		return line;
	}

	public synchronized long total(String key) {
		long sum = 0;
		for (JSONObject line : lines) {
			sum += line.optLong(key, 0);
		}
		return sum;
	}
}
