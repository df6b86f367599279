/*
 * Reaches ForumTeamNumberActivity through the teacher's catalogue, forum list and group pages,
 * then checks renaming the group and changing its managers and members. openTeam keeps the forum
 * and detail activities in fields so the rename test can pass results back up that chain and see
 * the new name on each screen. choose drives SelectPersonActivity from a grid cell. The spaces
 * test opens the edit screen directly with groupID and groupName extras.
 */
package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.db.service.bean.forum.CollaborativeTeam;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A group's people, reached from the group's pages (ForumTeamDetailActivity's "人员"). */
public class ForumTeamNumberTest extends AppTestCase {

	/**
	 * Set by openTeam and only meaningful after it has run in the current test.
	 */
	private ForumActivity forum;
	private ForumTeamDetailActivity detail;

	/** The people of the teacher's group, from the group's pages (book 101's catalogue, its study groups). */
	private ForumTeamNumberActivity openTeam() throws Exception {
		logIn(TEACHER, PASSWORD);
		forum = follow(new DownloadedBook(context, TEACHER).catalogue(), R.id.book_catalogue_forum, ForumActivity.class);
		clickRow((ListView) forum.findViewById(R.id.my_forum_list), R.id.forum_datarow_groupName, "三年级一班数学小组");
		detail = follow(forum, ForumTeamDetailActivity.class);
		ForumTeamNumberActivity team = follow(detail, R.id.forum_team_detail_navigation_right, ForumTeamNumberActivity.class);
		// The manager count label reaching one marks the people as loaded.
		waitFor("people", () -> text(team, R.id.forum_team_number_manager_text).equals("管理员(1)"));
		return team;
	}

	@Test
	public void managerRenamesGroupButNotToEmpty() throws Exception {
		ForumTeamNumberActivity team = openTeam();
		assertEquals("成员(1)", text(team, R.id.forum_team_number_text));
		ForumGroupNameEditActivity edit = follow(team, R.id.forum_team_number_relativeLayout, ForumGroupNameEditActivity.class);
		type(edit, R.id.forum_groupname_edit_groupName, "");
		click(edit, R.id.forum_groupname_edit_submit);
		waitForToast("名称不能为空!");
		type(edit, R.id.forum_groupname_edit_groupName, "数学提高组");
		click(edit, R.id.forum_groupname_edit_submit);
		waitFor("renamed", edit::isFinishing);
		// The number screen shows the new name only once the edit's result has come back; the
		// server row is checked as well.
		returnResult(team, edit);
		assertEquals("数学提高组", text(team, R.id.forum_team_number_group_name));
		assertEquals("数学提高组", State.s(row("studyGroups", "groupID", "1"), "groupName"));
		// Opening the edit again shows it is prefilled with the saved name.
		ForumGroupNameEditActivity again = follow(team, R.id.forum_team_number_relativeLayout, ForumGroupNameEditActivity.class);
		assertEquals("数学提高组", text(again, R.id.forum_groupname_edit_groupName));
		// back on the group's pages, then on the group list
		returnResult(detail, team);
		assertEquals("数学提高组", text(detail, R.id.forum_team_detail_navigation_label));
		returnResult(forum, detail);
		ListView groups = (ListView) forum.findViewById(R.id.my_forum_list);
		waitFor("renamed in the list", () -> ((CollaborativeTeam) groups.getAdapter().getItem(0)).getGroupName().equals("数学提高组"));
	}

	@Test
	public void aNameOfSpacesIsRefusedAndTheScreenStaysUsable() {
		logIn(TEACHER, PASSWORD);
		ForumGroupNameEditActivity edit = open(ForumGroupNameEditActivity.class,
				new Intent(context, ForumGroupNameEditActivity.class).putExtra("groupID", "1").putExtra("groupName", "三年级一班数学小组"));
		// Unlike the empty name, spaces give the save-failure toast, and the latest dialog must no
		// longer be showing, so the screen is left usable.
		type(edit, R.id.forum_groupname_edit_groupName, "  ");
		click(edit, R.id.forum_groupname_edit_submit);
		waitForToast("保存失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void managerAddsManagerAndRemovesMember() throws Exception {
		ForumTeamNumberActivity team = openTeam();
		GridView managers = (GridView) team.findViewById(R.id.forum_team_number_manager_gridview);
		// Cell 1 of the manager grid opens the picker with a name search; cell 2 of the member
		// grid opens it without one.
		assertEquals(3, managers.getAdapter().getCount());
		choose(team, managers, 1, "张", "张校长");
		waitFor("two managers", () -> text(team, R.id.forum_team_number_manager_text).equals("管理员(2)"));

		GridView members = (GridView) team.findViewById(R.id.forum_team_number_gridview);
		choose(team, members, 2, null, "王小明");
		waitFor("no member", () -> text(team, R.id.forum_team_number_text).equals("成员(0)"));
		assertEquals(2, rows("groupMembers", "groupID", "1").size());
	}

	/** Taps a "+" or "-" cell, picks the person (searched by name when adding) and confirms. */
	private static void choose(ForumTeamNumberActivity team, GridView grid, int cell, String search, String name) {
		// tapRow taps the grid cell by its position, which is what opens SelectPersonActivity.
		tapRow(grid, cell);
		SelectPersonActivity select = follow(team, SelectPersonActivity.class);
		if (search != null) {
			type(select, R.id.et_search, search);
		}
		clickRow((ListView) select.findViewById(R.id.list), R.id.textview, name);
		// The confirm label counts ticked people, so "(1)" shows exactly one was picked.
		assertEquals("确定(1)", text(select, R.id.navigation_Right));
		click(select, R.id.navigation_Right);
		waitFor("saved", select::isFinishing);
		returnResult(team, select);
	}
}
