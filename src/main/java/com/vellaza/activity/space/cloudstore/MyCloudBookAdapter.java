/*
 * Shows purchased cloud books with cover, title and a teacher line, plus a button that adds a book
 * to the local shelf. Shelf membership is checked by domain ID against the books list. addToShelf
 * saves the book and user-book records, appends a stub Book carrying only the ID so later binds
 * show the book as added, and broadcasts a refresh. setListViewHeight needs setListView to be
 * called first and sizes the list to fit all its rows.
 */
package com.vellaza.activity.space.cloudstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.CloudBook;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.user.UserBookService;

import java.util.List;

/**
 * 云书架上已购买的书: 封面, 书名, 老师; 不在本地书架上的书可以加入书架
 */
public class MyCloudBookAdapter extends BaseAdapter {

	protected Context context;
	private LayoutInflater inflater;
	private List<CloudBook> items;
	/** 本地书架上的书, 加入书架后追加 */
	private List<Book> books;
	private String userName;
	private ListView listView;

	public MyCloudBookAdapter(Context context, List<CloudBook> items, List<Book> books, String userName) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.books = books;
		this.userName = userName;
	}

	@Override
	public int getCount() {
		// A null items list counts as empty here; getItem and getView do not guard against it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_book_cloud_store_item, parent, false);
		}
		final CloudBook book = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.my_book_cloud_store_item_image);
		// The image is cleared first, so a reused row does not show the previous book's cover
		// while the new one loads.
		image.setImageDrawable(null);
		// The cast requires the adapter's context to be an Activity.
		new ImageLoadUtil((Activity) context).loadBookImageByVolley(image, book.getThumbnail(), null, 120, 148);
		((TextView) convertView.findViewById(R.id.my_book_cloud_store_item_title)).setText(book.getDomainName());
		((TextView) convertView.findViewById(R.id.my_book_cloud_store_item_desc)).setText(describe(book));
		final Button addButton = (Button) convertView.findViewById(R.id.my_book_cloud_store_item_add);
		// Checked again on each bind, because rows are reused and the books list grows as books
		// are added.
		boolean onShelf = isOnShelf(book.getDomainID());
		addButton.setEnabled(!onShelf);
		addButton.setText(onShelf ? "已在书架" : "加入书架");
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled right after saving, so the same row cannot add the book
				// twice.
				addToShelf(book);
				addButton.setEnabled(false);
				addButton.setText("已在书架");
			}
		});
		return convertView;
	}

	/**
	 * 书名下的说明
	 */
	protected String describe(CloudBook book) {
		// An empty teacher name gives the purchased label; otherwise the line shows the teacher
		// label followed by the name.
		return VellaZaUtils.isNull(book.getTeacherName()) ? "已购买" : "老师: " + book.getTeacherName();
	}

	private boolean isOnShelf(String bookID) {
		for (Book book : books) {
			// A null ID never matches, so such a book always shows as addable.
			if (bookID != null && bookID.equals(book.getDomainID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存书和用户的关系, 书架刷新后显示为未下载的书
	 */
	private void addToShelf(CloudBook cloudBook) {
		BookEntity bookEntity = new BookEntity();
		bookEntity.setBookId(cloudBook.getDomainID());
		bookEntity.setBookName(cloudBook.getDomainName());
		if (!VellaZaUtils.isNull(cloudBook.getThumbnail())) {
			bookEntity.setImageUrl(cloudBook.getThumbnail());
		}
		bookEntity.setEncryptType(cloudBook.getEncryptType());
		new BookService(context).saveBook(bookEntity);

		UserEntity user = new UserEntity();
		user.setUserName(userName);
		UserBook userbook = new UserBook();
		userbook.setBook(bookEntity);
		userbook.setUser(user);
		userbook.setVersion(cloudBook.getVersion());
		userbook.setTeacherID(cloudBook.getTeacherID());
		userbook.setTeacherName(cloudBook.getTeacherName());
		userbook.setTeacherPhone(cloudBook.getTeacherPhone());
		if (!VellaZaUtils.isNull(cloudBook.getIsBuy())) {
			// Only empty isBuy and sequence values are skipped; any other value must parse as an
			// integer, or Integer.valueOf throws.
			userbook.setIsbuy(Integer.valueOf(cloudBook.getIsBuy()));
		}
		if (!VellaZaUtils.isNull(cloudBook.getSequence())) {
			userbook.setIndex(Integer.valueOf(cloudBook.getSequence()));
		}
		new UserBookService(context).save(userbook);

		Book shelfBook = new Book();
		shelfBook.setDomainID(cloudBook.getDomainID());
		// This stub carries only the domain ID, which is all isOnShelf compares.
		books.add(shelfBook);
		Toast.makeText(context, "已加入书架", Toast.LENGTH_SHORT).show();
		context.sendBroadcast(new Intent("reflesh.mylearning.broadcast.action"));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 按全部行的高度设置列表高度, 两个列表放在同一个滚动页面中
	 */
	public void setListViewHeight() {
		int height = 0;
		for (int i = 0; i < getCount(); i++) {
			// Passing null as the convert view inflates a fresh row for each position, which also
			// starts a cover load and sets a click listener per row.
			View item = getView(i, null, listView);
			// Measuring with 0, 0 means unspecified in both directions, so each row reports its
			// natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304. Math.max keeps an empty
		// list from adding a negative divider total.
		params.height = height + listView.getDividerHeight() * Math.max(0, getCount() - 1);
		listView.setLayoutParams(params);
	}
}
