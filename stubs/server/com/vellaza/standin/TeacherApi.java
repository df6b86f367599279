// Stand-in for the app's web service: a book's teacher and classes, and a class's answer rates on the book's tests.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: bookTeachers {userID, bookID, teacherID} (the teacher a user bound to a book);
 * bookEclasses {userID, bookID, eclassID} (the classes a teacher teaches with a book, or a
 * student's class for it). Read: users, classes, schools (seed-core), books and chapters
 * (seed-book), sections {articleID, moduleID} (seed-mybook) and testAnswers {userID, articleID,
 * testID, questionID, isCorrect ("1" = right)} that save_test_answer_api keeps.
 */
public class TeacherApi implements StandInServer.Area {

	@Override
	public void register(StandInServer server) {
		server.route("search_teacher_api", this::searchTeacher);
		server.route("add_teacher_api", this::addTeacher);
		server.route("teacher_book_all_eclass_api", this::bookEclasses);
		server.route("add_teacher_eclass_book_api", this::addEclasses);
		server.route("delete_teacher_eclass_book_api", this::deleteEclasses);
		server.route("get_book_answer_rate_api", this::answerRates);
	}

	static boolean teacher(JsonObject user) {
		return State.s(user, "roleID").contains("8");
	}

	/** The caller's class rows for a book. */
	private static List<JsonObject> myEclasses(Call c, String bookID) {
		return c.state().where("bookEclasses", "userID", c.userID, "bookID", bookID);
	}

	/** The students of these classes for a book: the students of the classes and those who chose one of them for the book. */
	static Set<String> students(State st, String bookID, Collection<String> eclassIDs) {
		Set<String> students = new LinkedHashSet<>();
		for (JsonObject user : st.where("users")) {
			if (!teacher(user) && eclassIDs.contains(State.s(user, "eclassID"))) {
				students.add(State.s(user, "userID"));
			}
		}
		for (JsonObject row : st.where("bookEclasses", "bookID", bookID)) {
			JsonObject user = st.user(State.s(row, "userID"));
			if (user != null && !teacher(user) && eclassIDs.contains(State.s(row, "eclassID"))) {
				students.add(State.s(user, "userID"));
			}
		}
		return students;
	}

	/**
	 * GET search_teacher_api?siteID=&bookID=&phone=: teachers of the site whose phone or name
	 * holds the text; isAdd 1 marks the one the caller bound to the book.
	 */
	private JsonObject searchTeacher(Call c) {
		State st = c.state();
		String text = c.query("phone").trim();
		String bookID = c.query("bookID");
		if (text.isEmpty() || st.find("books", "domainID", bookID) == null) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		String bound = State.s(st.find("bookTeachers", "userID", c.userID, "bookID", bookID), "teacherID");
		JsonArray rows = new JsonArray();
		for (JsonObject user : st.where("users", "siteID", c.query("siteID"))) {
			if (teacher(user) && !State.anonymous(user) && (State.s(user, "phone").contains(text) || State.s(user, "userName").contains(text))) {
				JsonObject row = new JsonObject();
				row.addProperty("teacherID", State.s(user, "userID"));
				row.addProperty("teacherName", State.s(user, "userName"));
				row.addProperty("teacherPhone", State.s(user, "phone"));
				row.addProperty("imageUrl", State.s(user, "imageUrl"));
				row.addProperty("isAdd", bound.equals(State.s(user, "userID")) ? 1 : 0);
				rows.add(row);
			}
		}
		return Reply.rows(rows);
	}

	/** Adds teacherID, teacherName and teacherPhone of the teacher the user bound to the book, if any (catalogue, cloud shelf). */
	static void boundTeacher(State st, String userID, String bookID, JsonObject row) {
		JsonObject teacher = st.user(State.s(st.find("bookTeachers", "userID", userID, "bookID", bookID), "teacherID"));
		if (teacher != null) {
			row.addProperty("teacherID", State.s(teacher, "userID"));
			row.addProperty("teacherName", State.s(teacher, "userName"));
			row.addProperty("teacherPhone", State.s(teacher, "phone"));
		}
	}

	/** POST add_teacher_api {teacherID, bookID}: the teacher becomes the caller's teacher of the book. */
	private JsonObject addTeacher(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		String bookID = State.s(body, "bookID");
		JsonObject teacher = st.user(State.s(body, "teacherID"));
		if (teacher == null || !teacher(teacher) || st.find("books", "domainID", bookID) == null) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		for (JsonObject row : st.where("bookTeachers", "userID", c.userID, "bookID", bookID)) {
			st.table("bookTeachers").remove(row);
		}
		JsonObject row = new JsonObject();
		row.addProperty("userID", c.userID);
		row.addProperty("bookID", bookID);
		row.addProperty("teacherID", State.s(teacher, "userID"));
		st.table("bookTeachers").add(row);
		return Reply.ok();
	}

	/** GET teacher_book_all_eclass_api?bookID=: info.rows are the caller's classes of the book with their schools. */
	private JsonObject bookEclasses(Call c) {
		State st = c.state();
		JsonArray rows = new JsonArray();
		for (JsonObject mine : myEclasses(c, c.query("bookID"))) {
			JsonObject eclass = st.find("classes", "eclassID", State.s(mine, "eclassID"));
			JsonObject school = st.find("schools", "schoolID", State.s(eclass, "schoolID"));
			JsonObject row = new JsonObject();
			row.addProperty("schoolID", Long.valueOf(State.s(school, "schoolID")));
			row.addProperty("eclassID", Long.valueOf(State.s(eclass, "eclassID")));
			row.addProperty("schoolName", State.s(school, "schoolName"));
			row.addProperty("eclassName", State.s(eclass, "eclassName"));
			rows.add(row);
		}
		JsonObject info = new JsonObject();
		info.add("rows", rows);
		return Reply.ok(info);
	}

	/** POST add_teacher_eclass_book_api {bookID, eclassIDs[]}: links the classes to the caller's book. */
	private JsonObject addEclasses(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		String bookID = State.s(body, "bookID");
		List<String> ids = State.strings(body, "eclassIDs");
		if (ids.isEmpty() || st.find("books", "domainID", bookID) == null) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		for (String id : ids) {
			if (st.find("classes", "eclassID", id) == null) {
				return Reply.fail(Reply.BAD, "班级不存在.");
			}
		}
		Set<String> have = new LinkedHashSet<>();
		for (JsonObject row : myEclasses(c, bookID)) {
			have.add(State.s(row, "eclassID"));
		}
		for (String id : ids) {
			if (have.add(id)) {
				JsonObject row = new JsonObject();
				row.addProperty("userID", c.userID);
				row.addProperty("bookID", bookID);
				row.addProperty("eclassID", id);
				st.table("bookEclasses").add(row);
			}
		}
		return Reply.ok();
	}

	/** POST delete_teacher_eclass_book_api {bookID, eclassIDs[]}: unlinks those classes from the caller's book. */
	private JsonObject deleteEclasses(Call c) throws IOException {
		JsonObject body = c.json();
		List<String> ids = State.strings(body, "eclassIDs");
		int removed = 0;
		for (JsonObject row : myEclasses(c, State.s(body, "bookID"))) {
			if (ids.contains(State.s(row, "eclassID"))) {
				c.state().table("bookEclasses").remove(row);
				removed++;
			}
		}
		return removed == 0 ? Reply.fail(Reply.BAD, "班级不存在.") : Reply.ok();
	}

	/**
	 * POST get_book_answer_rate_api {eclassIDs[], bookID}: for each question of the book that
	 * students of the caller's classes answered, rate = % of their answers that are right and
	 * answerRate = % of the classes' students who answered it right. A class's students are the
	 * students of that class and those who chose it for the book.
	 */
	private JsonObject answerRates(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		String bookID = State.s(body, "bookID");
		List<String> ids = State.strings(body, "eclassIDs");
		Set<String> mine = new LinkedHashSet<>();
		for (JsonObject row : myEclasses(c, bookID)) {
			mine.add(State.s(row, "eclassID"));
		}
		if (ids.isEmpty() || !mine.containsAll(ids)) {
			return Reply.fail(Reply.NO_RIGHT, "权限不足.");
		}
		Set<String> students = students(st, bookID, ids);
		Map<String, int[]> questions = new LinkedHashMap<>();
		Map<String, JsonObject> keys = new LinkedHashMap<>();
		for (JsonObject answer : st.where("testAnswers")) {
			JsonObject section = st.find("sections", "articleID", State.s(answer, "articleID"));
			JsonObject chapter = st.find("chapters", "moduleID", State.s(section, "moduleID"));
			if (students.contains(State.s(answer, "userID")) && State.s(chapter, "domainID").equals(bookID)) {
				String key = State.s(answer, "articleID") + "/" + State.s(answer, "testID") + "/" + State.s(answer, "questionID");
				int[] count = questions.computeIfAbsent(key, k -> new int[2]);
				count[0]++;
				count[1] += "1".equals(State.s(answer, "isCorrect")) ? 1 : 0;
				keys.putIfAbsent(key, answer);
			}
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, int[]> q : questions.entrySet()) {
			JsonObject answer = keys.get(q.getKey());
			JsonObject row = new JsonObject();
			row.addProperty("articleID", State.s(answer, "articleID"));
			row.addProperty("testID", State.s(answer, "testID"));
			row.addProperty("questionID", State.s(answer, "questionID"));
			row.addProperty("rate", q.getValue()[1] * 100 / q.getValue()[0]);
			row.addProperty("answerRate", q.getValue()[1] * 100 / students.size());
			rows.add(row);
		}
		return Reply.rows(rows);
	}
}
