/*
 * Drives the study-group screens of book 101 from its catalogue: a student's view of his group and
 * its web pages, a teacher creating a group from picked students or from a whole class, a student
 * joining a teacher's group, and the toasts when a required choice is missing.
 * ForumCreateTeamActivity is a TabActivity whose tabs Robolectric does not start, so showTab opens
 * each tab's activity and installs it as the host's current one. pickBook and pickTeacher feed
 * results into ForumJoinTeamActivity, and members reads the server's groupMembers rows to check
 * who a new group holds.
 */
package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The study groups of a book, reached from the book's catalogue. */
public class ForumTest extends AppTestCase {

	/** The study groups of book 101, from its catalogue. */
	private ForumActivity openForum(String phone) throws Exception {
		// The login comes first, because DownloadedBook and its catalogue are built for the
		// logged-in phone.
		logIn(phone, PASSWORD);
		return follow(new DownloadedBook(context, phone).catalogue(), R.id.book_catalogue_forum, ForumActivity.class);
	}

	private static ListView groups(ForumActivity forum) {
		return (ListView) forum.findViewById(R.id.my_forum_list);
	}

	/**
	 * Shows a tab of a TabActivity. Robolectric's TabHost only records its tabs and starts no
	 * activity, so this starts the tab's activity and makes it the current one of the host's
	 * LocalActivityManager, as the TabHost's content would.
	 */
	private static <T extends Activity> T showTab(TabActivity host, int index, Class<T> type) throws Exception {
		// Switching the TabHost only records the index; the tab's activity is opened on the next
		// line.
		host.getTabHost().setCurrentTab(index);
		T tab = open(type, new Intent(host, type));
		// LocalActivityRecord is a hidden nested class, so it is built by reflection from its
		// (String, Intent) constructor, with the tab's simple class name as the record ID.
		Class<?> recordType = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
		Constructor<?> create = recordType.getDeclaredConstructor(String.class, Intent.class);
		create.setAccessible(true);
		Object record = create.newInstance(type.getSimpleName(), tab.getIntent());
		// Its activity field is filled with the opened tab, since no real launch sets it.
		Field activity = recordType.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(record, tab);
		// mResumed is the record LocalActivityManager treats as current, so the host's
		// getCurrentActivity returns this tab.
		Field resumed = LocalActivityManager.class.getDeclaredField("mResumed");
		resumed.setAccessible(true);
		resumed.set(host.getLocalActivityManager(), record);
		return tab;
	}

	@Test
	public void studentOpensHisGroupAndSeesItsPages() throws Exception {
		ForumActivity forum = openForum(STUDENT);
		assertEquals(View.GONE, forum.findViewById(R.id.forum_navigation_create).getVisibility());
		clickRow(groups(forum), R.id.forum_datarow_groupName, "三年级一班数学小组");
		assertEquals(1, groups(forum).getAdapter().getCount());

		ForumTeamDetailActivity detail = follow(forum, ForumTeamDetailActivity.class);
		WebView page = (WebView) detail.findViewById(R.id.forum_team_detail_webview);
		// The expected URL is built from the forum_server_id string and the token held after
		// login, e.g. the server address followed by /communication/1?accesstoken= and the token,
		// for group 1.
		assertEquals(context.getString(R.string.forum_server_id) + "/communication/1?accesstoken=" + TouchActivityManagerUtil.getAccessToken(context),
				shadowOf(page).getLastLoadedUrl());
		click(detail, R.id.forum_team_detail_forum_btn);
		String forumUrl = shadowOf(page).getLastLoadedUrl();
		// Only the prefix is fixed; the forum ID after /f/ is not checked.
		assertTrue(forumUrl, forumUrl.startsWith(context.getString(R.string.forum_server_id) + "/g/1/f/"));
	}

	@Test
	public void teacherCreatesGroupFromPickedStudents() throws Exception {
		ForumActivity forum = openForum(TEACHER);
		ForumCreateTeamActivity create = openCreate(forum);
		// Tab 0 holds the student search; tab 1, used in a later test, holds the class pickers.
		ForumCreateTeamAddStudentsActivity students = showTab(create, 0, ForumCreateTeamAddStudentsActivity.class);
		type(students, R.id.create_team_add_student_search_value, "王小明");
		click(students, R.id.create_team_add_student_btnSearch);
		clickRow((ListView) students.findViewById(R.id.create_team_add_student_list_view), R.id.select_teacher_datarow_username, "王小明");
		// Confirm is on the host activity, which works from the tab that showTab installed as
		// current.
		click(create, R.id.forum_create_team_navigation_right);
		waitFor("created", create::isFinishing);
		// The new group gets ID 3 after the two seeded groups; the teacher, user 2, comes first as
		// manager, then the picked student, user 1.
		assertEquals(List.of("2", "1"), members("3"));

		returnResult(forum, create);
		waitFor("three groups", () -> groups(forum).getAdapter().getCount() == 3);
	}

	@Test
	public void aFailedStudentSearchShowsTheEmptyView() throws Exception {
		ForumCreateTeamActivity create = openCreate(openForum(TEACHER));
		ForumCreateTeamAddStudentsActivity students = showTab(create, 0, ForumCreateTeamAddStudentsActivity.class);
		// With the service down, the search fails, so the empty view shows, the list hides and no
		// loading dialog stays open.
		serviceDown();
		type(students, R.id.create_team_add_student_search_value, "王小明");
		click(students, R.id.create_team_add_student_btnSearch);
		waitFor("the empty view", () -> students.findViewById(R.id.search_friends_empty).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, students.findViewById(R.id.create_team_add_student_list_view).getVisibility());
	}

	@Test
	public void teacherCreatesGroupOfClass() throws Exception {
		ForumCreateTeamActivity create = openCreate(openForum(TEACHER));
		ForumCreateTeamAddEclassActivity eclass = showTab(create, 1, ForumCreateTeamAddEclassActivity.class);
		// The location pickers are set top-down before the class row is ticked.
		pick(eclass, R.id.create_team_add_eclass_province_view, "江苏省");
		pick(eclass, R.id.create_team_add_eclass_city_view, "南京市");
		pick(eclass, R.id.create_team_add_eclass_country_view, "玄武区");
		pick(eclass, R.id.create_team_add_eclass_school_view, "玄武实验小学");
		clickRow((ListView) eclass.findViewById(R.id.create_team_add_eclass_list), R.id.book_add_eclass_datarow_eclassname, "三年级一班");
		click(create, R.id.forum_create_team_navigation_right);
		waitFor("created", create::isFinishing);
		// A class group is named after the class with the suffix 的学习小组 and gets the same members,
		// 2 then 1, as the student group.
		assertEquals("三年级一班的学习小组", State.s(row("studyGroups", "groupID", "3"), "groupName"));
		assertEquals(List.of("2", "1"), members("3"));
	}

	@Test
	public void creatingNeedsBookAndStudentsOrClass() throws Exception {
		logIn(TEACHER, PASSWORD);
		// Opened directly, not from a catalogue, so no book is set and confirm asks for one.
		ForumCreateTeamActivity noBook = open(ForumCreateTeamActivity.class);
		click(noBook, R.id.forum_create_team_navigation_right);
		waitForToast("请选择书籍");

		ForumCreateTeamActivity create = openCreate(openForum(TEACHER));
		// With each tab current in turn and nothing picked, confirm shows that tab's own toast.
		showTab(create, 0, ForumCreateTeamAddStudentsActivity.class);
		click(create, R.id.forum_create_team_navigation_right);
		waitForToast("请选择一个或多个学生！");
		showTab(create, 1, ForumCreateTeamAddEclassActivity.class);
		click(create, R.id.forum_create_team_navigation_right);
		waitForToast("请选择一个班级！");
		// No failed attempt adds a group: only the two seeded groups remain.
		assertEquals(2, rows("studyGroups").size());
	}

	private static ForumCreateTeamActivity openCreate(ForumActivity forum) {
		// The student test shows this button GONE, so its visibility is waited for before it is
		// tapped.
		waitFor("create button", () -> forum.findViewById(R.id.forum_navigation_create).getVisibility() == View.VISIBLE);
		return follow(forum, R.id.forum_navigation_create, ForumCreateTeamActivity.class);
	}

	/** The userIDs of a group's people, managers first. */
	private static List<String> members(String groupID) {
		List<JsonObject> rows = rows("groupMembers", "groupID", groupID);
		// Rows are sorted by their admin string in descending order; if user 2's admin were "1"
		// and user 1's "0", the result would be ["2", "1"].
		rows.sort((a, b) -> State.s(b, "admin").compareTo(State.s(a, "admin")));
		return rows.stream().map(r -> State.s(r, "userID")).collect(Collectors.toList());
	}

	@Test
	public void studentJoinsGroupOfTeacher() throws Exception {
		// The teacher has not logged in since the service started: the search still hands out his access token.
		ForumActivity forum = openForum(STUDENT);
		// The adapter itself is checked too, since the list has none until the first load returns.
		waitFor("my group", () -> groups(forum).getAdapter() != null && groups(forum).getAdapter().getCount() == 1);
		ForumJoinTeamActivity join = follow(forum, R.id.forum_navigation_join, ForumJoinTeamActivity.class);
		ListView teamGroups = (ListView) join.findViewById(R.id.forum_join_team_list_view);
		pickTeacher(join, TEACHER, "李老师");
		clickRow(teamGroups, R.id.forum_datarow_groupName, "数学兴趣小组");
		// another teacher (who has no group): the group ticked before is picked no more
		pickTeacher(join, "张", "张校长");
		waitFor("no groups", () -> teamGroups.getVisibility() == View.GONE);
		click(join, R.id.navigation_Right);
		waitForToast("请选择一个学习小组加入!");

		// Picking the first teacher again brings back his groups, but the group must be ticked
		// anew.
		pickTeacher(join, TEACHER, "李老师");
		waitFor("his groups again", () -> teamGroups.getVisibility() == View.VISIBLE);
		clickRow(teamGroups, R.id.forum_datarow_groupName, "数学兴趣小组");
		click(join, R.id.navigation_Right);
		waitFor("joined", join::isFinishing);
		returnResult(forum, join);
		waitFor("two groups", () -> groups(forum).getAdapter().getCount() == 2);
	}

	@Test
	public void anotherBookDropsTheGroupTickedForTheFirst() {
		logIn(STUDENT, PASSWORD);
		ForumJoinTeamActivity join = open(ForumJoinTeamActivity.class);
		// pickBook answers the book picker directly, with the book ID also used as its name.
		pickBook(join, "101");
		pickTeacher(join, TEACHER, "李老师");
		clickRow((ListView) join.findViewById(R.id.forum_join_team_list_view), R.id.forum_datarow_groupName, "数学兴趣小组");
		pickBook(join, "102");
		click(join, R.id.navigation_Right);
		waitForToast("请选择一个学习小组加入!");
	}

	/** Picks a book on the join screen, as the book picker hands it back. */
	private static void pickBook(ForumJoinTeamActivity join, String bookID) {
		click(join, R.id.forum_join_team_book_setup);
		// The result goes to whatever the join screen started, with resultCode 1 and the extras
		// bookID and bookName.
		shadowOf(join).receiveResult(waitForStarted(join), 1, new Intent().putExtra("bookID", bookID).putExtra("bookName", bookID));
	}

	/** Picks a teacher on the join screen: searched, ticked and handed back. */
	private static void pickTeacher(ForumJoinTeamActivity join, String search, String name) {
		SelectTeacherActivity teachers = follow(join, R.id.forum_join_team_teacher_setup, SelectTeacherActivity.class);
		type(teachers, R.id.select_teacher_search_value, search);
		click(teachers, R.id.select_teacher_btnSearch);
		clickRow((ListView) teachers.findViewById(R.id.select_teacher_list_view), R.id.select_teacher_datarow_username, name);
		click(teachers, R.id.select_teacher_navigation_right);
		returnResult(join, teachers);
	}

	@Test
	public void aTeacherRowReusedForAnotherTeacherShowsThatTeachersOwnBox() {
		logIn(STUDENT, PASSWORD);
		SelectTeacherActivity teachers = open(SelectTeacherActivity.class);
		type(teachers, R.id.select_teacher_search_value, "138");
		click(teachers, R.id.select_teacher_btnSearch);
		ListView list = (ListView) teachers.findViewById(R.id.select_teacher_list_view);
		clickRow(list, R.id.select_teacher_datarow_username, "李老师");
		// the list hands the ticked row's view to the other teacher, as it does when scrolling
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("张校长", text(row, R.id.select_teacher_datarow_username));
		assertFalse(((CheckBox) row.findViewById(R.id.select_teacher_datarow_cb)).isChecked());
		// Handing the same view back for position 0 must tick it again, so the tick is kept per
		// teacher rather than in the view.
		row = list.getAdapter().getView(0, row, list);
		assertTrue(((CheckBox) row.findViewById(R.id.select_teacher_datarow_cb)).isChecked());
	}

	@Test
	public void joiningNeedsBookTeacherAndGroup() {
		logIn(STUDENT, PASSWORD);
		ForumJoinTeamActivity join = open(ForumJoinTeamActivity.class);
		// Choosing a teacher before a book only shows a toast.
		click(join, R.id.forum_join_team_teacher_setup);
		waitForToast("请选择一本书籍");
		click(join, R.id.navigation_Right);
		waitForToast("请选择一个学习小组加入!");
		// The teacher picker, opened on its own, refuses to confirm with no teacher ticked.
		SelectTeacherActivity teachers = open(SelectTeacherActivity.class);
		click(teachers, R.id.select_teacher_navigation_right);
		waitForToast("请选择一个教师");
	}
}
