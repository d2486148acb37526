/*
 * Part of the booking API stand-in (see StandIn): the train calls. Search answers the trains of the
 * timetable in data/train.json that run between the stations on the date, in the asked class and with
 * seats for the passengers, priced per passenger type; add order checks the order form and adds one
 * order line per leg, priced for the passenger counts.
 */
package standin;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Train {
	static final String[] KINDS = {"Adult", "Child", "Infant"};

	static void register() {
		StandIn.route("search/train", Train::search);
		StandIn.route("order/add/train", Train::addOrder);
	}

	/** The passenger counts adult, child, infant of a request, checked as the search form does. */
	static int[] counts(StandIn.Request request) {
		int[] counts = new int[3];
		for (int k = 0; k < 3; k++) {
			String value = request.get(KINDS[k].toLowerCase());
			counts[k] = value.isEmpty() && k > 0 ? 0 : Integer.parseInt(value);
		}
		if (counts[0] < 1 || counts[1] < 0 || counts[2] < 0 || counts[2] > counts[0] || counts[0] + counts[1] + counts[2] > 4) {
			throw new IllegalArgumentException("1 to 4 passengers, at least one adult and no more infants than adults");
		}
		return counts;
	}

	static JSONObject station(String code) throws Exception {
		JSONArray stations = StandIn.data("core").getJSONArray("stations");
		for (int i = 0; i < stations.length(); i++) {
			if (stations.getJSONObject(i).getString("station_code").equalsIgnoreCase(code)) {
				return stations.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("unknown station " + code);
	}

	static LocalDate date(String value, String name) {
		try {
			LocalDate date = LocalDate.parse(value);
			if (date.isBefore(LocalDate.now())) {
				throw new IllegalArgumentException(name + " is in the past");
			}
			return date;
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException(name + " must be yyyy-MM-dd");
		}
	}

	/**
	 * search/train?d&a&date[&ret_date]&adult&child&infant&class (all|bis|eks|eco): departures (and
	 * returns when ret_date is given). A route or class without trains answers 200 with empty results.
	 */
	static JSONObject search(StandIn.Request request) throws Exception {
		String from = request.get("d").toUpperCase(), to = request.get("a").toUpperCase(), cls = request.get("class");
		try {
			station(from);
			station(to);
			if (from.equals(to)) {
				throw new IllegalArgumentException("d and a must differ");
			}
			if (!cls.matches("all|bis|eks|eco")) {
				throw new IllegalArgumentException("class must be all, bis, eks or eco");
			}
			int[] counts = counts(request);
			LocalDate date = date(request.get("date"), "date");
			JSONObject answer = Core.status(200, null);
			answer.put("departures", new JSONObject().put("result", results(from, to, date, cls, counts)));
			if (!request.get("ret_date").isEmpty()) {
				LocalDate retDate = date(request.get("ret_date"), "ret_date");
				if (retDate.isBefore(date)) {
					throw new IllegalArgumentException("ret_date is before date");
				}
				answer.put("returns", new JSONObject().put("result", results(to, from, retDate, cls, counts)));
			}
			return answer;
		} catch (IllegalArgumentException e) {
			return Core.status(400, e.getMessage());
		}
	}

	/** The results from → to on the date: one per train and subclass of the class with enough seats, cheapest first. */
	static JSONArray results(String from, String to, LocalDate date, String cls, int[] counts) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray trains = StandIn.data("train").getJSONArray("trains");
		for (int i = 0; i < trains.length(); i++) {
			JSONObject train = trains.getJSONObject(i);
			if (!train.getString("from").equals(from) || !train.getString("to").equals(to)) {
				continue;
			}
			JSONArray subclasses = train.getJSONArray("subclasses");
			for (int s = 0; s < subclasses.length(); s++) {
				JSONArray sub = subclasses.getJSONArray(s);
				if ((cls.equals("all") || cls.equals(sub.getString(0))) && sub.getInt(3) >= counts[0] + counts[1]) {
					found.add(result(train, sub, date));
				}
			}
		}
		found.sort((x, y) -> Long.compare(x.optLong("price_adult"), y.optLong("price_adult")));
		return new JSONArray(found);
	}

	/** One train and subclass on a date, as an element of departures.result (every value a string). */
	static JSONObject result(JSONObject train, JSONArray sub, LocalDate date) throws Exception {
		JSONObject data = StandIn.data("train");
		long adult = sub.getLong(2);
		Duration riding = Duration.between(LocalTime.parse(train.getString("departure")), LocalTime.parse(train.getString("arrival")));
		if (riding.isNegative()) {
			riding = riding.plusDays(1);
		}
		return new JSONObject()
			.put("schedule_id", train.getString("train_id") + sub.getString(1) + "-" + date.toString().replace("-", ""))
			.put("train_id", train.getString("train_id"))
			.put("train_name", train.getString("name"))
			.put("departure_time", train.getString("departure"))
			.put("arrival_time", train.getString("arrival"))
			.put("class_name", sub.getString(0))
			.put("detail_class_name", data.getJSONObject("class_names").getString(sub.getString(0)))
			.put("subclass_name", sub.getString(1))
			.put("detail_availability", sub.getString(3))
			.put("is_promo", "0")
			.put("price_adult", String.valueOf(adult))
			.put("price_child", String.valueOf(Math.round(adult * data.getDouble("child_rate"))))
			.put("price_infant", String.valueOf(Math.round(adult * data.getDouble("infant_rate"))))
			.put("duration", riding.toHours() + " j " + riding.toMinutesPart() + " m");
	}

	/** The result of this train and subclass from → to on the date for these counts, or null. */
	static JSONObject find(String trainId, String subclass, String from, String to, LocalDate date, int[] counts) throws Exception {
		JSONArray results = results(from, to, date, "all", counts);
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			if (result.getString("train_id").equals(trainId) && result.getString("subclass_name").equals(subclass)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * order/add/train: the contact, each passenger (salutation, name, birth date; adults also an ID
	 * card number and a phone) and the leg(s) train_id/date/subclass (+ _ret); adds a line per leg.
	 */
	static JSONObject addOrder(StandIn.Request request) throws Exception {
		String from = request.get("d").toUpperCase(), to = request.get("a").toUpperCase();
		JSONObject go, ret = null;
		int[] counts;
		try {
			station(from);
			station(to);
			counts = counts(request);
			go = find(request.get("train_id"), request.get("subclass"), from, to, date(request.get("date"), "date"), counts);
			if (!request.get("train_id_ret").isEmpty()) {
				ret = find(request.get("train_id_ret"), request.get("subclass_ret"), to, from, date(request.get("ret_date"), "ret_date"), counts);
				if (ret == null) {
					return Core.status(404, "no seats left on return train " + request.get("train_id_ret") + " " + request.get("subclass_ret"));
				}
			}
		} catch (IllegalArgumentException e) {
			return Core.status(400, e.getMessage());
		}
		if (go == null) {
			return Core.status(404, "no seats left on train " + request.get("train_id") + " " + request.get("subclass"));
		}
		List<String> errors = new ArrayList<String>();
		if (!request.get("conSalutation").matches("Mr|Mrs|Ms")) {
			errors.add("conSalutation must be Mr, Mrs or Ms");
		}
		for (String field : new String[] {"conFirstName", "conLastName"}) {
			if (request.get(field).trim().isEmpty()) {
				errors.add(field + " is required");
			}
		}
		if (!request.get("conPhone").matches(Core.PHONE)) {
			errors.add("conPhone is not a valid phone number");
		}
		if (!request.get("conEmailAddress").matches(Core.EMAIL)) {
			errors.add("conEmailAddress is not valid");
		}
		for (int k = 0; k < 3; k++) {
			for (int n = 1; n <= counts[k]; n++) {
				String s = KINDS[k] + n;
				// Only adults may be Mrs; children and infants are Mr or Ms.
				if (!request.get("salutation" + s).matches(k == 0 ? "Mr|Mrs|Ms" : "Mr|Ms")) {
					errors.add("salutation" + s + " must be " + (k == 0 ? "Mr, Mrs or Ms" : "Mr or Ms"));
				}
				if (request.get("name" + s).trim().isEmpty()) {
					errors.add("name" + s + " is required");
				}
				try {
					LocalDate.parse(request.get("birthDate" + s));
				} catch (DateTimeParseException e) {
					errors.add("birthDate" + s + " must be yyyy-MM-dd");
				}
				if (k == 0 && !request.get("IdCardAdult" + n).matches("[0-9]{6,20}")) {
					errors.add("IdCardAdult" + n + " must be an ID card number of 6 to 20 digits");
				}
				if (k == 0 && !request.get("noHpAdult" + n).matches(Core.PHONE)) {
					errors.add("noHpAdult" + n + " is not a valid phone number");
				}
			}
		}
		if (!errors.isEmpty()) {
			return Core.status(400, String.join("; ", errors));
		}
		synchronized (request.session) {
			request.session.addLine(line(go, from, to, request.get("date"), counts));
			if (ret != null) {
				request.session.addLine(line(ret, to, from, request.get("ret_date"), counts));
			}
		}
		return Core.status(200, null);
	}

	/** The order line of one leg: the detail keys ApiOrder's readers take, priced for the counts. */
	static JSONObject line(JSONObject train, String from, String to, String date, int[] counts) throws Exception {
		JSONObject data = StandIn.data("train");
		long price = counts[0] * train.getLong("price_adult") + counts[1] * train.getLong("price_child") + counts[2] * train.getLong("price_infant");
		LocalDate arrivalDate = LocalDate.parse(date);
		if (LocalTime.parse(train.getString("arrival_time")).isBefore(LocalTime.parse(train.getString("departure_time")))) {
			arrivalDate = arrivalDate.plusDays(1);
		}
		List<String> seats = new ArrayList<String>();
		for (int n = 0; n < counts[0] + counts[1]; n++) {
			seats.add("1" + (char) ('A' + n));
		}
		String bookCode = Long.toString(Math.abs((train.getString("schedule_id") + System.nanoTime()).hashCode()), 36).toUpperCase();
		JSONObject detail = new JSONObject()
			.put("departure_datetime", date + " " + train.getString("departure_time") + ":00")
			.put("arrival_datetime", arrivalDate + " " + train.getString("arrival_time") + ":00")
			.put("book_code", bookCode).put("num_code", train.getString("schedule_id"))
			.put("train_no", train.getString("train_id")).put("train_name", train.getString("train_name"))
			.put("class_name", train.getString("detail_class_name")).put("subclass_type", train.getString("class_name"))
			.put("train_subclass", train.getString("subclass_name"))
			.put("tiket_seating", train.getString("class_name").toUpperCase() + "-1 / " + String.join(", ", seats))
			.put("train_from", from).put("train_from_station", station(from).getString("station_name"))
			.put("train_to", to).put("train_to_station", station(to).getString("station_name"))
			.put("price", String.valueOf(price)).put("discount_price", "0")
			.put("count_adult", String.valueOf(counts[0])).put("count_child", String.valueOf(counts[1]))
			.put("count_infant", String.valueOf(counts[2]));
		return new JSONObject().put("order_type", "train")
			.put("order_name", station(from).getString("city_name") + " - " + station(to).getString("city_name"))
			.put("order_name_detail", train.getString("train_name") + " " + train.getString("train_id"))
			.put("order_photo", StandIn.BASE + "images/train.png").put("detail", detail)
			.put("customer_price", price).put("tax_and_charge", data.getLong("admin_fee") * (counts[0] + counts[1]));
	}
}
