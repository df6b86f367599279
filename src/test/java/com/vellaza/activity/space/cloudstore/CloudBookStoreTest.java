package com.vellaza.activity.space.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.mybook.Shelf;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

/**
 * The cloud shelf lists the books bought and read on the service; one goes back on
 * the shelf, and 同步 puts the bought ones on it.
 */
public class CloudBookStoreTest extends AppTestCase {

	@Test
	public void theCloudShelfListsBoughtAndReadBooksAndPutsOneBackOnTheShelf() {
		// bought and read on another device
		seed("purchases", "{\"userID\": \"1\", \"bookID\": \"102\"}");
		seed("readings", "{\"userID\": \"1\", \"bookID\": \"101\", \"readPer\": 40, \"articleList\": []}");
		MainActivity home = signIn(STUDENT, R.id.rbFour);
		// the shelf took the bought book over from the service, and the student took it off the shelf
		waitFor("the bought book on the shelf", () -> new UserBookService(context).queryUserBook(STUDENT, "102") != null);
		new UserBookService(context).delete(STUDENT, "102");
		CloudBookStoreActivity cloud = follow(home, R.id.person_space_book_store_row, CloudBookStoreActivity.class);
		ListView bought = (ListView) cloud.findViewById(R.id.my_book_cloud_store_list);
		ListView read = (ListView) cloud.findViewById(R.id.my_book_cloud_store_read_list);
		waitFor("the cloud shelf", () -> bought.getVisibility() == View.VISIBLE && read.getVisibility() == View.VISIBLE);
		assertEquals(1, bought.getAdapter().getCount());
		assertEquals(1, read.getAdapter().getCount());
		View row = read.getChildAt(0);
		assertEquals("小学数学三年级(上)", text(row, R.id.my_book_cloud_store_item_title));
		assertEquals("已读: 40%", text(row, R.id.my_book_cloud_store_item_desc));

		Button add = (Button) row.findViewById(R.id.my_book_cloud_store_item_add);
		click(add);
		waitForToast("已加入书架");
		assertFalse(add.isEnabled());
		assertNotNull(new UserBookService(context).queryUserBook(STUDENT, "101"));
		// as many books on the shelf as were bought, but not the bought one: 同步 brings it back
		click(cloud, R.id.my_book_cloud_store_syc_btn);
		waitForToast("已同步数据完成");
		assertNotNull(new UserBookService(context).queryUserBook(STUDENT, "102"));
		assertEquals("已在书架", text(bought.getChildAt(0), R.id.my_book_cloud_store_item_add));
		// on the shelf, to be downloaded
		click(home, R.id.rbOne);
		waitFor("the book on the shelf", () -> Shelf.tile(home, "小学数学三年级(上)") != null);
		assertEquals(View.VISIBLE, Shelf.holder(home, "小学数学三年级(上)").cloudDowanloadImage.getVisibility());
	}

	@Test
	public void offlineTheSyncButtonSaysThereIsNothingToSync() {
		MainActivity home = signIn(STUDENT, R.id.rbFour);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CloudBookStoreActivity cloud = follow(home, R.id.person_space_book_store_row, CloudBookStoreActivity.class);
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.connection_fail).getVisibility());
		click(cloud, R.id.my_book_cloud_store_syc_btn);
		waitForToast("没有可同步的数据");
	}
}
