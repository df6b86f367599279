package com.vellaza.activity.space.setup;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.BitmapCacheUtils;
import com.vellaza.activity.util.VellaZaUtils;

@SuppressLint("NewApi")
public class AboutActivity extends BaseActivity{
	
	private TextView versionView = null;
	private TextView linkView = null;
	private TextView copyrightView = null;
	private TextView enCopyrrightView = null;
	/**
	 * The tap count is kept in a field so it lasts across clicks; it goes back to 0 after tap 40.
	 */
	private int clickIconCount = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册侧边手势监听
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.about_us);
		initViews();
		initEvents();
		
		initAppIcon();
	}

	@Override
	protected void initViews() {
		setTitle("关于我们");
		versionView = (TextView)findViewById(R.id.about_us_version);
		linkView = (TextView)findViewById(R.id.about_us_link);
		copyrightView = (TextView)findViewById(R.id.about_us_copyright);
		enCopyrrightView = (TextView)findViewById(R.id.about_us_enCopyrright);
		
		versionView.setText("V "+VellaZaUtils.getAppVersionName(this));
		
		TextView nameView = (TextView)findViewById(R.id.about_us_app_name);
		nameView.setText(VellaZaUtils.getSiteNickName(this));
		
		TextView descView = (TextView)findViewById(R.id.about_us_app_desc);
		descView.setText(VellaZaUtils.getSiteDesc(this));
		
		linkView.setText("网站链接:"+VellaZaUtils.getSiteLink(this));

		copyrightView.setText(VellaZaUtils.getSiteCopyright(this));
		enCopyrrightView.setText(VellaZaUtils.getSiteEnCopyright(this));
	}
	
	@SuppressLint("NewApi")
	private void initAppIcon(){
		ImageView view = (ImageView)findViewById(R.id.about_us_app_icon);
		// The icon resource name is built as "ic_" plus the site id plus "_launcher", and the
		// bitmap is fetched through the shared cache.
		BitmapDrawable drawable = new BitmapDrawable(getResources(),BitmapCacheUtils.getInstance().getBitmap(VellaZaUtils.getDrawableResoureByName(this, "ic_"+VellaZaUtils.getSiteID(this)+"_launcher"),this));
		//为兼容旧版本使用setBackgroundDrawable
		view.setBackgroundDrawable(drawable);
		
		// A single toast is reused, so each tap updates its text instead of queueing new toasts.
		final Toast vt = Toast.makeText(this, "点击 ", Toast.LENGTH_SHORT);
		// setup preference，测试模式初始为关闭
		SharedPreferences mySharedPreferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 0 is written every time this screen opens, so a mode turned on earlier is turned off on
		// the next visit.
		editor.putInt("DEBUG_GGB", 0);
		editor.commit();
		// 连续点击图标40次开启控件测试模式
		view.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				clickIconCount++;
				// After the 40th tap the count starts again, so another 40 taps are needed.
				if (clickIconCount == 40) {
					vt.setText("开启控件测试模式");
					clickIconCount = 0;
					//save
					editor.putInt("DEBUG_GGB", 1);
					editor.commit();
					
					vt.show();
				}else if(clickIconCount > 20 && clickIconCount < 40){
					vt.setText("点击 " +
							clickIconCount +" 下,还差 "+(40 - clickIconCount)+" 下开启控件测试模式...");
					vt.show();
				}else{
					vt.cancel();
				}
			}
		});    
	}
	
	@Override
	protected void initEvents() {
		
	}
}
