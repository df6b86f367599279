/*
 * Shows the classes a discussion group belongs to, one row of the book_add_eclass_datarow layout
 * per BookTeacherEclass, with school and class name in a single text view. Recycled rows reuse
 * their ViewHolder from the view tag.
 */
package com.vellaza.activity.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.book.BookTeacherEclass;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组所属班级适配器
 */
public class ForumGroupEclassesAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The constructor replaces this initial list with its argument without a null check, so
	 * getCount and getItem need a non-null list.
	 */
	private List<BookTeacherEclass> eclassList = new ArrayList<BookTeacherEclass>();
	
	public ForumGroupEclassesAdapter(Context context, List<BookTeacherEclass> eclassList){
		this.context = context;
		this.eclassList = eclassList;
	}
	
	
	@Override
	public int getCount() {
		return this.eclassList.size();
	}

	@Override
	public Object getItem(int position) {
		return eclassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a row is first inflated; later binds reuse the
		// holder from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.book_add_eclass_datarow, parent, false);
			viewHolder.eclassName = (TextView)convertView.findViewById(R.id.book_add_eclass_datarow_eclassname);
			viewHolder.itemImage = (ImageView)convertView.findViewById(R.id.book_add_eclass_datarow_ic_right);
			convertView.setTag(viewHolder);
		}else
			viewHolder  = (ViewHolder)convertView.getTag();
		
		BookTeacherEclass eclass = (BookTeacherEclass)this.getItem(position);
		
		if(eclass != null){
			// School and class are joined by two spaces, for example "North School" and "Class 3"
			// give "North School  Class 3".
			viewHolder.eclassName.setText(eclass.getSchoolName() + "  " + eclass.getEclassName());
		}
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView eclassName;
		public ImageView itemImage;
	}
}
