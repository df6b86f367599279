// Stand-in for the app's web service: sign-in, registration, password reset, locations, version check and package, reading data and test answers; the public-IP lookup of the operation log.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Tables: sites {siteID, siteName, sIspublic, anonPassword}; users {userID, siteID, phone,
 * password (MD5 hex; an anonymous user's is the site's anonPassword), userName, type, roleID,
 * roleName, eclassID, imageUrl, mood, money, anonymous, accessToken}; provinces, cities,
 * counties, schools, classes; versions (AppInfo fields + os, siteID; the package at appurl is a
 * few placeholder bytes); readings {userID, bookID, readPer, articleList[{articleID, duration,
 * progressStatus}]}; testAnswers (TestAnswer fields + userID, articleID). Read here, filled by
 * other areas: purchases {userID, bookID} (login's buyBookIDs)
 * and follows {userID, followID} (the counts in the user's info).
 */
public class SignInApi implements StandInServer.Area {

	/** Where the operation log looks up the phone's public IP; public, as that lookup has no session. */
	static final String IP_LOOKUP_PATH = "/front/getip.aspx";

	@Override
	public void register(StandInServer server) {
		server.route("check_register_api", this::checkRegister);
		server.route("anon_login_api", this::anonLogin);
		server.route("login_api", this::login);
		server.route("logout_api", this::logout);
		server.route("register_phone_code_api", this::registerPhoneCode);
		server.route("register_user_api", this::registerUser);
		server.route("identifying_code_api", this::identifyingCode);
		server.route("forget_password_api", this::forgetPassword);
		server.route("location_province_api", c -> Reply.rows(State.copy(c.state().table("provinces"))));
		server.route("location_city_api", c -> Reply.rows(State.copy(c.state().where("cities", "provinceID", c.id()))));
		server.route("location_country_api", c -> Reply.rows(State.copy(c.state().where("counties", "cityID", c.id()))));
		server.route("location_school_api", c -> Reply.rows(State.copy(c.state().where("schools", "countyID", c.query("parameters[county]")))));
		server.route("location_class_api", this::locationClass);
		server.route("check_version_api", this::checkVersion);
		server.files("/download", path -> appPackage(server.state(), "/download" + path));
		server.route("update_schedule_data_api", this::updateScheduleData);
		server.route("save_read_duration_api", this::saveReadDuration);
		server.route("save_test_answer_api", this::saveTestAnswer);
		server.files("/upload", path -> server.state().uploads.get(path));
		server.routePath(IP_LOOKUP_PATH, SignInApi::ipLookup);
	}

	/** The public-IP lookup the operation log asks (settings.xml net_ip_address): the caller's address. */
	private static JsonObject ipLookup(Call c) {
		JsonObject reply = Reply.ok();
		reply.addProperty("ip", c.remote().getHostAddress());
		reply.addProperty("address", c.remote().isLoopbackAddress() || c.remote().isSiteLocalAddress() ? "局域网" : "");
		return reply;
	}

	/** The user as login's "info" gives it (the app's User bean): the record without its password, with its class's location. */
	public static JsonObject userInfo(State st, JsonObject user) {
		JsonObject info = user.deepCopy();
		info.remove("password");
		info.remove("anonymous");
		JsonObject eclass = st.find("classes", "eclassID", State.s(user, "eclassID"));
		JsonObject school = st.find("schools", "schoolID", State.s(eclass, "schoolID"));
		JsonObject county = st.find("counties", "countyID", State.s(school, "countyID"));
		JsonObject city = st.find("cities", "cityID", State.s(county, "cityID"));
		JsonObject province = st.find("provinces", "provinceID", State.s(city, "provinceID"));
		for (JsonObject place : new JsonObject[] { eclass, school, county, city, province }) {
			if (place != null) {
				for (Map.Entry<String, JsonElement> e : place.entrySet()) {
					if (!info.has(e.getKey())) {
						info.add(e.getKey(), e.getValue());
					}
				}
			}
		}
		String userID = State.s(user, "userID");
		info.addProperty("followCount", String.valueOf(st.where("follows", "userID", userID).size()));
		info.addProperty("fansCount", String.valueOf(st.where("follows", "followID", userID).size()));
		return info;
	}

	/** A new row of users with no picture, mood or coins yet, and its access token. */
	static JsonObject newUser(State st) {
		JsonObject user = new JsonObject();
		user.addProperty("userID", st.newId("users", "userID"));
		user.addProperty("accessToken", State.token());
		user.addProperty("imageUrl", "");
		user.addProperty("mood", "");
		user.addProperty("money", "0");
		st.table("users").add(user);
		return user;
	}

	/** GET check_register_api/<siteID>: info.sIspublic tells whether the site lets anyone register. */
	private JsonObject checkRegister(Call c) {
		JsonObject site = c.state().find("sites", "siteID", c.id());
		if (site == null) {
			return Reply.fail(Reply.BAD, "站点不存在.");
		}
		return Reply.ok(State.pick(site, "siteID", "siteName", "sIspublic"));
	}

	/**
	 * Signs in: a new session; the access token is the user's own from the start and is kept, since
	 * the app's automatic re-login does not store a new one.
	 */
	private JsonObject signIn(Call c, JsonObject user) {
		c.startSession(State.s(user, "userID"));
		return Reply.ok(userInfo(c.state(), user));
	}

	/** GET anon_login_api?siteID=: a new anonymous user on a public site, else 3120. */
	private JsonObject anonLogin(Call c) {
		State st = c.state();
		JsonObject site = st.find("sites", "siteID", c.query("siteID"));
		if (site == null || !"Y".equals(State.s(site, "sIspublic"))) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		JsonObject user = newUser(st);
		String userID = State.s(user, "userID");
		user.addProperty("siteID", State.s(site, "siteID"));
		user.addProperty("phone", "anon" + userID);
		user.addProperty("password", State.s(site, "anonPassword"));
		user.addProperty("userName", "游客");
		user.addProperty("type", "1");
		user.addProperty("roleID", "6");
		user.addProperty("roleName", "学生");
		user.addProperty("anonymous", true);
		return signIn(c, user);
	}

	/**
	 * POST login_api[?siteID=&sourceID=] {phone, password}: password is the MD5 hex of the typed
	 * one, or for an anonymous user the site's anonymous password that auto-login re-sends.
	 * sourceID is the anonymous user the app had; its rows pass to the account.
	 */
	private JsonObject login(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = st.find("users", "phone", State.s(body, "phone"));
		if (user == null || State.s(body, "phone").isEmpty()) {
			return Reply.fail(Reply.NO_ACCOUNT, "用户账号不存在.");
		}
		if (!State.s(user, "password").equalsIgnoreCase(State.s(body, "password"))) {
			return Reply.fail(Reply.WRONG_PASSWORD, "密码错误.");
		}
		String siteID = c.query("siteID");
		if (!siteID.isEmpty() && !siteID.equals(State.s(user, "siteID"))) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		String userID = State.s(user, "userID");
		JsonObject source = st.user(c.query("sourceID"));
		if (State.anonymous(source) && source != user) {
			st.moveOwner(c.query("sourceID"), userID);
			st.table("users").remove(source);
			st.sessions.values().removeIf(s -> s.userID.equals(c.query("sourceID")));
		}
		JsonObject reply = signIn(c, user);
		reply.addProperty("buyBookIDs", String.join(",", BookApi.boughtBooks(st, userID)));
		return reply;
	}

	private JsonObject logout(Call c) {
		c.endSession();
		return Reply.ok();
	}

	/** GET register_phone_code_api?phone=&siteID=: 3101 when the phone has an account, else an SMS code. */
	private JsonObject registerPhoneCode(Call c) {
		String phone = c.query("phone");
		if (phone.isEmpty() || c.state().find("sites", "siteID", c.query("siteID")) == null) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (c.state().account(phone) != null) {
			return Reply.fail(Reply.PHONE_TAKEN, "手机号码已被注册.");
		}
		c.state().sms(phone);
		return Reply.ok();
	}

	/**
	 * POST register_user_api?siteID=[&sourceID=] {phone, password, checkCode, eclassID}: a new
	 * student of that class; an anonymous sourceID becomes the account (keeping its rows).
	 */
	private JsonObject registerUser(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		String phone = State.s(body, "phone");
		String password = State.s(body, "password");
		String eclassID = State.s(body, "eclassID");
		JsonObject site = st.find("sites", "siteID", c.query("siteID"));
		if (phone.isEmpty() || password.isEmpty() || site == null
				|| (!eclassID.isEmpty() && st.find("classes", "eclassID", eclassID) == null)) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (st.account(phone) != null) {
			return Reply.fail(Reply.PHONE_TAKEN, "手机号码已注册.");
		}
		if (!st.useSmsCode(phone, State.s(body, "checkCode"))) {
			return Reply.fail(Reply.WRONG_CODE, "验证码错误.");
		}
		JsonObject user = st.user(c.query("sourceID"));
		if (!State.anonymous(user)) {
			user = newUser(st);
		}
		user.addProperty("siteID", State.s(site, "siteID"));
		user.addProperty("phone", phone);
		user.addProperty("password", password);
		user.addProperty("userName", phone);
		user.addProperty("type", "1");
		user.addProperty("roleID", "6");
		user.addProperty("roleName", "学生");
		user.addProperty("eclassID", eclassID);
		user.remove("anonymous");
		return Reply.ok(userInfo(st, user));
	}

	/** GET identifying_code_api?phone=&siteID=: an SMS code to reset the password of an account. */
	private JsonObject identifyingCode(Call c) {
		String phone = c.query("phone");
		if (c.state().account(phone) == null) {
			return Reply.fail(Reply.NO_ACCOUNT, "用户账号不存在.");
		}
		c.state().sms(phone);
		return Reply.ok();
	}

	/** POST forget_password_api {phone, password, checkCode}: sets the new password (MD5 hex). */
	private JsonObject forgetPassword(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		String phone = State.s(body, "phone");
		JsonObject user = st.account(phone);
		if (user == null) {
			return Reply.fail(Reply.NO_ACCOUNT, "用户账号不存在.");
		}
		if (State.s(body, "password").isEmpty()) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (!st.useSmsCode(phone, State.s(body, "checkCode"))) {
			return Reply.fail(Reply.WRONG_CODE, "验证码错误.");
		}
		user.addProperty("password", State.s(body, "password"));
		return Reply.ok();
	}

	/** GET location_class_api?parameters[schoolID]=: the school's classes, each with its schoolName. */
	private JsonObject locationClass(Call c) {
		String schoolID = c.query("parameters[schoolID]");
		JsonObject school = c.state().find("schools", "schoolID", schoolID);
		JsonArray rows = State.copy(c.state().where("classes", "schoolID", schoolID));
		for (JsonElement row : rows) {
			row.getAsJsonObject().addProperty("schoolName", State.s(school, "schoolName"));
		}
		return Reply.rows(rows);
	}

	/** GET check_version_api?os=&siteID=: info is the newest version (AppInfo) for that system and site. */
	private JsonObject checkVersion(Call c) {
		JsonObject newest = null;
		for (JsonObject v : c.state().where("versions", "os", c.query("os"))) {
			if (State.s(v, "siteID").equals(c.query("siteID")) && (newest == null || State.i(v, "versionCode") > State.i(newest, "versionCode"))) {
				newest = v;
			}
		}
		if (newest == null) {
			return Reply.fail(Reply.BAD, "没有版本信息.");
		}
		JsonObject info = newest.deepCopy();
		info.remove("os");
		info.remove("siteID");
		return Reply.ok(info);
	}

	/** The package a version's appurl names: placeholder bytes naming that version; null (404) for other paths. */
	private static byte[] appPackage(State st, String appurl) {
		JsonObject version = st.find("versions", "appurl", appurl);
		return version == null ? null : ("vellaza " + State.s(version, "versionInfo")).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * GET update_schedule_data_api: per book read by anyone, rows of BookLearningRecord:
	 * readPercentList has each progress value readers reached with personPer = the share (%) of
	 * the book's readers below it; avgTimeList has each section's mean reading time (s).
	 */
	private JsonObject updateScheduleData(Call c) {
		Map<String, List<JsonObject>> books = new LinkedHashMap<>();
		for (JsonObject r : c.state().where("readings")) {
			books.computeIfAbsent(State.s(r, "bookID"), k -> new ArrayList<>()).add(r);
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> book : books.entrySet()) {
			List<JsonObject> readers = book.getValue();
			TreeSet<Integer> values = new TreeSet<>();
			Map<String, int[]> times = new LinkedHashMap<>();
			for (JsonObject r : readers) {
				values.add(State.i(r, "readPer"));
				for (JsonElement a : State.array(r, "articleList")) {
					int duration = State.i(a.getAsJsonObject(), "duration");
					int[] sum = times.computeIfAbsent(State.s(a.getAsJsonObject(), "articleID"), k -> new int[2]);
					if (duration > 0) {
						sum[0] += duration;
						sum[1]++;
					}
				}
			}
			JsonArray readPercentList = new JsonArray();
			for (int value : values) {
				int below = 0;
				for (JsonObject r : readers) {
					below += State.i(r, "readPer") < value ? 1 : 0;
				}
				JsonObject ls = new JsonObject();
				ls.addProperty("readPer", value);
				ls.addProperty("personPer", below * 100 / readers.size());
				readPercentList.add(ls);
			}
			JsonArray avgTimeList = new JsonArray();
			for (Map.Entry<String, int[]> t : times.entrySet()) {
				JsonObject avg = new JsonObject();
				avg.addProperty("articleID", t.getKey());
				avg.addProperty("avgTime", t.getValue()[1] == 0 ? 0 : t.getValue()[0] / t.getValue()[1]);
				avgTimeList.add(avg);
			}
			JsonObject row = new JsonObject();
			row.addProperty("bookID", book.getKey());
			row.add("readPercentList", readPercentList);
			row.add("avgTimeList", avgTimeList);
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/**
	 * POST save_read_duration_api {"rows": [{bookID, readPer, articleList[{articleID, duration,
	 * progressStatus}]} or null, ...]}: progress and reading time only grow, status 4 (done)
	 * stays; the answer is all the user's books as BookLearningInfo.
	 */
	private JsonObject saveReadDuration(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonArray sent = State.array(body, "rows");
		List<JsonObject> mine = st.where("readings", "userID", c.userID);
		for (JsonElement e : sent) {
			if (!e.isJsonObject() || State.s(e.getAsJsonObject(), "bookID").isEmpty()) {
				continue;
			}
			JsonObject in = e.getAsJsonObject();
			JsonObject reading = st.find("readings", "userID", c.userID, "bookID", State.s(in, "bookID"));
			if (reading == null) {
				reading = new JsonObject();
				reading.addProperty("userID", c.userID);
				reading.addProperty("bookID", State.s(in, "bookID"));
				reading.addProperty("readPer", 0);
				reading.add("articleList", new JsonArray());
				st.table("readings").add(reading);
				mine.add(reading);
			}
			reading.addProperty("readPer", Math.max(State.i(reading, "readPer"), State.i(in, "readPer")));
			JsonArray articles = reading.getAsJsonArray("articleList");
			for (JsonElement ae : State.array(in, "articleList")) {
				JsonObject a = ae.getAsJsonObject();
				JsonObject article = null;
				for (JsonElement old : articles) {
					article = State.s(old.getAsJsonObject(), "articleID").equals(State.s(a, "articleID")) ? old.getAsJsonObject() : article;
				}
				if (article == null) {
					article = new JsonObject();
					article.addProperty("articleID", State.s(a, "articleID"));
					articles.add(article);
				}
				article.addProperty("duration", Math.max(State.i(article, "duration"), State.i(a, "duration")));
				int status = State.i(article, "progressStatus") == 4 ? 4 : State.i(a, "progressStatus");
				article.addProperty("progressStatus", status);
			}
		}
		JsonArray rows = new JsonArray();
		for (JsonObject r : mine) {
			JsonObject row = r.deepCopy();
			row.remove("userID");
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/**
	 * POST save_test_answer_api, multipart: articleID, testID, questionID, [answer, isCorrect,
	 * reflect, score, otherText, uploadDesc], files file1..fileN, fileUrl (paths joined by ",").
	 * Keeps the user's answer to that question (files under /upload); info is the TestAnswer.
	 */
	private JsonObject saveTestAnswer(Call c) throws IOException {
		State st = c.state();
		String articleID = c.formText("articleID");
		String testID = c.formText("testID");
		String questionID = c.formText("questionID");
		if (articleID.isEmpty() || testID.isEmpty() || questionID.isEmpty()) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		JsonObject answer = st.find("testAnswers", "userID", c.userID, "articleID", articleID, "testID", testID, "questionID", questionID);
		if (answer == null) {
			answer = new JsonObject();
			st.table("testAnswers").add(answer);
		}
		answer.addProperty("userID", c.userID);
		answer.addProperty("articleID", articleID);
		answer.addProperty("testID", testID);
		answer.addProperty("questionID", questionID);
		for (String field : new String[] { "answer", "isCorrect", "reflect", "score", "otherText", "uploadDesc" }) {
			answer.addProperty(field, c.formText(field));
		}
		JsonArray imageUrl = new JsonArray();
		for (Call.Part part : c.form().values()) {
			if (part.name.matches("file\\d+") && part.fileName != null) {
				String path = "/answer/" + c.userID + "/" + testID + "/" + questionID + "/" + part.name + "-" + part.fileName;
				st.uploads.put(path, part.data);
				imageUrl.add(c.base() + "/upload" + path);
			}
		}
		answer.add("imageUrl", imageUrl);
		JsonArray fileUrl = new JsonArray();
		for (String url : c.formText("fileUrl").split(",")) {
			if (!url.isEmpty()) {
				fileUrl.add(url.startsWith("/") ? c.base() + url : url);
			}
		}
		answer.add("fileUrl", fileUrl);
		JsonObject info = answer.deepCopy();
		info.remove("userID");
		info.remove("articleID");
		return Reply.ok(info);
	}
}
