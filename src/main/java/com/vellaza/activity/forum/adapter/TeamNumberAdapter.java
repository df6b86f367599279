package com.vellaza.activity.forum.adapter;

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
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.forum.User;

import java.util.List;

/**
 * 小组成员网格: 每格头像和姓名. imageUrl 为 "icon_add_number" / "icon_minus_number" 的格子是管理员的
 * "+" / "-" 按钮, 显示同名图片.
 */
public class TeamNumberAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;

	public TeamNumberAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.team_number_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.team_number_item_image);
		TextView name = (TextView) convertView.findViewById(R.id.team_number_item_name);
		User user = users.get(position);
		String imageUrl = user.getImageUrl();
		if ("icon_add_number".equals(imageUrl) || "icon_minus_number".equals(imageUrl)) {
			image.setImageResource(VellaZaUtils.getDrawableResoureByName(context, imageUrl));
			name.setText("icon_add_number".equals(imageUrl) ? "添加" : "移除");
		} else {
			image.setImageResource(R.drawable.user_default_img);
			if (!VellaZaUtils.isNull(imageUrl)) {
				new ImageLoadUtil((Activity) context).loadUserImageByVolley(image, imageUrl, null, 100, 100);
			}
			name.setText(user.getUserName());
		}
		return convertView;
	}
}
