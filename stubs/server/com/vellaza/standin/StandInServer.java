// Stand-in for the app's web service: one HTTP server keeping its state in memory, seeded from the seed-*.json files beside it.
package com.vellaza.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paths are not written here: each handler is routed by the name of the app's string resource
 * (login_api, profile_api, ...), whose value in res/values is the path the app calls. The app
 * appends "/id", "?query" and other suffixes, so a route matches on the path prefix. Only paths
 * that others than the app call (routePath) are written as such.
 * Paths under /front answer without a session; all other routes need the JSESSIONID cookie that
 * login, anonymous login and registration hand out. Files registered with files() need none.
 */
public class StandInServer {

	/** The areas of the service, each with its handlers. */
	private static final Area[] AREAS = { new SignInApi(), new BookApi(), new MyBookApi(), new TeacherApi(), new SpaceApi(),
			new WalletApi(), new MessageApi(), new ForumApi(), new GameApi() };

	/** Seed files, one per area, loaded in this order into the same named tables. */
	static final String[] SEEDS = { "seed-core.json", "seed-book.json", "seed-mybook.json", "seed-teacher.json", "seed-space.json",
			"seed-message.json", "seed-forum.json", "seed-game.json" };

	/** Where the app's string resources are read, relative to the project root. */
	static final String VALUES_DIR = "src/main/res/values";

	public interface Handler {
		JsonObject handle(Call call) throws IOException;
	}

	/** Answers a route with an HTML page instead of JSON. */
	public interface PageHandler {
		String page(Call call) throws IOException;
	}

	public interface Area {
		void register(StandInServer server);
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, String> strings;
	/** Path prefix -> handler; longest prefix first. */
	private final Map<String, Handler> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
	private final Map<String, Function<String, byte[]>> files = new LinkedHashMap<>();
	private final Map<String, PageHandler> pages = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
	final State state = new State();

	private StandInServer(int port) throws IOException {
		strings = readStrings(new File(System.getProperty("standin.values", VALUES_DIR)));
		state.load(SEEDS);
		for (Area area : AREAS) {
			area.register(this);
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.http.start();
		System.out.println("[stand-in] web service on port " + server.port());
		return server;
	}

	/** Starts on the port that R.string.server_id names and runs until the process ends. */
	public static void main(String[] args) throws IOException {
		Map<String, String> strings = readStrings(new File(System.getProperty("standin.values", VALUES_DIR)));
		int port = URI.create(strings.get("server_id")).getPort();
		start(port == -1 ? 80 : port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Back to the seeded state: sessions, SMS codes and everything the app sent are dropped. */
	public synchronized void reset() {
		state.load(SEEDS);
	}

	public State state() {
		return state;
	}

	/** The SMS code last sent to this phone (the stand-in SMS gateway is the server's log). */
	public synchronized String lastSmsCode(String phone) {
		return state.smsCodes.get(phone);
	}

	/** The path of a string resource of the app, e.g. path("login_api") is "/front/login". */
	public String path(String name) {
		String path = strings.get(name);
		if (path == null) {
			throw new IllegalStateException("no string resource " + name + " in " + VALUES_DIR);
		}
		return path;
	}

	public void route(String name, Handler handler) {
		routes.put(path(name), handler);
	}

	/** Routes a path that others than the app call (e.g. a payment notice); like route(), it needs a session outside /front. */
	public void routePath(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Routes a string resource's path to a page; like route(), it needs a session outside /front. */
	public void page(String name, PageHandler handler) {
		pages.put(path(name), handler);
	}

	/** Serves files below a path prefix without a session; reader gets the rest of the path, null = 404. */
	public void files(String prefix, Function<String, byte[]> reader) {
		files.put(prefix, reader);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			for (Map.Entry<String, Function<String, byte[]>> e : files.entrySet()) {
				if (path.startsWith(e.getKey() + "/")) {
					byte[] data;
					synchronized (this) {
						data = e.getValue().apply(path.substring(e.getKey().length()));
					}
					if (data == null) {
						send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					} else {
						String type = URLConnection.guessContentTypeFromName(path);
						if (type == null) {
							type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
						}
						send(ex, 200, type == null ? "application/octet-stream" : type, data);
					}
					return;
				}
			}
			for (Map.Entry<String, PageHandler> e : pages.entrySet()) {
				String prefix = e.getKey();
				if (path.equals(prefix) || path.startsWith(prefix + "/")) {
					String html;
					synchronized (this) {
						Call call = new Call(this, ex, path.substring(prefix.length()));
						html = call.userID == null && !path.startsWith("/front") ? "<html><body>未登录或登录已超时,请重新登录.</body></html>" : e.getValue().page(call);
					}
					System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> page");
					send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			for (Map.Entry<String, Handler> e : routes.entrySet()) {
				String prefix = e.getKey();
				if (path.equals(prefix) || path.startsWith(prefix + "/")) {
					JsonObject reply;
					synchronized (this) {
						Call call = new Call(this, ex, path.substring(prefix.length()));
						if (call.userID == null && !path.startsWith("/front")) {
							reply = Reply.fail(Reply.NOT_LOGGED_IN, "未登录或登录已超时,请重新登录.");
						} else {
							reply = e.getValue().handle(call);
						}
					}
					System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.get("code").getAsString());
					send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
			send(ex, 404, "application/json;charset=UTF-8", Reply.fail("404", "没有这个地址.").toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small PNG of one colour (32x32): the service's placeholder pictures. */
	public static byte[] png(int rgb) {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A placeholder PNG whose colour follows from its path; null (404) for other files. */
	public static byte[] pngFor(String path) {
		return path.endsWith(".png") ? png(java.awt.Color.HSBtoRGB((path.hashCode() & 0xFF) / 256f, 0.5f, 0.9f)) : null;
	}

	/** name -> value of every <string> in the values XML files of the app (a directory or one file). */
	static Map<String, String> readStrings(File values) {
		Map<String, String> strings = new TreeMap<>();
		File[] xmls = values.isDirectory() ? values.listFiles((dir, n) -> n.endsWith(".xml")) : new File[] { values };
		if (xmls == null) {
			throw new IllegalStateException("no values files at " + values.getAbsolutePath());
		}
		for (File xml : xmls) {
			try {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("string");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element el = (Element) nodes.item(i);
					strings.put(el.getAttribute("name"), el.getTextContent().trim());
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + xml, e);
			}
		}
		return strings;
	}
}
