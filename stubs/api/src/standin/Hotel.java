/*
 * Part of the booking API stand-in (see StandIn): the hotel calls. Hotels, rooms, photos,
 * facilities and policies come from data/hotel.json; answers are computed from the request:
 * autocomplete by keyword, search by keyword or by distance to the given point and by guests per
 * room, priced for the nights and rooms asked; detail at the business_uri the search gives; add
 * order puts the room on the token's order as one line.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hotel {
	static void register() {
		StandIn.route("search/autocomplete/hotel", Hotel::autocomplete);
		StandIn.route("search/hotel", Hotel::search);
		StandIn.route("hotel", Hotel::detail);
		StandIn.route("order/add/hotel", Hotel::addOrder);
	}

	static JSONArray hotels() throws Exception {
		return StandIn.data("hotel").getJSONArray("hotels");
	}

	static JSONObject hotel(String slug) throws Exception {
		for (int i = 0; i < hotels().length(); i++) {
			if (hotels().getJSONObject(i).getString("id").equals(slug)) {
				return hotels().getJSONObject(i);
			}
		}
		return null;
	}

	static String photo(String fileName) {
		return StandIn.BASE + "images/hotel/" + fileName;
	}

	/** The fields autocomplete suggests from. */
	static final String[] SUGGESTED = {"regional", "kecamatan_name", "name"};

	/** An autocomplete label, plain: the field's value, then the city for a hotel name, else the province. */
	static String label(JSONObject hotel, String field) throws Exception {
		return hotel.getString(field) + ", " + hotel.getString(field.equals("name") ? "regional" : "province_name");
	}

	/** The keyword is held in a field of the hotel, or is a label autocomplete gives for it. */
	static boolean matches(JSONObject hotel, String keyword) throws Exception {
		String k = keyword.toLowerCase(Locale.ROOT);
		for (String field : new String[] {"name", "regional", "province_name", "kecamatan_name", "kelurahan_name", "address"}) {
			if (hotel.getString(field).toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		for (String field : SUGGESTED) {
			if (label(hotel, field).equalsIgnoreCase(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** Cities, areas and hotel names that contain the keyword; label in HTML with the match in bold. */
	static JSONObject autocomplete(StandIn.Request request) throws Exception {
		String q = request.get("q").trim();
		if (q.isEmpty()) {
			return Core.status(400, "q is required");
		}
		Set<String> labels = new LinkedHashSet<String>();
		JSONArray result = new JSONArray();
		for (int i = 0; i < hotels().length(); i++) {
			JSONObject hotel = hotels().getJSONObject(i);
			for (String field : SUGGESTED) {
				String value = hotel.getString(field);
				int at = value.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
				if (at >= 0 && labels.add(value)) {
					String label = value.substring(0, at) + "<b>" + value.substring(at, at + q.length()) + "</b>" + label(hotel, field).substring(at + q.length());
					result.put(new JSONObject().put("label", label).put("value", field.equals("name") ? hotel.getString("id") : value.toLowerCase(Locale.ROOT)));
				}
			}
		}
		return Core.status(200, null).put("results", new JSONObject().put("result", result));
	}

	/** The stay asked for: dates, nights, rooms and guests, checked; null with the error in stay[0]. */
	static Object[] stay(StandIn.Request request) {
		try {
			LocalDate start = LocalDate.parse(request.get("startdate"));
			LocalDate end = LocalDate.parse(request.get("enddate"));
			long nights = ChronoUnit.DAYS.between(start, end);
			int rooms = Integer.parseInt(request.get("room"));
			int adult = Integer.parseInt(request.get("adult"));
			if (start.isBefore(LocalDate.now())) {
				return new Object[] {"startdate is in the past"};
			}
			if (nights < 1) {
				return new Object[] {"enddate must be after startdate"};
			}
			if (rooms < 1 || adult < 1) {
				return new Object[] {"room and adult must be at least 1"};
			}
			return new Object[] {null, start, end, nights, rooms, adult};
		} catch (Exception e) {
			return new Object[] {"startdate, enddate, room and adult are required"};
		}
	}

	static String stayQuery(Object[] stay) {
		return "startdate=" + stay[1] + "&enddate=" + stay[2] + "&night=" + stay[3] + "&room=" + stay[4] + "&adult=" + stay[5];
	}

	/** The hotel's cheapest room that takes the guests in the rooms asked, or null. */
	static JSONObject cheapestRoom(JSONObject hotel, int rooms, int adult) throws Exception {
		JSONObject best = null;
		JSONArray all = hotel.getJSONArray("rooms");
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = all.getJSONObject(i);
			if (room.getInt("max_occupancy") * rooms >= adult && (best == null || room.getLong("price") < best.getLong("price"))) {
				best = room;
			}
		}
		return best;
	}

	/** Kilometres between two points on the earth (haversine). */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Hotels whose name or place holds q; with an empty q, those within radius_km of
	 * latitude/longitude, nearest first. Only hotels with a room for the guests per room are
	 * listed; price is the cheapest such room per room and night, total_price for all rooms and
	 * nights.
	 */
	static JSONObject search(StandIn.Request request) throws Exception {
		Object[] stay = stay(request);
		if (stay[0] != null) {
			return Core.status(400, (String) stay[0]);
		}
		long nights = (Long) stay[3];
		int rooms = (Integer) stay[4], adult = (Integer) stay[5];
		String q = request.get("q").trim();
		double lat = 0, lon = 0;
		if (q.isEmpty()) {
			try {
				lat = Double.parseDouble(request.get("latitude"));
				lon = Double.parseDouble(request.get("longitude"));
			} catch (NumberFormatException e) {
				return Core.status(400, "latitude and longitude are required without q");
			}
		}
		double radius = StandIn.data("hotel").getDouble("radius_km");
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<Double> distances = new ArrayList<Double>();
		for (int i = 0; i < hotels().length(); i++) {
			JSONObject hotel = hotels().getJSONObject(i);
			double distance = distanceKm(lat, lon, hotel.getDouble("latitude"), hotel.getDouble("longitude"));
			if ((q.isEmpty() ? distance > radius : !matches(hotel, q)) || cheapestRoom(hotel, rooms, adult) == null) {
				continue;
			}
			int at = 0;
			while (q.isEmpty() && at < distances.size() && distances.get(at) <= distance) {
				at++;
			}
			found.add(q.isEmpty() ? at : found.size(), hotel);
			distances.add(q.isEmpty() ? at : distances.size(), distance);
		}
		JSONArray result = new JSONArray();
		for (JSONObject hotel : found) {
			JSONObject room = cheapestRoom(hotel, rooms, adult);
			int available = 0;
			for (int r = 0; r < hotel.getJSONArray("rooms").length(); r++) {
				available += hotel.getJSONArray("rooms").getJSONObject(r).getInt("room_available");
			}
			long price = room.getLong("price");
			result.put(new JSONObject()
				.put("id", hotel.getString("id"))
				.put("hotel_id", hotel.getString("hotel_id"))
				.put("name", hotel.getString("name"))
				.put("room_available", String.valueOf(available))
				.put("latitude", String.valueOf(hotel.getDouble("latitude")))
				.put("longitude", String.valueOf(hotel.getDouble("longitude")))
				.put("star_rating", String.valueOf(hotel.getInt("star_rating")))
				.put("rating", hotel.getString("rating"))
				.put("business_uri", StandIn.BASE + "hotel/" + hotel.getString("id") + "?" + stayQuery(stay))
				.put("province_name", hotel.getString("province_name"))
				.put("kecamatan_name", hotel.getString("kecamatan_name"))
				.put("kelurahan_name", hotel.getString("kelurahan_name"))
				.put("address", hotel.getString("address"))
				.put("regional", hotel.getString("regional"))
				.put("photo_primary", photo(hotel.getJSONArray("photos").getString(0)))
				.put("room_max_occupancies", String.valueOf(room.getInt("max_occupancy")))
				.put("room_facility_name", String.join(", ", toList(room.getJSONArray("room_facility"))))
				.put("wifi", hotel.getString("wifi"))
				.put("price", String.valueOf(price))
				.put("oldprice", String.valueOf(room.getLong("rack_rate")))
				.put("total_price", String.valueOf(price * rooms * nights))
				.put("promo_name", hotel.getString("promo_name")));
		}
		JSONObject answer = Core.status(200, null);
		answer.getJSONObject("diagnostic").put("currency", "IDR");
		return answer.put("search_queries", new JSONObject().put("q", q).put("night", String.valueOf(nights)).put("room", String.valueOf(rooms)))
			.put("results", new JSONObject().put("result", result));
	}

	static List<String> toList(JSONArray array) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** One hotel for the stay in the query: description, photos, facilities, policies and its rooms with their bookUri. */
	static JSONObject detail(StandIn.Request request) throws Exception {
		JSONObject hotel = hotel(request.rest);
		if (hotel == null) {
			return Core.status(404, "no such hotel " + request.rest);
		}
		Object[] stay = stay(request);
		if (stay[0] != null) {
			return Core.status(400, (String) stay[0]);
		}
		JSONArray photos = new JSONArray();
		for (int i = 0; i < hotel.getJSONArray("photos").length(); i++) {
			photos.put(new JSONObject().put("file_name", photo(hotel.getJSONArray("photos").getString(i))).put("photo_type", i == 0 ? "primary" : "room"));
		}
		JSONArray rooms = new JSONArray();
		JSONArray all = hotel.getJSONArray("rooms");
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = all.getJSONObject(i);
			String roomPhoto = photo(hotel.getJSONArray("photos").getString(hotel.getJSONArray("photos").length() - 1));
			rooms.put(new JSONObject()
				.put("id", hotel.getString("hotel_id") + room.getString("room_id"))
				.put("room_id", room.getString("room_id"))
				.put("room_name", room.getString("room_name"))
				.put("room_available", String.valueOf(room.getInt("room_available")))
				.put("currency", "IDR")
				.put("minimum_stays", String.valueOf(room.getInt("minimum_stays")))
				.put("with_breakfasts", room.getString("with_breakfasts"))
				.put("all_photo_room", new JSONArray().put(roomPhoto))
				.put("photo_url", roomPhoto)
				.put("price", String.valueOf(room.getLong("price")))
				.put("oldprice", room.getBoolean("promo") ? String.valueOf(room.getLong("rack_rate")) : "")
				.put("room_description", room.getString("room_description"))
				.put("room_facility", room.getJSONArray("room_facility"))
				.put("bookUri", StandIn.BASE + "order/add/hotel?" + stayQuery(stay) + "&child=0&hotelname=" + hotel.getString("id")
					+ "&room_id=" + room.getString("room_id") + "&minstay=" + room.getInt("minimum_stays")));
		}
		JSONObject answer = Core.status(200, null)
			.put("primaryPhotos_large", photo(hotel.getJSONArray("photos").getString(0)).replace(".s.", ".l."))
			.put("general", new JSONObject().put("description", URLEncoder.encode(hotel.getString("description"), StandardCharsets.UTF_8)))
			.put("avail_facilities", new JSONObject().put("avail_facilitiy", hotel.getJSONArray("facilities")))
			.put("all_photo", new JSONObject().put("photo", photos))
			.put("results", new JSONObject().put("result", rooms));
		if (hotel.getJSONArray("policies").length() > 0) {
			answer.put("policy", hotel.getJSONArray("policies"));
		}
		return answer;
	}

	/**
	 * Puts the room on the token's order for the stay in the bookUri: refused when fewer rooms are
	 * left than asked, the stay is shorter than the room's minimum, or the guests don't fit.
	 */
	static JSONObject addOrder(StandIn.Request request) throws Exception {
		JSONObject hotel = hotel(request.get("hotelname"));
		JSONObject room = null;
		for (int i = 0; hotel != null && i < hotel.getJSONArray("rooms").length(); i++) {
			if (hotel.getJSONArray("rooms").getJSONObject(i).getString("room_id").equals(request.get("room_id"))) {
				room = hotel.getJSONArray("rooms").getJSONObject(i);
			}
		}
		if (room == null) {
			return Core.status(404, "no such room");
		}
		Object[] stay = stay(request);
		if (stay[0] != null) {
			return Core.status(400, (String) stay[0]);
		}
		long nights = (Long) stay[3];
		int rooms = (Integer) stay[4], adult = (Integer) stay[5];
		if (rooms > room.getInt("room_available")) {
			return Core.status(400, "Only " + room.getInt("room_available") + " " + room.getString("room_name") + " room(s) left.");
		}
		if (nights < room.getInt("minimum_stays")) {
			return Core.status(400, room.getString("room_name") + " needs a stay of at least " + room.getInt("minimum_stays") + " nights.");
		}
		if (adult > rooms * room.getInt("max_occupancy")) {
			return Core.status(400, room.getString("room_name") + " takes at most " + room.getInt("max_occupancy") + " guests per room.");
		}
		long price = room.getLong("price"), customerPrice = price * rooms * nights;
		long tax = Math.round(customerPrice * StandIn.data("hotel").getDouble("tax_percent") / 100);
		JSONObject line = new JSONObject()
			.put("order_type", "hotel")
			.put("order_name", hotel.getString("name"))
			.put("order_name_detail", room.getString("room_name"))
			.put("order_photo", photo(hotel.getJSONArray("photos").getString(0)))
			.put("tenor", String.valueOf(nights))
			.put("detail", new JSONObject()
				.put("room_id", room.getString("room_id"))
				.put("rooms", rooms)
				.put("adult", String.valueOf(adult))
				.put("child", request.get("child").isEmpty() ? "0" : request.get("child"))
				.put("startdate", stay[1].toString())
				.put("enddate", stay[2].toString())
				.put("nights", nights)
				.put("price", String.valueOf(price))
				.put("price_per_night", String.valueOf(price * rooms)))
			.put("customer_price", customerPrice)
			.put("tax_and_charge", tax)
			.put("tax", String.valueOf(tax));
		request.session.addLine(line);
		return Core.status(200, null);
	}
}
