// Stand-in for the app's web service: one request as the handlers see it (query, JSON or multipart body, session).
package com.vellaza.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

	/** A session ends after this long without a request (the app logs in again after 25 idle minutes). */
	static final long SESSION_IDLE_MS = 30 * 60 * 1000L;

	private final StandInServer server;
	private final HttpExchange exchange;
	public final String method;
	/** What the app appended to the route's path, e.g. "/vellaza" for check_register_api + "/vellaza". */
	public final String rest;
	private final Map<String, String> query = new LinkedHashMap<>();
	/** The user of the live session, or null. */
	String userID;
	private String sessionID;
	private byte[] body;
	private Map<String, Part> form;

	Call(StandInServer server, HttpExchange exchange, String rest) {
		this.server = server;
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		this.rest = rest;
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		long now = System.currentTimeMillis();
		state().sessions.values().removeIf(s -> now - s.lastUsed > SESSION_IDLE_MS);
		for (String header : cookies == null ? List.<String>of() : cookies) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				State.Session session = kv.length == 2 && "JSESSIONID".equals(kv[0]) ? state().sessions.get(kv[1]) : null;
				if (session != null && userID == null) {
					session.lastUsed = now;
					sessionID = kv[1];
					userID = session.userID;
				}
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public State state() {
		return server.state;
	}

	/** A query parameter, "" when absent. */
	public String query(String name) {
		String v = query.get(name);
		return v == null ? "" : v;
	}

	/** The first path segment the app appended, e.g. "12" for ".../12" or ".../12/x". */
	public String id() {
		String[] parts = rest.split("/");
		return parts.length > 1 ? parts[1] : "";
	}

	/** The signed-in user's record, or null. */
	public JsonObject user() {
		return state().user(userID);
	}

	/** "http://host:port" as the app addressed this server. */
	public String base() {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	/** The caller's address as this server sees it. */
	public java.net.InetAddress remote() {
		return exchange.getRemoteAddress().getAddress();
	}

	private byte[] body() throws IOException {
		if (body == null) {
			body = exchange.getRequestBody().readAllBytes();
		}
		return body;
	}

	/** The JSON body; an empty or "null" body gives an empty object. */
	public JsonObject json() throws IOException {
		String text = new String(body(), StandardCharsets.UTF_8).trim();
		JsonElement el = text.isEmpty() ? null : JsonParser.parseString(text);
		return el != null && el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
	}

	/** Starts a session for the user and hands its cookie to the app. */
	public void startSession(String userID) {
		// A new login of another user ends the caller's session; the same user logging in again
		// keeps it, since the app sends requests with the old cookie while it logs in again.
		if (!userID.equals(this.userID)) {
			endSession();
		}
		String id = State.token();
		State.Session session = new State.Session();
		session.userID = userID;
		session.lastUsed = System.currentTimeMillis();
		state().sessions.put(id, session);
		sessionID = id;
		this.userID = userID;
		exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
	}

	public void endSession() {
		if (sessionID != null) {
			state().sessions.remove(sessionID);
		}
		sessionID = null;
		userID = null;
	}

	/** The parts of a multipart/form-data body by name. */
	public Map<String, Part> form() throws IOException {
		if (form != null) {
			return form;
		}
		form = new LinkedHashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return form;
		}
		String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] data = body();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < data.length && data[pos] == '-' && data[pos + 1] == '-') {
				break;
			}
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = headEnd < 0 ? -1 : indexOf(data, next, headEnd + 4);
			if (end < 0) {
				break;
			}
			Part part = new Part();
			for (String line : new String(data, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.fileName = attribute(line, "filename");
				}
			}
			part.data = Arrays.copyOfRange(data, headEnd + 4, end);
			if (part.name != null) {
				form.put(part.name, part);
			}
			pos = end + 2;
		}
		return form;
	}

	/** A text field of the multipart body, "" when absent. */
	public String formText(String name) throws IOException {
		Part part = form().get(name);
		return part == null ? "" : part.text();
	}

	private static String attribute(String header, String name) {
		for (String item : header.split(";")) {
			String[] kv = item.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) {
				return kv[1].trim().replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static class Part {
		public String name;
		/** Set for a file part. */
		public String fileName;
		public byte[] data;

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}
}
