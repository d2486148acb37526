/*
 * Stand-in for the remote booking web API, which can't be had here. A small JDK HTTP(S) server on
 * 127.0.0.1 ports 80 and 443 that the app reaches under its own host names through the hosts file
 * and trust store beside this folder. It answers from its data files and keeps each token's order in
 * memory; see stubs/README.md for the paths. Payment answers never mark an order paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StandIn {
	/** Where the app's relative paths start; the answers' own URLs point back here. */
	public static final String BASE = "http://api.tiket.com/";

	/** An answer to one call: a JSONObject, a String sent as XML, a byte[] sent as a PNG image, or a URI the browser is sent on to. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** One call: its path, the segments after the route's path, the query and the caller's session. */
	public static class Request {
		public String path, rest;
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		public Session session;

		public String get(String name) {
			String value = query.get(name);
			return value == null ? "" : value;
		}
	}

	static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	static final Map<String, JSONObject> data = new ConcurrentHashMap<String, JSONObject>();
	private static boolean started;

	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A data file of stubs/api/data, read once. */
	public static JSONObject data(String name) {
		return data.computeIfAbsent(name, n -> {
			try {
				return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/data", n + ".json")), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data " + n, e);
			}
		});
	}

	/** Starts the servers once; a second call, or one from another class loader, finds them running. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		Core.register();
		Flight.register();
		FlightOrder.register();
		Train.register();
		Hotel.register();
		Event.register();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", StandIn::handle);
			http.start();
			// Robolectric makes Conscrypt the first security provider, with which the JDK's TLS
			// server cannot set up its named groups: set them up now, without it (once per JVM).
			java.security.Provider first = java.security.Security.getProviders()[0];
			boolean conscrypt = first.getName().equals("Conscrypt");
			if (conscrypt) {
				java.security.Security.removeProvider(first.getName());
			}
			try {
				Class.forName("sun.security.ssl.NamedGroup", true, null);
			} finally {
				if (conscrypt) {
					java.security.Security.insertProviderAt(first, 1);
				}
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream("stubs/api/standin.p12")) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StandIn::handle);
			https.start();
		} catch (BindException e) {
			// already serving in this process
		}
	}

	static void handle(HttpExchange exchange) {
		Object answer;
		try {
			Request request = new Request();
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						request.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			request.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			String path = request.path;
			Route route = routes.get(path);
			while (route == null && path.contains("/")) {
				path = path.substring(0, path.lastIndexOf('/'));
				route = routes.get(path);
			}
			request.rest = request.path.substring(path.length()).replaceAll("^/+", "");
			if (route == null) {
				answer = Core.status(404, "unknown path " + request.path);
			} else if (route == Core.TOKEN_ROUTE || route == Core.IMAGE_ROUTE
					|| (request.session = Session.of(request.get(request.query.containsKey("checkouttoken") ? "checkouttoken" : "token"))) != null) {
				answer = route.answer(request);
			} else {
				answer = Core.status(401, "token is not valid");
			}
		} catch (Exception e) {
			answer = Core.status(400, String.valueOf(e.getMessage()));
		}
		try {
			boolean xml = answer instanceof String, image = answer instanceof byte[], page = answer instanceof URI;
			byte[] body = image ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : (xml ? "text/xml" : page ? "text/plain" : "application/json") + "; charset=utf-8");
			if (page) {
				exchange.getResponseHeaders().set("Location", answer.toString());
			}
			exchange.sendResponseHeaders(page ? 302 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			exchange.close();
		}
	}
}
