// Stand-in for the app's web service: its in-memory state, named tables of JSON rows seeded from the seed-*.json files.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each seed file is one JSON object of tables: {"users": [ {...}, ... ], "provinces": [...], ...}.
 * Files of several areas may fill the same table. Keys starting with "_" are notes, not tables.
 * Rows that belong to a user carry its "userID", so an anonymous user's rows can pass to the
 * account it logs in to (moveOwner).
 */
public class State {

	static class Session {
		String userID;
		long lastUsed;
	}

	/** Seed files are read from the class path, else from this directory (the project root is the working directory). */
	static final String SEED_DIR = "stubs/server/com/vellaza/standin";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, JsonArray> tables = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	/** phone -> the SMS code last sent to it. */
	final Map<String, String> smsCodes = new HashMap<>();
	/** Files the app uploaded, by their path below /upload. */
	public final Map<String, byte[]> uploads = new HashMap<>();

	void load(String[] seeds) {
		tables.clear();
		sessions.clear();
		smsCodes.clear();
		uploads.clear();
		for (String seed : seeds) {
			JsonObject file = JsonParser.parseString(read(seed)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : file.entrySet()) {
				if (!e.getKey().startsWith("_")) {
					table(e.getKey()).addAll(e.getValue().getAsJsonArray());
				}
			}
		}
	}

	private static String read(String name) {
		try (InputStream in = State.class.getResourceAsStream(name)) {
			if (in != null) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			return Files.readString(Paths.get(System.getProperty("standin.seed", SEED_DIR), name));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed " + name, e);
		}
	}

	/** The rows of a table; an unknown table is created empty. */
	public JsonArray table(String name) {
		return tables.computeIfAbsent(name, k -> new JsonArray());
	}

	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement row : table(table)) {
			if (value != null && value.equals(s(row.getAsJsonObject(), field))) {
				rows.add(row.getAsJsonObject());
			}
		}
		return rows;
	}

	/** The first row whose field equals value, or null. */
	public JsonObject find(String table, String field, String value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** One more than the largest number in that field of the table. */
	public String newId(String table, String field) {
		long max = 0;
		for (JsonElement row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(s(row.getAsJsonObject(), field)));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not count
			}
		}
		return String.valueOf(max + 1);
	}

	/** Gives every row of user "from" (outside the users table) to user "to". */
	public void moveOwner(String from, String to) {
		for (Map.Entry<String, JsonArray> e : tables.entrySet()) {
			if (!e.getKey().equals("users")) {
				for (JsonObject row : where(e.getKey(), "userID", from)) {
					row.addProperty("userID", to);
				}
			}
		}
	}

	/** Sends a new SMS code: the stand-in for the SMS gateway is this log line. */
	public String sms(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stand-in SMS] to " + phone + ": code " + code);
		return code;
	}

	/** A field as text, "" when absent or null. */
	public static String s(JsonObject o, String field) {
		JsonElement v = o == null ? null : o.get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** A field as a whole number (the app sends some numbers as text), 0 when absent or not a number. */
	public static int i(JsonObject o, String field) {
		try {
			return (int) Double.parseDouble(s(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
