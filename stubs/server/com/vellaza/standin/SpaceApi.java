// Stand-in for the app's web service: person space (profiles, follows, likes, friends, learning comparison and analysis, trial users).
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tables: follows {userID, followID} (userID follows followID; login counts them too), likes
 * {userID, likeID}. Read: users (seed-core), readings {userID, bookID, readPer} and purchases
 * {userID, bookID} (a user's books), books (seed-book), userGames (GameApi: a friend's beans).
 * Avatars go to the uploads under /upload.
 */
public class SpaceApi implements StandInServer.Area {

	static final String WRONG_OLD_PASSWORD = "3105";
	/** User type that may add trial users, and the type a trial user gets (reads without buying). */
	static final String TYPE_ADMIN = "3";
	static final String TYPE_TRIAL = "2";
	/** A trial user's first password; the user changes it after logging in. */
	static final String DEFAULT_PASSWORD = "123456";

	@Override
	public void register(StandInServer server) {
		server.route("profile_api", this::profile);
		server.route("update_user_api", this::updateUser);
		server.route("change_password_api", this::changePassword);
		server.route("user_friends_api", this::friends);
		server.route("search_users_api", this::searchUsers);
		server.route("add_follow_api", this::addFollow);
		server.route("add_like_api", this::addLike);
		server.route("learning_book_api", this::learningBooks);
		server.page("book_analyse_api", this::bookAnalyse);
		server.route("update_user_type_api", this::updateUserType);
		server.route("create_default_user_api", this::createDefaultUser);
	}

	/** A user as other users see it: the login info without the access token. */
	private static JsonObject shown(State st, JsonObject user) {
		JsonObject info = SignInApi.userInfo(st, user);
		info.remove("accessToken");
		return info;
	}

	/** A registered (not anonymous) user by id, or null. */
	private static JsonObject account(State st, String userID) {
		JsonObject user = st.user(userID);
		return State.anonymous(user) ? null : user;
	}

	private static boolean has(State st, String table, String field, String userID, String otherID) {
		return st.find(table, "userID", userID, field, otherID) != null;
	}

	private static JsonObject pair(String userID, String field, String otherID) {
		JsonObject row = new JsonObject();
		row.addProperty("userID", userID);
		row.addProperty(field, otherID);
		return row;
	}

	/** GET profile_api[?userID=]: the user with favourCount, and isFavour/isFollow as seen by the caller. */
	private JsonObject profile(Call c) {
		State st = c.state();
		String userID = c.query("userID").isEmpty() ? c.userID : c.query("userID");
		JsonObject user = account(st, userID);
		if (user == null) {
			return Reply.fail(Reply.BAD, "用户不存在.");
		}
		JsonObject info = userID.equals(c.userID) ? SignInApi.userInfo(st, user) : shown(st, user);
		info.addProperty("favourCount", String.valueOf(st.where("likes", "likeID", userID).size()));
		info.addProperty("isFavour", has(st, "likes", "likeID", c.userID, userID) ? 1 : 0);
		info.addProperty("isFollow", userID.equals(c.userID) || has(st, "follows", "followID", c.userID, userID) ? 1 : 0);
		return Reply.ok(info);
	}

	/**
	 * POST update_user_api: any of {userName, mood}, {imageUrl: Base64 picture, suffix}, or the
	 * location {provinceID, cityID, countyID, schoolID, schoolName, eclassID, eclassName} (a
	 * school or class typed by hand has a name and no id). info is the whole user.
	 */
	private JsonObject updateUser(Call c) throws IOException {
		State st = c.state();
		JsonObject user = c.user();
		JsonObject body = c.json();
		for (String field : new String[] { "userName", "mood" }) {
			if (body.has(field)) {
				if (State.s(body, field).trim().isEmpty()) {
					return Reply.fail(Reply.BAD, "内容不能为空.");
				}
				user.addProperty(field, State.s(body, field));
			}
		}
		if (body.has("imageUrl")) {
			byte[] picture;
			try {
				picture = Base64.getMimeDecoder().decode(State.s(body, "imageUrl"));
			} catch (IllegalArgumentException e) {
				picture = new byte[0];
			}
			if (picture.length == 0) {
				return Reply.fail(Reply.BAD, "头像图片有误.");
			}
			String suffix = State.s(body, "suffix").isEmpty() ? "JPEG" : State.s(body, "suffix");
			String path = "/avatar/" + user.get("userID").getAsString() + "-" + (st.uploads.size() + 1) + "." + suffix.toLowerCase();
			st.uploads.put(path, picture);
			user.addProperty("imageUrl", "/upload" + path);
		}
		if (body.has("schoolID") || body.has("schoolName")) {
			String[][] places = { { "provinces", "provinceID", "province" }, { "cities", "cityID", "city" },
					{ "counties", "countyID", "county" }, { "schools", "schoolID", "schoolName" }, { "classes", "eclassID", "eclassName" } };
			JsonObject location = new JsonObject();
			for (String[] place : places) {
				String id = State.s(body, place[1]);
				JsonObject row = st.find(place[0], place[1], id);
				if (!id.isEmpty() && row == null) {
					return Reply.fail(Reply.BAD, "位置信息有误.");
				}
				location.addProperty(place[1], id);
				location.addProperty(place[2], row == null ? State.s(body, place[2]) : State.s(row, place[2]));
			}
			for (String key : location.keySet()) {
				user.add(key, location.get(key));
			}
		}
		return Reply.ok(SignInApi.userInfo(st, user));
	}

	/** POST change_password_api {password: MD5 of the old one, newPassword: MD5 of the new one}. */
	private JsonObject changePassword(Call c) throws IOException {
		JsonObject user = c.user();
		JsonObject body = c.json();
		if (!State.s(user, "password").equalsIgnoreCase(State.s(body, "password"))) {
			return Reply.fail(WRONG_OLD_PASSWORD, "旧密码错误.");
		}
		if (State.s(body, "newPassword").isEmpty()) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		user.addProperty("password", State.s(body, "newPassword"));
		return Reply.ok();
	}

	/**
	 * GET user_friends_api[?userID=][&fans=1]: the users that user (default: the caller) follows, or
	 * with fans=1 its followers; each with totalBeans, the beans of all its games.
	 */
	private JsonObject friends(Call c) {
		State st = c.state();
		String userID = c.query("userID").isEmpty() ? c.userID : c.query("userID");
		boolean fans = "1".equals(c.query("fans"));
		JsonArray rows = new JsonArray();
		for (JsonObject follow : st.where("follows", fans ? "followID" : "userID", userID)) {
			JsonObject other = account(st, State.s(follow, fans ? "userID" : "followID"));
			if (other != null) {
				JsonObject row = shown(st, other);
				row.addProperty("totalBeans", State.s(GameApi.player(st, State.s(other, "userID"), ""), "beans"));
				rows.add(row);
			}
		}
		return Reply.rows(rows);
	}

	/**
	 * GET search_users_api?parameters[phone]=text[&parameters[roleID]=]: registered users of the
	 * caller's site whose phone or name holds the text, of that role if one is given. The rows
	 * carry each user's access token, which study groups use to name a teacher.
	 */
	private JsonObject searchUsers(Call c) {
		State st = c.state();
		String text = c.query("parameters[phone]").trim();
		String roleID = c.query("parameters[roleID]");
		if (text.isEmpty()) {
			return Reply.fail(Reply.BAD, "查询条件不可为空.");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject user : st.where("users", "siteID", State.s(c.user(), "siteID"))) {
			boolean matches = State.s(user, "phone").contains(text) || State.s(user, "userName").contains(text);
			if (matches && !State.anonymous(user) && (roleID.isEmpty() || roleID.equals(State.s(user, "roleID")))) {
				rows.add(SignInApi.userInfo(st, user));
			}
		}
		return Reply.rows(rows);
	}

	/** GET add_follow_api?userID=: the caller follows that user (again is no change). */
	private JsonObject addFollow(Call c) {
		State st = c.state();
		String userID = c.query("userID");
		if (account(st, userID) == null) {
			return Reply.fail(Reply.BAD, "用户不存在.");
		}
		if (userID.equals(c.userID)) {
			return Reply.fail(Reply.BAD, "不能关注自己.");
		}
		if (!has(st, "follows", "followID", c.userID, userID)) {
			st.table("follows").add(pair(c.userID, "followID", userID));
		}
		return Reply.ok();
	}

	/** GET add_like_api?userID=: the caller likes that user's space, once. */
	private JsonObject addLike(Call c) {
		State st = c.state();
		String userID = c.query("userID");
		if (account(st, userID) == null) {
			return Reply.fail(Reply.BAD, "用户不存在.");
		}
		if (has(st, "likes", "likeID", c.userID, userID)) {
			return Reply.fail(Reply.BAD, "已经赞过了.");
		}
		st.table("likes").add(pair(c.userID, "likeID", userID));
		return Reply.ok();
	}

	/** The books a user reads or bought, by domainID. */
	private static Set<String> books(State st, String userID) {
		Set<String> ids = new LinkedHashSet<>();
		for (String table : new String[] { "readings", "purchases" }) {
			for (JsonObject row : st.where(table, "userID", userID)) {
				ids.add(State.s(row, "bookID"));
			}
		}
		return ids;
	}

	/** How far a user has read a book (%), 0 when not begun. */
	private static int readPer(State st, String userID, String bookID) {
		return State.i(st.find("readings", "userID", userID, "bookID", bookID), "readPer");
	}

	/**
	 * GET learning_book_api?userID=: that user's books (LearningBook), each compared with the
	 * caller: isInsert 1 when the caller lacks the book, else isExceed 0 behind / 1 ahead / 2 tie.
	 */
	private JsonObject learningBooks(Call c) {
		State st = c.state();
		String userID = c.query("userID");
		if (account(st, userID) == null) {
			return Reply.fail(Reply.BAD, "用户不存在.");
		}
		Set<String> mine = books(st, c.userID);
		JsonArray rows = new JsonArray();
		for (String bookID : books(st, userID)) {
			JsonObject book = st.find("books", "domainID", bookID);
			if (book == null) {
				continue;
			}
			int theirs = readPer(st, userID, bookID);
			int own = readPer(st, c.userID, bookID);
			JsonObject row = new JsonObject();
			row.addProperty("domainID", bookID);
			row.addProperty("domainName", State.s(book, "domainName"));
			row.addProperty("thumbnail", State.s(book, "thumbnail"));
			row.addProperty("isInsert", mine.contains(bookID) ? 0 : 1);
			row.addProperty("isExceed", own < theirs ? 0 : own > theirs ? 1 : 2);
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/**
	 * GET book_analyse_api?domainID=&userID=: a page of the user's reading of the book against its
	 * other readers: readPer, readers, personPer (% of readers behind), avgReadPer, duration (s).
	 */
	private String bookAnalyse(Call c) {
		State st = c.state();
		String bookID = c.query("domainID");
		JsonObject book = st.find("books", "domainID", bookID);
		if (book == null || account(st, c.query("userID")) == null) {
			return "<html><body>参数错误.</body></html>";
		}
		int own = readPer(st, c.query("userID"), bookID);
		int readers = 0;
		int behind = 0;
		int sum = 0;
		int duration = 0;
		for (JsonObject r : st.where("readings", "bookID", bookID)) {
			readers++;
			sum += State.i(r, "readPer");
			behind += State.i(r, "readPer") < own ? 1 : 0;
			if (State.s(r, "userID").equals(c.query("userID"))) {
				for (JsonElement a : State.array(r, "articleList")) {
					duration += State.i(a.getAsJsonObject(), "duration");
				}
			}
		}
		return Reply.page(State.s(book, "domainName"), "<h3>" + Reply.html(State.s(book, "domainName")) + "</h3>"
				+ "<p id=\"readPer\">阅读进度 " + own + "%</p>"
				+ "<p id=\"readers\">阅读人数 " + readers + "</p>"
				+ "<p id=\"personPer\">超过 " + (readers == 0 ? 0 : behind * 100 / readers) + "% 的读者</p>"
				+ "<p id=\"avgReadPer\">平均进度 " + (readers == 0 ? 0 : sum / readers) + "%</p>"
				+ "<p id=\"duration\">阅读时间 " + duration + " 秒</p>");
	}

	private static JsonObject admin(Call c) {
		JsonObject me = c.user();
		return TYPE_ADMIN.equals(State.s(me, "type")) ? me : null;
	}

	/**
	 * GET update_user_type_api?phone=: an administrator (type 3) makes that account of the site a
	 * trial user; 3102 with the phone when it has no account yet.
	 */
	private JsonObject updateUserType(Call c) {
		State st = c.state();
		JsonObject me = admin(c);
		if (me == null) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		String phone = c.query("phone").trim();
		JsonObject user = st.account(phone);
		if (user == null) {
			JsonObject reply = Reply.fail(Reply.NO_ACCOUNT, "用户账号不存在.");
			reply.addProperty("phone", phone);
			return reply;
		}
		if (!State.s(user, "siteID").equals(State.s(me, "siteID"))) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		if (!TYPE_ADMIN.equals(State.s(user, "type"))) {
			user.addProperty("type", TYPE_TRIAL);
		}
		return Reply.ok();
	}

	/**
	 * GET create_default_user_api?phone=&roleID=&siteID=: an administrator creates a trial user
	 * (role 6 student or 8 teacher) with the default password.
	 */
	private JsonObject createDefaultUser(Call c) {
		State st = c.state();
		JsonObject me = admin(c);
		if (me == null || !State.s(me, "siteID").equals(c.query("siteID"))) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		String phone = c.query("phone").trim();
		String roleID = c.query("roleID");
		String roleName = "6".equals(roleID) ? "学生" : "8".equals(roleID) ? "老师" : null;
		if (phone.isEmpty() || roleName == null) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (st.account(phone) != null) {
			return Reply.fail(Reply.PHONE_TAKEN, "手机号码已被注册.");
		}
		JsonObject user = SignInApi.newUser(st);
		user.addProperty("siteID", c.query("siteID"));
		user.addProperty("phone", phone);
		user.addProperty("password", State.md5(DEFAULT_PASSWORD));
		user.addProperty("userName", phone);
		user.addProperty("type", TYPE_TRIAL);
		user.addProperty("roleID", roleID);
		user.addProperty("roleName", roleName);
		user.addProperty("eclassID", "");
		return Reply.ok();
	}
}
