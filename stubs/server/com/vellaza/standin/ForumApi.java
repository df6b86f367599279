// Stand-in for the app's web service: study groups of a book (the forum) and their pages.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables: studyGroups {groupID, groupName, bookID, bookName}; groupMembers {groupID, userID,
 * admin ("1" manager, "0" member)}. Forum calls name their user by the body's "accesstoken", the
 * users.accessToken that login hands out; people are named by phone. Read: users, classes
 * (seed-core), books (seed-book), bookEclasses (TeacherApi). The group pages
 * /communication/<groupID> and /g/<groupID>/f/<forum> are HTML built from the group.
 */
public class ForumApi implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
		server.route("get_user_study_group_api", this::groups);
		server.route("create_study_group_api", this::create);
		server.route("join_study_group_api", this::join);
		server.route("get_user_study_group_detail_api", this::detail);
		server.route("update_user_study_group_name_api", this::update);
		server.files("/communication", path -> page(server.state(), path, true));
		server.files("/g", path -> page(server.state(), path, false));
	}

	/** The user whose access token the body carries, or null. */
	private static JsonObject byToken(State st, JsonObject body) {
		String token = State.s(body, "accesstoken");
		return token.isEmpty() ? null : st.find("users", "accessToken", token);
	}

	private static JsonObject membership(State st, String groupID, String userID) {
		for (JsonObject m : st.where("groupMembers", "groupID", groupID)) {
			if (State.s(m, "userID").equals(userID)) {
				return m;
			}
		}
		return null;
	}

	private static void addMember(State st, String groupID, String userID, String admin) {
		JsonObject m = membership(st, groupID, userID);
		if (m == null) {
			m = new JsonObject();
			m.addProperty("groupID", groupID);
			m.addProperty("userID", userID);
			st.table("groupMembers").add(m);
		}
		m.addProperty("admin", admin);
	}

	/** A registered user with this phone, or null. */
	private static JsonObject account(State st, String phone) {
		for (JsonObject user : st.where("users", "phone", phone)) {
			if (!user.has("anonymous") || !user.get("anonymous").getAsBoolean()) {
				return user;
			}
		}
		return null;
	}

	private static JsonObject person(JsonObject user) {
		JsonObject row = new JsonObject();
		for (String field : new String[] { "userID", "userName", "phone", "imageUrl" }) {
			row.addProperty(field, State.s(user, field));
		}
		return row;
	}

	/** POST get_user_study_group_api {accesstoken, bookID}: that user's groups of the book (of every book when bookID is ""). */
	private JsonObject groups(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = byToken(st, body);
		if (user == null) {
			return Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.");
		}
		String bookID = State.s(body, "bookID");
		JsonArray rows = new JsonArray();
		for (JsonObject m : st.where("groupMembers", "userID", State.s(user, "userID"))) {
			JsonObject group = st.find("studyGroups", "groupID", State.s(m, "groupID"));
			if (group != null && (bookID.isEmpty() || bookID.equals(State.s(group, "bookID")))) {
				JsonObject row = new JsonObject();
				row.addProperty("groupID", State.s(group, "groupID"));
				row.addProperty("groupName", State.s(group, "groupName"));
				rows.add(row);
			}
		}
		return Reply.rows(rows);
	}

	/**
	 * POST create_study_group_api {bookID, bookName, memberID[] (phones), eclassID, accesstoken}:
	 * a teacher's new group of the book, of the picked students or of a class's students (those of
	 * the class and those who chose it for the book); the teacher manages it.
	 */
	private JsonObject create(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = byToken(st, body);
		if (user == null) {
			return Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.");
		}
		if (!TeacherApi.teacher(user)) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		JsonObject book = st.find("books", "domainID", State.s(body, "bookID"));
		String eclassID = State.s(body, "eclassID");
		JsonObject eclass = eclassID.isEmpty() ? null : st.find("classes", "eclassID", eclassID);
		Set<String> members = new LinkedHashSet<>();
		for (String phone : TeacherApi.strings(body, "memberID")) {
			JsonObject member = account(st, phone);
			if (member == null) {
				return Reply.fail(Reply.BAD, "用户不存在.");
			}
			members.add(State.s(member, "userID"));
		}
		if (eclass != null) {
			for (JsonElement e : st.table("users")) {
				if (!TeacherApi.teacher(e.getAsJsonObject()) && eclassID.equals(State.s(e.getAsJsonObject(), "eclassID"))) {
					members.add(State.s(e.getAsJsonObject(), "userID"));
				}
			}
			for (JsonObject row : st.where("bookEclasses", "eclassID", eclassID)) {
				JsonObject student = st.find("users", "userID", State.s(row, "userID"));
				if (student != null && !TeacherApi.teacher(student) && State.s(row, "bookID").equals(State.s(book, "domainID"))) {
					members.add(State.s(student, "userID"));
				}
			}
		}
		if (book == null || (members.isEmpty() && eclass == null) || (!eclassID.isEmpty() && eclass == null)) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		String groupID = st.newId("studyGroups", "groupID");
		JsonObject group = new JsonObject();
		group.addProperty("groupID", groupID);
		group.addProperty("groupName", (eclass != null ? State.s(eclass, "eclassName") : State.s(user, "userName")) + "的学习小组");
		group.addProperty("bookID", State.s(book, "domainID"));
		group.addProperty("bookName", State.s(book, "domainName"));
		st.table("studyGroups").add(group);
		addMember(st, groupID, State.s(user, "userID"), "1");
		members.remove(State.s(user, "userID"));
		for (String member : members) {
			addMember(st, groupID, member, "0");
		}
		return Reply.ok();
	}

	/** POST join_study_group_api {groupID, accesstoken}: the user becomes a member of the group. */
	private JsonObject join(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = byToken(st, body);
		if (user == null) {
			return Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.");
		}
		String groupID = State.s(body, "groupID");
		if (st.find("studyGroups", "groupID", groupID) == null) {
			return Reply.fail(Reply.BAD, "小组不存在.");
		}
		if (membership(st, groupID, State.s(user, "userID")) != null) {
			return Reply.fail(Reply.BAD, "已经加入该小组.");
		}
		addMember(st, groupID, State.s(user, "userID"), "0");
		return Reply.ok();
	}

	/** POST get_user_study_group_detail_api {groupID, accesstoken}: rows[0] = {isAdmin, admin[], member[]} for a member. */
	private JsonObject detail(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = byToken(st, body);
		if (user == null) {
			return Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.");
		}
		String groupID = State.s(body, "groupID");
		JsonObject me = membership(st, groupID, State.s(user, "userID"));
		if (me == null) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		JsonArray admin = new JsonArray();
		JsonArray member = new JsonArray();
		for (JsonObject m : st.where("groupMembers", "groupID", groupID)) {
			JsonObject person = st.find("users", "userID", State.s(m, "userID"));
			if (person != null) {
				("1".equals(State.s(m, "admin")) ? admin : member).add(person(person));
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("isAdmin", State.s(me, "admin"));
		row.add("admin", admin);
		row.add("member", member);
		JsonArray rows = new JsonArray();
		rows.add(row);
		return Reply.rows(rows);
	}

	/**
	 * POST update_user_study_group_name_api, by a manager of the group: {groupID, groupName,
	 * accesstoken} renames it; {groupID, admin[] or member[] (phones), modify "1" | "-1",
	 * accesstoken} adds or removes managers (a removed manager stays a member) or members.
	 */
	private JsonObject update(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject user = byToken(st, body);
		if (user == null) {
			return Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.");
		}
		String groupID = State.s(body, "groupID");
		JsonObject group = st.find("studyGroups", "groupID", groupID);
		JsonObject me = membership(st, groupID, State.s(user, "userID"));
		if (group == null || me == null || !"1".equals(State.s(me, "admin"))) {
			return Reply.fail(Reply.NO_RIGHT, "只有小组管理员可以修改.");
		}
		if (body.has("groupName")) {
			String name = State.s(body, "groupName").trim();
			if (name.isEmpty()) {
				return Reply.fail(Reply.BAD, "名称不能为空.");
			}
			group.addProperty("groupName", name);
			return Reply.ok();
		}
		boolean managers = body.has("admin");
		String modify = State.s(body, "modify");
		List<JsonObject> people = new ArrayList<>();
		for (String phone : TeacherApi.strings(body, managers ? "admin" : "member")) {
			JsonObject person = account(st, phone);
			if (person == null) {
				return Reply.fail(Reply.BAD, "用户不存在.");
			}
			people.add(person);
		}
		if (people.isEmpty() || !(modify.equals("1") || modify.equals("-1"))) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (managers && modify.equals("-1")) {
			int left = 0;
			for (JsonObject m : st.where("groupMembers", "groupID", groupID)) {
				left += "1".equals(State.s(m, "admin")) && !people.contains(st.find("users", "userID", State.s(m, "userID"))) ? 1 : 0;
			}
			if (left == 0) {
				return Reply.fail(Reply.BAD, "小组至少要有一个管理员.");
			}
		}
		for (JsonObject person : people) {
			String userID = State.s(person, "userID");
			JsonObject m = membership(st, groupID, userID);
			if (modify.equals("1")) {
				addMember(st, groupID, userID, managers || (m != null && "1".equals(State.s(m, "admin"))) ? "1" : "0");
			} else if (m != null && managers) {
				m.addProperty("admin", "0");
			} else if (m != null && !"1".equals(State.s(m, "admin"))) {
				st.table("groupMembers").remove(m);
			}
		}
		return Reply.ok();
	}

	/** A group page: "/<groupID>" (its talk: the group and its people) or "/<groupID>/f/<forum>" (a forum of it). */
	private static byte[] page(State st, String path, boolean talk) {
		String[] parts = path.split("/");
		JsonObject group = parts.length > 1 ? st.find("studyGroups", "groupID", parts[1]) : null;
		if (group == null || (talk ? parts.length != 2 : parts.length != 4 || !parts[2].equals("f"))) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(html(State.s(group, "groupName"))).append("</title></head><body><h1>")
				.append(html(State.s(group, "groupName"))).append("</h1><p>").append(html(State.s(group, "bookName"))).append("</p>");
		if (talk) {
			html.append("<ul>");
			for (JsonObject m : st.where("groupMembers", "groupID", State.s(group, "groupID"))) {
				JsonObject person = st.find("users", "userID", State.s(m, "userID"));
				html.append("<li>").append(html(State.s(person, "userName"))).append("1".equals(State.s(m, "admin")) ? " (管理员)" : "").append("</li>");
			}
			html.append("</ul>");
		} else {
			html.append("<p>还没有帖子.</p>");
		}
		return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
