package com.vellaza.activity.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.game.Game;

import java.util.List;

/**
 * 游戏列表adapter: 游戏图片和名称, 缩略图为"icon_add_game"的是本地的添加格
 */
public class GameViewAdapter extends IlunAdapter<Game> {

	private Context context;

	public GameViewAdapter(Context context, List<Game> datas) {
		super(context, datas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Game game = datas.get(position);
		View view = inflater.inflate(R.layout.game_datarow, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.game_datarow_thumbnail);
		TextView name = (TextView) view.findViewById(R.id.game_datarow_name);

		String thumbnail = game.getThumbnail();
		if ("icon_add_game".equals(thumbnail)) {
			image.setImageResource(R.drawable.icon_add_game);
		} else if (!VellaZaUtils.isNull(thumbnail)) {
			Tookit.display(context, context.getResources().getString(R.string.server_id) + thumbnail, image);
		}
		name.setText(game.getGameName());
		return view;
	}
}
