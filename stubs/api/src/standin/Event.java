/*
 * Part of the booking API stand-in (see StandIn): the event calls. The event list, an event's
 * detail (tickets with what is left of their stock, photos, hotels within 10 km with the distance
 * computed from the coordinates) and add order for tickets, all from data/event.json.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {
	static final double NEARBY_METRES = 10000;

	static void register() {
		StandIn.route("search/event", request -> {
			JSONArray events = new JSONArray();
			for (JSONObject event : events()) {
				events.put(new JSONObject().put("business_id", event.getString("business_id"))
					.put("business_name", event.getString("business_name")).put("business_live", event.getString("business_live"))
					.put("file_name", event.getString("business_uri") + ".jpg").put("event_img", image(event.getString("business_uri") + ".jpg"))
					.put("tiket_event_start", event.getString("tiket_event_start")).put("tiket_event_end", event.getString("tiket_event_end"))
					.put("event_uri", StandIn.BASE + "event/" + event.getString("business_uri"))
					.put("business_address1", event.getString("business_address1")).put("kecamatan_name", event.getString("kecamatan_name"))
					.put("province_name", event.getString("province_name")).put("country_name", event.getString("country_name"))
					.put("event_min_price", String.valueOf(minPrice(event))));
			}
			return Core.status(200, null).put("all_event", new JSONObject().put("events", events));
		});
		StandIn.route("event", request -> {
			JSONObject event = null;
			for (JSONObject e : events()) {
				if (e.getString("business_uri").equals(request.rest)) {
					event = e;
				}
			}
			return event == null ? Core.status(404, "no such event " + request.rest) : detail(event);
		});
		StandIn.route("order/add/event", Event::addOrder);
	}

	static Iterable<JSONObject> events() throws Exception {
		JSONArray all = StandIn.data("event").getJSONArray("events");
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return list;
	}

	static String image(String name) {
		return StandIn.BASE + "images/event/" + name;
	}

	static long minPrice(JSONObject event) throws Exception {
		long min = Long.MAX_VALUE;
		JSONArray tikets = event.getJSONArray("tikets");
		for (int i = 0; i < tikets.length(); i++) {
			min = Math.min(min, tikets.getJSONObject(i).getLong("tiket_price"));
		}
		return min;
	}

	/** The stock of a ticket less what every token's orders, open or placed, hold of it. */
	static long left(JSONObject tiket) throws Exception {
		long held = 0;
		for (Session session : Session.issued.values()) {
			synchronized (session) {
				List<JSONObject> lines = new ArrayList<JSONObject>(session.lines);
				lines.addAll(session.placedLines);
				for (JSONObject line : lines) {
					JSONObject detail = line.optJSONObject("detail");
					if ("event".equals(line.optString("order_type")) && detail != null && tiket.getString("tiket_id").equals(detail.optString("tiket_id"))) {
						held += detail.optLong("qty");
					}
				}
			}
		}
		return tiket.getLong("stock") - held;
	}

	static JSONObject detail(JSONObject event) throws Exception {
		JSONObject profile = new JSONObject();
		for (String key : new String[] {"business_id", "event_type", "tiket_event_start", "tiket_event_end", "event_type_description", "description"}) {
			profile.put(key, event.getString(key));
		}
		profile.put("map", image(event.getString("business_uri") + "-map.png")).put("policy", event.getJSONArray("policy"));
		JSONArray photos = new JSONArray();
		for (int i = 0; i < event.getJSONArray("photos").length(); i++) {
			photos.put(new JSONObject().put("file_name", image(event.getJSONArray("photos").getString(i))));
		}
		JSONArray hotels = new JSONArray();
		JSONArray all = StandIn.data("event").getJSONArray("hotels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject hotel = all.getJSONObject(i);
			long metres = Math.round(1000 * Hotel.distanceKm(event.getDouble("latitude"), event.getDouble("longitude"), hotel.getDouble("latitude"), hotel.getDouble("longitude")));
			if (metres <= NEARBY_METRES) {
				hotels.put(new JSONObject().put("distance", String.valueOf(metres)).put("business_primary_photo", image(hotel.getString("photo")))
					.put("business_uri", StandIn.BASE + "hotel/" + hotel.getString("business_uri")).put("name", hotel.getString("name")));
			}
		}
		JSONArray tikets = new JSONArray();
		for (int i = 0; i < event.getJSONArray("tikets").length(); i++) {
			JSONObject tiket = event.getJSONArray("tikets").getJSONObject(i), answer = new JSONObject();
			for (String key : new String[] {"tiket_id", "tiket_name", "tiket_description", "tiket_start_sell", "tiket_end_sell",
					"tiket_price", "tiket_publish_price", "tiket_min_purchase", "tiket_max_purchase"}) {
				answer.put(key, String.valueOf(tiket.get(key)));
			}
			tikets.put(answer.put("tiket_sell_price", String.valueOf(tiket.get("tiket_price")))
				.put("tiket_available", String.valueOf(left(tiket) >= Math.max(1, tiket.getLong("tiket_min_purchase")))));
		}
		return Core.status(200, null).put("event_profile", profile).put("primary_photos", image(event.getString("business_uri") + ".jpg"))
			.put("all_event_photo", new JSONObject().put("event_photo", photos))
			.put("nearby_hotels", new JSONObject().put("nearby_hotel", hotels))
			.put("event_tikets", new JSONObject().put("event_tiket", tikets));
	}

	/** qty[tiket_id]=n for each ticket; every quantity is checked before any line is added. */
	static JSONObject addOrder(StandIn.Request request) throws Exception {
		java.util.List<Object[]> wanted = new java.util.ArrayList<Object[]>();
		for (String key : request.query.keySet()) {
			if (!key.matches("qty\\[.*\\]")) {
				continue;
			}
			String id = key.substring(4, key.length() - 1);
			int qty;
			try {
				qty = Integer.parseInt(request.get(key));
			} catch (NumberFormatException e) {
				return Core.status(400, "quantity of ticket " + id + " is not a number");
			}
			JSONObject event = null, tiket = null;
			for (JSONObject e : events()) {
				for (int i = 0; i < e.getJSONArray("tikets").length(); i++) {
					if (e.getJSONArray("tikets").getJSONObject(i).getString("tiket_id").equals(id)) {
						event = e;
						tiket = e.getJSONArray("tikets").getJSONObject(i);
					}
				}
			}
			if (tiket == null) {
				return Core.status(404, "no such ticket " + id);
			}
			if (qty <= 0) {
				continue;
			}
			if (qty < tiket.getInt("tiket_min_purchase") || qty > tiket.getInt("tiket_max_purchase")) {
				return Core.status(400, tiket.getString("tiket_name") + ": " + tiket.getInt("tiket_min_purchase") + " to "
					+ tiket.getInt("tiket_max_purchase") + " tickets per order");
			}
			if (qty > left(tiket)) {
				return Core.status(400, tiket.getString("tiket_name") + ": only " + Math.max(0, left(tiket)) + " tickets left");
			}
			wanted.add(new Object[] {event, tiket, qty});
		}
		if (wanted.isEmpty()) {
			return Core.status(400, "no tickets chosen");
		}
		long taxPercent = StandIn.data("event").getLong("tax_percent");
		for (Object[] w : wanted) {
			JSONObject event = (JSONObject) w[0], tiket = (JSONObject) w[1];
			int qty = (Integer) w[2];
			long price = tiket.getLong("tiket_price") * qty;
			JSONObject line = request.session.addLine(new JSONObject().put("order_type", "event")
				.put("order_name", event.getString("business_name")).put("order_name_detail", tiket.getString("tiket_name"))
				.put("order_photo", image(event.getString("business_uri") + ".jpg"))
				.put("detail", new JSONObject().put("tiket_id", tiket.getString("tiket_id")).put("qty", String.valueOf(qty))
					.put("sell_rate_price", String.valueOf(price)))
				.put("customer_price", price).put("tax_and_charge", price * taxPercent / 100));
			line.getJSONObject("detail").put("tiket_barcode", "EV" + line.getString("order_detail_id"));
		}
		return Core.status(200, null).put("order_id", request.session.orderId);
	}
}
