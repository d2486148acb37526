/*
 * Part of the booking API stand-in (see StandIn): the flight search calls. Results are computed
 * from the schedule in data/flight.json: the flights of the route that fly on the requested date,
 * priced per passenger for that date and totalled for the passenger counts.
 */
package standin;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flight {
	static void register() {
		StandIn.route("search/flight", Flight::search);
	}

	/**
	 * search/flight?d&a&date[&ret_date]&adult&child&infant: departures (and returns when ret_date is
	 * given) with their nearby dates. A route without flights answers 200 with empty results.
	 */
	static JSONObject search(StandIn.Request request) throws Exception {
		request.session.queries.put("search/flight", request.query);
		String from = request.get("d").toUpperCase(), to = request.get("a").toUpperCase();
		if (from.isEmpty() || to.isEmpty()) {
			return Core.status(400, "d and a are required");
		}
		LocalDate date, retDate = null;
		int adult, child, infant;
		try {
			date = LocalDate.parse(request.get("date"));
			if (!request.get("ret_date").isEmpty()) {
				retDate = LocalDate.parse(request.get("ret_date"));
			}
			adult = Integer.parseInt(request.get("adult"));
			child = request.get("child").isEmpty() ? 0 : Integer.parseInt(request.get("child"));
			infant = request.get("infant").isEmpty() ? 0 : Integer.parseInt(request.get("infant"));
		} catch (DateTimeParseException | NumberFormatException e) {
			return Core.status(400, "date, ret_date and passenger counts must be yyyy-MM-dd and numbers");
		}
		if (adult < 1 || child < 0 || infant < 0 || infant > adult) {
			return Core.status(400, "at least one adult, and no more infants than adults");
		}
		if (retDate != null && retDate.isBefore(date)) {
			return Core.status(400, "ret_date is before date");
		}
		JSONObject answer = Core.status(200, null);
		JSONObject queries = new JSONObject().put("from", from).put("to", to).put("date", date.toString())
			.put("adult", String.valueOf(adult)).put("child", String.valueOf(child)).put("infant", String.valueOf(infant))
			.put("sum_seat", String.valueOf(adult + child));
		answer.put("search_queries", queries);
		answer.put("go_det", detail(from, to, date));
		answer.put("departures", new JSONObject().put("result", results(from, to, date, adult, child, infant)));
		answer.put("nearby_go_date", nearby(from, to, date, adult, child, infant));
		if (retDate != null) {
			queries.put("ret_date", retDate.toString());
			answer.put("ret_det", detail(to, from, retDate));
			answer.put("returns", new JSONObject().put("result", results(to, from, retDate, adult, child, infant)));
			answer.put("nearby_ret_date", nearby(to, from, retDate, adult, child, infant));
		}
		return answer;
	}

	/**
	 * The flight a search answered under this flight_id on this date, priced for these passenger
	 * counts (as one element of departures.result), or null when there is none. A flight_id is
	 * the route's departure and arrival codes followed by "-" and the first leg's flight number,
	 * e.g. "CGKDPS-GA-400"; it holds no "(" or ")".
	 */
	public static JSONObject byId(String flightId, String date, int adult, int child, int infant) {
		try {
			if (flightId == null || flightId.length() < 8) {
				return null;
			}
			String from = flightId.substring(0, 3), to = flightId.substring(3, 6);
			JSONArray flights = results(from, to, LocalDate.parse(date), adult, child, infant);
			for (int i = 0; i < flights.length(); i++) {
				if (flights.getJSONObject(i).getString("flight_id").equals(flightId)) {
					return flights.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			// an unknown id or a bad date finds no flight
		}
		return null;
	}

	static JSONObject airport(String code) throws Exception {
		JSONArray airports = StandIn.data("core").getJSONArray("airports");
		for (int i = 0; i < airports.length(); i++) {
			if (airports.getJSONObject(i).getString("airport_code").equalsIgnoreCase(code)) {
				return airports.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject detail(String from, String to, LocalDate date) throws Exception {
		return new JSONObject().put("dep_airport", airportDetail(from)).put("arr_airport", airportDetail(to)).put("date", date.toString());
	}

	static JSONObject airportDetail(String code) throws Exception {
		JSONObject airport = airport(code);
		return new JSONObject().put("airport_code", code)
			.put("airport_name", airport == null ? code : airport.getString("airport_name"))
			.put("location_name", airport == null ? code : airport.getString("location_name"));
	}

	/** Per-adult fare of a flight on a date: the base fare scaled by the weekday, to whole thousands. */
	static long adultFare(JSONObject flight, LocalDate date) throws Exception {
		JSONObject data = StandIn.data("flight");
		double factor = data.getJSONObject("weekday_factor").getDouble(String.valueOf(date.getDayOfWeek().getValue()));
		return Math.round(flight.getLong("adult") * factor / 1000d) * 1000;
	}

	static boolean flies(JSONObject flight, DayOfWeek day) throws Exception {
		JSONArray days = flight.optJSONArray("days");
		if (days == null) {
			return true;
		}
		for (int i = 0; i < days.length(); i++) {
			if (days.getInt(i) == day.getValue()) {
				return true;
			}
		}
		return false;
	}

	/** The scheduled flights from → to on the date, as departures.result elements. */
	static JSONArray results(String from, String to, LocalDate date, int adult, int child, int infant) throws Exception {
		JSONObject data = StandIn.data("flight");
		JSONArray flights = data.getJSONArray("flights"), result = new JSONArray();
		for (int i = 0; i < flights.length(); i++) {
			JSONObject flight = flights.getJSONObject(i);
			JSONArray legs = flight.getJSONArray("legs");
			JSONArray first = legs.getJSONArray(0), last = legs.getJSONArray(legs.length() - 1);
			if (!first.getString(1).equals(from) || !last.getString(3).equals(to) || !flies(flight, date.getDayOfWeek())) {
				continue;
			}
			result.put(result(flight, date, adult, child, infant));
		}
		return result;
	}

	static JSONObject result(JSONObject flight, LocalDate date, int adult, int child, int infant) throws Exception {
		JSONObject data = StandIn.data("flight");
		JSONObject airline = data.getJSONObject("airlines").getJSONObject(flight.getString("airline"));
		JSONArray legs = flight.getJSONArray("legs");
		JSONArray first = legs.getJSONArray(0), last = legs.getJSONArray(legs.length() - 1);
		long priceAdult = adultFare(flight, date);
		long priceChild = Math.round(priceAdult * data.getDouble("child_rate"));
		long priceInfant = Math.round(priceAdult * data.getDouble("infant_rate"));
		JSONArray infos = new JSONArray();
		List<String> longVia = new ArrayList<String>(), fullVia = new ArrayList<String>();
		for (int i = 0; i < legs.length(); i++) {
			JSONArray leg = legs.getJSONArray(i);
			infos.put(new JSONObject().put("flight_number", leg.getString(0)).put("departure_city", leg.getString(1))
				.put("simple_departure_time", leg.getString(2)).put("arrival_city", leg.getString(3))
				.put("simple_arrival_time", leg.getString(4)).put("duration", duration(leg.getString(1), leg.getString(2), leg.getString(3), leg.getString(4))));
			if (i > 0) {
				JSONObject via = airport(leg.getString(1));
				longVia.add(via == null ? leg.getString(1) : via.getString("location_name") + " (" + leg.getString(1) + ")");
				fullVia.add(leg.getString(1) + " " + legs.getJSONArray(i - 1).getString(4) + " - " + leg.getString(2));
			}
		}
		int stops = legs.length() - 1;
		return new JSONObject()
			.put("flight_id", first.getString(1) + last.getString(3) + "-" + first.getString(0))
			.put("image", airline.getString("image"))
			.put("airlines_name", airline.getString("name"))
			.put("flight_number", first.getString(0))
			.put("timestamp", date + " " + first.getString(2) + ":00")
			.put("departure_flight_date", date.toString())
			.put("price_value", String.valueOf(adult * priceAdult + child * priceChild + infant * priceInfant))
			.put("price_adult", String.valueOf(priceAdult))
			.put("price_child", String.valueOf(priceChild))
			.put("price_infant", String.valueOf(priceInfant))
			.put("simple_departure_time", first.getString(2))
			.put("simple_arrival_time", last.getString(4))
			.put("long_via", String.join(", ", longVia))
			.put("full_via", String.join(", ", fullVia))
			.put("need_baggage", flight.optString("baggage", "0"))
			.put("is_promo", flight.optString("promo", "0"))
			.put("stop", stops == 0 ? "Langsung" : stops + " Transit")
			.put("duration", duration(first.getString(1), first.getString(2), last.getString(3), last.getString(4)))
			.put("flight_infos", new JSONObject().put("flight_info", infos));
	}

	/** Flying time between two local times, e.g. "2 j 50 m" (j = jam, hours). */
	static String duration(String from, String dep, String to, String arr) throws Exception {
		JSONObject offsets = StandIn.data("flight").getJSONObject("utc_offset");
		Duration flying = Duration.between(LocalTime.parse(dep), LocalTime.parse(arr))
			.minusHours(offsets.optInt(to, 7) - offsets.optInt(from, 7));
		return flying.toHours() + " j " + flying.toMinutesPart() + " m";
	}

	/** The days around the date (not before today) with the lowest adult fare of each; no price on a day without flights. */
	static JSONObject nearby(String from, String to, LocalDate date, int adult, int child, int infant) throws Exception {
		int days = StandIn.data("flight").getInt("nearby_days");
		JSONArray nearby = new JSONArray();
		for (LocalDate day = date.minusDays(days); !day.isAfter(date.plusDays(days)); day = day.plusDays(1)) {
			if (day.isBefore(LocalDate.now())) {
				continue;
			}
			JSONObject entry = new JSONObject().put("date", day.toString());
			long lowest = Long.MAX_VALUE;
			JSONArray flights = results(from, to, day, adult, child, infant);
			for (int i = 0; i < flights.length(); i++) {
				lowest = Math.min(lowest, Long.parseLong(flights.getJSONObject(i).getString("price_adult")));
			}
			if (lowest != Long.MAX_VALUE) {
				entry.put("price", String.valueOf(lowest));
			}
			nearby.put(entry);
		}
		return new JSONObject().put("nearby", nearby);
	}
}
