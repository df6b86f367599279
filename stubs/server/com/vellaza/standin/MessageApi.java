// Stand-in for the app's web service: the user's messages and notices, the message pages, feedback, and the uploaded operation and crash logs.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables: messages {messageID, siteID, userID (empty = every user of the site), eventType (0
 * content update, 2 space visit, 5 comment, 6 page at contentUrl), scopeType ("1" site, "2" one
 * user), title, description, content, contentUrl, createDate (yyyy-MM-dd HH:mm:ss)}; filled
 * here: feedbacks {userID, contactInfo, feedbackSource, version, createDate}; operations {userID,
 * time, userName, event, content} (one per line of an uploaded operation log); crashLogs
 * {userID, fileName, text}. Message pages are served at /message/<messageID>.html.
 */
public class MessageApi implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
		server.route("user_message_api", this::userMessages);
		server.route("feed_back_api", this::feedBack);
		server.route("upload_operation_log_api", this::uploadOperationLog);
		server.route("upload_crash_log_api", this::uploadCrashLog);
		server.files("/message", path -> page(server.state(), path));
	}

	/** The page of a message: its title and content. */
	private static byte[] page(State st, String path) {
		JsonObject m = path.endsWith(".html") ? st.find("messages", "messageID", path.substring(1, path.length() - 5)) : null;
		if (m == null) {
			return null;
		}
		String title = State.s(m, "title");
		return Reply.page(title, "<h3>" + Reply.html(title) + "</h3><p>" + State.s(m, "createDate") + "</p><div>"
				+ Reply.html(State.s(m, "content")).replace("\n", "<br>") + "</div>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * GET user_message_api?startDate=<yyyy-MM-dd HH:mm:ss>: rows, the user's messages (its own and
	 * its site's) created after startDate, newest first (News).
	 */
	private JsonObject userMessages(Call c) {
		String start = c.query("startDate");
		String siteID = State.s(c.user(), "siteID");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : c.state().where("messages")) {
			String owner = State.s(m, "userID");
			boolean mine = owner.isEmpty() ? State.s(m, "siteID").equals(siteID) : owner.equals(c.userID);
			if (mine && State.s(m, "createDate").compareTo(start) > 0) {
				found.add(m);
			}
		}
		found.sort((a, b) -> State.s(b, "createDate").compareTo(State.s(a, "createDate")) != 0
				? State.s(b, "createDate").compareTo(State.s(a, "createDate")) : State.i(b, "messageID") - State.i(a, "messageID"));
		JsonArray rows = new JsonArray();
		for (JsonObject m : found) {
			rows.add(State.pick(m, "messageID", "eventType", "scopeType", "title", "description", "content", "contentUrl", "createDate"));
		}
		return Reply.rows(rows);
	}

	/** POST feed_back_api {contactInfo, feedbackSource, version}: keeps the feedback. */
	private JsonObject feedBack(Call c) throws IOException {
		JsonObject body = c.json();
		if (State.s(body, "contactInfo").isEmpty()) {
			return Reply.fail(Reply.BAD, "反馈信息不能为空.");
		}
		JsonObject f = State.pick(body, "contactInfo", "feedbackSource", "version");
		f.addProperty("userID", c.userID);
		f.addProperty("createDate", State.now());
		c.state().table("feedbacks").add(f);
		return Reply.ok();
	}

	/**
	 * POST upload_operation_log_api, multipart: userName, file (lines "time,userName,event,content"
	 * ending in CRLF): each line becomes an operation.
	 */
	private JsonObject uploadOperationLog(Call c) throws IOException {
		Call.Part file = c.form().get("file");
		if (file == null) {
			return Reply.fail(Reply.BAD, "没有日志文件.");
		}
		for (String line : file.text().split("\r\n")) {
			String[] fields = line.split(",", 4);
			if (fields.length == 4) {
				JsonObject op = new JsonObject();
				op.addProperty("userID", c.userID);
				op.addProperty("time", fields[0]);
				op.addProperty("userName", fields[1]);
				op.addProperty("event", fields[2]);
				op.addProperty("content", fields[3]);
				c.state().table("operations").add(op);
			}
		}
		return Reply.ok();
	}

	/** POST upload_crash_log_api, multipart: userName, file: the crash report is kept. */
	private JsonObject uploadCrashLog(Call c) throws IOException {
		Call.Part file = c.form().get("file");
		if (file == null) {
			return Reply.fail(Reply.BAD, "没有日志文件.");
		}
		JsonObject log = new JsonObject();
		log.addProperty("userID", c.userID);
		log.addProperty("fileName", file.fileName);
		log.addProperty("text", file.text());
		c.state().table("crashLogs").add(log);
		return Reply.ok();
	}
}
