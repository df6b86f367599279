/*
 * Binds shelf books into grid or list rows through a ViewHolder cached on each row's tag. Each row
 * shows the cover, title and read percentage, plus a cloud icon and overlay when the book's status
 * is not "1". A book whose thumbnail is "icon_add_book" is drawn as the add-book entry, with only
 * its icon and name. setListView must be called before setListViewHeight, which sizes that
 * ListView to the total height of every row.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.ui.roundprogressbar.RoundProgressBar;

import java.io.File;
import java.util.List;

/**
 * 我的书架的书籍(表格或列表): 封面, 书名, 阅读进度; 未下载(status不为"1")的书显示云下载图标和遮罩,
 * 下载时由MyBook显示圆形进度. 缩略图为"icon_add_book"的是末尾的"添加书籍"按钮.
 */
public class MyBookViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Book> items;
	/**
	 * Set once in the constructor; it picks the row layout, so recycled rows all share one layout.
	 */
	private boolean isGridView;
	private ListView listView;

	public MyBookViewAdapter(Context context, List<Book> items, boolean isGridView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.isGridView = isGridView;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(isGridView ? R.layout.my_book_grid_item : R.layout.my_book_list_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.my_book_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.my_book_item_title);
			holder.schedule = (TextView) convertView.findViewById(R.id.my_book_item_schedule);
			holder.cloudDowanloadImage = convertView.findViewById(R.id.my_book_item_cloud_download);
			holder.bgDowanloadImage = convertView.findViewById(R.id.my_book_item_download_bg);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.my_book_item_download_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = items.get(position);
		// The progress ring is hidden on every bind so a recycled row does not keep one from an
		// earlier download.
		holder.roundProgressBar.setVisibility(View.GONE);
		holder.image.setImageDrawable(null);
		// The add-book entry returns early, hiding the progress text and both download markers.
		if ("icon_add_book".equals(book.getThumbnail())) {
			holder.image.setImageResource(VellaZaUtils.getDrawableResoureByName(context, "icon_add_book"));
			holder.title.setText(book.getDomainName());
			holder.schedule.setVisibility(View.GONE);
			holder.cloudDowanloadImage.setVisibility(View.GONE);
			holder.bgDowanloadImage.setVisibility(View.GONE);
			return convertView;
		}
		String path = null;
		if (book.getImagePath() != null) {
			// For example, domain id "12" and image path "c.jpg" give "12/tocs/c.jpg" where the
			// separator is '/'.
			path = book.getDomainID() + File.separator + "tocs/" + book.getImagePath();
		}
		new ImageLoadUtil((Activity) context).loadBookImageByVolley(holder.image, book.getThumbnail(), path, 160, 196);
		holder.title.setText(book.getDomainName());
		holder.schedule.setVisibility(View.VISIBLE);
		holder.schedule.setText("已读: " + book.getTaskProgress() + "%");
		// Status "1" hides both the cloud icon and the overlay; any other value, including null,
		// shows them.
		int downloadState = "1".equals(book.getStatus()) ? View.GONE : View.VISIBLE;
		holder.cloudDowanloadImage.setVisibility(downloadState);
		holder.bgDowanloadImage.setVisibility(downloadState);
		return convertView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 按全部行的高度设置列表高度, 列表放在可滚动的书架页面中
	 */
	public void setListViewHeight() {
		int height = 0;
		for (int i = 0; i < getCount(); i++) {
			// Each row is inflated fresh, with a null convertView, purely to be measured.
			View item = getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304. Math.max
		// keeps an empty list at 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, getCount() - 1);
		listView.setLayoutParams(params);
	}

	public class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView schedule;
		public View cloudDowanloadImage;
		public View bgDowanloadImage;
		public RoundProgressBar roundProgressBar;
	}
}
