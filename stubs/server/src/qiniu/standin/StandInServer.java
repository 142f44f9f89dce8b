/*
 * The app's back end, a stand-in for the real one: its HTTP API on one port, its IM socket on the
 * next and its stream ingest on the one after, keeping its state from the requests it gets. Start: java qiniu.standin.StandInServer [port]
 * (default 8080, the app's default setting qiniu.server=localhost:8080).
 */
package qiniu.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

	/** One API call: its parameters in, the "data" of the answer out. */
	public interface Route {
		Object handle(Map<String, String> params) throws Exception;
	}

	/** One data set of the sync call: applies the uploaded values it owns, then answers its data. */
	public interface SyncSet {
		Object sync(int uin, JSONObject values) throws Exception;
	}

	public final Accounts accounts = new Accounts();
	public final ImServer im;
	/** The stream ingest (live pushes), on the port after the IM socket's. */
	final ServerSocket streams;
	/** The live side, which serves the stream ingest; set as it registers. */
	public LiveApi live;
	public final ImageApi images;
	public final ChatApi chat;
	private final HttpServer http;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<Integer, SyncSet> syncSets = new ConcurrentHashMap<>();

	public StandInServer(int httpPort) throws IOException {
		HttpServer http;
		ImServer im;
		ServerSocket streams;
		while (true) {
			http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
			try {
				im = new ImServer(http.getAddress().getPort() + 1, accounts);
				try {
					streams = new ServerSocket(http.getAddress().getPort() + 2);
				} catch (BindException taken) {
					im.close();
					throw taken;
				}
				break;
			} catch (BindException taken) {
				http.stop(0);
				if (httpPort != 0) {
					throw taken;
				}
			}
		}
		this.http = http;
		this.im = im;
		this.streams = streams;
		route("sync", this::sync);
		MarketApi market = MarketApi.register(this);
		StockApi.register(this);
		images = ImageApi.register(this);
		AccountApi.register(this);
		ProfileApi.register(this, market);
		DiscoverApi.register(this, market, LiveApi.register(this));
		chat = ChatApi.register(this);
		DefeatApi.register(this);
		CombinationApi.register(this, market);
		http.createContext("/api/", this::serveApi);
		http.start();
	}

	/** The HTTP port; the IM socket listens on the next one. */
	public int port() {
		return http.getAddress().getPort();
	}

	void route(String name, Route route) {
		routes.put(name, route);
	}

	/** Answers one API call in-process, as the HTTP API does: an area's routes may use another's answers. */
	Object call(String name, Map<String, String> params) throws Exception {
		return routes.get(name).handle(params);
	}

	/** Serves the GET requests of one path outside the API (the image host's). */
	void serve(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	/** Serves an HTML page of stubs/server/data/html, the file named as the path's last part. */
	void servePage(String path) {
		serve(path, exchange -> {
			byte[] html = readData("html" + path.substring(path.lastIndexOf('/')));
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, html.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(html);
			}
		});
	}

	/** A data file: a test resource on the class path, else stubs/server/data in the working directory. */
	static byte[] readData(String name) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("/server/" + name)) {
			if (in != null) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(Paths.get("stubs/server/data", name));
	}

	/** Serves the data set of one bit of the sync call's types mask. */
	void syncSet(int bit, SyncSet set) {
		syncSets.put(bit, set);
	}

	/** The sync call: types is a mask of data sets; values holds the uploaded local changes by kind. */
	private Object sync(Map<String, String> params) throws Exception {
		int types = Integer.parseInt(params.getOrDefault("types", "0"));
		JSONObject values = new JSONObject(params.getOrDefault("values", "{}"));
		int uin = integer(params, "uin", 0);
		JSONObject answer = new JSONObject();
		for (Map.Entry<Integer, SyncSet> set : syncSets.entrySet()) {
			if ((types & set.getKey()) != 0) {
				answer.put(String.valueOf(set.getKey()), set.getValue().sync(uin, values));
			}
		}
		return answer;
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseQuery(exchange.getRequestURI().getRawQuery(), params);
		parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Route route = routes.get(exchange.getRequestURI().getPath().substring("/api/".length()));
		Map<String, Object> answer = new HashMap<>();
		try {
			if (route == null) {
				throw new ApiError(404, "no such call");
			}
			answer.put("data", route.handle(params));
			answer.put("code", 0);
			answer.put("msg", "ok");
		} catch (ApiError e) {
			answer.put("code", e.code);
			answer.put("msg", e.getMessage());
		} catch (Exception e) {
			answer.put("code", 500);
			answer.put("msg", String.valueOf(e));
		}
		byte[] bytes = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A number parameter; fallback when it is missing or empty. */
	static int integer(Map<String, String> params, String name, int fallback) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
	}

	/** The items from..to (to not counted) of a list, both bounds clamped to it. */
	static <T> List<T> page(List<T> list, int from, int to) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.max(from, Math.min(to, list.size())));
	}

	static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public void stop() throws IOException {
		http.stop(0);
		im.close();
		streams.close();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in back end: http://localhost:" + server.port() + "/api/, IM socket on port " + (server.port() + 1)
				+ ", stream ingest on port " + (server.port() + 2));
	}
}
