/*
 * Drives the shop tab on the home screen. The first page lists one site and a "load more" footer.
 * Loading more fetches the other sites and drops the footer, and a pull-to-refresh brings back the
 * first page with its footer. The tests also leave the screen right after a pull, with nothing
 * further asserted. With the network reported offline, the tab shows a retry panel whose button
 * reloads the first page. Each wait polls asynchronous loads rather than asserting at once.
 */
package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.testing.AppTestCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The shop tab of the home screen (the app's own site, "more" for other sites' books, pull to
 * refresh, the offline panel). The shop list screen MyBookStore is started by nothing (README).
 */
public class BookShopTest extends AppTestCase {

	/** Site rows in the list, without its "load more" footer. */
	private static int sites(ListView list) {
		// The count the ListView reports includes its footer views. With one site and the footer
		// the count is 2, so this returns 1.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void shopTabListsTheSitesBooksLoadsMoreAndRefreshes() {
		MainActivity home = signIn(STUDENT, PASSWORD);
		ListView list = Shop.tab(home);
		assertEquals(1, sites(list));
		assertEquals("维拉扎学习网", text(home, R.id.site_book_store_datarow_site));
		assertEquals("0 人添加", text(Shop.bookRow(list, "初中英语七年级(上)"), R.id.my_book_store_datarow_book_addnum));

		click(home, R.id.tv_load_more);
		// Loading more is asynchronous, so the test polls until the second site row appears.
		waitFor("other sites", () -> sites(list) == 2);
		// Once the other sites are in, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		// A fresh view for position 1 is built from the adapter's data, so the book row checked
		// belongs to the second site.
		View shared = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, Shop.bookRow(shared, "高中物理必修一").getVisibility());

		BookShopFragment shop = (BookShopFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragement_bookshop);
		// onRefresh is called directly in place of a swipe gesture.
		shop.onRefresh();
		// Advancing the main looper one second runs any work the refresh posted with a delay. The
		// wait below then sees the reload finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("first page again", () -> sites(list) == 1 && list.getFooterViewsCount() == 1);
	}

	@Test
	public void leavingTheHomeScreenWithinASecondOfAPullIsQuiet() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, logIn(STUDENT, PASSWORD)).setup();
		// An adapter on the list means the shop's first load has finished, so the refresh below
		// does not race it.
		waitFor("the shop", () -> ((ListView) home.get().findViewById(R.id.site_book_store_list)).getAdapter() != null);
		((BookShopFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.fragement_bookshop)).onRefresh();
		// The activity is destroyed before the one-second delay passes. Idling afterwards runs the
		// refresh's pending work against a destroyed screen, and the test passes only if nothing
		// throws.
		home.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void offlineShopShowsTheRetryPanel() {
		Intent homeIntent = logIn(STUDENT, PASSWORD);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The real active network is saved here so it can be restored later in the test.
		NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the app's connectivity check reports offline before the home
		// screen opens.
		network.setActiveNetworkInfo(null);
		MainActivity home = open(MainActivity.class, homeIntent);
		home.findViewById(R.id.rbTwo).performClick();
		// While offline, the retry panel is shown and the site list is hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.connection_fail).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.site_book_store_list).getVisibility());

		network.setActiveNetworkInfo(online);
		click(home, R.id.connection_reflash);
		// The retry reloads asynchronously, so the test waits for the list to reappear.
		waitFor("list", () -> home.findViewById(R.id.site_book_store_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.connection_fail).getVisibility());

		// offline again, "more" fails to the panel; its retry shows the first page again
		network.setActiveNetworkInfo(null);
		click(home, R.id.tv_load_more);
		assertEquals(View.VISIBLE, home.findViewById(R.id.connection_fail).getVisibility());
		network.setActiveNetworkInfo(online);
		click(home, R.id.connection_reflash);
		ListView list = (ListView) home.findViewById(R.id.site_book_store_list);
		// A retry after a failed "more" reloads from the first page: one site with its footer
		// back, not the second page.
		waitFor("first page", () -> list.getVisibility() == View.VISIBLE && sites(list) == 1 && list.getFooterViewsCount() == 1);
	}
}
