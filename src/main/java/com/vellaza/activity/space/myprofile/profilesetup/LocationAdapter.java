/*
 * Supplies rows for a list of location items, where the type number given to the constructor (1 to
 * 5, the same numbering LocationActivity uses for request codes) picks which bean class each item
 * is cast to and which getter supplies the row text. Row views are inflated once and reused
 * through a ViewHolder kept in the view's tag.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
	private Context context;
	private List<Object> items = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Exactly one flag is set for types 1 to 5; any other type sets none, and getView then leaves
	 * row text unset.
	 */
	private boolean isProvince = false;
	private boolean isCity = false;
	private boolean isCounty = false;
	private boolean isSchool = false;
	private boolean isClass = false;
	
	public LocationAdapter(Context context, List<Object> items, int type) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		switch (type) {
		case 1:
			isProvince = true;
			break;
		case 2:
			isCity = true;
			break;
		case 3:
			isCounty = true;
			break;
		case 4:
			isSchool = true;
			break;
		case 5:
			isClass = true;
			break;
		default:
			break;
		}
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return (null == items ? 0 : items.size());
	}
	
	@Override
	public Object getItem(int position) {
		return (null == items ? null : items.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates only when no recycled view is offered; the holder stored in the tag means
		// findViewById runs once per row view.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.profile_location_datarow, parent, false);
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.profile_location_datarow_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Object obj = getItem(position);
		if (null != obj) {
			// Each cast assumes every item matches the type given to the constructor; a mismatched
			// item throws ClassCastException.
			if(isProvince){
				viewHolder.title.setText(((Province) obj).getProvince());
			}else if(isCity){
				viewHolder.title.setText(((City)obj).getCity());
			}else if(isCounty) {
				viewHolder.title.setText(((County)obj).getCounty());
			}else if(isSchool){
				viewHolder.title.setText(((School)obj).getSchoolName());
			}else if(isClass){
				viewHolder.title.setText(((Eclass)obj).getEclassName());
			}
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView title;
	}

}
