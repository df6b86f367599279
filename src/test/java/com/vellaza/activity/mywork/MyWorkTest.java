/*
 * Robolectric tests of the works tab, opened with rbSix, whose ViewPager has three pages: the
 * works hall, the student's own works and a ranking. For each page the test waits for its list to
 * fill and then checks the tab indicator: the active title turns orange, the one left behind turns
 * black, and the underline is a third of the screen wide and moves by its left margin. The test
 * ends by seeding a new work while another tab is shown and checking that the own-works page lists
 * it once the tab is back.
 */
package com.vellaza.activity.mywork;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class MyWorkTest extends AppTestCase {

	/**
	 * The current text colour of one of the indicator's title TextViews, compared against the
	 * orange resource and Color.BLACK.
	 */
	private static int color(FragmentActivity home, int id) {
		return ((TextView) home.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void pagesSwitchWithTheIndicator() {
		MainActivity home = signIn(STUDENT, R.id.rbSix);

		// The page's view is looked up again on each poll because it may not exist yet, hence the
		// null check; the hall holds 10 works.
		waitFor("the works hall", () -> {
			PullToRefreshGridView hall = (PullToRefreshGridView) home.findViewById(R.id.my_work_center_works);
			return hall != null && hall.getRefreshableView().getAdapter().getCount() == 10;
		});
		int orange = home.getResources().getColor(R.color.orange);
		assertEquals(orange, color(home, R.id.my_work_top_tab_workcenter_title));

		ViewPager pager = (ViewPager) home.findViewById(R.id.my_work_tab_viewpager);
		// Passing false switches without smooth scrolling, so the page changes at once instead of
		// after an animation.
		pager.setCurrentItem(1, false);
		waitFor("my works", () -> {
			GridView mine = (GridView) home.findViewById(R.id.my_work_mine_works);
			return mine != null && mine.getAdapter().getCount() == 5;
		});
		assertEquals(orange, color(home, R.id.my_work_top_tab_my_title));
		assertEquals(Color.BLACK, color(home, R.id.my_work_top_tab_workcenter_title));
		LinearLayout.LayoutParams line = (LinearLayout.LayoutParams) home.findViewById(R.id.my_work_top_tab_line).getLayoutParams();
		// The underline is a third of the display width, and on page 1 it is shifted by one such
		// width; for example, a 480-pixel-wide display gives a width of 160 and a left margin of
		// 160.
		int third = home.getResources().getDisplayMetrics().widthPixels / 3;
		assertEquals(third, line.width);
		assertEquals(third, line.leftMargin);

		pager.setCurrentItem(2, false);
		waitFor("the ranking", () -> {
			ListView ranking = (ListView) home.findViewById(R.id.my_work_ranking_list);
			return ranking != null && ranking.getAdapter().getCount() == 3;
		});
		assertEquals(orange, color(home, R.id.my_work_top_tab_ranking_title));
		assertEquals(Color.BLACK, color(home, R.id.my_work_top_tab_my_title));

		pager.setCurrentItem(0, false);
		// No wait is needed here because page 0 is already loaded; only the indicator has to
		// follow the switch.
		assertEquals(orange, color(home, R.id.my_work_top_tab_workcenter_title));
		// This is the same LayoutParams object read on page 1, so the assertion sees the margin
		// return to 0 only if the indicator updates that object in place.
		assertEquals(0, line.leftMargin);

		// a work drawn meanwhile elsewhere (the game board saves it on the service) shows when the tab is back
		click(home, R.id.rbFour);
		seed("works", "{\"worksID\": \"16\", \"gameID\": \"1\", \"userID\": \"1\", \"worksName\": \"小船\", \"thumbnail\": \"/game/image/work-16.png\","
				+ " \"parentID\": \"0\", \"status\": \"0\", \"releaseDate\": \"2016-03-15 09:00:00\"}");
		click(home, R.id.rbSix);
		// Six is the five works seen on page 1 plus the one seeded while rbFour was shown.
		waitFor("my works again", () -> ((GridView) home.findViewById(R.id.my_work_mine_works)).getAdapter().getCount() == 6);
	}
}
