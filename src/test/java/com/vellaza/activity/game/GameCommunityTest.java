/*
 * Drives the game catalogue and each game's community screens, starting from the home screen's
 * activity row and going down to a work's detail, the web editor, the drawing board and the player
 * ranking. The helpers each lead to a fixed screen built from the seeded service data:
 * openCatalogue opens the catalogue for a signed-in phone, grid unwraps pull-to-refresh grids,
 * openGame opens a game by position, and squareDetail reaches work 1's detail. The tests then act
 * on views and wait for adapters, counts or toasts. They check both what is shown and the rows the
 * service holds. The web page's JavaScript bridges are called off the main thread through bridge.
 */
package com.vellaza.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellaza.R;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class GameCommunityTest extends AppTestCase {

	/** Opens the game catalogue from the home screen: my space, its activity row. */
	private static GameActivity openCatalogue(String phone) {
		return follow(signIn(phone, R.id.rbFour), R.id.person_space_activity_row, GameActivity.class);
	}

	/**
	 * Returns the inner GridView when the id belongs to a PullToRefreshGridView, because the
	 * adapter and the item taps live on that refreshable child; any other view is cast as it is,
	 * so the id of a view that is not a grid fails with a ClassCastException.
	 */
	private static GridView grid(android.app.Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof PullToRefreshGridView ? ((PullToRefreshGridView) view).getRefreshableView() : (GridView) view;
	}

	/** The community of the game at this position of the catalogue. */
	private static GameWorksActivity openGame(String phone, int position) {
		GameActivity catalogue = openCatalogue(phone);
		GridView games = grid(catalogue, R.id.game_gridview);
		// Waiting for an adapter keeps the tap from landing on a grid whose games are not listed
		// yet.
		waitFor("the games", () -> games.getAdapter() != null);
		tapRow(games, position);
		return follow(catalogue, GameWorksActivity.class);
	}

	/** The student's detail of work 1 "正方形", once its two comments are shown. */
	private static WorkDetailActivity squareDetail() {
		GameWorksActivity community = openGame(STUDENT, 0);
		GridView hall = grid(community, R.id.works);
		// Ten cells is the first page of the hall; tapping before it is full could pick a
		// different work than the one expected below.
		waitFor("the hall", () -> hall.getAdapter().getCount() == 10);
		// the hall is newest first: 12, 11, 10, 9, 8, then work 1 "正方形"
		tapRow(hall, 5);
		WorkDetailActivity detail = follow(community, WorkDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.commentlist);
		// Both comments must be listed before returning, so callers start from a known count of
		// two and can wait for three after posting.
		waitFor("the comments", () -> comments.getAdapter().getCount() == 2);
		return detail;
	}

	private static void postComment(WorkDetailActivity detail, String comment) {
		// the comment rows carry the same id as the input beside the button
		((EditText) ((View) detail.findViewById(R.id.submit).getParent()).findViewById(R.id.commenttext)).setText(comment);
		// Callers wait on the comment list's count rather than on a toast to know the post went
		// through.
		click(detail, R.id.submit);
	}

	/**
	 * Fakes a pull-to-refresh drag: down at y=10, a move to y=300 at 50 ms, and up at 100 ms,
	 * which is a 290-pixel downward pull. All three events share the down time t, so they form one
	 * gesture.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Waits for the app's own toast (IlunToast: a toast showing a TextView). */
	private static void waitForTextToast(String text) {
		waitFor("toast " + text, () -> {
			for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				// Only toasts whose view is itself a TextView are compared, and the whole text
				// must match exactly; any other toast shown is passed over and does not end the
				// wait.
				if (toast.getView() instanceof TextView && text.equals(((TextView) toast.getView()).getText().toString())) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Presses the positive button of the most recently shown alert dialog.
	 */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pickingAGameRecordsItAndOpensItsCommunity() {
		GameActivity catalogue = openCatalogue(HEADMASTER);
		GridView games = grid(catalogue, R.id.game_gridview);
		waitFor("the games", () -> games.getAdapter() != null);
		// two games of the service and the local "add" cell, which opens nothing
		assertEquals(3, games.getAdapter().getCount());
		// Position 2 is the local add cell, so no activity is started.
		tapRow(games, 2);
		assertNull(shadowOf(catalogue).getNextStartedActivity());

		// Position 1 is the second game, whose id "2" must come back as the gameid extra.
		tapRow(games, 1);
		Intent community = waitForStarted(catalogue);
		assertEquals(GameWorksActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("2", community.getStringExtra("gameid"));
		// Picking the game also stores exactly one userGames row for userID 3 and game 2.
		assertEquals(1, rows("userGames", "userID", "3", "gameID", "2").size());
	}

	@Test
	public void twoGamesTappedBeforeTheFirstReplyOpenEachTheirOwnCommunity() {
		GameActivity catalogue = openCatalogue(HEADMASTER);
		GridView games = grid(catalogue, R.id.game_gridview);
		waitFor("the games", () -> games.getAdapter() != null);
		// Both taps are made back to back, with no wait between them, so the second arrives before
		// the first has been answered.
		games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
		games.performItemClick(games.getAdapter().getView(1, null, games), 1, 1);
		String first = waitForStarted(catalogue).getStringExtra("gameid");
		String second = waitForStarted(catalogue).getStringExtra("gameid");
		// Comparing sets accepts the two communities in either order, but it fails if both carry
		// the same game id.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")), new HashSet<String>(Arrays.asList(first, second)));
	}

	@Test
	public void aPullWhileOfflineLeavesTheHallPullableAgain() {
		GameWorksActivity community = openGame(STUDENT, 0);
		GridView hall = grid(community, R.id.works);
		waitFor("the first page of the hall", () -> hall.getAdapter().getCount() == 10);
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the first pull gets nowhere. Restoring the saved network info and
		// pulling again must still load the next page, so the first pull must not leave the hall
		// stuck refreshing.
		shadowOf(network).setActiveNetworkInfo(null);
		pullDown(community.findViewById(R.id.works));
		shadowOf(network).setActiveNetworkInfo(online);
		pullDown(community.findViewById(R.id.works));
		// Twelve is the whole hall: the ten works of the first page plus two more.
		waitFor("the rest of the hall", () -> hall.getAdapter().getCount() == 12);
	}

	@Test
	public void hallLoadsMoreOnPullMyWorksByDayAndRankingOpensAPlayersWorks() {
		GameWorksActivity community = openGame(STUDENT, 0);
		GridView hall = grid(community, R.id.works);
		waitFor("the first page of the hall", () -> hall.getAdapter().getCount() == 10);
		pullDown(community.findViewById(R.id.works));
		waitFor("the rest of the hall", () -> hall.getAdapter().getCount() == 12);

		// The tools grid switches the community's panels: position 1 shows my works by day,
		// position 2 shows the ranking, and position 3 opens the drawing board.
		GridView tools = grid(community, R.id.tools);
		tapRow(tools, 1);
		ListView days = (ListView) community.findViewById(R.id.timeaxis);
		waitFor("my works by day", () -> days.getAdapter().getCount() == 3);
		// text1 and text2 hold my figures, which for this student's seeded works are 2 and 30.
		waitFor("my figures", () -> "2".equals(text(community, R.id.text1)));
		assertEquals("30", text(community, R.id.text2));

		tapRow(tools, 2);
		ListView charts = (ListView) community.findViewById(R.id.charts);
		waitFor("the ranking", () -> charts.getAdapter().getCount() == 3);
		assertEquals("李老师", text(community, R.id.nikename1));
		assertEquals("作品总数：7", text(community, R.id.works1));

		// The first ranking row's area opens that player's works screen. Its title is the player's
		// nickname, and its info starts with the totals of works and quotes.
		ChartDetailsActivity player = follow(community, R.id.onearea, ChartDetailsActivity.class);
		assertEquals("李老师", player.getTitle().toString());
		waitFor("the player's figures", () -> text(player, R.id.chart_details_info).startsWith("作品总数：7\n引用总数：2"));
		GridView works = ((PullToRefreshGridView) player.findViewById(R.id.my_work_center_works)).getRefreshableView();
		waitFor("the player's works", () -> works.getAdapter().getCount() == 7);
	}

	@Test
	public void workDetailCommentsLikesAndQuotedWorks() {
		WorkDetailActivity detail = squareDetail();
		assertEquals("作品名称：正方形", text(detail, R.id.workname));
		ListView comments = (ListView) detail.findViewById(R.id.commentlist);
		// zcnumber is the like count, which starts at 1 for this work.
		assertEquals("1", text(detail, R.id.zcnumber));

		// Submitting with an empty input shows only the prompt toast; the real post below is what
		// takes the list from two comments to three.
		click(detail, R.id.submit);
		waitForToast("请输入评论内容");
		postComment(detail, "画得真好");
		waitFor("the new comment", () -> comments.getAdapter().getCount() == 3);
		// The newest comment is row 0. Its nickname line is the poster's nickname followed by
		// "说：".
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("画得真好", text(newest, R.id.commenttext));
		assertEquals("王小明说：", text(newest, R.id.nikename));
		waitFor("the comment count", () -> "3".equals(text(detail, R.id.plnumber)));

		// The like area toggles: the first click raises the count from 1 to 2, and the second
		// takes it back to 1.
		click(detail, R.id.zclayout);
		waitFor("the like", () -> "2".equals(text(detail, R.id.zcnumber)));
		click(detail, R.id.zclayout);
		waitFor("the like taken back", () -> "1".equals(text(detail, R.id.zcnumber)));

		((TabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab2");
		GridView quoted = ((PullToRefreshGridView) detail.findViewById(R.id.yinyonglist)).getRefreshableView();
		waitFor("the works quoting it", () -> quoted.getAdapter().getCount() == 2);
	}

	@Test
	public void aCommentOfFiftyCharactersIsPosted() {
		WorkDetailActivity detail = squareDetail();
		ListView comments = (ListView) detail.findViewById(R.id.commentlist);
		// Twelve repeats of a four-character phrase plus two more characters make 4 × 12 + 2 = 50
		// characters, and a comment of that length must still be posted.
		postComment(detail, "画得真好".repeat(12) + "很棒");
		waitFor("the new comment", () -> comments.getAdapter().getCount() == 3);
	}

	@Test
	public void theCalculatorButtonOnAPhoneWithoutThatCalculatorDoesNotCrash() throws Exception {
		Intent edit = new Intent(context, WEBViewActivity.class).putExtra("val", context.getString(R.string.server_id) + "/edit_turtle/1/0/0");
		WEBViewActivity editor = open(WEBViewActivity.class, edit);
		bridge(shadowOf((WebView) editor.findViewById(R.id.webView1)), "showCalculator");
		waitFor("the calculator", () -> editor.findViewById(R.id.calculator).getVisibility() == View.VISIBLE);
		// checkActivities(true) makes startActivity throw for an intent no installed activity
		// resolves, as on a phone without that calculator. The click must absorb this and start
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(editor, R.id.calculator);
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void myWorkEditsInTheWebEditorDeletesAndPublishes() throws Exception {
		GameWorksActivity community = openGame(STUDENT, 0);
		tapRow(grid(community, R.id.tools), 1);
		ListView days = (ListView) community.findViewById(R.id.timeaxis);
		waitFor("my works by day", () -> days.getAdapter().getCount() == 3);
		// the newest day holds the two drafts: 14 "五角星", then 13 "小房子"
		GridView drafts = (GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.works);
		View star = drafts.getAdapter().getView(0, null, drafts);
		View house = drafts.getAdapter().getView(1, null, drafts);

		// Edit asks for confirmation first. It then starts the editor with work 13's URL, which is
		// the server base plus /edit_turtle/1/0/13 and a time query.
		click(house.findViewById(R.id.editwork));
		confirm();
		Intent edit = waitForStarted(community);
		String url = edit.getStringExtra("val");
		assertTrue(url, url.startsWith(context.getString(R.string.server_id) + "/edit_turtle/1/0/13?time="));
		WEBViewActivity editor = open(WEBViewActivity.class, edit);
		WebView web = (WebView) editor.findViewById(R.id.webView1);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(url, shadowWeb.getLastLoadedUrl());
		// The page needs both of these bridges registered on the WebView.
		assertTrue(shadowWeb.getJavascriptInterface("showIosWebView") != null && shadowWeb.getJavascriptInterface("timeout") != null);
		bridge(shadowWeb, "showCalculator");
		waitFor("the calculator", () -> editor.findViewById(R.id.calculator).getVisibility() == View.VISIBLE);
		// a page whose session ran out goes to .../timeout: the app logs in again and reloads its first page
		shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, context.getString(R.string.server_id) + "/timeout");
		// The reload shows up as the last loaded URL going back to the first page's URL.
		waitFor("the first page again", () -> url.equals(shadowWeb.getLastLoadedUrl()));
		bridge(shadowWeb, "androidback");
		// The androidback bridge finishes the editor.
		assertTrue(editor.isFinishing());

		// Deleting the star needs the dialog confirmed. The success message is the app's own
		// TextView toast, and the service's row for work 14 must be gone afterwards.
		click(star.findViewById(R.id.deletework));
		confirm();
		waitForTextToast("删除成功");
		assertNull(row("works", "worksID", "14"));

		click(house.findViewById(R.id.publicwork));
		confirm();
		waitForTextToast("发布成功");
		// Publishing sets work 13's status to "1", and my first figure goes from 2 to 3.
		assertEquals("1", State.s(row("works", "worksID", "13"), "status"));
		waitFor("my figures after publishing", () -> "3".equals(text(community, R.id.text1)));
	}

	@Test
	public void aDrawingFromTheBoardShowsInMyWorksAndDeletingItEmptiesThem() throws Exception {
		// Position 1 is the second game, so the headmaster's drawing belongs to gameID 2.
		GameWorksActivity community = openGame(HEADMASTER, 1);
		GridView tools = grid(community, R.id.tools);
		tapRow(tools, 1);
		ListView days = (ListView) community.findViewById(R.id.timeaxis);
		// Position 3 of the tools opens the drawing board, which is a WEBViewActivity.
		tapRow(tools, 3);
		WEBViewActivity board = follow(community, WEBViewActivity.class);
		// the editor page saves the drawing on the service, then its back button closes the board
		seed("works", "{\"worksID\": \"16\", \"gameID\": \"2\", \"userID\": \"3\", \"worksName\": \"小船\", \"thumbnail\": \"/game/image/work-16.png\","
				+ " \"parentID\": \"0\", \"status\": \"0\", \"releaseDate\": \"2016-03-15 09:00:00\"}");
		bridge(shadowOf((WebView) board.findViewById(R.id.webView1)), "androidback");
		// Handing the board's result back to the community refreshes my works, which now hold the
		// seeded work 16 on a single day.
		returnResult(community, board);
		waitFor("the drawing in my works", () -> days.getCount() == 1);

		GridView drawings = (GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.works);
		click(drawings.getAdapter().getView(0, null, drawings).findViewById(R.id.deletework));
		confirm();
		waitForTextToast("删除成功");
		// Deleting the only drawing leaves no day rows at all.
		waitFor("no works left", () -> days.getCount() == 0);
	}

	/** Calls the page's bridge as the WebView does: on a thread of its own. */
	private static void bridge(ShadowWebView web, String name) throws Exception {
		Object bridge = web.getJavascriptInterface(name);
		// performClick is looked up by reflection on the bridge object's class, and setAccessible
		// lets the call through even when that class is not public.
		java.lang.reflect.Method click = bridge.getClass().getMethod("performClick");
		click.setAccessible(true);
		Throwable[] thrown = new Throwable[1];
		// Running the call on a separate thread matches how the WebView calls its bridges. join
		// waits for it, and any throwable, including an InvocationTargetException wrapping the
		// bridge's own error, is rethrown on the test thread as an AssertionError.
		Thread page = new Thread(() -> {
			try {
				click.invoke(bridge);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		page.start();
		page.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}
}
