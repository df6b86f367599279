/*
 * Shows one row per book voucher, with its valid date and a description whose first line depends
 * on the voucher type and whose second line is the voucher name. Each row's button opens a confirm
 * dialog. Confirming calls payBuyOrder on the hosting BuyBookVoucherActivity with that voucher's
 * code, so the adapter must be built with that activity as its Context.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.mybook.BuyBookVoucherActivity;
import com.vellaza.db.service.bean.user.BookVoucher;

import java.util.List;

/**
 * 购买书卷的列表 适配器
 * 
 */
public class BuyBookVoucherAdapter extends BaseAdapter {

	private Context context = null;
	private List<BookVoucher> items = null;
	private LayoutInflater mInflater = null;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			}
		}
	};

	public BuyBookVoucherAdapter(Context context, List<BookVoucher> items) {
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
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
		final ViewHolder viewHolder;
		// Rows are recycled: only a fresh row inflates the layout and looks up its views, and a
		// reused row takes its holder back from the tag set below.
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

		BookVoucher v = (BookVoucher)getItem(position);
		if(v != null){
			viewHolder.useBtn.setVisibility(View.VISIBLE);
			viewHolder.validDate.setText(v.getValidDate());
			// Type "1" selects the site text and any other type selects the book-names text, so
			// getType() must not be null here. The trailing "\n" puts the name appended below on
			// its own line.
			if(v.getType().equals("1")){
				viewHolder.descView.setText(context.getResources().getString(R.string.book_voucher_site) + "\n");
			}else{
				viewHolder.descView.setText(context.getResources().getString(R.string.book_voucher_bookNames) + "\n");
			}
			// append, not setText, so the name is added after the type line written just above.
			viewHolder.descView.append(v.getVoucherName());
			// A new listener is set on every bind so a recycled row's button pays with the voucher
			// it now shows, not the one it showed before.
			viewHolder.useBtn.setOnClickListener(new VoucherOnClickListener(v));
		}

		return convertView;
	}

	public final class ViewHolder {
		public Button useBtn;
		public TextView validDate;
		public TextView descView;
	}
	
	private class VoucherOnClickListener implements View.OnClickListener{
		private BookVoucher bookVoucher = null;
		
		public VoucherOnClickListener(BookVoucher bookVoucher){
			this.bookVoucher = bookVoucher;
		}

		@Override
		public void onClick(View v) {
			// The negative button has an empty handler, so cancelling only closes the dialog and
			// no payment is made.
			new AlertDialog.Builder(context)
			.setTitle("提醒")
			.setMessage("是否使用该书券进行支付?")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						// This cast is made at click time and fails unless the adapter's Context
						// is a BuyBookVoucherActivity.
						public void onClick(DialogInterface dialog,
								int which) {
							
							((BuyBookVoucherActivity)context).payBuyOrder(bookVoucher.getVoucherCode());
							
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							
						}
					}).show();
			
		}
		
	}

}
