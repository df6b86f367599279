package com.vellaza.activity.space.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.mybook.Shelf;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.testing.AppTestCase;

import java.util.List;

import org.junit.Test;

/**
 * Issue 5, job 5: the cloud shelf lists the books bought and read on the service; one goes back on
 * the shelf.
 */
public class CloudBookStoreTest extends AppTestCase {

	@Test
	public void theCloudShelfListsBoughtAndReadBooksAndPutsOneBackOnTheShelf() {
		MainActivity home = signIn(STUDENT, PASSWORD);
		click(home, R.id.rbOne);
		assertEquals(View.VISIBLE, home.findViewById(R.id.my_book_empty).getVisibility());
		// bought and read on another device
		JsonObject purchase = new JsonObject();
		purchase.addProperty("userID", "1");
		purchase.addProperty("bookID", "102");
		server.state().table("purchases").add(purchase);
		JsonObject reading = new JsonObject();
		reading.addProperty("userID", "1");
		reading.addProperty("bookID", "101");
		reading.addProperty("readPer", 40);
		reading.add("articleList", new JsonArray());
		server.state().table("readings").add(reading);

		click(home, R.id.my_book_empty_add_cloud_button);
		CloudBookStoreActivity cloud = follow(home, CloudBookStoreActivity.class);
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
		List<Book> books = new UserBookService(context).listUserBook(STUDENT);
		assertEquals(1, books.size());
		assertEquals("101", books.get(0).getDomainID());
		// on the shelf, to be downloaded
		waitFor("the book on the shelf", () -> Shelf.tile(home, "小学数学三年级(上)") != null);
		assertEquals(View.VISIBLE, Shelf.holder(home, "小学数学三年级(上)").cloudDowanloadImage.getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
