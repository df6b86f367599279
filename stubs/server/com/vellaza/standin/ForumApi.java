// Stand-in for the app's web service: study groups of a book (the forum) and their pages.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
		server.route("get_user_study_group_api", byToken(this::groups));
		server.route("create_study_group_api", byToken(this::create));
		server.route("join_study_group_api", byToken(this::join));
		server.route("get_user_study_group_detail_api", byToken(this::detail));
		server.route("update_user_study_group_name_api", byToken(this::update));
		server.files("/communication", path -> page(server.state(), path, true));
		server.files("/g", path -> page(server.state(), path, false));
	}

	private interface TokenHandler {
		JsonObject handle(State st, JsonObject body, JsonObject user);
	}

	/** Calls the handler with the JSON body and the user whose access token it carries; 3100 when no user has it. */
	private static StandInServer.Handler byToken(TokenHandler handler) {
		return c -> {
			JsonObject body = c.json();
			String token = State.s(body, "accesstoken");
			JsonObject user = token.isEmpty() ? null : c.state().find("users", "accessToken", token);
			return user == null ? Reply.fail(Reply.NOT_LOGGED_IN, "授权码无效,请重新登录.") : handler.handle(c.state(), body, user);
		};
	}

	private static JsonObject membership(State st, String groupID, String userID) {
		return st.find("groupMembers", "groupID", groupID, "userID", userID);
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

	/** POST get_user_study_group_api {accesstoken, bookID}: that user's groups of the book (of every book when bookID is ""). */
	private JsonObject groups(State st, JsonObject body, JsonObject user) {
		String bookID = State.s(body, "bookID");
		JsonArray rows = new JsonArray();
		for (JsonObject m : st.where("groupMembers", "userID", State.s(user, "userID"))) {
			JsonObject group = st.find("studyGroups", "groupID", State.s(m, "groupID"));
			if (group != null && (bookID.isEmpty() || bookID.equals(State.s(group, "bookID")))) {
				rows.add(State.pick(group, "groupID", "groupName"));
			}
		}
		return Reply.rows(rows);
	}

	/**
	 * POST create_study_group_api {bookID, bookName, memberID[] (phones), eclassID, accesstoken}:
	 * a teacher's new group of the book, of the picked students or of a class's students (those of
	 * the class and those who chose it for the book); the teacher manages it.
	 */
	private JsonObject create(State st, JsonObject body, JsonObject user) {
		if (!TeacherApi.teacher(user)) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		JsonObject book = st.find("books", "domainID", State.s(body, "bookID"));
		String eclassID = State.s(body, "eclassID");
		JsonObject eclass = eclassID.isEmpty() ? null : st.find("classes", "eclassID", eclassID);
		Set<String> members = new LinkedHashSet<>();
		for (String phone : State.strings(body, "memberID")) {
			JsonObject member = st.account(phone);
			if (member == null) {
				return Reply.fail(Reply.BAD, "用户不存在.");
			}
			members.add(State.s(member, "userID"));
		}
		if (eclass != null) {
			members.addAll(TeacherApi.students(st, State.s(book, "domainID"), List.of(eclassID)));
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
	private JsonObject join(State st, JsonObject body, JsonObject user) {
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
	private JsonObject detail(State st, JsonObject body, JsonObject user) {
		String groupID = State.s(body, "groupID");
		JsonObject me = membership(st, groupID, State.s(user, "userID"));
		if (me == null) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		JsonArray admin = new JsonArray();
		JsonArray member = new JsonArray();
		for (JsonObject m : st.where("groupMembers", "groupID", groupID)) {
			JsonObject person = st.user(State.s(m, "userID"));
			if (person != null) {
				("1".equals(State.s(m, "admin")) ? admin : member).add(State.pick(person, "userID", "userName", "phone", "imageUrl"));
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
	private JsonObject update(State st, JsonObject body, JsonObject user) {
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
		for (String phone : State.strings(body, managers ? "admin" : "member")) {
			JsonObject person = st.account(phone);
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
				left += "1".equals(State.s(m, "admin")) && !people.contains(st.user(State.s(m, "userID"))) ? 1 : 0;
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
		StringBuilder html = new StringBuilder("<h1>").append(Reply.html(State.s(group, "groupName"))).append("</h1><p>")
				.append(Reply.html(State.s(group, "bookName"))).append("</p>");
		if (talk) {
			html.append("<ul>");
			for (JsonObject m : st.where("groupMembers", "groupID", State.s(group, "groupID"))) {
				html.append("<li>").append(Reply.html(State.s(st.user(State.s(m, "userID")), "userName"))).append("1".equals(State.s(m, "admin")) ? " (管理员)" : "").append("</li>");
			}
			html.append("</ul>");
		} else {
			html.append("<p>还没有帖子.</p>");
		}
		return Reply.page(State.s(group, "groupName"), html.toString()).getBytes(StandardCharsets.UTF_8);
	}
}
