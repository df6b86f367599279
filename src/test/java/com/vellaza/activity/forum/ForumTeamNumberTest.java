package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Issue 11, job 4: a group's people, reached from the group's pages (ForumTeamDetailActivity's "人员"). */
public class ForumTeamNumberTest extends AppTestCase {

	private ForumTeamNumberActivity openTeam() {
		Intent intent = new Intent(context, ForumTeamNumberActivity.class).putExtra("groupID", "1").putExtra("groupName", "三年级一班数学小组");
		ForumTeamNumberActivity team = open(ForumTeamNumberActivity.class, intent);
		waitFor("people", () -> text(team, R.id.forum_team_number_manager_text).equals("管理员(1)"));
		return team;
	}

	private static String text(ForumTeamNumberActivity team, int id) {
		return ((TextView) team.findViewById(id)).getText().toString();
	}

	@Test
	public void managerRenamesGroupButNotToEmpty() {
		logIn(TEACHER, PASSWORD);
		ForumTeamNumberActivity team = openTeam();
		assertEquals("成员(1)", text(team, R.id.forum_team_number_text));
		click(team, R.id.forum_team_number_relativeLayout);
		ShadowActivity.IntentForResult request = shadowOf(team).getNextStartedActivityForResult();
		ForumGroupNameEditActivity edit = open(ForumGroupNameEditActivity.class, request.intent);
		type(edit, R.id.forum_groupname_edit_groupName, "");
		click(edit, R.id.forum_groupname_edit_submit);
		waitForToast("名称不能为空!");
		type(edit, R.id.forum_groupname_edit_groupName, "数学提高组");
		click(edit, R.id.forum_groupname_edit_submit);
		waitFor("renamed", edit::isFinishing);
		shadowOf(team).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("数学提高组", text(team, R.id.forum_team_number_group_name));
		assertEquals("数学提高组", State.s(server.state().find("studyGroups", "groupID", "1"), "groupName"));
	}

	@Test
	public void managerAddsManagerAndRemovesMember() {
		logIn(TEACHER, PASSWORD);
		ForumTeamNumberActivity team = openTeam();
		GridView managers = (GridView) team.findViewById(R.id.forum_team_number_manager_gridview);
		assertEquals(3, managers.getAdapter().getCount());
		choose(team, managers, 1, "13800000003", "张校长");
		waitFor("two managers", () -> text(team, R.id.forum_team_number_manager_text).equals("管理员(2)"));

		GridView members = (GridView) team.findViewById(R.id.forum_team_number_gridview);
		choose(team, members, 2, null, "王小明");
		waitFor("no member", () -> text(team, R.id.forum_team_number_text).equals("成员(0)"));
		assertEquals(2, server.state().where("groupMembers", "groupID", "1").size());
	}

	/** Taps a "+" or "-" cell, picks the person (searched by phone when adding) and confirms. */
	private static void choose(ForumTeamNumberActivity team, GridView grid, int cell, String phone, String name) {
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		ShadowActivity.IntentForResult request = shadowOf(team).getNextStartedActivityForResult();
		SelectPersonActivity select = open(SelectPersonActivity.class, request.intent);
		if (phone != null) {
			type(select, R.id.et_search, phone);
		}
		Lists.clickRow((ListView) select.findViewById(R.id.list), R.id.textview, name);
		assertEquals("确定(1)", ((TextView) select.findViewById(R.id.navigation_Right)).getText().toString());
		click(select, R.id.navigation_Right);
		waitFor("saved", select::isFinishing);
		shadowOf(team).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}
}
