// Stand-in for the app's web service: the game community (games, players, works, comments and supports on published works) and the web editor's pages.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;


/**
 * Tables: games {gameID, gameName, thumbnail}; userGames {userID, gameID, beans} (the players of a
 * game; the app records one when a game is opened); works {worksID, gameID, userID, worksName,
 * thumbnail, parentID (the quoted work, "0" none), status ("0" draft, "1" published), releaseDate,
 * topicID (given at publishing: comments and supports belong to it)}; comments {commentID,
 * topicID, userID, content, isAnonymous, createDate}; supports {topicID, userID}.
 * The app sends a missing value as the text "null": such a parameter does not filter.
 */
public class GameApi implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
		server.route("game_category_list_api", c -> Reply.rows(State.copy(c.state().table("games"))));
		server.route("save_app_user_game_api", this::saveUserGame);
		server.route("json_user_game_works_api", this::works);
		server.route("json_self_user_game_works_api", this::selfWorks);
		server.route("json_user_game_works_relation_api", this::relations);
		server.route("json_user_game_api", this::charts);
		server.route("view_app_user_game_api", this::userGame);
		server.route("delete_user_game_works_api", this::deleteWork);
		server.route("update_user_game_works_status_api", this::publish);
		server.route("json_app_comments_api", this::comments);
		server.route("save_app_comments", this::saveComment);
		server.route("save_topic_support_api", this::support);
		server.route("view_app_topic", this::topic);
		server.files("/game/image", StandInServer::pngFor);
		server.files("/edit_turtle", path -> editor(server.state(), path));
	}

	/** A parameter from the query, else from a JSON body; "" when absent or "null". */
	private static String param(Call c, String name) throws IOException {
		String v = c.query(name);
		if (v.isEmpty() && !"GET".equals(c.method)) {
			v = State.s(c.json(), name);
		}
		return "null".equals(v) ? "" : v;
	}

	private static boolean matches(JsonObject row, String field, String value) {
		return value.isEmpty() || value.equals(State.s(row, field));
	}

	/** The rows from startRow, at most pageSize of them. */
	private static JsonArray page(List<JsonObject> rows, int startRow, int pageSize) {
		int from = Math.min(Math.max(startRow, 0), rows.size());
		int to = (int) Math.min((long) from + Math.max(pageSize, 0), rows.size());
		return State.copy(rows.subList(from, to));
	}

	/** The user's picture: the one set in the profile, else a placeholder of this service. */
	private static String avatar(JsonObject user) {
		String url = State.s(user, "imageUrl");
		return url.isEmpty() ? "/game/image/user-" + State.s(user, "userID") + ".png" : url;
	}

	/** Published works quoting this one. */
	private static int quotes(State st, String worksID) {
		int n = 0;
		for (JsonObject w : st.where("works", "parentID", worksID)) {
			n += "1".equals(State.s(w, "status")) ? 1 : 0;
		}
		return n;
	}

	/** A work as the app's Work bean reads it: with its author, quoted work and counts. */
	private static JsonObject work(State st, JsonObject w) {
		JsonObject v = w.deepCopy();
		JsonObject user = st.user(State.s(w, "userID"));
		v.addProperty("nickname", State.s(user, "userName"));
		v.addProperty("commentsImageUrl", avatar(user));
		JsonObject parent = st.find("works", "worksID", State.s(w, "parentID"));
		if (parent != null) {
			v.addProperty("parentWorksName", State.s(parent, "worksName"));
		}
		String topic = State.s(w, "topicID");
		v.addProperty("acceptCommentNumber", String.valueOf(st.where("comments", "topicID", topic).size()));
		v.addProperty("acceptSupportNumber", String.valueOf(st.where("supports", "topicID", topic).size()));
		v.addProperty("quoteNumber", String.valueOf(quotes(st, State.s(w, "worksID"))));
		return v;
	}

	/** The works passing the filter, newest first, as the app reads them. */
	private static List<JsonObject> works(State st, Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject w : st.where("works")) {
			if (filter.test(w)) {
				list.add(work(st, w));
			}
		}
		list.sort(Comparator.comparing((JsonObject w) -> State.s(w, "releaseDate")).thenComparing(w -> State.i(w, "worksID")).reversed());
		return list;
	}

	/** POST {gameID}: the caller plays this game. */
	private JsonObject saveUserGame(Call c) throws IOException {
		String gameID = param(c, "gameID");
		if (c.state().find("games", "gameID", gameID) == null) {
			return Reply.fail(Reply.BAD, "游戏不存在.");
		}
		if (c.state().find("userGames", "userID", c.userID, "gameID", gameID) != null) {
			return Reply.ok();
		}
		JsonObject ug = new JsonObject();
		ug.addProperty("userID", c.userID);
		ug.addProperty("gameID", gameID);
		ug.addProperty("beans", "0");
		c.state().table("userGames").add(ug);
		return Reply.ok();
	}

	/** GET ?parameters[gameID|userID|status]=&pager.startRow=&pager.pageSize=: the works hall. */
	private JsonObject works(Call c) throws IOException {
		String game = param(c, "parameters[gameID]"), user = param(c, "parameters[userID]"), status = param(c, "parameters[status]");
		List<JsonObject> list = works(c.state(), w -> matches(w, "gameID", game) && matches(w, "userID", user) && matches(w, "status", status));
		return Reply.rows(page(list, pager(c, "pager.startRow"), pager(c, "pager.pageSize")));
	}

	/** A paging parameter (pager.startRow, pager.pageSize, pager.pageNo) as a number, 0 when absent. */
	private static int pager(Call c, String name) throws IOException {
		return State.i(param(c, name));
	}

	/** GET ?parameters[gameID]=: the caller's works (drafts too) by day, rows of a day as JSON text. */
	private JsonObject selfWorks(Call c) throws IOException {
		String game = param(c, "parameters[gameID]");
		Map<String, JsonArray> days = new LinkedHashMap<>();
		for (JsonObject w : works(c.state(), w -> c.userID.equals(State.s(w, "userID")) && matches(w, "gameID", game))) {
			String day = State.s(w, "releaseDate");
			days.computeIfAbsent(day.substring(0, Math.min(10, day.length())), k -> new JsonArray()).add(w);
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, JsonArray> day : days.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("timeaxis", day.getKey());
			row.addProperty("rows", day.getValue().toString());
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/** GET ?parameters[worksID]=&pager.startRow=&pager.pageSize=: the published works quoting a work. */
	private JsonObject relations(Call c) throws IOException {
		String worksID = param(c, "parameters[worksID]");
		List<JsonObject> list = works(c.state(), w -> worksID.equals(State.s(w, "parentID")) && "1".equals(State.s(w, "status")));
		return Reply.rows(page(list, pager(c, "pager.startRow"), pager(c, "pager.pageSize")));
	}

	/** A player's figures in a game ("" = all games): beans, published works, quotes, supports and comments received. */
	static JsonObject player(State st, String userID, String game) {
		JsonObject user = st.user(userID);
		int beans = 0, released = 0, quoted = 0, supports = 0, comments = 0;
		for (JsonObject ug : st.where("userGames", "userID", userID)) {
			beans += matches(ug, "gameID", game) ? State.i(ug, "beans") : 0;
		}
		for (JsonObject w : works(st, w -> userID.equals(State.s(w, "userID")) && matches(w, "gameID", game) && "1".equals(State.s(w, "status")))) {
			released++;
			quoted += State.i(w, "quoteNumber");
			supports += State.i(w, "acceptSupportNumber");
			comments += State.i(w, "acceptCommentNumber");
		}
		JsonObject p = new JsonObject();
		p.addProperty("userID", userID);
		if (!game.isEmpty()) {
			p.addProperty("gameID", game);
		}
		p.addProperty("userName", State.s(user, "userName"));
		p.addProperty("nickname", State.s(user, "userName"));
		p.addProperty("commentsImageUrl", avatar(user));
		p.addProperty("beans", String.valueOf(beans));
		p.addProperty("releaseNumber", String.valueOf(released));
		p.addProperty("quoteNumber", String.valueOf(quoted));
		p.addProperty("acceptSupportNumber", String.valueOf(supports));
		p.addProperty("acceptCommentNumber", String.valueOf(comments));
		return p;
	}

	/** GET ?parameters[gameID]=&pager.pageNo=&pager.pageSize=: the players ranked by beans, then by published works. */
	private JsonObject charts(Call c) throws IOException {
		String game = param(c, "parameters[gameID]");
		Set<String> players = new LinkedHashSet<>();
		for (JsonObject ug : c.state().where("userGames")) {
			if (matches(ug, "gameID", game)) {
				players.add(State.s(ug, "userID"));
			}
		}
		List<JsonObject> list = new ArrayList<>();
		for (String userID : players) {
			list.add(player(c.state(), userID, game));
		}
		list.sort(Comparator.comparing((JsonObject p) -> State.i(p, "beans")).thenComparing(p -> State.i(p, "releaseNumber")).reversed());
		int size = pager(c, "pager.pageSize");
		return Reply.rows(page(list, (Math.max(pager(c, "pager.pageNo"), 1) - 1) * size, size));
	}

	/** GET view_app_user_game/<userID>/<gameID>: one player's figures. */
	private JsonObject userGame(Call c) {
		String[] parts = c.rest.split("/");
		String game = parts.length > 2 && !"null".equals(parts[2]) ? parts[2] : "";
		if (c.state().user(c.id()) == null) {
			return Reply.fail(Reply.BAD, "用户不存在.");
		}
		return Reply.ok(player(c.state(), c.id(), game));
	}

	/** The caller's own work named by the path, or null. */
	private static JsonObject ownWork(Call c) {
		JsonObject work = c.state().find("works", "worksID", c.id());
		return work != null && c.userID.equals(State.s(work, "userID")) ? work : null;
	}

	/** PUT delete_user_game_works/<worksID>: the caller deletes a work of theirs. */
	private JsonObject deleteWork(Call c) {
		JsonObject work = ownWork(c);
		if (work == null) {
			return Reply.fail(Reply.NO_RIGHT, "只能删除自己的作品.");
		}
		c.state().table("works").remove(work);
		return Reply.ok();
	}

	/** GET update_user_game_works_status/<worksID>: the caller publishes a work of theirs; it gets a topic. */
	private JsonObject publish(Call c) {
		JsonObject work = ownWork(c);
		if (work == null) {
			return Reply.fail(Reply.NO_RIGHT, "只能发布自己的作品.");
		}
		if (State.s(work, "topicID").isEmpty()) {
			work.addProperty("topicID", c.state().newId("works", "topicID"));
		}
		work.addProperty("status", "1");
		work.addProperty("releaseDate", State.now());
		return Reply.ok();
	}

	/** GET ?query or POST {...}: parameters[topicID], pager.startRow, pager.pageSize; info = the comments, newest first. */
	private JsonObject comments(Call c) throws IOException {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject comment : c.state().where("comments", "topicID", param(c, "parameters[topicID]"))) {
			JsonObject user = c.state().user(State.s(comment, "userID"));
			JsonObject v = new JsonObject();
			v.addProperty("userName", State.s(user, "userName"));
			v.addProperty("imageUrl", avatar(user));
			v.addProperty("content", State.s(comment, "content"));
			v.addProperty("createDate", State.s(comment, "createDate"));
			v.addProperty("commentID", State.s(comment, "commentID"));
			list.add(v);
		}
		list.sort(Comparator.comparing((JsonObject v) -> State.s(v, "createDate")).thenComparing(v -> State.i(v, "commentID")).reversed());
		return Reply.ok(page(list, pager(c, "pager.startRow"), pager(c, "pager.pageSize")));
	}

	/** A published work's topic, or null. */
	private static JsonObject topicWork(Call c, String topicID) {
		return topicID.isEmpty() ? null : c.state().find("works", "topicID", topicID);
	}

	/** POST {topicID, isAnonymous, commenterID, content}: the caller comments on a published work. */
	private JsonObject saveComment(Call c) throws IOException {
		String topicID = param(c, "topicID"), content = param(c, "content").trim();
		if (topicWork(c, topicID) == null) {
			return Reply.fail(Reply.BAD, "作品未发布.");
		}
		if (content.isEmpty()) {
			return Reply.fail(Reply.BAD, "请输入评论内容.");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("commentID", c.state().newId("comments", "commentID"));
		comment.addProperty("topicID", topicID);
		comment.addProperty("userID", c.userID);
		comment.addProperty("content", content);
		comment.addProperty("isAnonymous", param(c, "isAnonymous"));
		comment.addProperty("createDate", State.now());
		c.state().table("comments").add(comment);
		return Reply.ok();
	}

	/** POST {userID, topicID, isSupport 1|0}: the caller supports a published work, or takes it back. */
	private JsonObject support(Call c) throws IOException {
		String topicID = param(c, "topicID");
		if (topicWork(c, topicID) == null) {
			return Reply.fail(Reply.BAD, "作品未发布.");
		}
		JsonArray supports = c.state().table("supports");
		JsonObject mine = c.state().find("supports", "topicID", topicID, "userID", c.userID);
		if ("1".equals(param(c, "isSupport")) && mine == null) {
			mine = new JsonObject();
			mine.addProperty("topicID", topicID);
			mine.addProperty("userID", c.userID);
			supports.add(mine);
		} else if ("0".equals(param(c, "isSupport")) && mine != null) {
			supports.remove(mine);
		}
		return Reply.ok();
	}

	/** GET view_app_topic/<topicID>: whether the caller supports it, and the counts. */
	private JsonObject topic(Call c) {
		if (topicWork(c, c.id()) == null) {
			return Reply.fail(Reply.BAD, "作品未发布.");
		}
		JsonObject info = new JsonObject();
		info.addProperty("isSupported", c.state().find("supports", "topicID", c.id(), "userID", c.userID) != null ? 1 : 0);
		info.addProperty("commentNum", String.valueOf(c.state().where("comments", "topicID", c.id()).size()));
		info.addProperty("supportNum", String.valueOf(c.state().where("supports", "topicID", c.id()).size()));
		return Reply.ok(info);
	}

	/** /edit_turtle/<gameID>/<quoted worksID|0>/<worksID|0>: the editor page of a game, with the work quoted or edited. */
	private static byte[] editor(State st, String path) {
		String[] p = path.split("/");
		JsonObject game = p.length == 4 ? st.find("games", "gameID", p[1]) : null;
		if (game == null) {
			return null;
		}
		StringBuilder page = new StringBuilder("<h3>").append(Reply.html(State.s(game, "gameName"))).append("</h3>");
		JsonObject quoted = st.find("works", "worksID", p[2]), work = st.find("works", "worksID", p[3]);
		if (quoted != null) {
			page.append("<p>引用：").append(Reply.html(State.s(quoted, "worksName"))).append("</p>");
		}
		if (work != null) {
			page.append("<p>作品：").append(Reply.html(State.s(work, "worksName"))).append("</p><img src=\"").append(Reply.html(State.s(work, "thumbnail"))).append("\">");
		}
		page.append("<p><button onclick=\"androidback.performClick()\">返回</button>")
				.append("<button onclick=\"showCalculator.performClick()\">计算器</button></p>");
		return Reply.page(State.s(game, "gameName"), page.toString()).getBytes(StandardCharsets.UTF_8);
	}
}
