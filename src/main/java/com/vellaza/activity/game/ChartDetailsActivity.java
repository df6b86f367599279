package com.vellaza.activity.game;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mywork.tab.WorkCenterFragment;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;

import org.json.JSONObject;

/**
 * 达人详情: 头像, 在该游戏中的统计和他发布的作品
 */
public class ChartDetailsActivity extends BaseActivity {

	private ImageView headImageView;
	private TextView infoTextView;
	private String gameid, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_details);
		initViews();
		initEvents();
		if (savedInstanceState == null) {
			// 作品列表: 作品大厅只显示这个用户的作品
			WorkCenterFragment works = new WorkCenterFragment();
			Bundle args = new Bundle();
			args.putString("gameid", gameid);
			args.putString("userid", userid);
			works.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.chart_details_works, works).commit();
		}
		loadUserGame();
	}

	@Override
	protected void initViews() {
		gameid = getIntent().getStringExtra("gameid");
		userid = getIntent().getStringExtra("userid");
		setTitle(getIntent().getStringExtra("nickname"));
		headImageView = (ImageView) findViewById(R.id.chart_details_head);
		infoTextView = (TextView) findViewById(R.id.chart_details_info);
		String nickimage = getIntent().getStringExtra("nickimage");
		if (!VellaZaUtils.isNull(nickimage)) {
			Tookit.display(this, getResources().getString(R.string.server_id) + nickimage, headImageView);
		}
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 该用户在游戏中的统计
	 */
	private void loadUserGame() {
		String url = getResources().getString(R.string.view_app_user_game_api) + "/" + userid + "/" + gameid;
		HttpConnectionUtils utils = new HttpConnectionUtils(this, new HttpSucListener<JSONObject>(this) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if ("200".equals(response.optString("code"))) {
					JSONObject info = response.optJSONObject("info");
					infoTextView.setText("作品总数：" + info.optString("releaseNumber")
							+ "\n引用总数：" + info.optString("quoteNumber")
							+ "\n获得资瓷：" + info.optString("acceptSupportNumber")
							+ "\n获得评论：" + info.optString("acceptCommentNumber")
							+ "\n学豆总数:" + info.optString("beans"));
				}
			}
		}, null);
		if (utils.isConnect()) {
			utils.get(url);
		} else {
			showShortToast(R.string.connection_close);
		}
	}
}
