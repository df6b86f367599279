// Stand-in for the app's web service: the JSON answers {"code", "code_msg", "info", "rows"}, "code" always a string, and the HTML pages.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {

	public static final String OK = "200";
	/** Missing or unknown parameters. */
	public static final String BAD = "3000";
	/** No live session on a path outside /front; the app shows code_msg. */
	public static final String NOT_LOGGED_IN = "3100";
	public static final String PHONE_TAKEN = "3101";
	public static final String NO_ACCOUNT = "3102";
	public static final String WRONG_PASSWORD = "3103";
	public static final String WRONG_CODE = "3104";
	public static final String NO_RIGHT = "3120";

	private Reply() {
	}

	public static JsonObject ok() {
		return answer(OK, "操作成功.");
	}

	public static JsonObject ok(JsonElement info) {
		JsonObject reply = ok();
		reply.add("info", info);
		return reply;
	}

	public static JsonObject rows(JsonArray rows) {
		JsonObject reply = ok();
		reply.add("rows", rows);
		return reply;
	}

	public static JsonObject fail(String code, String msg) {
		return answer(code, msg);
	}

	private static JsonObject answer(String code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("code_msg", msg);
		return reply;
	}

	/** Text made safe inside an HTML page or attribute. */
	public static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An HTML page with this title (plain text) and body (HTML). */
	public static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>" + body + "</body></html>";
	}
}
