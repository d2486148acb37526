/*
 * Part of the booking API stand-in (see StandIn): the flight order calls. get_flight_data answers,
 * as XML, the booked flights and the form fields their passengers need; add order checks those
 * fields and adds one order line per flight, priced by the flight search (Flight.byId).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightOrder {
	static final String[] KINDS = {"a", "c", "i"};
	static final String[] COUNTS = {"adult", "child", "infant"};

	static void register() {
		StandIn.route("flight_api/get_flight_data", FlightOrder::flightData);
		StandIn.route("order/add/flight", FlightOrder::addOrder);
	}

	/** XML: diagnostic, departures (and returns) with flight_date, and the required fields (no whitespace nodes). */
	static Object flightData(StandIn.Request request) throws Exception {
		// the passenger counts the form is built for come from the session's last flight search
		Map<String, String> search = request.session.queries.get("search/flight");
		if (search == null) {
			return xmlStatus(404, "search flights first");
		}
		int[] counts = counts(search);
		JSONObject go = Flight.byId(request.get("flight_id"), request.get("date"), counts[0], counts[1], counts[2]);
		JSONObject ret = request.get("ret_flight_id").isEmpty() ? null
			: Flight.byId(request.get("ret_flight_id"), request.get("ret_date"), counts[0], counts[1], counts[2]);
		if (go == null || (ret == null && !request.get("ret_flight_id").isEmpty())) {
			return xmlStatus(404, "no such flight on that date");
		}
		Map<String, String> booking = new HashMap<String, String>(request.query);
		for (int k = 0; k < 3; k++) {
			booking.put(COUNTS[k], String.valueOf(counts[k]));
		}
		request.session.queries.put("flight_api/get_flight_data", booking);
		StringBuilder xml = new StringBuilder("<tiket><diagnostic><status>200</status></diagnostic>");
		xml.append(leg("departures", go, request.get("date")));
		if (ret != null) {
			xml.append(leg("returns", ret, request.get("ret_date")));
		}
		xml.append("<required>");
		for (JSONObject field : fields(counts, international(go) || international(ret))) {
			String name = field.getString("name");
			xml.append('<').append(name).append("><mandatory>1</mandatory>").append(tag("type", field.getString("type")))
				.append("<example></example>").append(tag("FieldText", field.getString("label")))
				.append(tag("category", field.getString("category")));
			JSONArray resources = field.optJSONArray("resources");
			for (int r = 0; resources != null && r < resources.length(); r++) {
				JSONArray resource = resources.getJSONArray(r);
				xml.append("<resource>");
				for (int c = 0; c < resource.length(); c++) {
					xml.append(tag(c == 0 && resource.length() > 1 ? "id" : "name", resource.getString(c)));
				}
				xml.append("</resource>");
			}
			xml.append("</").append(name).append('>');
		}
		return xml.append("</required></tiket>").toString();
	}

	/** Checks the fields get_flight_data asked for, then adds a line per flight (outbound first). */
	static JSONObject addOrder(StandIn.Request request) throws Exception {
		Map<String, String> booking = request.session.queries.get("flight_api/get_flight_data");
		if (booking == null || !booking.get("flight_id").equals(request.get("flight_id"))
				|| !request.get("ret_flight_id").equals(booking.containsKey("ret_flight_id") ? booking.get("ret_flight_id") : "")) {
			return Core.status(400, "get the flight data of these flights first");
		}
		int[] counts = counts(booking);
		JSONObject go = Flight.byId(booking.get("flight_id"), booking.get("date"), counts[0], counts[1], counts[2]);
		JSONObject ret = request.get("ret_flight_id").isEmpty() ? null
			: Flight.byId(booking.get("ret_flight_id"), booking.get("ret_date"), counts[0], counts[1], counts[2]);
		if (go == null || (ret == null && !request.get("ret_flight_id").isEmpty())) {
			return Core.status(404, "the flight is no longer available");
		}
		List<String> errors = new ArrayList<String>();
		for (JSONObject field : fields(counts, international(go) || international(ret))) {
			String name = field.getString("name");
			if (!field.getString("category").equals("separator") && request.get(name).trim().isEmpty()) {
				errors.add(field.getString("label") + " (" + name + ") is required");
			}
		}
		if (!request.get("conPhone").matches(Core.PHONE)) {
			errors.add("conPhone is not a valid phone number");
		}
		if (!request.get("conEmailAddress").matches(Core.EMAIL)) {
			errors.add("conEmailAddress is not valid");
		}
		if (!errors.isEmpty()) {
			return Core.status(400, String.join("; ", errors));
		}
		JSONObject passengers = new JSONObject();
		for (int k = 0; k < 3; k++) {
			JSONArray list = new JSONArray();
			for (int n = 1; n <= counts[k]; n++) {
				String s = KINDS[k] + n;
				list.put(new JSONObject().put("title", request.get("title" + s)).put("first_name", request.get("firstname" + s))
					.put("last_name", request.get("lastname" + s)).put("birth_date", request.get("birthdate" + s)));
			}
			if (counts[k] > 0) {
				passengers.put(COUNTS[k], list);
			}
		}
		long tax = StandIn.data("flight_order").getLong("tax_per_passenger") * (counts[0] + counts[1]);
		synchronized (request.session) {
			request.session.addLine(line(go, booking.get("date"), passengers, tax));
			if (ret != null) {
				request.session.addLine(line(ret, booking.get("ret_date"), passengers, tax));
			}
		}
		return Core.status(200, null);
	}

	/** The order line of one flight: the detail keys ApiOrder's readers take, priced from the search. */
	static JSONObject line(JSONObject flight, String date, JSONObject passengers, long tax) throws Exception {
		JSONArray infos = flight.getJSONObject("flight_infos").getJSONArray("flight_info");
		JSONObject from = Flight.airportDetail(infos.getJSONObject(0).getString("departure_city"));
		JSONObject to = Flight.airportDetail(infos.getJSONObject(infos.length() - 1).getString("arrival_city"));
		JSONObject detail = new JSONObject().put("airlines_name", flight.getString("airlines_name"))
			.put("flight_number", flight.getString("flight_number"))
			.put("price_adult", flight.getString("price_adult")).put("price_child", flight.getString("price_child"))
			.put("price_infant", flight.getString("price_infant")).put("flight_date", date)
			.put("departure_time", flight.getString("simple_departure_time")).put("arrival_time", flight.getString("simple_arrival_time"))
			.put("departure_airport_name", from.getString("airport_name")).put("arrival_airport_name", to.getString("airport_name"))
			.put("baggage_fee", "0").put("passengers", passengers);
		return new JSONObject().put("order_type", "flight")
			.put("order_name", from.getString("location_name") + " - " + to.getString("location_name"))
			.put("order_name_detail", flight.getString("airlines_name") + " " + flight.getString("flight_number"))
			.put("order_detail_status", "active").put("order_photo", flight.getString("image")).put("detail", detail)
			.put("customer_price", Math.round(Double.parseDouble(flight.getString("price_value")))).put("tax_and_charge", tax);
	}

	/** The form: the contact, then each passenger (passport fields on international flights), from the data file. */
	static List<JSONObject> fields(int[] counts, boolean international) throws Exception {
		JSONObject data = StandIn.data("flight_order");
		List<JSONObject> fields = new ArrayList<JSONObject>();
		JSONArray contact = data.getJSONArray("contact");
		for (int f = 0; f < contact.length(); f++) {
			fields.add(field(data, contact.getJSONObject(f), "", "", 0, counts));
		}
		JSONArray passenger = data.getJSONArray("passenger");
		for (int k = 0; k < 3; k++) {
			for (int n = 1; n <= counts[k]; n++) {
				for (int f = 0; f < passenger.length(); f++) {
					JSONObject spec = passenger.getJSONObject(f);
					if ((spec.has("only") && !spec.getString("only").equals(KINDS[k])) || (spec.optBoolean("international") && !international)) {
						continue;
					}
					fields.add(field(data, spec, KINDS[k], data.getJSONObject("passengers").getString(KINDS[k]), n, counts));
				}
			}
		}
		return fields;
	}

	static JSONObject field(JSONObject data, JSONObject spec, String k, String kind, int n, int[] counts) throws Exception {
		boolean separator = spec.getString("type").equals("separator");
		JSONObject field = new JSONObject().put("name", spec.getString("name") + (separator ? kind : k) + (n > 0 ? n : ""))
			.put("type", spec.getString("type")).put("label", spec.getString("label").replace("{kind}", kind).replace("{n}", String.valueOf(n)))
			.put("category", separator ? "separator" : n == 0 ? "contact" : kind.toLowerCase());
		if (spec.has("titles")) {
			field.put("resources", data.getJSONObject("titles").getJSONArray(spec.getString("titles").replace("{k}", k)));
		} else if (spec.getString("name").equals("parent")) {
			JSONArray adults = new JSONArray();
			for (int a = 1; a <= counts[0]; a++) {
				adults.put(new JSONArray().put(data.getJSONObject("passengers").getString("a") + " " + a));
			}
			field.put("resources", adults);
		}
		return field;
	}

	static int[] counts(Map<String, String> query) {
		int[] counts = new int[3];
		for (int k = 0; k < 3; k++) {
			counts[k] = query.get(COUNTS[k]) == null || query.get(COUNTS[k]).isEmpty() ? (k == 0 ? 1 : 0) : Integer.parseInt(query.get(COUNTS[k]));
		}
		return counts;
	}

	static boolean international(JSONObject flight) throws Exception {
		if (flight == null) {
			return false;
		}
		JSONArray infos = flight.getJSONObject("flight_infos").getJSONArray("flight_info");
		for (int i = 0; i < infos.length(); i++) {
			JSONObject info = infos.getJSONObject(i);
			if (abroad(info.getString("departure_city")) || abroad(info.getString("arrival_city"))) {
				return true;
			}
		}
		return false;
	}

	/** An airport of the data outside Indonesia; an unknown one counts as domestic. */
	static boolean abroad(String code) throws Exception {
		JSONObject airport = Flight.airport(code);
		return airport != null && !airport.getString("country_id").equals("id");
	}

	static String leg(String name, JSONObject flight, String date) throws Exception {
		return "<" + name + ">" + tag("flight_id", flight.getString("flight_id")) + tag("flight_date", date)
			+ tag("airlines_name", flight.getString("airlines_name")) + tag("flight_number", flight.getString("flight_number"))
			+ tag("departure_time", flight.getString("simple_departure_time")) + tag("arrival_time", flight.getString("simple_arrival_time"))
			+ tag("price_value", flight.getString("price_value")) + "</" + name + ">";
	}

	static String xmlStatus(int status, String error) {
		return "<tiket><diagnostic>" + tag("status", String.valueOf(status)) + tag("error_msgs", error) + "</diagnostic></tiket>";
	}

	static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}
}
