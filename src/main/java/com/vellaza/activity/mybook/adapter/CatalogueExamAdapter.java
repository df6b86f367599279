/*
 * Lists the exams of a catalogue title, one row each, with the exam name and three counts worked
 * out from the exam's totals: questions still unanswered, answered right, and answered wrong. A
 * null list shows no rows, and views are recycled through a tagged holder.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.xml.model.ExamModel;

import java.util.List;

public class CatalogueExamAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater mInflater = null;
	private List<ExamModel> itemList = null; // 目录对象列表
	private String tocUrl = null;
	
	public CatalogueExamAdapter(Context context, List<ExamModel> items, String tocUrl) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemList = items;
		this.tocUrl = tocUrl;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a new row inflates the layout and finds its views. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_catalogue_exam_item, parent, false);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.book_catalogue_exam_name);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.book_catalogue_exam_image);
			viewHolder.totalView = (TextView) convertView.findViewById(R.id.book_catalogue_exam_total);
			viewHolder.rightView = (TextView) convertView.findViewById(R.id.book_catalogue_exam_right);
			viewHolder.errorView = (TextView) convertView.findViewById(R.id.book_catalogue_exam_error);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ExamModel exam = (ExamModel) getItem(position);
		if(exam != null){
			// Wrong and unanswered counts are derived, not stored. For example, total 10, answered
			// 7 and right 5 give error 7 - 5 = 2 and unanswered 10 - 7 = 3.
			long total = Long.valueOf(exam.getCount()); // 总题量
			long answered = exam.getAnswerCount(); //已经答题数量
			long right = exam.getRightCount(); // 答对
			long error = answered - right; // 答错
			long unanswered = total - answered; // 未答题

			viewHolder.itemName.setText(exam.getName());
			// The view named total shows the unanswered count, not the total question count.
			viewHolder.totalView.setText(String.valueOf(unanswered));
			viewHolder.rightView.setText(String.valueOf(right));
			viewHolder.errorView.setText(String.valueOf(error));
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView itemName;
		public ImageView itemImage;
		public TextView totalView; 
		public TextView rightView; 
		public TextView errorView; 
	}

}
