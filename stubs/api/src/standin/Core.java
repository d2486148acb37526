/*
 * Part of the booking API stand-in (see StandIn): the token, the start's tables, the images, and
 * the order, checkout and payment calls that every flow shares.
 */
package standin;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import standin.StandIn.Route;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Core {
	/** The e-mail address and phone number every contact form's call checks. */
	static final String EMAIL = "[^@ ]+@[^@ ]+\\.[^@ ]+", PHONE = "\\+?[0-9]{6,15}";
	/** Set by a test's own call: the next token requests are refused. */
	public static volatile boolean refuseTokens;
	/** Set by a test's own call: the web payment pages answer paid. */
	public static volatile boolean paidPages;
	static final Route TOKEN_ROUTE = request -> {
		if (refuseTokens || request.get("secretkey").isEmpty()) {
			return status(401, "access key refused");
		}
		return status(200, null).put("token", Session.issue().token);
	};

	/** Every image the data names, with no token: one plain PNG. */
	static final Route IMAGE_ROUTE = request -> Files.readAllBytes(Paths.get("stubs/api/data/image.png"));

	/** The calls each table of the start was asked for, counted for the tests. */
	public static final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();

	static void register() {
		StandIn.route("apiv1/payexpress", TOKEN_ROUTE);
		StandIn.route("images", IMAGE_ROUTE);
		StandIn.route("flight_api/all_airport", request -> list("all_airport", "airport", "airports"));
		StandIn.route("general_api/listCountry", request -> {
			calls.merge("listCountry", 1, Integer::sum);
			return status(200, null).put("listCountry", StandIn.data("core").getJSONArray("countries"));
		});
		StandIn.route("train_api/train_station", request -> list("stations", "station", "stations"));
		StandIn.route("general_api/get_policies", request -> {
			JSONObject policies = StandIn.data("core").getJSONObject("policies");
			return status(200, null).put("policies", policies.optJSONObject(request.get("lang")) != null
				? policies.getJSONObject(request.get("lang")) : policies.getJSONObject("id"));
		});
		StandIn.route("order", Core::order);
		StandIn.route("order/checkout", request -> request.session.lines.isEmpty() ? status(400, "order is empty")
			: status(200, null).put("next_checkout_uri", StandIn.BASE + "checkout/checkout_customer"));
		StandIn.route("checkout/checkout_customer", Core::customer);
		StandIn.route("checkout/checkout_payment", Core::payment);
		StandIn.route("order/delete_order", request -> {
			synchronized (request.session) {
				boolean removed = request.session.lines.removeIf(line -> line.optString("order_detail_id").equals(request.get("order_detail_id")));
				if (request.session.lines.isEmpty()) {
					request.session.orderId = null;
				}
				return removed ? status(200, null) : status(404, "no such order line");
			}
		});
	}

	public static JSONObject status(int status, String error) {
		try {
			JSONObject diagnostic = new JSONObject().put("status", String.valueOf(status));
			if (error != null) {
				diagnostic.put("error_msgs", error);
			}
			return new JSONObject().put("diagnostic", diagnostic);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject list(String outer, String inner, String file) throws Exception {
		calls.merge(outer, 1, Integer::sum);
		return status(200, null).put(outer, new JSONObject().put(inner, StandIn.data("core").getJSONArray(file)));
	}

	static JSONObject order(StandIn.Request request) throws Exception {
		Session session = request.session;
		synchronized (session) {
			if (session.lines.isEmpty()) {
				return status(404, "no order yet");
			}
			JSONObject answer = status(200, null);
			answer.getJSONObject("diagnostic").put("currency", "IDR");
			long total = session.total("subtotal_and_charge");
			return answer.put("token", session.token)
				.put("checkout", StandIn.BASE + "order/checkout/" + session.orderId + "/IDR")
				.put("myorder", new JSONObject().put("order_id", session.orderId)
					.put("total", String.valueOf(total))
					.put("total_tax", String.valueOf(session.total("tax_and_charge")))
					.put("total_without_tax", String.valueOf(session.total("customer_price")))
					.put("discount_amount", "0").put("discount", "0")
					.put("data", new JSONArray(session.lines)));
		}
	}

	/** Checkout login (saveContinue) keeps the contact; checkout customer (detailId) keeps a line's customer. */
	static JSONObject customer(StandIn.Request request) {
		Session session = request.session;
		if (!request.get("detailId").isEmpty()) {
			boolean known = session.lines.stream().anyMatch(line -> line.optString("order_detail_id").equals(request.get("detailId")));
			if (!known) {
				return status(404, "no such order line");
			}
			session.customers.put(request.get("detailId"), request.query);
			return status(200, null);
		}
		for (String field : new String[] {"firstName", "lastName", "emailAddress", "phone"}) {
			if (request.get(field).isEmpty()) {
				return status(400, field + " is required");
			}
		}
		if (!request.get("emailAddress").matches(EMAIL)) {
			return status(400, "emailAddress is not valid");
		}
		session.contact.putAll(request.query);
		return status(200, null);
	}

	/**
	 * The method list; method 35 (ATM transfer) and 3 (KlikBCA) give their steps and place the order;
	 * any other method is the billing service's web page, which sends the browser on to the confirm
	 * page the flow's screen watches for, unpaid. Nothing here pays an order.
	 */
	static Object payment(StandIn.Request request) throws Exception {
		Session session = request.session;
		if (session.lines.isEmpty()) {
			return status(404, "no order to pay");
		}
		String total = String.format("%,d", session.total("subtotal_and_charge")).replace(',', '.');
		if (request.rest.isEmpty()) {
			JSONArray methods = new JSONArray();
			for (String[] method : new String[][] {{"KlikBCA", "3"}, {"ATM Transfer", "35"}, {"CIMB Clicks", "4"}, {"Kartu Kredit", "2"},
					{"BCA KlikPay", "5"}, {"ePay BRI", "6"}, {"Mandiri Clickpay", "7"}, {"Indomaret", "8"}}) {
				methods.put(new JSONObject().put("text", method[0])
					.put("link", StandIn.BASE + "checkout/checkout_payment/" + method[1] + "?order_id=" + session.orderId));
			}
			return status(200, null).put("available_payment", methods);
		}
		if (request.rest.equals("35")) {
			JSONArray steps = new JSONArray();
			steps.put(new JSONObject().put("name", "ATM BCA").put("step", new JSONArray()
				.put("Insert your ATM card and enter your PIN.")
				.put("Choose <b>Transfer</b>, then <b>To BCA account</b>, and enter account 0123456789.")
				.put("Enter the amount <b>IDR " + total + "</b> for order " + session.orderId + " and confirm.")));
			steps.put(new JSONObject().put("name", "ATM Bersama").put("step", new JSONArray()
				.put("Choose <b>Other transfer</b> and enter bank code 014 with account 0123456789.")
				.put("Enter the amount <b>IDR " + total + "</b> and confirm.")));
			session.placed = true;
			return status(200, null).put("order_id", session.orderId).put("steps", steps);
		}
		if (request.rest.equals("3")) {
			if (request.get("user_bca").isEmpty()) {
				return status(400, "KlikBCA user id is required");
			}
			session.placed = true;
			return status(200, null).put("order_id", session.orderId).put("steps", new JSONObject().put("step", new JSONArray()
				.put("Log in to KlikBCA as <b>" + request.get("user_bca") + "</b>.")
				.put("Open <b>Payment</b>, then <b>e-Commerce</b>, and choose order " + session.orderId + ".")
				.put("Pay <b>IDR " + total + "</b> within 2 hours.")));
		}
		String type = session.lines.get(0).optString("order_type");
		String site = type.equals("hotel") || type.equals("train") ? "www.payment-site.example" : "www.tiket.com";
		return new URI("http://" + site + "/payment/dummyconfirmpage?status=" + (paidPages ? "200" : "402"));
	}
}
