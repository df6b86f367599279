/*
 * Lists books that have a newer version; each row shows the cover, name, old → new version and
 * size, plus an update button that becomes a progress text once tapped. The downloading map keeps
 * each item's progress text so recycled rows show the right state. The progress view's tag records
 * which item a row currently shows, so handler messages only touch rows still bound to that item.
 * On success the new version's table of contents is parsed and the item is removed. Once no items
 * remain and the player needs no update, MainActivity's update tip is cleared.
 */
package com.vellaza.activity.mybook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.db.service.ParseTocService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.update.UpdateItems;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 更新页的书籍列表: 每本有新版本的书显示版本和大小, 点击更新下载新的章节包和目录包
 * (目录包放在最后, 解压到tocs下), 然后按新版本重新解析目录. 最后一本书更新完且播放器不需要
 * 更新时, 取消更新页签的提示.
 */
@SuppressLint("HandlerLeak")
public class MyBookUpdateViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UpdateItems> items;
	private String userName;
	/**
	 * True while the player also has a pending update, which keeps updated from clearing the tip
	 * until updatePlayerStatus sets this to false.
	 */
	private boolean playerUP;
	/**
	 * Progress text for each item being downloaded; an item absent from the map shows its button,
	 * and one present shows its text. HashMap lookups go through UpdateItems' equals and hashCode.
	 */
	private Map<UpdateItems, String> downloading = new HashMap<UpdateItems, String>();

	public MyBookUpdateViewAdapter(Context context, List<UpdateItems> items, String userName, boolean playerUP) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.userName = userName;
		this.playerUP = playerUP;
	}

	/**
	 * 播放器已更新
	 */
	public void updatePlayerStatus() {
		playerUP = false;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_book_update_item, parent, false);
		}
		final UpdateItems item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.my_book_update_item_image);
		// Cleared first so a recycled row does not show the previous book's cover.
		image.setImageDrawable(null);
		// For example, id "b7" and image path "cover.png" give "b7/tocs/cover.png" where the
		// separator is '/'. A null image path passes null.
		String path = item.getImagePath() == null ? null : item.getId() + File.separator + "tocs/" + item.getImagePath();
		new ImageLoadUtil((Activity) context).loadBookImageByVolley(image, null, path, 120, 148);
		((TextView) convertView.findViewById(R.id.my_book_update_item_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.my_book_update_item_version))
				.setText("版本：" + item.getVersion() + " → " + item.getNewVersion());
		((TextView) convertView.findViewById(R.id.my_book_update_item_size)).setText("大小：" + item.getSize() + "M");
		final Button button = (Button) convertView.findViewById(R.id.my_book_update_item_button);
		final TextView progress = (TextView) convertView.findViewById(R.id.my_book_update_item_progress);
		// The tag binds this row to the item; the handler compares it by reference to skip rows
		// that have since been rebound to another book.
		progress.setTag(item);
		String text = downloading.get(item);
		button.setVisibility(text == null ? View.VISIBLE : View.GONE);
		progress.setText(text);
		progress.setVisibility(text == null ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick repeated taps are ignored so one tap does not start two downloads.
				if (!TouchActivityManagerUtil.isFastDoubleClick()) {
					downloading.put(item, "0%");
					button.setVisibility(View.GONE);
					progress.setText("0%");
					progress.setVisibility(View.VISIBLE);
					update(item, button, progress);
				}
			}
		});
		return convertView;
	}

	/**
	 * 下载章节包和目录包, 完成后按新版本解析目录
	 */
	private void update(final UpdateItems item, final Button button, final TextView progress) {
		JSONArray urls = new JSONArray();
		if (item.getChapterUrls() != null) {
			for (String url : item.getChapterUrls()) {
				urls.put(url);
			}
		}
		// The table-of-contents package goes last, after any chapter packages.
		urls.put(item.getTocUrl());
		// Created with no looper argument, so it uses the thread that ran the click, and
		// handleMessage runs there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpDownloadUtils.DOWNLOAD_SUC:
					downloading.remove(item);
					updated(item);
					break;
				case HttpDownloadUtils.DOWNLOAD_ING:
					// For example, schedule 42.7, index 0 and length 3 give "42% ( 1 / 3 )"; the
					// cast truncates the percentage, and the index is shown one-based.
					String text = (int) msg.getData().getDouble("schedule") + "%" + " ( "
							+ (msg.getData().getInt("index") + 1) + " / " + msg.getData().getInt("length") + " )";
					downloading.put(item, text);
					if (progress.getTag() == item) {
						progress.setText(text);
					}
					break;
				case HttpDownloadUtils.DOWNLOAD_FAIL:
					// Leaving the map means a later rebind shows the button again, so the update
					// can be retried.
					downloading.remove(item);
					if (progress.getTag() == item) {
						progress.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
		new HttpDownloadUtils(context, handler).download(item.getId(), urls, true, true, false, item.getId(),
				item.getEncryptType());
	}

	/**
	 * Parses the new version's table of contents for a Book whose status is "1", then drops the
	 * item and refreshes the list.
	 */
	private void updated(UpdateItems item) {
		Book book = new Book();
		book.setStatus("1");
		new ParseTocService(context, userName, book).parseToc(item.getId(), item.getTocName(), item.getNewVersion(), true);
		items.remove(item);
		notifyDataSetChanged();
		// The tip is cleared only once the list is empty and playerUP is false; context must be a
		// MainActivity for the cast.
		if (items.size() == 0 && !playerUP) {
			((MainActivity) context).signUpdateTip(false);
		}
	}
}
