/*
 * Fills list rows for learning books with a thumbnail, a title and a comparison sentence. Rows are
 * recycled through a ViewHolder kept in each view's tag. The sentence is chosen from the book's
 * insert and exceed flags.
 */
package com.vellaza.activity.space.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.db.service.bean.book.LearningBook;

import java.util.List;

public class LearningBookAdapter extends BaseAdapter {

	private Context context = null;

	private List<LearningBook> items = null;

	private LayoutInflater mInflater = null;

	/**
	 * The context must be an Activity, because getView casts it for image loading.
	 */
	public LearningBookAdapter(Context context, List<LearningBook> items) {
		super();
		this.context = context;
		this.items = items;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		// Only a new row is inflated and its child views looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {

			vh = new ViewHolder();

			convertView = mInflater.inflate(R.layout.person_space_list_datarow,
					parent, false);
			vh.itemImage = (ImageView) convertView
					.findViewById(R.id.person_space_datarow_book_image);
			vh.itemTitle = (TextView) convertView
					.findViewById(R.id.person_space_datarow_book_title);
			vh.itemDesc = (TextView) convertView
					.findViewById(R.id.person_space_datarow_book_compare);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 根据position获得相应的数据
		LearningBook item = (LearningBook) getItem(position);

		if (item != null) {
			if (item.getThumbnail() != null) {
				ImageLoadUtil image = new ImageLoadUtil((Activity)context);
				image.loadBookImageByVolley(vh.itemImage,
						item.getThumbnail(), null, 180, 220);
			} else {
				// Clearing the drawable keeps a recycled row from still showing the previous
				// book's thumbnail behind the default.
				vh.itemImage.setImageDrawable(null);
				vh.itemImage.setBackgroundResource(R.drawable.book_default);
			}

			vh.itemTitle.setText(item.getDomainName());
			vh.itemDesc.setText(parseDesc(item));
		}

		return convertView;
	}

	private CharSequence parseDesc(LearningBook item) {

		String desc = "";

		int isInsert = item.getIsInsert();
		int isExceed = item.getIsExceed();

		// isInsert 1 gives the not-yet-added message. With isInsert 0, isExceed 0, 1 or 2 gives
		// the behind, ahead or tied message; for example 0 and 2 yields the tie. Any other value
		// leaves the empty string.
		switch (isInsert) {

		case 1:
			desc = "你还没有添加该书籍,请到书库添加吧,不要落后呦~";
			break;

		case 0:

			switch (isExceed) {

			case 0:
				desc = "啊哦，学习进度超过你了呦,加油赶上他吧!";
				break;
			case 1:
				desc = "不错不错,超过他了呦,继续保持吧!";
				break;
			case 2:
				desc = "哎呀,打了个平手,加油超过他吧!";
				break;
			}

			break;
		}

		return desc;
	}

	public final class ViewHolder {
		public ImageView itemImage;
		public TextView itemTitle;
		public TextView itemDesc;
	}
}
