// Stand-in for the two servers the app calls at fixed addresses (the GPS tracker and the update
// server), on 127.0.0.1. start() points the JVM's http.proxyHost/http.proxyPort at it, so the
// app's URLs stay as they are and reach it.
//   /gg3my/gpsgate.aspx  checks username and pw (pw comes inverted, as the tracker's protocol has
//                        it) against its users, keeps each accepted report, answers "OK" or
//                        "ERROR Wrong username or password".
//   /ver/wp/wkt.php      answers the newest version it was given.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

	private final HttpServer server;
	private final Map<String, String> users = new HashMap<String, String>();
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private volatile String version = "";

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gg3my/gpsgate.aspx", exchange -> {
			Map<String, String> report = query(exchange.getRequestURI().getRawQuery());
			String password = users.get(report.get("username"));
			if (password != null && invert(password).equals(report.get("pw"))) {
				reports.add(report);
				answer(exchange, "OK");
			} else {
				answer(exchange, "ERROR Wrong username or password");
			}
		});
		server.createContext("/ver/wp/wkt.php", exchange -> answer(exchange, version));
	}

	public StandInServer start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	/** Stops answering; the proxy setting stays, so the app then finds nothing listening. */
	public void stop() {
		server.stop(0);
	}

	public StandInServer addUser(final String user, final String password) {
		users.put(user, password);
		return this;
	}

	public StandInServer publishVersion(final String newest) {
		version = newest;
		return this;
	}

	private static Map<String, String> query(final String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/** The tracker's password encoding: reversed, digits mirrored, letters mirrored with case swapped. */
	private static String invert(final String password) {
		StringBuilder out = new StringBuilder();
		for (int i = password.length() - 1; i >= 0; i--) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				out.append((char) ('9' - (c - '0')));
			} else if (c >= 'a' && c <= 'z') {
				out.append((char) ('Z' - (c - 'a')));
			} else if (c >= 'A' && c <= 'Z') {
				out.append((char) ('z' - (c - 'A')));
			}
		}
		return out.toString();
	}

	private static void answer(final HttpExchange exchange, final String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
