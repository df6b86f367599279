// Stand-in for the app's web service: its in-memory state, named tables of JSON rows seeded from the seed-*.json files.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

	/** The rows whose fields equal the values, e.g. where("readings", "userID", id, "bookID", book); where(table) is all rows. */
	public List<JsonObject> where(String table, String... fieldValues) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement row : table(table)) {
			boolean match = true;
			for (int k = 0; k < fieldValues.length; k += 2) {
				match &= fieldValues[k + 1] != null && fieldValues[k + 1].equals(s(row.getAsJsonObject(), fieldValues[k]));
			}
			if (match) {
				rows.add(row.getAsJsonObject());
			}
		}
		return rows;
	}

	/** The first row whose fields equal the values, or null. */
	public JsonObject find(String table, String... fieldValues) {
		List<JsonObject> rows = where(table, fieldValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The user with this id, or null. */
	public JsonObject user(String userID) {
		return find("users", "userID", userID);
	}

	/** A registered (not anonymous) user with this phone, or null. */
	public JsonObject account(String phone) {
		for (JsonObject user : where("users", "phone", phone)) {
			if (!anonymous(user)) {
				return user;
			}
		}
		return null;
	}

	/** Whether the user is one that anonymous login made. */
	public static boolean anonymous(JsonObject user) {
		return user != null && user.has("anonymous") && user.get("anonymous").getAsBoolean();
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

	/** Whether code is the SMS code last sent to the phone; a right code is used up. */
	public boolean useSmsCode(String phone, String code) {
		return smsCodes.remove(phone, code);
	}

	/** A new random token of 32 hex digits (session ids, access tokens, nonces). */
	public static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return String.format("%032x", new BigInteger(1, b));
	}

	/** The MD5 of the text in hex, as the app sends passwords. */
	public static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The time now as the service writes dates: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A field as text, "" when absent or null. */
	public static String s(JsonObject o, String field) {
		JsonElement v = o == null ? null : o.get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** A field as a whole number (the app sends some numbers as text), 0 when absent or not a number. */
	public static int i(JsonObject o, String field) {
		return i(s(o, field));
	}

	/** Text as a whole number, 0 when it is not a number. */
	public static int i(String text) {
		try {
			return (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A JSON array field ([] when absent or not an array). */
	public static JsonArray array(JsonObject o, String field) {
		JsonElement v = o == null ? null : o.get(field);
		return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
	}

	/** The non-empty strings of a JSON array field. */
	public static List<String> strings(JsonObject o, String field) {
		List<String> values = new ArrayList<>();
		for (JsonElement e : array(o, field)) {
			if (!e.isJsonNull() && !e.getAsString().isEmpty()) {
				values.add(e.getAsString());
			}
		}
		return values;
	}

	/** Copies of the rows. */
	public static JsonArray copy(Iterable<? extends JsonElement> rows) {
		JsonArray array = new JsonArray();
		for (JsonElement row : rows) {
			array.add(row.deepCopy());
		}
		return array;
	}

	/** A new object of these fields of o, each as text. */
	public static JsonObject pick(JsonObject o, String... fields) {
		JsonObject row = new JsonObject();
		for (String field : fields) {
			row.addProperty(field, s(o, field));
		}
		return row;
	}
}
