/*
 * Feeds BookVoucher objects to a ListView. Row views are recycled through a ViewHolder stored as
 * each row's tag, so a row's child views are looked up only once. Each row shows the valid date
 * and a description: a first line that depends on the voucher type, followed by the voucher name.
 */
package com.vellaza.activity.space.myprofile.bookvoucher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.user.BookVoucher;

import java.util.List;

public class BookVoucherAdapter extends BaseAdapter {
	/**
	 * The adapter keeps the list it is given and reads from it directly; a null list makes it
	 * report zero rows.
	 */
	private List<BookVoucher> items = null;
	private LayoutInflater mInflater = null;

	private Context context;

	public BookVoucherAdapter(Context context, List<BookVoucher> items) {
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items == null ? null : (BookVoucher) this.items
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A null convertView means the ListView has no view to recycle. A row is then inflated
		// with attachToRoot false, because the ListView adds it itself, and its views are cached
		// in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_voucher_datarow,
					parent, false);
			viewHolder.validDate = (TextView) convertView
					.findViewById(R.id.book_voucher_datarow_valid_date);
			viewHolder.descView = (TextView) convertView
					.findViewById(R.id.book_voucher_datarow_desc);
			viewHolder.useBtn = (Button) convertView
					.findViewById(R.id.book_voucher_datarow_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BookVoucher bookVoucher = (BookVoucher) getItem(position);
		if (bookVoucher != null) {
			viewHolder.validDate.setText(bookVoucher.getValidDate());
			// Type "1" gets the book_voucher_site label and every other type gets
			// book_voucher_bookNames. The label ends in a newline so the name appended below sits
			// on the second line.
			if (bookVoucher.getType().equals("1")) {
				viewHolder.descView.setText(context.getResources().getString(
						R.string.book_voucher_site)
						+ "\n");
			} else {
				viewHolder.descView.setText(context.getResources().getString(
						R.string.book_voucher_bookNames)
						+ "\n");
			}
			// append keeps the label set just above. That label was set with setText, which also
			// cleared any text left over from a recycled row.
			viewHolder.descView.append(bookVoucher.getVoucherName());
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView validDate;
		public TextView descView;
		public Button useBtn;
	}
}
