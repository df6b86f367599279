package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Issue 11: the study groups of a book, reached from the book's catalogue (ForumActivity with bookID, bookName). */
public class ForumTest extends AppTestCase {

	private ForumActivity openForum() {
		Intent intent = new Intent(context, ForumActivity.class).putExtra("bookID", "101").putExtra("bookName", "小学数学三年级(上)");
		return open(ForumActivity.class, intent);
	}

	private static ListView groups(ForumActivity forum) {
		return (ListView) forum.findViewById(R.id.my_forum_list);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void studentOpensHisGroupAndSeesItsPages() throws Exception {
		logIn(STUDENT, PASSWORD);
		ForumActivity forum = openForum();
		assertEquals(View.GONE, forum.findViewById(R.id.forum_navigation_create).getVisibility());
		Lists.clickRow(groups(forum), R.id.forum_datarow_groupName, "三年级一班数学小组");
		assertEquals(1, groups(forum).getAdapter().getCount());

		ForumTeamDetailActivity detail = follow(forum, ForumTeamDetailActivity.class);
		WebView page = (WebView) detail.findViewById(R.id.forum_team_detail_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(context.getString(R.string.forum_server_id) + "/communication/1?accesstoken=" + TouchActivityManagerUtil.getAccessToken(context), url);
		String talk = fetch(url);
		assertTrue(talk, talk.contains("三年级一班数学小组") && talk.contains("王小明") && talk.contains("李老师"));
		click(detail, R.id.forum_team_detail_forum_btn);
		String forumUrl = shadowOf(page).getLastLoadedUrl();
		assertTrue(forumUrl, forumUrl.startsWith(context.getString(R.string.forum_server_id) + "/g/1/f/"));
		assertTrue(fetch(forumUrl).contains("三年级一班数学小组"));
	}

	@Test
	public void teacherCreatesGroupFromPickedStudents() throws Exception {
		logIn(TEACHER, PASSWORD);
		ForumActivity forum = openForum();
		ForumCreateTeamActivity create = openCreate(forum);
		ForumCreateTeamAddStudentsActivity students = Lists.showTab(create, 0, ForumCreateTeamAddStudentsActivity.class);
		type(students, R.id.create_team_add_student_search_value, STUDENT);
		click(students, R.id.create_team_add_student_btnSearch);
		Lists.clickRow((ListView) students.findViewById(R.id.create_team_add_student_list_view), R.id.select_teacher_datarow_username, "王小明");
		click(create, R.id.forum_create_team_navigation_right);
		waitFor("created", create::isFinishing);
		assertEquals(List.of("2", "1"), members("3"));

		shadowOf(forum).receiveResult(createRequest, Activity.RESULT_CANCELED, null);
		waitFor("three groups", () -> groups(forum).getAdapter().getCount() == 3);
	}

	@Test
	public void teacherCreatesGroupOfClass() throws Exception {
		logIn(TEACHER, PASSWORD);
		ForumCreateTeamActivity create = openCreate(openForum());
		ForumCreateTeamAddEclassActivity eclass = Lists.showTab(create, 1, ForumCreateTeamAddEclassActivity.class);
		Lists.pick(eclass, R.id.create_team_add_eclass_province_view, "江苏省");
		Lists.pick(eclass, R.id.create_team_add_eclass_city_view, "南京市");
		Lists.pick(eclass, R.id.create_team_add_eclass_country_view, "玄武区");
		Lists.pick(eclass, R.id.create_team_add_eclass_school_view, "玄武实验小学");
		Lists.clickRow((ListView) eclass.findViewById(R.id.create_team_add_eclass_list), R.id.book_add_eclass_datarow_eclassname, "三年级一班");
		click(create, R.id.forum_create_team_navigation_right);
		waitFor("created", create::isFinishing);
		assertEquals("三年级一班的学习小组", State.s(server.state().find("studyGroups", "groupID", "3"), "groupName"));
		assertEquals(List.of("2", "1"), members("3"));
	}

	@Test
	public void creatingNeedsBookAndStudentsOrClass() throws Exception {
		logIn(TEACHER, PASSWORD);
		ForumCreateTeamActivity noBook = open(ForumCreateTeamActivity.class);
		click(noBook, R.id.forum_create_team_navigation_right);
		waitForToast("请选择书籍");

		ForumCreateTeamActivity create = openCreate(openForum());
		Lists.showTab(create, 0, ForumCreateTeamAddStudentsActivity.class);
		click(create, R.id.forum_create_team_navigation_right);
		waitForToast("请选择一个或多个学生！");
		Lists.showTab(create, 1, ForumCreateTeamAddEclassActivity.class);
		click(create, R.id.forum_create_team_navigation_right);
		waitForToast("请选择一个班级！");
		assertEquals(2, server.state().table("studyGroups").size());
	}

	/** The create screen the group list started, last opened by openCreate. */
	private Intent createRequest;

	private ForumCreateTeamActivity openCreate(ForumActivity forum) {
		waitFor("create button", () -> forum.findViewById(R.id.forum_navigation_create).getVisibility() == View.VISIBLE);
		click(forum, R.id.forum_navigation_create);
		createRequest = shadowOf(forum).getNextStartedActivityForResult().intent;
		return open(ForumCreateTeamActivity.class, createRequest);
	}

	/** The userIDs of a group's people, managers first. */
	private static List<String> members(String groupID) {
		List<JsonObject> rows = server.state().where("groupMembers", "groupID", groupID);
		rows.sort((a, b) -> State.s(b, "admin").compareTo(State.s(a, "admin")));
		return rows.stream().map(r -> State.s(r, "userID")).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void studentJoinsGroupOfTeacher() {
		// The teacher has used the app: the teacher search hands out the access token login gave him.
		logIn(TEACHER, PASSWORD);
		logIn(STUDENT, PASSWORD);
		ForumActivity forum = openForum();
		waitFor("my group", () -> groups(forum).getAdapter() != null && groups(forum).getAdapter().getCount() == 1);
		click(forum, R.id.forum_navigation_join);
		ShadowActivity.IntentForResult joinRequest = shadowOf(forum).getNextStartedActivityForResult();
		ForumJoinTeamActivity join = open(ForumJoinTeamActivity.class, joinRequest.intent);

		click(join, R.id.forum_join_team_teacher_setup);
		ShadowActivity.IntentForResult teacherRequest = shadowOf(join).getNextStartedActivityForResult();
		SelectTeacherActivity teachers = open(SelectTeacherActivity.class, teacherRequest.intent);
		type(teachers, R.id.select_teacher_search_value, TEACHER);
		click(teachers, R.id.select_teacher_btnSearch);
		Lists.clickRow((ListView) teachers.findViewById(R.id.select_teacher_list_view), R.id.select_teacher_datarow_username, "李老师");
		click(teachers, R.id.select_teacher_navigation_right);
		shadowOf(join).receiveResult(teacherRequest.intent, shadowOf(teachers).getResultCode(), shadowOf(teachers).getResultIntent());

		Lists.clickRow((ListView) join.findViewById(R.id.forum_join_team_list_view), R.id.forum_datarow_groupName, "数学兴趣小组");
		click(join, R.id.navigation_Right);
		waitFor("joined", join::isFinishing);
		shadowOf(forum).receiveResult(joinRequest.intent, Activity.RESULT_CANCELED, null);
		waitFor("two groups", () -> groups(forum).getAdapter().getCount() == 2);
	}

	@Test
	public void joiningNeedsBookTeacherAndGroup() {
		logIn(STUDENT, PASSWORD);
		ForumJoinTeamActivity join = open(ForumJoinTeamActivity.class);
		click(join, R.id.forum_join_team_teacher_setup);
		waitForToast("请选择一本书籍");
		click(join, R.id.navigation_Right);
		waitForToast("请选择一个学习小组加入!");
		SelectTeacherActivity teachers = open(SelectTeacherActivity.class);
		click(teachers, R.id.select_teacher_navigation_right);
		waitForToast("请选择一个教师");
	}
}
